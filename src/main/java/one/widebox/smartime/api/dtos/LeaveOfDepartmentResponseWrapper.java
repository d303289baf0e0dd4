/*
 * Wraps an array of per-department leave records; no copy is made, so changes to the array after
 * setting it appear through the getter.
 */
package one.widebox.smartime.api.dtos;

public class LeaveOfDepartmentResponseWrapper {

    private LeaveOfDepartmentResponseDto[] leaveOfDepartmentResponseDtos;

    public LeaveOfDepartmentResponseDto[] getLeaveOfDepartmentResponseDtos() {
        return leaveOfDepartmentResponseDtos;
    }

    public void setLeaveOfDepartmentResponseDtos(LeaveOfDepartmentResponseDto[] leaveOfDepartmentResponseDtos) {
        this.leaveOfDepartmentResponseDtos = leaveOfDepartmentResponseDtos;
    }
}
