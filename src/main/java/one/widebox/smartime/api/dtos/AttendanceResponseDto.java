/*
 * Carries one day's attendance figures as plain read-write properties, with no logic or checks
 * between them. There are two parallel sets of time, late, leave-early, overtime and text fields:
 * the unsuffixed ones and the ones ending in 2, each with the same types. Every field starts null
 * except working, which starts false.
 */
package one.widebox.smartime.api.dtos;

import java.util.Date;

public class AttendanceResponseDto {

    /**
     * The Date and its display string are set separately, and nothing keeps dateText in step with
     * date.
     */
    private Date date;
    private String dateText;
    /**
     * Primitive boolean, so an object that never had setWorking called reports false rather than
     * null.
     */
    private boolean working;
    private String description;
    /**
     * Stored as ready-made strings; no parsing or format rule is applied here.
     */
    private String workTimePart1;
    private String workTimePart2;

    /**
     * Start and end times are strings, not Date values, so any comparison or arithmetic on them
     * has to happen where they are produced.
     */
    private String workStartTime;
    private String workEndTime;
    /**
     * A second set of start and end times, matching the fields above by the trailing 2.
     */
    private String workStartTime2;
    private String workEndTime2;
    /**
     * Integer rather than int, so a minute count that was never set stays null, which a reader
     * must tell apart from 0; no sign or range is enforced.
     */
    private Integer lateMinute;
    private Integer leaveEarlyMinute;
    private Integer lateMinute2;
    private Integer leaveEarlyMinute2;
    /**
     * Overtime is also kept per set, with overTimeMinute2 belonging to the fields ending in 2.
     */
    private Integer overTimeMinute;
    private Integer overTimeMinute2;
    /**
     * A String, not a count or a flag; its content is whatever the caller stored.
     */
    private String lessPunchCard;
    /**
     * Text counterparts of the minute fields; setting a minute value does not update its text, and
     * setting the text does not update the minute value.
     */
    private String lateText;
    private String leaveEarlyText;
    private String lateText2;
    private String leaveEarlyText2;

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

    /**
     * Named with the is prefix that the JavaBeans convention uses for boolean getters, so the
     * property reads as working.
     */
    public boolean isWorking() {
        return working;
    }

    public void setWorking(boolean working) {
        this.working = working;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getWorkStartTime() {
        return workStartTime;
    }

    public void setWorkStartTime(String workStartTime) {
        this.workStartTime = workStartTime;
    }

    public String getWorkEndTime() {
        return workEndTime;
    }

    public void setWorkEndTime(String workEndTime) {
        this.workEndTime = workEndTime;
    }

    public String getWorkStartTime2() {
        return workStartTime2;
    }

    public void setWorkStartTime2(String workStartTime2) {
        this.workStartTime2 = workStartTime2;
    }

    public String getWorkEndTime2() {
        return workEndTime2;
    }

    public void setWorkEndTime2(String workEndTime2) {
        this.workEndTime2 = workEndTime2;
    }

    public Integer getLateMinute() {
        return lateMinute;
    }

    public void setLateMinute(Integer lateMinute) {
        this.lateMinute = lateMinute;
    }

    public Integer getLeaveEarlyMinute() {
        return leaveEarlyMinute;
    }

    public void setLeaveEarlyMinute(Integer leaveEarlyMinute) {
        this.leaveEarlyMinute = leaveEarlyMinute;
    }

    public Integer getLateMinute2() {
        return lateMinute2;
    }

    public void setLateMinute2(Integer lateMinute2) {
        this.lateMinute2 = lateMinute2;
    }

    public Integer getLeaveEarlyMinute2() {
        return leaveEarlyMinute2;
    }

    public void setLeaveEarlyMinute2(Integer leaveEarlyMinute2) {
        this.leaveEarlyMinute2 = leaveEarlyMinute2;
    }

    public Integer getOverTimeMinute() {
        return overTimeMinute;
    }

    public void setOverTimeMinute(Integer overTimeMinute) {
        this.overTimeMinute = overTimeMinute;
    }

    public Integer getOverTimeMinute2() {
        return overTimeMinute2;
    }

    public void setOverTimeMinute2(Integer overTimeMinute2) {
        this.overTimeMinute2 = overTimeMinute2;
    }

    public String getLessPunchCard() {
        return lessPunchCard;
    }

    public void setLessPunchCard(String lessPunchCard) {
        this.lessPunchCard = lessPunchCard;
    }

    public String getLateText() {
        return lateText;
    }

    public void setLateText(String lateText) {
        this.lateText = lateText;
    }

    public String getLeaveEarlyText() {
        return leaveEarlyText;
    }

    public void setLeaveEarlyText(String leaveEarlyText) {
        this.leaveEarlyText = leaveEarlyText;
    }

    public String getLateText2() {
        return lateText2;
    }

    public void setLateText2(String lateText2) {
        this.lateText2 = lateText2;
    }

    public String getLeaveEarlyText2() {
        return leaveEarlyText2;
    }

    public void setLeaveEarlyText2(String leaveEarlyText2) {
        this.leaveEarlyText2 = leaveEarlyText2;
    }
}
