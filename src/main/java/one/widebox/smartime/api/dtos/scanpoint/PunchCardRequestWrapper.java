/*
 * Mutable holder for an incoming PunchCardRequestDto array, exposed through one getter and setter
 * pair.
 */
package one.widebox.smartime.api.dtos.scanpoint;

public class PunchCardRequestWrapper {
	private PunchCardRequestDto[] punchCardRequestDtos;

	public PunchCardRequestDto[] getPunchCardRequestDtos() {
		return punchCardRequestDtos;
	}

	public void setPunchCardRequestDtos(PunchCardRequestDto[] punchCardRequestDtos) {
		this.punchCardRequestDtos = punchCardRequestDtos;
	}
}
