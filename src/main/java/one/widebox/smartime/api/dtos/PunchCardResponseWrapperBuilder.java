/*
 * Fluent builder: setPunchCardResponseDtos stores an array and returns the builder for chaining,
 * and create() puts the stored array, null if never set, into a new PunchCardResponseWrapper.
 */
package one.widebox.smartime.api.dtos;

public class PunchCardResponseWrapperBuilder {
	private PunchCardResponseDto[] punchCardResponseDtos;

	public PunchCardResponseWrapper create(){
		PunchCardResponseWrapper wrapper = new PunchCardResponseWrapper();
		wrapper.setPunchCardResponseDtos(punchCardResponseDtos);

		return wrapper;
	}

	public PunchCardResponseWrapperBuilder setPunchCardResponseDtos(final PunchCardResponseDto[] punchCardResponseDtos) {
		this.punchCardResponseDtos = punchCardResponseDtos;
		return this;
	}
}
