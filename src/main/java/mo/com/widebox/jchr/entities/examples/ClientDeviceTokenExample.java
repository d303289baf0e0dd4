/*
 * Subclasses ClientDeviceToken and overrides the token and due-time getters, each returning the
 * parent's value unchanged.
 */
package mo.com.widebox.jchr.entities.examples;

import java.util.Date;

import mo.com.widebox.jchr.entities.ClientDeviceToken;

public class ClientDeviceTokenExample extends ClientDeviceToken {
	private static final long serialVersionUID = 1L;

	@Override
	public String getToken() {
		return super.getToken();
	}

	@Override
	public Date getDueTime() {
		return super.getDueTime();
	}

}
