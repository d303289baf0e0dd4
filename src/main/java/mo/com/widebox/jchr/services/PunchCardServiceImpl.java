/*
 * Implements punch card storage: saves and list queries go through the injected Dao, while the
 * scoped lookup builds a Hibernate Criteria directly on the injected Session. The lookup joins
 * each card to its staff so it can filter on the staff's company, department and id.
 */
package mo.com.widebox.jchr.services;

import java.util.ArrayList;
import java.util.List;

import mo.com.widebox.jchr.entities.PunchCard;
import mo.com.widebox.jchr.entities.examples.PunchCardExample;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;

public class PunchCardServiceImpl implements PunchCardService {
    @Inject
    private Dao dao;

    @Inject
    private Session session;

    @Inject
    private AppService appService;

    @Override
    public void saveOrUpdatePunchCard(PunchCard punchCard) {
        dao.saveOrUpdate(punchCard);
    }

    @Override
    public PunchCard findPunchCard(Long id, Long companyId, List<Long> departmentIds, List<Long> supervisorIds) {
        // The staff alias makes staff columns usable in restrictions; the company restriction is
        // always applied, while the department and supervisor filters below are optional.
        Criteria crit = session.createCriteria(PunchCard.class).createAlias("staff", "staff", JoinType.LEFT_OUTER_JOIN).
                add(Restrictions.idEq(id)).
                add(Restrictions.eq("staff.companyId", companyId));
        // A null or empty department list adds no department filter; otherwise the card's staff
        // must belong to one of the listed departments.
        if (departmentIds != null && !departmentIds.isEmpty()) {
            crit.add(Restrictions.in("staff.departmentId", departmentIds));
        }
        // Supervisor ids exclude rather than include: with supervisorIds [5], cards belonging to
        // staff 5 are left out.
        if (supervisorIds != null && !supervisorIds.isEmpty()) {
            crit.add(Restrictions.not(Restrictions.in("staff.id", supervisorIds)));
        }
        List<PunchCard> list = crit.list();
        // When nothing matches, a new empty PunchCard is returned instead of null, so callers
        // never receive null; otherwise the first match is returned.
        return list.isEmpty() ? new PunchCard() : list.listIterator().next();
    }

    @Override
    public List<PunchCard> listPunchCard(List<? extends Criterion> criterions, Order order) {
        return dao.list(PunchCard.class, criterions, order);
    }

    @Override
    public List<PunchCard> listPunchCard(PunchCardExample example, List<? extends Criterion> criterions) {
        // Passes an empty order list, so this query supplies no ordering of its own.
        return dao.list(PunchCard.class, example, criterions, new ArrayList<Order>());
    }
}
