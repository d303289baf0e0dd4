/*
 * Holds a leave array; each create call returns a separate wrapper, yet all of them share the one
 * array last passed to the setter.
 */
package one.widebox.smartime.api.dtos;

public class LeaveResponseWrapperBuilder {

    private LeaveResponseDto[] leaveResponseDtos;

    public LeaveResponseWrapper create() {
        LeaveResponseWrapper leaveResponseWrapper = new LeaveResponseWrapper();
        leaveResponseWrapper.setLeaveResponseDtos(this.leaveResponseDtos);
        return leaveResponseWrapper;
    }

    public LeaveResponseWrapperBuilder setLeaveResponseDtos(LeaveResponseDto[] leaveResponseDtos) {
        this.leaveResponseDtos = leaveResponseDtos;
        return this;
    }
}
