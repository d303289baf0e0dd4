package mo.com.widebox.jchr.entities.enums;

/**
 * UserStatus has the same constant names as AccountStatus, but it is a separate type.
 */
public enum UserStatus
{
	//正常, 禁用
	NORMAL, DISABLED
}
