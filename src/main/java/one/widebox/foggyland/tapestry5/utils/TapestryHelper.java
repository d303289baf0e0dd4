/*
 * Static helpers for Tapestry grid and bean models: one turns off sorting on each property the
 * model lists, and another sets an initial sort column only when the grid has no sort yet.
 */
package one.widebox.foggyland.tapestry5.utils;

import java.util.List;

import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.grid.ColumnSort;
import org.apache.tapestry5.grid.GridModel;
import org.apache.tapestry5.grid.GridSortModel;

public class TapestryHelper {

    @Deprecated
    public static void unSortAllColumns(BeanModel<?> model) {
        List<String> propertyNames = model.getPropertyNames();
        for (String propertyName : propertyNames) {
            model.get(propertyName).sortable(false);
        }
    }

    /**
     * Does the same as unSortAllColumns; only properties returned by getPropertyNames are changed.
     */
    public static void disableSort(BeanModel<?> model) {
        List<String> propertyNames = model.getPropertyNames();
        for(String propertyName : propertyNames) {
            model.get(propertyName).sortable(false);
        }
    }

    public static void initSort(GridModel gridModel, String columnId, ColumnSort columnSort) {
        GridSortModel sortModel = gridModel.getSortModel();
        // The guard keeps any sort already in place, so the initial sort applies only while there
        // are no constraints; with DESCENDING, updateSort runs twice on the same column.
        if (sortModel.getSortConstraints().size() == 0) {
            sortModel.updateSort(columnId);
            // a second update toggles the column from ascending to descending
            if (ColumnSort.DESCENDING.equals(columnSort)) {
                sortModel.updateSort(columnId);
            }
        }
    }

}
