/*
 * Edit page for an existing annual leave policy of the company shown, looked up through that
 * company together with the user's department and supervisor ids. Render redirects to LeaveData
 * when no stored policy is found, so the page never creates one. The isShowInit flags show
 * initial-balance fields only for leave types the company uses. A policy whose year equals the
 * company's creation year is marked manual when saved.
 */
package mo.com.widebox.jchr.pages;

import java.util.List;

import mo.com.widebox.jchr.entities.AnnualPolicy;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.LeaveType;
import mo.com.widebox.jchr.services.AnnualPolicyService;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.CompanyService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class AnnualPolicyDetails extends AdminPage {
	@Inject
	private AnnualPolicyService annualPolicyService;
	@Inject
	private CompanyService companyService;
	@Inject
	private AppService appService;
	@Inject
	private Messages messages;
	@Inject
	private AlertManager alertManager;

	@Persist
	@Property
	private Long id;
	/**
	 * Kept in the session as well, although both render and submit reload it through the same
	 * filtered lookup.
	 */
	@Persist
	@Property
	private AnnualPolicy row;
	@Property
	private List<Long> leaveTypeIdArrays;


	public void onPrepareForSubmit() {
		row = annualPolicyService.findAnnualPolicy(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
	}

	@CommitAfter
	public void onSuccess() {
		// The manual flag is set before the save so that it is stored with the rest of the row.
		if (isFirstYear()) {
			row.setManual(true);
		}
		annualPolicyService.saveOrUpdateAnnualPolicy(row);
		alertManager.info(messages.get("save-success"));
		logPage("Leave Balance", row);
	}

	public String getDetailsLabel() {
		return getMessages().get((row.getId() == null) ? "add" : "view-or-update");
	}

	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		id = null;
		if (eventContext.getCount() > 0) {
			id = eventContext.get(Long.class, 0);
		}
		return null;
	}

	public Long onPassivate() {
		return id;
	}

	/**
	 * leaveTypeIdArrays is not persisted and is filled only in beginRender, so these checks work
	 * only while rendering.
	 */
	public boolean isShowInitML() {
		return leaveTypeIdArrays.contains(LeaveType.ML_ID);
	}

	public boolean isShowInitMA() {
		return leaveTypeIdArrays.contains(LeaveType.MA_ID);
	}

	public boolean isShowInitCL() {
		return leaveTypeIdArrays.contains(LeaveType.CL_ID);
	}

	public boolean isShowInitCO() {
		return leaveTypeIdArrays.contains(LeaveType.CO_ID);
	}

	public boolean isShowInitPl() {
		return leaveTypeIdArrays.contains(LeaveType.PL_ID);
	}

	public void beginRender() {
		super.beginRender();
		if (!canReadLeave()) {
			throw new RedirectException(Home.class);
		}
		row = annualPolicyService.findAnnualPolicy(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
		id = row.getId();
		// With no stored policy the user is sent to the leave data list instead of a blank form.
		if (id == null)
			throw new RedirectException(LeaveData.class);

		leaveTypeIdArrays = appService.listCompanyLeaveTypeIdArrays(getCurrentShowCompanyId());
	}

	public boolean isFirstYear() {
		Company company = companyService.findCompany(getCurrentShowCompanyId());
		// Requires the company's creation year to be non-null, because equals is called on it.
		return company.getCreateYear().equals(row.getYear());
	}

	public boolean isCurrentYear() {
		// Compares the policy year with the calendar year of today.
		Integer yearOfToday = CalendarHelper.yearOfToday();
		return yearOfToday.equals(row.getYear());
	}
}
