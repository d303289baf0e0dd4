/*
 * Subclasses StaffClientSession and overrides only its TokenStatus getter, which returns the
 * parent's value.
 */
package mo.com.widebox.jchr.entities.examples;

import mo.com.widebox.jchr.entities.StaffClientSession;
import mo.com.widebox.jchr.entities.enums.TokenStatus;

public class StaffClientSessionExample extends StaffClientSession {
	private static final long serialVersionUID = 1L;

	@Override
	public TokenStatus getStatus() {
		return super.getStatus();
	}
	
}
