/*
 * Adapts a Hibernate Criteria to Tapestry's Grid paging contract and returns each row as a new
 * bean of the target class, filled from a distinct property projection rather than as a loaded
 * entity. The grid asks getAvailableRows for a count, then calls prepare for one page, then
 * getRowValue for each row on that page. prepare records the page's start index so that
 * getRowValue can turn absolute grid indexes into positions in the fetched list. Every call
 * changes the one shared Criteria, so any projection, offset or order set by one call is still on
 * it for the next.
 */
package mo.com.widebox.jchr.internal.grid;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import mo.com.widebox.jchr.internal.HibernateHelper;

import org.apache.tapestry5.grid.ColumnSort;
import org.apache.tapestry5.grid.GridDataSource;
import org.apache.tapestry5.grid.SortConstraint;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.transform.AliasToBeanResultTransformer;

public class ComplexGridDataSource<T> implements GridDataSource, Serializable {
	private static final long serialVersionUID = -2684892061484357591L;
	private Session session;
	private String alias;
	private Class<T> target;
	private Criteria criteria;
	/**
	 * Consulted only when no explicit orders are given, and then it must be non-null because
	 * containsKey is called on it without a check; properties without an entry sort by their own
	 * name.
	 */
	private Map<String, String> map; // property name and field name
	/**
	 * When non-empty, these replace the grid's sort constraints entirely, and null elements are
	 * skipped.
	 */
	private Order[] orders;    // for order explicitly
	private int startIndex = 0;
	private List<T> rows;

	public ComplexGridDataSource(Session session, Class<T> target, Criteria criteria, Map<String, String> map) {
		this(session, target, criteria, map, null, null);
	}

	public ComplexGridDataSource(Session session, Class<T> target, Criteria criteria, Map<String, String> map, String alias) {
		this(session, target, criteria, map, alias, null);
	}

	public ComplexGridDataSource(Session session, Class<T> target, Criteria criteria, Map<String, String> map, String alias, Order[] orders) {
		this.session = session;
		this.target = target;
		this.criteria = criteria;
		this.map = map;
		this.alias = alias;
		this.orders = orders;
	}

	public int getAvailableRows() {
		// The offset is reset to 0 because fetchRows leaves a page offset on the shared criteria,
		// and an offset on this single-row count query would skip the result. Counting distinct
		// ids means a root row repeated by joins is counted once.
		return ((Number) criteria.setFirstResult(0).setProjection(
				Projections.countDistinct("id")).uniqueResult()).intValue();
	}

	public Class<T> getRowType() {
		return target;
	}

	public Object getRowValue(int index) {
		// Example: prepare(20, 29, ...) stores startIndex 20, so grid index 25 reads list element
		// 5.
		return rows.get(index - startIndex);
	}

	public void prepare(int startIndex, int endIndex, List<SortConstraint> sortConstraints) {
		rows = fetchRows(startIndex, endIndex, sortConstraints);
	}

	public List<T> fetchRows(int startIndex, int endIndex, List<SortConstraint> sortConstraints) {
		this.startIndex = startIndex;
		// The projection is built from the target's Hibernate class metadata and the optional
		// alias, then wrapped in distinct. AliasToBeanResultTransformer sets each projected alias
		// as a property on a new T.
		this.criteria.setProjection(
				Projections.distinct(
						HibernateHelper.formProjection(session.getSessionFactory().getClassMetadata(target), alias)
				)
		).setResultTransformer(new AliasToBeanResultTransformer(target));


		this.criteria.setFirstResult(startIndex);
		// endIndex is inclusive, so a page from 20 to 29 asks for 10 rows.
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
				if (map.containsKey(sortColumnName)) {
					sortColumnName = map.get(sortColumnName);
				}
				// Any sort other than ASCENDING, including UNSORTED, produces a descending order.
				boolean ascending = sortConstraint.getColumnSort() == ColumnSort.ASCENDING;
				Order order = ascending ? Order.asc(sortColumnName) : Order.desc(sortColumnName);
				this.criteria.addOrder(order);
			}
		}
	}
}
