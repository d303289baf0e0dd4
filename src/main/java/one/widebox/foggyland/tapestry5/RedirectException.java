/*
 * An unchecked exception that carries the page class to go to, with that class's name as its
 * message.
 */
package one.widebox.foggyland.tapestry5;

import org.apache.tapestry5.Link;

public class RedirectException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final Class<?> pageClass;

	public RedirectException(Class<?> pageClass) {
		super(pageClass.getName());
		this.pageClass = pageClass;
	}

	public Class<?> getPageClass() {
		return pageClass;
	}

	public Link getPageLink() {
		return null;
	}
}
