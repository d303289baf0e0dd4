/*
 * Groups page class names under one tab: the first name serves as the tab's name, and contains
 * tells whether a page belongs to the tab.
 */
package one.widebox.privonor.tapestry5;

import java.util.Arrays;
import java.util.List;

public class Tab {
	private final List<String> pageClassNames;

	public Tab(String... pageClassNames) {
		this.pageClassNames = Arrays.asList(pageClassNames);
	}

	public String getName() {
		// Throws IndexOutOfBoundsException when the tab was built with no names.
		return pageClassNames.get(0);
	}

	public String getSimpleName() {
		// Returns the text after the last dot, so a.b.Home gives Home. With no dot, lastIndexOf is
		// -1 and the whole name is returned.
		return getName().substring(getName().lastIndexOf('.') + 1);
	}

	public boolean contains(String pageClassName) {
		return pageClassNames.contains(pageClassName);
	}
}
