/*
 * Lists annual leave balances for the current company and lets editors create or recalculate a
 * year's balances. Filters are persisted in the session. Render fills in defaults (the current
 * year and active plus probation staff), builds the rows with a Hibernate Criteria query, and
 * sorts by staff number when no sort is chosen. The completion handlers feed the staff filter
 * fields with the same department and supervisor limits that the query applies.
 */
package mo.com.widebox.jchr.components;

import java.math.BigDecimal;
import java.util.List;

import mo.com.widebox.jchr.entities.AnnualPolicy;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus2;
import mo.com.widebox.jchr.services.AnnualPolicyService;
import mo.com.widebox.jchr.services.AutoCompleteService;

import one.widebox.foggyland.utils.CalendarHelper;
import one.widebox.foggyland.utils.MathHelper;

import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class AnnualPolicyListing extends BaseComponent {

	@Component
	private MyGrid grid;

	@Inject
	private Session session;

	@Inject
	private AnnualPolicyService annualPolicyService;

	@Inject
	private AutoCompleteService autoCompleteService;

	@Inject
	private Messages messages;

	@Inject
	private AlertManager alertManager;

	@Property
	private AnnualPolicy row;

	@Property
	private List<AnnualPolicy> rows;

	@Persist
	@Property
	private Integer year;

	@Persist
	@Property
	private String staffNo;

	@Persist
	@Property
	private String staffChiName;

	@Persist
	@Property
	private String staffEngName;

	/**
	 * Default to active/probation
	 */
	@Persist
	@Property
	private StaffStatus2 staffStatus;

	@Persist
	@Property
	private Long departmentId;

	public int getRowCount() {
		return rows.size();
	}

	public void onSelectedFromSearch() {
		grid.setCurrentPage(1);
	}

	/**
	 * Clearing sets the year and status to null, but the next render restores their defaults. So
	 * clear returns to this year and to active and probation staff, not to every year.
	 */
	public void onSelectedFromClear() {
		grid.setCurrentPage(1);
		year = null;
		departmentId = null;
		staffNo = null;
		staffChiName = null;
		staffEngName = null;
		staffStatus = null;
	}

	@BeginRender
	public void beginRender() {
		if (year == null) {
			year = CalendarHelper.yearOfToday();
		}
		if (staffStatus == null) {
			staffStatus = StaffStatus2.ACTIVE_AND_PROBATION;
		}
		rows = listAnnualPolicy();
		if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
			grid.getSortModel().updateSort("staffNo");
		}
	}


	@SuppressWarnings("unchecked")
	public List<AnnualPolicy> listAnnualPolicy() {
		Criteria crit = session.createCriteria(AnnualPolicy.class)
				.createAlias("staff", "staff")
				.createAlias("staff.company", "company")
				.add(Restrictions.eq("company.id", getCurrentShowCompanyId()))
				.addOrder(Order.desc("year"));

		if (year != null) {
			crit.add(Restrictions.eq("year", year));
		}

		if (staffNo != null) {
			crit.add(Restrictions.eq("staff.staffNo", staffNo));
		}

		if (staffChiName != null) {
			crit.add(Restrictions.ilike("staff.chiName", staffChiName, MatchMode.ANYWHERE));
		}

		if (staffEngName != null) {
			crit.add(Restrictions.ilike("staff.engName", staffEngName, MatchMode.ANYWHERE));
		}

		if (staffStatus != null) {
			// The combined choice expands to an OR over the two StaffStatus values ACTIVE and
			// PROBATION.
			if (StaffStatus2.ACTIVE_AND_PROBATION.equals(staffStatus)) {
				crit.add(Restrictions.or(
						Restrictions.eq("staff.staffStatus", StaffStatus.ACTIVE),
						Restrictions.eq("staff.staffStatus", StaffStatus.PROBATION)));
			} else {
				crit.add(Restrictions.eq("staff.staffStatus", staffStatus));
			}
		}

		if (departmentId != null) {
			// The department alias is created only when this filter is used.
			crit.createAlias("staff.department", "department");
			crit.add(Restrictions.eq("department.id", departmentId));
		}

		// When the inherited department id list is not empty, results are limited to staff in
		// those departments. Staff whose ids are in the supervisor id list are left out. An empty
		// list applies no limit.
		if (!getDepIds().isEmpty()) {
			crit.add(Restrictions.in("staff.department.id", getDepIds()));
		}

		if (!getSupervisorIds().isEmpty()) {
			crit.add(Restrictions.not(Restrictions.in("staff.id", getSupervisorIds())));
		}

		return crit.list();
	}


	public List<String> onProvideCompletionsFromStaffNo(String partial) {
		return autoCompleteService.getCompletionsOfStaff("staffNo", getCurrentShowCompanyId(),
				partial, getDepIds(), getSupervisorIds());
	}

	public List<String> onProvideCompletionsFromStaffChiName(String partial) {
		return autoCompleteService.getCompletionsOfStaff("chiName", getCurrentShowCompanyId(),
				partial, getDepIds(), getSupervisorIds());
	}

	public List<String> onProvideCompletionsFromStaffEngName(String partial) {
		return autoCompleteService.getCompletionsOfStaff("engName", getCurrentShowCompanyId(),
				partial, getDepIds(), getSupervisorIds());
	}

	@CommitAfter
	public void onActionFromCreate() {
		if (canEdit()) {
			annualPolicyService.createAnnualPolicyByYear(year, getCurrentShowCompanyId());
			alertManager.info(messages.format("created", year));
			logPage("Create Annual Leave Balance", "year=" + year);
		}
	}

	@CommitAfter
	public void onActionFromRecalculate() {
		if (canEdit()) {
			annualPolicyService.recalculatedAnnualPolicyByYear(year, getCurrentShowCompanyId());
			alertManager.info(messages.format("recalculate", year));
			logPage("Recalculate Leave Balance", "year=" + year);
		}
	}

	public String getDepartmentText() {
		return row.getDepartment().getLabel(getLanguageType());
	}

	public boolean canEdit() {
		return canEditLeave();
	}

	public Object getAlTakenText() {
		// The taken figure shown is the recorded taken value combined with the days-used value
		// through MathHelper.sum, giving one total per row.
		return MathHelper.sum(new BigDecimal[] { row.getAlTaken(), row.getAlDaysUsed() });
	}

	public Object getSlTakenText() {
		return MathHelper.sum(new BigDecimal[] { row.getSlTaken(), row.getSlDaysUsed() });
	}

}
