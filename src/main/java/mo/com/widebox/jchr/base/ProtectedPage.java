/*
 * Tapestry page base for pages that need a signed-in user: activation redirects to Login when
 * there is no current user id, and the active category persists for subclasses to read.
 */
package mo.com.widebox.jchr.base;

import mo.com.widebox.jchr.components.BaseComponent;
import mo.com.widebox.jchr.pages.Login;

import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.AfterRender;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Persist;

public abstract class ProtectedPage extends BaseComponent {

	@Persist
	private String activeCategory;

	/**
	 * Throwing RedirectException stops activation; returning null lets Tapestry go on to render
	 * the requested page.
	 */
	public Object onActivate(EventContext eventContext) {
		if (getCurrentUserId() == null) {
			throw new RedirectException(Login.class);
		}
		return null;
	}

	@BeginRender
	public void beginRender() {
	}

	@AfterRender
	public void afterRender() {
	}

	public String getActiveCategory() {
		return activeCategory;
	}

	public void setActiveCategory(String activeCategory) {
		this.activeCategory = activeCategory;
	}
}
