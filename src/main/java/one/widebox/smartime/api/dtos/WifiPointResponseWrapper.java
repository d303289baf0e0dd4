/*
 * Mutable holder for a WifiPointResponseDto array, read and written through one getter and setter
 * pair.
 */
package one.widebox.smartime.api.dtos;

public class WifiPointResponseWrapper {
	private WifiPointResponseDto[] dtos;

	public WifiPointResponseDto[] getDtos() {
		return dtos;
	}

	public void setDtos(WifiPointResponseDto[] dtos) {
		this.dtos = dtos;
	}
}
