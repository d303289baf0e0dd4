/*
 * Subclasses IpBlacklist and overrides the IP getter, which returns the parent's value.
 */
package mo.com.widebox.jchr.entities.examples;

import mo.com.widebox.jchr.entities.IpBlacklist;

public class IpBlacklistExample extends IpBlacklist {
	private static final long serialVersionUID = 1L;

	@Override
	public String getIp() {
		return super.getIp();
	}

}
