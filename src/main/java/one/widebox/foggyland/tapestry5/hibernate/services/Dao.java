package one.widebox.foggyland.tapestry5.hibernate.services;

import java.util.List;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;

/** Criteria queries over the Hibernate session; lists are raw as the callers cast or assign them freely. */
@SuppressWarnings("rawtypes")
public interface Dao {

	List list(Class<?> clazz);

	<T> List list(Class<T> clazz, T example);

	/**
	 * Callers pass Hibernate Restrictions, for example Restrictions.eq on a property path such as
	 * "monthlySalary.id".
	 */
	List list(Class<?> clazz, List<? extends Criterion> criterions);

	List list(Class<?> clazz, List<? extends Criterion> criterions, Order order);

	List list(Class<?> clazz, List<? extends Criterion> criterions, List<Order> orders);

	<T> List list(Class<T> clazz, T example, List<? extends Criterion> criterions, List<Order> orders);

	<T> List list(Class<T> clazz, T example, List<? extends Criterion> criterions, List<Order> orders,
			int firstResult, int maxResults);

	/** The only match, or null; fails when several match. */
	<T> T find(Class<T> clazz, List<? extends Criterion> criterions);

	/** The first match, or a new (unsaved) instance when none. */
	<T> T findOne(Class<T> clazz, List<? extends Criterion> criterions);

	/** The entity, or a new (unsaved) instance when id is null or not found. */
	<T> T findById(Class<T> clazz, Long id);

	Integer count(Class<?> clazz, List<? extends Criterion> criterions);

	<T> Integer count(Class<T> clazz, T example, List<? extends Criterion> criterions);

	/** Sum of the property over the matches, or null when none. */
	Number sum(Class<?> clazz, List<? extends Criterion> criterions, String property);

	/**
	 * Returns the projected values rather than entities.
	 */
	List listByProjection(Class<?> clazz, Criterion criterion, Order order, Projection projection);

	List listByProjection(Class<?> clazz, List<? extends Criterion> criterions, List<Order> orders,
			Projection projection);

	void saveOrUpdate(Object entity);

	void delete(Object entity);

	/** Deletes the entity with this id; false when there is none. */
	boolean delete(Class<?> clazz, Long id);

	void flush();

	void clear();
}
