package mo.com.widebox.jchr.entities.enums;

/**
 * <h1>用户级别</h1>
 *
 */
public enum UserLevel
{
	//管理员, 职员
	ADMIN, STAFF
}
