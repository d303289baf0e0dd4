package mo.com.widebox.jchr.entities.enums;

/**
 * <h1>系统语言类型</h1>
 * <pre>
 * CHINESE
 * ENGLISH
 * </pre>
 */
public enum SysLanguageType
{
	/**
	 * <pre>中文</pre>
	 */
	CHINESE,
	/**
	 * <pre>英文</pre>
	 */
	ENGLISH
}
