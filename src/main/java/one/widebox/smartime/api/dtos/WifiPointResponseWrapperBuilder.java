/*
 * Chainable builder: setDtos keeps a WifiPointResponseDto array and create() hands that same
 * reference to a fresh WifiPointResponseWrapper, leaving it null if setDtos was never called.
 */
package one.widebox.smartime.api.dtos;

public class WifiPointResponseWrapperBuilder {
	private WifiPointResponseDto[] dtos;

	public WifiPointResponseWrapper create() {
		WifiPointResponseWrapper wrapper = new WifiPointResponseWrapper();
		wrapper.setDtos(dtos);
		return wrapper;
	}

	public WifiPointResponseWrapperBuilder setDtos(final WifiPointResponseDto[] dtos) {
		this.dtos = dtos;
		return this;
	}
}
