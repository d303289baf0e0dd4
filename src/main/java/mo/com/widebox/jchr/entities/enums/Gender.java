/*
 * Two constants, M and F, with ordinals 0 and 1.
 */
package mo.com.widebox.jchr.entities.enums;

public enum Gender
{
	M,F
}
