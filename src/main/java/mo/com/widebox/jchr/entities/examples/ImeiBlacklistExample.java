/*
 * Subclasses ImeiBlacklist and overrides the IMEI getter, which returns the parent's value.
 */
package mo.com.widebox.jchr.entities.examples;

import mo.com.widebox.jchr.entities.ImeiBlacklist;

public class ImeiBlacklistExample extends ImeiBlacklist {
	private static final long serialVersionUID = 1L;

	@Override
	public String getImei() {
		return super.getImei();
	}

}
