/*
 * Holds a holiday array. Create builds a new wrapper around it that shares the same array, and the
 * wrapper holds null if setHolidayResponseDtos was never called.
 */
package one.widebox.smartime.api.dtos;

public class HolidayResponseWrapperBuilder {

    private HolidayResponseDto[] holidayResponseDtos;

    public HolidayResponseWrapper create() {
        HolidayResponseWrapper holidayResponseWrapper = new HolidayResponseWrapper();
        holidayResponseWrapper.setHolidayResponseDtos(holidayResponseDtos);
        return holidayResponseWrapper;
    }

    public HolidayResponseWrapperBuilder setHolidayResponseDtos(HolidayResponseDto[] holidayResponseDtos) {
        this.holidayResponseDtos = holidayResponseDtos;
        return this;
    }
}
