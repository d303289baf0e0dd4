/*
 * Lists approved no-pay leaves for the staff member and the year and month of one monthly salary
 * record, leaving out any leave that has a revision. The salary id comes from the page context.
 * beginRender loads the salary within the user's scope, redirects Home when it has no id, and then
 * builds the rows.
 */
package mo.com.widebox.jchr.pages;

import java.util.Arrays;
import java.util.List;

import mo.com.widebox.jchr.entities.Leave;
import mo.com.widebox.jchr.entities.LeaveRevision;
import mo.com.widebox.jchr.entities.LeaveType;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.enums.DataStatus;
import mo.com.widebox.jchr.internal.ApplicationConstants;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.LeaveService;
import mo.com.widebox.jchr.services.SalaryService;

import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class NoPayLeaveInfo extends AdminPage {
  @Inject
  private Session session;
  @Inject
  private CompanyService companyService;
  @Inject
  private SalaryService salaryService;
  @Inject
  private LeaveService leaveService;
  @Inject
  private AppService appService;


  @Persist
  @Property
  private Long salaryId;


  @Property
  private MonthlySalary monthlySalary;

  @Property
  private Leave row;
  @Property
  private List<Leave> rows;


  @Override
  public Object onActivate(EventContext eventContext) {
    super.onActivate(eventContext);
    salaryId = null;
    if (eventContext.getCount() > 0) {
      salaryId = eventContext.get(Long.class, 0);
    }

    return null;
  }

  public Long onPassivate() {
    return salaryId;
  }

  @Override
  public void beginRender() {
    super.beginRender();
    monthlySalary = salaryService.findMonthlySalary(salaryId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
    salaryId = monthlySalary.getId();
    if (salaryId == null) {
      throw new RedirectException(Home.class);
    }
    rows = listLeave();
  }

  private List<Leave> listLeave() {
    Integer year = monthlySalary.getYear();
    Integer month = monthlySalary.getMonth();
    Long staffId = monthlySalary.getStaffId();

    // The first query collects the ids of this staff member's approved no-pay leaves counted in
    // the salary's year and month.
    List<Long> leaveIds = session.createCriteria(Leave.class).add(Restrictions.eq("type.id", LeaveType.NP_ID)).add(Restrictions.eq("staff.id", staffId)).add(Restrictions.eq("calculateYear", year))
        .add(Restrictions.eq("calculateMonth", month)).add(Restrictions.eq("status", DataStatus.APPROVED)).setProjection(Projections.groupProperty("id")).list();
    // -1 is appended so that the IN list below is never empty, since an empty IN restriction gives
    // invalid SQL.
    leaveIds.add(ApplicationConstants.NEGATIVE_ONE);

    // The ids of those leaves that have at least one revision; -1 again keeps the exclusion list
    // non-empty.
    List<Long> excludeIds = session.createCriteria(LeaveRevision.class).add(Restrictions.in("leave.id", leaveIds)).setProjection(Projections.groupProperty("leave.id")).list();
    excludeIds.add(ApplicationConstants.NEGATIVE_ONE);
    // Repeats the same filters and leaves out the revised leaves. For example, if leaves 10 and 11
    // match and only 11 has a revision, only leave 10 is listed.
    return leaveService.listLeave(Arrays.<Criterion>asList(
        Restrictions.not(Restrictions.in("id", excludeIds)),
        Restrictions.eq("type.id", LeaveType.NP_ID),
        Restrictions.eq("staff.id", staffId),
        Restrictions.eq("calculateYear", year),
        Restrictions.eq("calculateMonth", month),
        Restrictions.eq("status", DataStatus.APPROVED)));
  }

  /**
   * Shows the Chinese or English leave type name, depending on the current locale.
   */
  public String getTypeText() {
    LeaveType type = row.getType();
    return isChineseLocale() ? type.getChiName() : type.getEngName();
  }
}
