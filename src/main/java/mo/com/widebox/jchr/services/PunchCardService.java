/*
 * Contract for storing and querying punch card records: save, a lookup by id scoped by company,
 * department and supervisor ids, and two list queries, one taking criteria with an ordering and
 * one combining an example object with criteria.
 */
package mo.com.widebox.jchr.services;

import java.util.List;

import mo.com.widebox.jchr.entities.PunchCard;
import mo.com.widebox.jchr.entities.examples.PunchCardExample;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;

public interface PunchCardService {
    void saveOrUpdatePunchCard(PunchCard punchCard);
    PunchCard findPunchCard(Long id, Long companyId, List<Long> departmentIds, List<Long> supervisorIds);
    List<PunchCard> listPunchCard(List<? extends Criterion> criterions, Order order);
    List<PunchCard> listPunchCard(PunchCardExample example, List<? extends Criterion> criterions);
}
