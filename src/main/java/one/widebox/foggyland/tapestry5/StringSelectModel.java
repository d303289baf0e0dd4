/*
 * Select model with one option per string, in the list's order; each string serves as both value
 * and label, and duplicates stay as separate options.
 */
package one.widebox.foggyland.tapestry5;

import java.util.ArrayList;
import java.util.List;

public class StringSelectModel extends DefaultSelectModel {

	public StringSelectModel(List<String> values) {
		super(options(values));
	}

	private static List<DefaultOptionModel> options(List<String> values) {
		List<DefaultOptionModel> options = new ArrayList<DefaultOptionModel>();
		for (String value : values) {
			options.add(new DefaultOptionModel(value, value));
		}
		return options;
	}
}
