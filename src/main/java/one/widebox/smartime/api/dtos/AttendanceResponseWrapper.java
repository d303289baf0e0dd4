/*
 * Wraps an array of attendance records; the array reference is stored and returned as given, so
 * later changes to it show through the getter.
 */
package one.widebox.smartime.api.dtos;

public class AttendanceResponseWrapper {

    private AttendanceResponseDto[] attendanceResponseDtos;

    public AttendanceResponseDto[] getAttendanceResponseDtos() {
        return attendanceResponseDtos;
    }

    public void setAttendanceResponseDtos(AttendanceResponseDto[] attendanceResponseDtos) {
        this.attendanceResponseDtos = attendanceResponseDtos;
    }
}
