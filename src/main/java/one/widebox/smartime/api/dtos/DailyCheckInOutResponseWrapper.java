/*
 * Carries one day's punch-card entries together with its work times and display strings, as plain
 * properties with no logic.
 */
package one.widebox.smartime.api.dtos;

import java.util.Date;

public class DailyCheckInOutResponseWrapper {

    private Date date;
    /**
     * Set independently of date; nothing keeps the two consistent.
     */
    private String dateText;
    /**
     * Arrays are stored and returned by reference, so a caller who changes an element after
     * setting the array changes what later getters see.
     */
    private PunchCardResponseDto[] items;
    /**
     * No length is enforced on workTimes, and it may be null.
     */
    private Date[] workTimes;

    private String workTimePart1;
    private String workTimePart2;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public PunchCardResponseDto[] getItems() {
        return items;
    }

    public void setItems(PunchCardResponseDto[] items) {
        this.items = items;
    }

    public Date[] getWorkTimes() {
        return workTimes;
    }

    public void setWorkTimes(Date[] workTimes) {
        this.workTimes = workTimes;
    }

    public String getWorkTimePart1() {
        return workTimePart1;
    }

    public void setWorkTimePart1(String workTimePart1) {
        this.workTimePart1 = workTimePart1;
    }

    public String getWorkTimePart2() {
        return workTimePart2;
    }

    public void setWorkTimePart2(String workTimePart2) {
        this.workTimePart2 = workTimePart2;
    }
}
