/*
 * Holds a single boxed leave id, which stays null until setLeaveId is called.
 */
package one.widebox.smartime.api.dtos;

public class CancelLeaveRequestWrapper {

    private Long leaveId;

    public Long getLeaveId() {
        return leaveId;
    }

    public void setLeaveId(Long leaveId) {
        this.leaveId = leaveId;
    }
}
