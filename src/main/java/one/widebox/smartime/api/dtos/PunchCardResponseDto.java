/*
 * Describes one punch-card entry as plain properties: the moment as a Date and as display text,
 * plus inOut, method and terminal strings.
 */
package one.widebox.smartime.api.dtos;

import java.util.Date;

public class PunchCardResponseDto {

    private Date time;
    /**
     * Set separately from time; nothing keeps the text matching the Date.
     */
    private String timeText;
    /**
     * Free strings; no set of allowed values is checked here.
     */
    private String inOut;
    private String method;
    private String terminal;

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public String getInOut() {
        return inOut;
    }

    public void setInOut(String inOut) {
        this.inOut = inOut;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }
}
