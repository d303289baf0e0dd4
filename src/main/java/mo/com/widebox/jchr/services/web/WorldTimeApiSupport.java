/*
 * Declares a single call that yields a Unix time as a long.
 */
package mo.com.widebox.jchr.services.web;

public interface WorldTimeApiSupport {
	public long getUnixtime();
}
