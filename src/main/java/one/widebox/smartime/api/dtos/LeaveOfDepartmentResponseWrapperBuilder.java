/*
 * Holds a per-department leave array and puts it into a new wrapper on create. Setters return this
 * for chaining, and an array never set reaches the wrapper as null.
 */
package one.widebox.smartime.api.dtos;

public class LeaveOfDepartmentResponseWrapperBuilder {

    private LeaveOfDepartmentResponseDto[] leaveOfDepartmentResponseDtos;

    public LeaveOfDepartmentResponseWrapper create() {
        LeaveOfDepartmentResponseWrapper wrapper = new LeaveOfDepartmentResponseWrapper();
        wrapper.setLeaveOfDepartmentResponseDtos(leaveOfDepartmentResponseDtos);
        return wrapper;
    }


    public LeaveOfDepartmentResponseWrapperBuilder setLeaveOfDepartmentResponseDtos(LeaveOfDepartmentResponseDto[] leaveOfDepartmentResponseDtos) {
        this.leaveOfDepartmentResponseDtos = leaveOfDepartmentResponseDtos;
        return this;
    }
}
