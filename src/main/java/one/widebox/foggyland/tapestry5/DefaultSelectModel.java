/*
 * A flat Tapestry select model over a fixed list of options with no option groups; the constructor
 * copies the given list, so later changes to the caller's list do not show.
 */
package one.widebox.foggyland.tapestry5;

import java.util.ArrayList;
import java.util.List;

import org.apache.tapestry5.OptionGroupModel;
import org.apache.tapestry5.OptionModel;
import org.apache.tapestry5.util.AbstractSelectModel;

public class DefaultSelectModel extends AbstractSelectModel {
	private final List<OptionModel> options;

	public DefaultSelectModel(List<? extends OptionModel> options) {
		this.options = new ArrayList<OptionModel>(options);
	}

	@Override
	public List<OptionGroupModel> getOptionGroups() {
		return null;
	}

	@Override
	public List<OptionModel> getOptions() {
		return options;
	}
}
