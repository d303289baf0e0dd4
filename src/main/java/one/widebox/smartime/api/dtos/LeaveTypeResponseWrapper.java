/*
 * Wraps an array of leave type records; the getter returns the same array the setter stored, with
 * no copy.
 */
package one.widebox.smartime.api.dtos;

public class LeaveTypeResponseWrapper {


    private LeaveTypeResponseDto[] leaveTypeResponseDtos;

    public LeaveTypeResponseDto[] getLeaveTypeResponseDtos() {
        return leaveTypeResponseDtos;
    }

    public void setLeaveTypeResponseDtos(LeaveTypeResponseDto[] leaveTypeResponseDtos) {
        this.leaveTypeResponseDtos = leaveTypeResponseDtos;
    }
}
