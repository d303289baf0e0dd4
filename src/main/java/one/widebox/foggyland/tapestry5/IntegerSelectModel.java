/*
 * Select model with one option per integer from start to end inclusive, each labelled with its
 * decimal text; 1 to 3 gives 1, 2, 3, and an end below the start gives none.
 */
package one.widebox.foggyland.tapestry5;

import java.util.ArrayList;
import java.util.List;

public class IntegerSelectModel extends DefaultSelectModel {

	public IntegerSelectModel(int start, int end) {
		super(options(start, end));
	}

	private static List<DefaultOptionModel> options(int start, int end) {
		List<DefaultOptionModel> options = new ArrayList<DefaultOptionModel>();
		for (int i = start; i <= end; i++) {
			options.add(new DefaultOptionModel(i, String.valueOf(i)));
		}
		return options;
	}
}
