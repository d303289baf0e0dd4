/*
 * Wraps an array of daily punch-card records; the setter stores the caller's array itself, and the
 * getter hands back that same array.
 */
package one.widebox.smartime.api.dtos;

public class DailyPunchCardResponseWrapper {

    private DailyPunchCardResponseDto[] dailyPunchCardResponseDtos;

    public DailyPunchCardResponseDto[] getDailyPunchCardResponseDtos() {
        return dailyPunchCardResponseDtos;
    }

    public void setDailyPunchCardResponseDtos(DailyPunchCardResponseDto[] dailyPunchCardResponseDtos) {
        this.dailyPunchCardResponseDtos = dailyPunchCardResponseDtos;
    }
}
