/*
 * Carries the code text that punchWithCode parses as a long.
 */
package one.widebox.smartime.api.dtos.scanpoint;

public class PunchCodeRequestWrapper {
	private String code;

	public String getCode() {
		return code;
	}
}
