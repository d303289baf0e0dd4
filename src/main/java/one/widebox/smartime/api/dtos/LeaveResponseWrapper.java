/*
 * Wraps an array of leave records, kept by reference exactly as the setter received it.
 */
package one.widebox.smartime.api.dtos;

public class LeaveResponseWrapper {


    private LeaveResponseDto[] leaveResponseDtos;

    public LeaveResponseDto[] getLeaveResponseDtos() {
        return leaveResponseDtos;
    }

    public void setLeaveResponseDtos(LeaveResponseDto[] leaveResponseDtos) {
        this.leaveResponseDtos = leaveResponseDtos;
    }
}
