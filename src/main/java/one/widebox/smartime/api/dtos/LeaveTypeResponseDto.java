/*
 * A leave type's code and name, written through setters only.
 */
package one.widebox.smartime.api.dtos;

public class LeaveTypeResponseDto {
	private String code;
	private String name;

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}
}
