/*
 * Gives Tapestry's Grid paged access to the root entities matched by a shared Hibernate Criteria,
 * following the same prepare-then-getRowValue flow as the bean-projecting variant. The distinct-id
 * count is computed once per instance and then cached. Because counting and fetching use the same
 * Criteria, fetchRows has to undo the count projection before it lists rows.
 */
package mo.com.widebox.jchr.internal.grid;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.tapestry5.grid.ColumnSort;
import org.apache.tapestry5.grid.GridDataSource;
import org.apache.tapestry5.grid.SortConstraint;
import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;

public class StandardGridDataSource<T> implements GridDataSource, Serializable {
	private static final long serialVersionUID = 1L;
	private Class<T> target;
	private Criteria criteria;
	/**
	 * Optional; a null map leaves every sort property name unchanged.
	 */
	private Map<String, String> map;    // object property name and row name
	private Order[] orders;
	private int startIndex = 0;
	private List<T> rows;

	/**
	 * Once this is true, later calls return the stored count without querying again, so rows added
	 * or removed afterwards are not reflected.
	 */
	private boolean availableRowsCached;
	private int availableRows;

	public StandardGridDataSource(Class<T> target, Criteria criteria) {
		this(target, criteria, null, null);
	}

	public StandardGridDataSource(Class<T> target, Criteria criteria, Map<String, String> map) {
		this(target, criteria, map, null);
	}

	public StandardGridDataSource(Class<T> target, Criteria criteria, Map<String, String> map, Order[] orders) {
		this.target = target;
		this.criteria = criteria;
		this.map = map;
		this.orders = orders;
	}

	public int getAvailableRows() {
		if (!availableRowsCached) {
			this.availableRows = ((Number) criteria
					.setProjection(Projections.countDistinct("id"))
					.uniqueResult()).intValue();
			this.availableRowsCached = true;
		}
		return this.availableRows;
	}

	public Class<T> getRowType() {
		return target;
	}

	public Object getRowValue(int index) {
		return rows.get(index - startIndex);
	}

	public void prepare(int startIndex, int endIndex, List<SortConstraint> sortConstraints) {
		rows = fetchRows(startIndex, endIndex, sortConstraints);
	}

	public List<T> fetchRows(int startIndex, int endIndex, List<SortConstraint> sortConstraints) {
		this.startIndex = startIndex;
		// getAvailableRows leaves a count projection on the criteria. Without clearing it and
		// restoring the ROOT_ENTITY transformer, list would return the count instead of the
		// entities.
		this.criteria.setProjection(null);
		this.criteria.setResultTransformer(Criteria.ROOT_ENTITY);
		this.criteria.setFirstResult(startIndex);
		// endIndex is inclusive: rows 0 to 9 means 10 results.
		this.criteria.setMaxResults(endIndex - startIndex + 1);
		prepareOrders(sortConstraints);
		return this.criteria.list();
	}

	private void prepareOrders(List<SortConstraint> sortConstraints) {
		if (this.orders != null && this.orders.length != 0) {
			for (Order order : this.orders) {
				if (order != null) {
					this.criteria.addOrder(order);
				}
			}
		} else {
			for (SortConstraint sortConstraint : sortConstraints) {
				String sortColumnName = sortConstraint.getPropertyModel().getPropertyName();
				// Example: a property "name" with no map entry sorts by "name" itself.
				if (map != null && map.containsKey(sortColumnName)) {
					sortColumnName = map.get(sortColumnName);
				}
				// Only ASCENDING sorts upward; every other column sort value sorts descending.
				boolean ascending = sortConstraint.getColumnSort() == ColumnSort.ASCENDING;
				Order order = ascending ? Order.asc(sortColumnName) : Order.desc(sortColumnName);
				this.criteria.addOrder(order);
			}
		}
	}
}
