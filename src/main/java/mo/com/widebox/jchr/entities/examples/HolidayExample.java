/*
 * Subclasses Holiday and adds nothing but its own serialVersionUID.
 */
package mo.com.widebox.jchr.entities.examples;

import mo.com.widebox.jchr.entities.Holiday;

public class HolidayExample extends Holiday {
	private static final long serialVersionUID = 1L;
	
}
