/*
 * Chainable builder that passes its stored WorkCalendarResponseDto array to a new
 * WorkCalendarResponseWrapper on create().
 */
package one.widebox.smartime.api.dtos;

public class WorkCalendarResponseWrapperBuilder {
	private WorkCalendarResponseDto[] workCalendarResponseDtos;

	/**
	 * Because the wrapper's setter only assigns, two create() calls yield two wrappers sharing one
	 * array, and element changes show in both.
	 */
	public WorkCalendarResponseWrapper create() {
		WorkCalendarResponseWrapper wrapper = new WorkCalendarResponseWrapper();
		wrapper.setWorkCalendarResponseDtos(workCalendarResponseDtos);
		return wrapper;
	}

	public WorkCalendarResponseWrapperBuilder setWorkCalendarResponseDtos(final WorkCalendarResponseDto[] workCalendarResponseDtos) {
		this.workCalendarResponseDtos = workCalendarResponseDtos;
		return this;
	}
}
