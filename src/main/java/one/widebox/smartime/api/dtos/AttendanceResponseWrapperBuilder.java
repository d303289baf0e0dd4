/*
 * Collects an attendance array and hands it to a new wrapper.
 */
package one.widebox.smartime.api.dtos;

public class AttendanceResponseWrapperBuilder {

    private AttendanceResponseDto[] attendanceResponseDtos;

    /**
     * Each call returns a fresh wrapper holding the same array reference, or null if the setter
     * was never called.
     */
    public AttendanceResponseWrapper create() {
        AttendanceResponseWrapper attendanceResponseWrapper=  new AttendanceResponseWrapper();
        attendanceResponseWrapper.setAttendanceResponseDtos(this.attendanceResponseDtos);
        return attendanceResponseWrapper;
    }

    public AttendanceResponseWrapperBuilder setAttendanceResponseDtos(AttendanceResponseDto[] attendanceResponseDtos) {
        this.attendanceResponseDtos = attendanceResponseDtos;
        return this;
    }
}
