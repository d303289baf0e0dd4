/*
 * Three levels for sensitive information: ALL, SOME and INVISIBLE.
 */
package mo.com.widebox.jchr.entities.enums;

public enum SensitiveInformationType
{
	ALL,SOME,INVISIBLE
}
