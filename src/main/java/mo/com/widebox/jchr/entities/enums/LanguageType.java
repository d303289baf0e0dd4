/*
 * Two language values, CHINESE and PORTUGUESE, kept apart from SysLanguageType.
 */
package mo.com.widebox.jchr.entities.enums;

public enum LanguageType
{
	CHINESE,PORTUGUESE
}
