/*
 * Builds a Tapestry select model of Long options, either from an inclusive range or from listed
 * numbers, with no option groups.
 */
package one.widebox.privonor.tapestry5;

import java.util.ArrayList;
import java.util.List;

import org.apache.tapestry5.OptionGroupModel;
import org.apache.tapestry5.OptionModel;
import org.apache.tapestry5.util.AbstractSelectModel;

public class LongSelectModel extends AbstractSelectModel {

    private List<OptionModel> options;

    public LongSelectModel(long start, long end) {
        // The count is inclusive: start 3 and end 5 give 3. When end is one below start the count
        // is 0 and the list stays empty. Lower ends give a negative capacity, which ArrayList
        // rejects.
        int length = (int) (end - start + 1);
        options = new ArrayList<OptionModel>(length);
        for (long i = start; i <= end; i++) {
            options.add(new LongOptionModel(i));
        }
    }

    public LongSelectModel(long... numbers) {
        options = new ArrayList<OptionModel>(numbers.length);
        for (long i : numbers) {
            options.add(new LongOptionModel(i));
        }
    }

    @Override
    public List<OptionGroupModel> getOptionGroups() {
        // There are no groups; all options are in the flat list from getOptions.
        return null;
    }

    @Override
    public List<OptionModel> getOptions() {
        return options;
    }
}
