/*
 * Subclasses PunchCard and overrides its status and method getters, each returning the parent's
 * PunchCardStatus or PunchCardMethod value unchanged.
 */
package mo.com.widebox.jchr.entities.examples;

import mo.com.widebox.jchr.entities.PunchCard;
import mo.com.widebox.jchr.entities.enums.PunchCardMethod;
import mo.com.widebox.jchr.entities.enums.PunchCardStatus;

public class PunchCardExample extends PunchCard {
	private static final long serialVersionUID = 1L;

	@Override
	public PunchCardStatus getStatus() {
		return super.getStatus();
	}

	@Override
	public PunchCardMethod getMethod() {
		return super.getMethod();
	}

}
