/*
 * NO is declared first, so NO has ordinal 0 and YES ordinal 1.
 */
package mo.com.widebox.jchr.entities.enums;

public enum YesOrNo
{
	NO,YES
}
