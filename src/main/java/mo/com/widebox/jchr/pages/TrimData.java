/*
 * Super-admin maintenance page for bulk data corrections. Year and a begin/end range persist in
 * the session, and handleAnnualPolicy reads year. Private helpers recalculate annual policies for
 * each company, reset passwords of staff matching a fixed digest, sum approved leave days, and
 * reset monthly SSF contributions from the position record in force. beginRender sends anyone
 * below super-admin level back to Home.
 */
package mo.com.widebox.jchr.pages;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.base.SuperAdminPage;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.Leave;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.DataStatus;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.AnnualPolicyService;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.PasswordService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.utils.CalendarHelper;
import one.widebox.foggyland.utils.MathHelper;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Session;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class TrimData extends SuperAdminPage {
    public static final SimpleDateFormat LOG_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @Inject
    private Dao dao;
    @Inject
    private Session session;
    @Inject
    private AppService appService;
    @Inject
    private StaffService staffService;
    @Inject
    private AnnualPolicyService annualPolicyService;
    @Inject
    private CompanyService companyService;
    @Inject
    private PasswordService passwordService;
    @Persist
    @Property
    private Integer year;
    @Persist
    @Property
    private Date begin;
    @Persist
    @Property
    private Date end;

    @CommitAfter
    public void onSuccess() {
	}

	/**
	 * Sums the days of approved leaves of one staff and leave type for a fixed calculate year;
	 * with no matching leave the result is zero.
	 */
	private BigDecimal calculateDaysUsed(Long staffId, Date begin, Date end, Long leaveTypeId) {
		BigDecimal daysUsed = BigDecimal.ZERO;
		List<Leave> leaves = dao.list(Leave.class, Arrays.asList(Restrictions.eq("calculateYear", 2024),
    			Restrictions.eq("staff.id", staffId),
    			Restrictions.eq("type.id", leaveTypeId),
    			Restrictions.eq("status", DataStatus.APPROVED)));
		for (Leave leave : leaves) {
			daysUsed = MathHelper.sum(daysUsed,leave.getDays());
		}
		return daysUsed;
	}

    private void updateStaffPassword() {
    	// Picks every staff whose digest equals the fixed value shown.
    	List<Staff> staffs = dao.list(Staff.class, 
        		Arrays.asList(Restrictions.eq("digest", "fEqNCco3Yq9h5ZUglD3CZJT4lBs=")));
    	for (Staff staff : staffs) {
    		// Each staff gets its own generated numeric password; digest stores its hash and
    		// initDigest keeps the generated value itself.
    		String password = StringHelper.generateInitialNumericPassword();
    		staff.setDigest(passwordService.digest(password));
    		staff.setInitDigest(password);
    		dao.saveOrUpdate(staff);
    	}
    }

	/**
	 * Records in force during the month: effective on or before lastDay, and either with no end
	 * date or ending on or after beginByMonth, newest effective date first.
	 */
	private List<PositionRecord> listPositionRecord(Date beginByMonth, Long staffId, Date lastDay) {
        List<Criterion> crits = new ArrayList<Criterion>();
        crits.add(Restrictions.eq("staff.id", staffId));
        crits.add(Restrictions.le("effectiveDate", lastDay));
        Conjunction j = Restrictions.conjunction();
        j.add(Restrictions.isNotNull("endDate"));
        j.add(Restrictions.ge("endDate", beginByMonth));
        crits.add(Restrictions.or(Restrictions.isNull("endDate"), j));
        return dao.list(PositionRecord.class, crits, Order.desc("effectiveDate"));
	}
	
	private void handleMonthlySalary() {
		List<MonthlySalary> monthlySalaries = dao.list(MonthlySalary.class);
		for (MonthlySalary monthlySalary : monthlySalaries) {
			Integer year = monthlySalary.getYear();
			Integer month = monthlySalary.getMonth();
	        Date beginByMonth = CalendarHelper.createDate(year, month -1, 1);
	        Date endByMonth = CalendarHelper.createDate(year, month, 0);
	        Staff staff = monthlySalary.getStaff();
	        Long staffId = staff.getId();
	        Date resignDate = staff.getLastDay();
	        // The last day counted is the resign date unless there is none or it falls after
	        // endByMonth, in which case endByMonth is used.
	        Date lastDay = resignDate == null || resignDate.after(endByMonth) ? endByMonth : resignDate;
			List<PositionRecord> positionRecords = listPositionRecord(beginByMonth, staffId, lastDay);
			// Without a position record the salary row is left unchanged.
			if (positionRecords.isEmpty()) {
				continue;
			}
			// The record with the newest effective date supplies the SSF amounts.
			PositionRecord pr = positionRecords.get(0);
			Date hireDate = staff.getHireDate();
			Integer yearByHireDate = CalendarHelper.getYear(hireDate);
			Integer monthByHireDate = CalendarHelper.getMonth(hireDate) + 1;
			boolean needSSF = true;
			// Hire strictly inside the month: SSF applies only if at least 15 dates lie between
			// the hire date and the end of its month, so a count of 14 zeros both amounts.
			if (beginByMonth.before(hireDate) && endByMonth.after(hireDate)) {
                Date lastDayOfMonth = CalendarHelper.createDate(yearByHireDate, monthByHireDate, 0);
                int length = CalendarHelper.getDatesBetween(hireDate, lastDayOfMonth).length;
                needSSF = length >= 15;
			}
			// A resign date inside the month overrides the hire result: resigning on day 10 gives
			// no SSF, on day 15 or later keeps it.
			if (resignDate != null && !beginByMonth.after(resignDate) && !endByMonth.before(resignDate)) {
				Integer dayOfMonth = CalendarHelper.getDayOfMonth(resignDate);
	        	needSSF = dayOfMonth >= 15;
			}
        	// Employee and employer SSF either both take the record's values or both become zero.
        	monthlySalary.setSsf(needSSF ? pr.getSsfEmployee() : BigDecimal.ZERO);
        	monthlySalary.setSsfEmployer(needSSF ? pr.getSsfEmployer() : BigDecimal.ZERO);
		    dao.saveOrUpdate(monthlySalary);
		}
	}
	
	/**
	 * Recalculates annual policies of the persisted year for each company; year stays null until
	 * it is set.
	 */
	private void handleAnnualPolicy() {
		List<Company> companies = dao.list(Company.class);
		for (Company company : companies) {
            annualPolicyService.recalculatedAnnualPolicyByYear(year, company.getId());
		}
	}

	@Override
	@BeginRender
	public void beginRender() {
        if (!isSuperAdminLevel()) {
            throw new RedirectException(Home.class);
        }
	}
}
