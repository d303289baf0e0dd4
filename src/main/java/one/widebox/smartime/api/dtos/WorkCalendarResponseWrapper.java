/*
 * Mutable holder for a WorkCalendarResponseDto array; the getter returns the stored array itself,
 * so callers that change its elements change the wrapper's contents.
 */
package one.widebox.smartime.api.dtos;

public class WorkCalendarResponseWrapper  {
	private WorkCalendarResponseDto[] workCalendarResponseDtos;

	public WorkCalendarResponseDto[] getWorkCalendarResponseDtos() {
		return workCalendarResponseDtos;
	}

	public void setWorkCalendarResponseDtos(WorkCalendarResponseDto[] workCalendarResponseDtos) {
		this.workCalendarResponseDtos = workCalendarResponseDtos;
	}
}
