/*
 * Wraps an array of holiday records; the getter returns the very array given to the setter.
 */
package one.widebox.smartime.api.dtos;

public class HolidayResponseWrapper {

    private HolidayResponseDto[] holidayResponseDtos;

    public HolidayResponseDto[] getHolidayResponseDtos() {
        return holidayResponseDtos;
    }

    public void setHolidayResponseDtos(HolidayResponseDto[] holidayResponseDtos) {
        this.holidayResponseDtos = holidayResponseDtos;
    }
}
