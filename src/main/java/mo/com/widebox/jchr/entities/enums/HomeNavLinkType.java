/*
 * Two home navigation link kinds: ACCOUNT and CHANGE_PASSWORD.
 */
package mo.com.widebox.jchr.entities.enums;

public enum HomeNavLinkType
{
	ACCOUNT,
	CHANGE_PASSWORD
}
