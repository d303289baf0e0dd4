/*
 * Holds a leave type array and wraps it on create. Each call makes a new wrapper around the same
 * array, and an array never set comes through as null.
 */
package one.widebox.smartime.api.dtos;

public class LeaveTypeResponseWrapperBuilder {

    private LeaveTypeResponseDto[] leaveTypeResponseDtos;

    public LeaveTypeResponseWrapper create() {
        LeaveTypeResponseWrapper leaveTypeResponseWrapper = new LeaveTypeResponseWrapper();
        leaveTypeResponseWrapper.setLeaveTypeResponseDtos(this.leaveTypeResponseDtos);
        return leaveTypeResponseWrapper;
    }

    public LeaveTypeResponseWrapperBuilder setLeaveTypeResponseDtos(LeaveTypeResponseDto[] leaveTypeResponseDtos) {
        this.leaveTypeResponseDtos = leaveTypeResponseDtos;
        return this;
    }
}
