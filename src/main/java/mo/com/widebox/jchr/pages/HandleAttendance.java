/*
 * Admin page that takes a date range, creates attendance records for staff who lack one on each
 * day, then recalculates every day in the range. The range persists in the session and defaults to
 * yesterday. On success the work commits as one transaction, and the listing page is primed with
 * the same range and shown.
 */
package mo.com.widebox.jchr.pages;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.Attendance;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.AttendanceService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.InjectPage;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/* Creates the missing attendance records of a period and recalculates the unconfirmed ones. */
public class HandleAttendance extends AdminPage {
	@Component
	private Form handleForm;
	@Inject
	private Session session;
	@Inject
	private AttendanceService attendanceService;
	@Inject
	private StaffService staffService;
	@InjectPage
	private AttendanceListing attendanceListing;

	@Persist
	@Property
	private Date beginDate;
	@Persist
	@Property
	private Date endDate;

	@Override
	public void beginRender() {
		super.beginRender();
		// Users without the right to edit attendance are sent Home before anything renders.
		if (!canEditAttendance()) {
			throw new RedirectException(Home.class);
		}
		// If either bound is missing, both are reset to yesterday, so the range is never half-set.
		if (beginDate == null || endDate == null) {
			beginDate = CalendarHelper.increaseDays(CalendarHelper.today(), -1);
			endDate = beginDate;
		}
	}

	public void onValidateFromHandleForm() {
		if (beginDate != null && endDate != null && beginDate.after(endDate)) {
			handleForm.recordError(getMessages().get("begin-after-end"));
		}
	}

	@CommitAfter
	public Object onSuccessFromHandleForm() {
		// The right is checked again on submit because a form post can arrive without this render.
		// Returning null keeps the current page.
		if (!canEditAttendance()) {
			return null;
		}
		Long companyId = getCurrentShowCompanyId();
		// Staff list for the manager's company, department ids and supervisor ids.
		List<Staff> staffs = staffService.listStaffForManager(new ArrayList<Criterion>(), companyId, getDepIds(),
				getSupervisorIds());
		Date[] dates = CalendarHelper.getDatesBetween(beginDate, endDate);
		for (Date date : dates) {
			// Ids of staff with an attendance on this date anywhere in the company, not only
			// within the manager's scope.
			List<Long> recorded = listStaffIdsWithAttendance(date, companyId);
			// With no record at all on that day, one service call is made with a null staff id and
			// the per-staff loop is skipped.
			if (recorded.isEmpty()) {
				attendanceService.createAttendance(date, null, companyId, getDepIds(), getSupervisorIds());
				continue;
			}
			for (Staff staff : staffs) {
				// For example, scope staff 1, 2 and 3 with only 2 recorded gives new records for 1
				// and 3.
				if (!recorded.contains(staff.getId())) {
					attendanceService.createAttendance(date, staff.getId(), companyId, getDepIds(), getSupervisorIds());
				}
			}
		}
		// the new records refer to their staff by id only: calculate them as loaded afresh
		session.flush();
		session.clear();
		// Runs for every date in the range, including days where nothing was created.
		for (Date date : dates) {
			attendanceService.calculateAttendance(date, companyId, getDepIds(), getSupervisorIds());
		}
		logPage("Handled Attendance -- " + StringHelper.format(beginDate) + " ~ " + StringHelper.format(endDate));
		// Hands the range to the listing page before returning it, so the listing opens on these
		// days.
		attendanceListing.initForDealWith(beginDate, endDate);
		return attendanceListing;
	}

	@SuppressWarnings("unchecked")
	private List<Long> listStaffIdsWithAttendance(Date date, Long companyId) {
		return session.createCriteria(Attendance.class).createAlias("staff", "staff")
				.add(Restrictions.eq("date", date)).add(Restrictions.eq("staff.company.id", companyId))
				.setProjection(Projections.property("staff.id")).list();
	}
}
