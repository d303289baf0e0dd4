/*
 * Persists and looks up SpecialShift records and scopes every by-id lookup: a record is found only
 * if its staff belongs to the given company, optionally to one of the given departments, and is
 * not one of the excluded staff ids. Delete and status change both go through findSpecialShift, so
 * they do nothing for records outside that scope.
 */
package mo.com.widebox.jchr.services;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.SpecialShift;
import mo.com.widebox.jchr.entities.enums.DataStatus;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class SpecialShiftServiceImpl implements SpecialShiftService
{
  @Inject
  private Dao dao;
  @Inject
  private Session session;

  @Override
  public void saveOrUpdateSpecialShift(SpecialShift specialShift) {

    // A null id marks a new record: it gets the current time as apply date, a date derived from
    // beginTime by CalendarHelper.getExactDate, and SUBMITTED status; updates leave these fields
    // as they are.
    boolean isAdd = specialShift.getId() == null;
    if (isAdd) {
      specialShift.setApplyDate(new Date());
      specialShift.setDate(CalendarHelper.getExactDate(specialShift.getBeginTime()));
      specialShift.setStatus(DataStatus.SUBMITTED);
    }
    dao.saveOrUpdate(specialShift);
  }

  @Override
  public SpecialShift findSpecialShift(Long id, Long companyId, List<Long> depIds,
      List<Long> supervisorIds) {
    Criteria crit = session
        .createCriteria(SpecialShift.class)
        .createAlias("staff", "staff")
        .add(Restrictions.eq("staff.company.id", companyId))
        .add(Restrictions.idEq(id));

    if (depIds != null && !depIds.isEmpty())
      crit.add(Restrictions.in("staff.department.id", depIds));
    // Staff listed in supervisorIds are excluded, rather than being the only ones allowed.
    if (supervisorIds != null && !supervisorIds.isEmpty())
      crit.add(Restrictions.not(Restrictions.in("staff.id", supervisorIds)));
    List<SpecialShift> list = crit.list();

    // An empty SpecialShift, not null, is returned when nothing matches, so callers test getId()
    // for null.
    return list.isEmpty() ? new SpecialShift() : list.listIterator().next();
  }

  @Override
  public void deleteSpecialShift(Long id, Long companyId, List<Long> depIds, List<Long> supervisorIds) {
    SpecialShift specialShift = findSpecialShift(id, companyId, depIds, supervisorIds);
    if (specialShift.getId() != null)
      dao.delete(specialShift);
  }

  @Override
  public void setStatus(Long id, DataStatus status, Long companyId, List<Long> depIds, List<Long> supervisorIds) {
    SpecialShift specialShift = findSpecialShift(id, companyId, depIds, supervisorIds);
    if (specialShift == null || specialShift.getId() == null)
      return;
    // Only APPROVED stamps an approve date; other statuses leave any earlier approve date
    // untouched.
    if (DataStatus.APPROVED.equals(status)) {
      specialShift.setApproveDate(new Date());
    }
    specialShift.setStatus(status);
    dao.saveOrUpdate(specialShift);
  }

  @Override
  public List<SpecialShift> listSpecialShift(List<? extends Criterion> criterions) {
    return dao.list(SpecialShift.class, criterions, new ArrayList<Order>()); 
  }

}
