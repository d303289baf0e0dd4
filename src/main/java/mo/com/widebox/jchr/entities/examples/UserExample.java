/*
 * User subclass that overrides the username, email and status getters. Each override only
 * delegates to User, so every value reads as it does in the parent.
 */
package mo.com.widebox.jchr.entities.examples;

import mo.com.widebox.jchr.entities.User;
import mo.com.widebox.jchr.entities.enums.AccountStatus;

public class UserExample extends User {
	private static final long serialVersionUID = 1L;

	@Override
	public String getUsername() {
		return super.getUsername();
	}

	@Override
	public String getEmail() {
		return super.getEmail();
	}

	@Override
	public AccountStatus getStatus() {
		return super.getStatus();
	}

}
