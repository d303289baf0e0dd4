/*
 * Form bean for signing in, holding a company code, username, password and user level. Tapestry's
 * bean editor treats the first three as required through the @Validate rules on their getters.
 * userLevel has no rule and may stay null.
 */
package mo.com.widebox.jchr.internal;

import mo.com.widebox.jchr.entities.enums.UserLevel;

import org.apache.tapestry5.beaneditor.Validate;

public class LoginProfile {
	private String companyCode;
	private String username;
	private String password;
	private UserLevel userLevel;

	@Validate("required")
	public String getCompanyCode() {
		return companyCode;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	@Validate("required")
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Validate("required")
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public UserLevel getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(UserLevel userLevel) {
		this.userLevel = userLevel;
	}
}
