/*
 * Subclasses MailLog and adds nothing but its own serialVersionUID.
 */
package mo.com.widebox.jchr.entities.examples;

import mo.com.widebox.jchr.entities.MailLog;

public class MailLogExample extends MailLog {
	private static final long serialVersionUID = 1L;
	
}
