/*
 * Holds a daily punch-card array and passes it into a new wrapper, so chained calls can build the
 * reply in one expression.
 */
package one.widebox.smartime.api.dtos;

public class DailyPunchCardResponseWrapperBuilder {

    private DailyPunchCardResponseDto[] dailyPunchCardResponseDtos;

    /**
     * Makes a new wrapper on each call; the array is shared, and it is null if never set.
     */
    public DailyPunchCardResponseWrapper create() {
        DailyPunchCardResponseWrapper dailyPunchCardResponseWrapper = new DailyPunchCardResponseWrapper();
        dailyPunchCardResponseWrapper.setDailyPunchCardResponseDtos(this.dailyPunchCardResponseDtos);
        return dailyPunchCardResponseWrapper;
    }

    public DailyPunchCardResponseWrapperBuilder setDailyPunchCardResponseDtos(DailyPunchCardResponseDto[] dailyPunchCardResponseDtos) {
        this.dailyPunchCardResponseDtos = dailyPunchCardResponseDtos;
        return this;
    }
}
