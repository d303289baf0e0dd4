/*
 * Lists the attendance records behind the overtime pay of one monthly salary. The salary is looked
 * up from the page context, and its year and month, together with the company's cutoff day, give
 * the first and last day of the pay period. The listed attendances are the salary staff's records
 * dated within that period, inclusive at both ends, that are paid in money, valid and have
 * confirmed overtime. A salary that cannot be found sends the user to the home page.
 */
package mo.com.widebox.jchr.pages;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.Attendance;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.enums.ProcessingOTMethod;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.AttendanceService;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.SalaryService;

import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class OverTimeInfo extends AdminPage {
  @Inject
  private CompanyService companyService;
  @Inject
  private SalaryService salaryService;
  @Inject
  private AttendanceService attendanceService;
  @Inject
  private AppService appService;

  /**
   * Only the salary id survives between requests; the salary and the rows are reloaded on each
   * render.
   */
  @Persist
  @Property
  private Long salaryId;
  @Property
  private MonthlySalary monthlySalary;
  @Property
  private Attendance row;
  @Property
  private List<Attendance> rows;

  /**
   * Clears the persisted id first so that an earlier visit's salary is not shown when the URL
   * carries no context.
   */
  @Override
  public Object onActivate(EventContext ec) {
    super.onActivate(ec);
    this.salaryId = null;
    if (ec.getCount() > 0) {
      salaryId = ec.get(Long.class, 0);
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
    if (salaryId == null) throw new RedirectException(Home.class);
    Company company = companyService.findCompany(getCurrentShowCompanyId());
    Integer cutoffDate = company.getCutoffDate();
    Integer year = monthlySalary.getYear();
    Integer month = monthlySalary.getMonth();
    Date begin = appService.firstDayOfMonthByCutoffDate(year, month, cutoffDate);
    Date end = appService.lastDayOfMonthByCutoffDate(year, month, cutoffDate);
    rows = attendanceService.listAttendance(Arrays.<SimpleExpression>asList(
        Restrictions.eq("staff.id", monthlySalary.getStaffId()),
        Restrictions.le("date", end),
        Restrictions.ge("date", begin),
        Restrictions.eq("methodOfOT", ProcessingOTMethod.MONEY),
        Restrictions.eq("valid", YesOrNo.YES),
        Restrictions.eq("confirmedOT", YesOrNo.YES)
    ));
  }

  /**
   * CSS class for the current loop row: "weekend" for Saturday or Sunday dates and "weekdays"
   * otherwise.
   */
  public String getDateCss() {
    return row.isSaturdayOrSunday() ? "weekend" : "weekdays";
  }

}
