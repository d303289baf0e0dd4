/*
 * Criteria-based data access on one Hibernate session. Every query method builds its Criteria
 * through one helper that adds the optional example, criterions and orders, then reads a list, one
 * row or a projection. The lookups that return entities fall back to a fresh no-argument instance
 * instead of null.
 */
package one.widebox.foggyland.tapestry5.hibernate.services;

import java.util.Arrays;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.Projections;

@SuppressWarnings("rawtypes")
public class DaoImpl implements Dao {

	/**
	 * All methods share this one session, so they share its pending writes and first-level cache.
	 */
	private final Session session;

	public DaoImpl(Session session) {
		this.session = session;
	}

	/** Example strings match anywhere, ignoring case; null orders/criterions mean none. */
	private Criteria criteria(Class<?> clazz, Object example, List<? extends Criterion> criterions,
			List<Order> orders) {
		Criteria crit = session.createCriteria(clazz);
		// Only the probe's non-null properties take part, and Example leaves out the identifier
		// and associations.
		if (example != null)
			crit.add(Example.create(example).enableLike(MatchMode.ANYWHERE).ignoreCase());
		if (criterions != null)
			for (Criterion c : criterions)
				crit.add(c);
		if (orders != null)
			for (Order o : orders)
				crit.addOrder(o);
		return crit;
	}

	private List<Order> orders(Order order) {
		// Wraps a single order so that the overloads taking one Order share the list-based path;
		// null means no ordering.
		return order == null ? null : Arrays.asList(order);
	}

	public List list(Class<?> clazz) {
		return criteria(clazz, null, null, null).list();
	}

	public <T> List list(Class<T> clazz, T example) {
		return criteria(clazz, example, null, null).list();
	}

	public List list(Class<?> clazz, List<? extends Criterion> criterions) {
		return criteria(clazz, null, criterions, null).list();
	}

	public List list(Class<?> clazz, List<? extends Criterion> criterions, Order order) {
		return criteria(clazz, null, criterions, orders(order)).list();
	}

	public List list(Class<?> clazz, List<? extends Criterion> criterions, List<Order> orders) {
		return criteria(clazz, null, criterions, orders).list();
	}

	public <T> List list(Class<T> clazz, T example, List<? extends Criterion> criterions, List<Order> orders) {
		return criteria(clazz, example, criterions, orders).list();
	}

	public <T> List list(Class<T> clazz, T example, List<? extends Criterion> criterions, List<Order> orders,
			int firstResult, int maxResults) {
		// firstResult is zero-based; page 3 at 20 rows per page uses firstResult 40 and maxResults
		// 20.
		return criteria(clazz, example, criterions, orders).setFirstResult(firstResult).setMaxResults(maxResults)
				.list();
	}

	public <T> T find(Class<T> clazz, List<? extends Criterion> criterions) {
		return clazz.cast(criteria(clazz, null, criterions, null).uniqueResult());
	}

	public <T> T findOne(Class<T> clazz, List<? extends Criterion> criterions) {
		// With no orders, the first match is whichever row the database returns first, so the pick
		// can differ between calls.
		List list = criteria(clazz, null, criterions, null).setMaxResults(1).list();
		return list.isEmpty() ? newInstance(clazz) : clazz.cast(list.get(0));
	}

	public <T> T findById(Class<T> clazz, Long id) {
		Object entity = id == null ? null : session.get(clazz, id);
		return entity == null ? newInstance(clazz) : clazz.cast(entity);
	}

	private <T> T newInstance(Class<T> clazz) {
		try {
			// Needs an accessible no-argument constructor; otherwise the reflective failure comes
			// out as IllegalArgumentException.
			return clazz.newInstance();
		}
		catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public Integer count(Class<?> clazz, List<? extends Criterion> criterions) {
		return count(criteria(clazz, null, criterions, null));
	}

	public <T> Integer count(Class<T> clazz, T example, List<? extends Criterion> criterions) {
		return count(criteria(clazz, example, criterions, null));
	}

	private Integer count(Criteria crit) {
		// The row count comes back as a Number and is narrowed with intValue.
		return ((Number) crit.setProjection(Projections.rowCount()).uniqueResult()).intValue();
	}

	public Number sum(Class<?> clazz, List<? extends Criterion> criterions, String property) {
		return (Number) criteria(clazz, null, criterions, null).setProjection(Projections.sum(property))
				.uniqueResult();
	}

	public List listByProjection(Class<?> clazz, Criterion criterion, Order order, Projection projection) {
		return listByProjection(clazz, Arrays.asList(criterion), orders(order), projection);
	}

	public List listByProjection(Class<?> clazz, List<? extends Criterion> criterions, List<Order> orders,
			Projection projection) {
		// The projection replaces the entity result, so the list holds the projected values, or
		// Object arrays for a projection list.
		return criteria(clazz, null, criterions, orders).setProjection(projection).list();
	}

	public void saveOrUpdate(Object entity) {
		session.saveOrUpdate(entity);
	}

	public void delete(Object entity) {
		session.delete(entity);
	}

	public boolean delete(Class<?> clazz, Long id) {
		// The entity is loaded before deleting so that the return value reflects a real row; a
		// null id counts as not found.
		Object entity = id == null ? null : session.get(clazz, id);
		if (entity != null)
			session.delete(entity);
		return entity != null;
	}

	public void flush() {
		// flush writes pending changes to the database without committing; clear detaches every
		// loaded entity, so changes made to them later are not saved.
		session.flush();
	}

	public void clear() {
		session.clear();
	}
}
