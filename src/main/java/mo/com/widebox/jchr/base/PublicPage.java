/*
 * Tapestry page base open without login: activation returns null so the page renders, and
 * beginRender is an empty hook for subclasses.
 */
package mo.com.widebox.jchr.base;

import mo.com.widebox.jchr.components.BaseComponent;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.BeginRender;

public abstract class PublicPage extends BaseComponent {

	public Object onActivate(EventContext eventContext) {
		return null;
	}

	@BeginRender
	public void beginRender() {
	}
}
