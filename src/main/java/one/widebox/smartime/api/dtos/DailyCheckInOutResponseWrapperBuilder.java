/*
 * Gathers the six values of a daily check-in-out reply through chained setters, each returning
 * this, and copies them into a new wrapper on create.
 */
package one.widebox.smartime.api.dtos;

import java.util.Date;

public class DailyCheckInOutResponseWrapperBuilder {
    private Date date;
    private String dateText;
    private PunchCardResponseDto[] items;
    private Date[] workTimes;

    private String workTimePart1;
    private String workTimePart2;

    /**
     * Copies every builder field onto a fresh wrapper. Fields never set stay null, and both arrays
     * are passed by reference, not copied, so builder and wrapper share them. The builder keeps
     * its values after create, so calling create twice gives two wrappers holding the same arrays.
     */
    public DailyCheckInOutResponseWrapper create() {
        DailyCheckInOutResponseWrapper dailyCheckInOutResponseWrapper =  new DailyCheckInOutResponseWrapper();
        dailyCheckInOutResponseWrapper.setDate(this.date);
        dailyCheckInOutResponseWrapper.setDateText(this.dateText);
        dailyCheckInOutResponseWrapper.setItems(this.items);
        dailyCheckInOutResponseWrapper.setWorkTimes(this.workTimes);
        dailyCheckInOutResponseWrapper.setWorkTimePart1(this.workTimePart1);
        dailyCheckInOutResponseWrapper.setWorkTimePart2(this.workTimePart2);
        return dailyCheckInOutResponseWrapper;
    }

    public DailyCheckInOutResponseWrapperBuilder setDate(Date date) {
        this.date = date;
        return this;
    }

    public DailyCheckInOutResponseWrapperBuilder setDateText(String dateText) {
        this.dateText = dateText;
        return this;
    }

    public DailyCheckInOutResponseWrapperBuilder setItems(PunchCardResponseDto[] items) {
        this.items = items;
        return this;
    }

    /**
     * Any length is accepted, including an empty array or null.
     */
    public DailyCheckInOutResponseWrapperBuilder setWorkTimes(Date[] workTimes) {
        this.workTimes = workTimes;
        return this;
    }

    public DailyCheckInOutResponseWrapperBuilder setWorkTimePart1(String workTimePart1) {
        this.workTimePart1 = workTimePart1;
        return this;
    }

    public DailyCheckInOutResponseWrapperBuilder setWorkTimePart2(String workTimePart2) {
        this.workTimePart2 = workTimePart2;
        return this;
    }
}
