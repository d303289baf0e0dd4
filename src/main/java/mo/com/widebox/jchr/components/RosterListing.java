/*
 * Shows and edits the monthly roster table of the current company. Each render checks read rights
 * and derives the period from year, month and the company cutoff day. It then builds the RosterRow
 * list through RosterService, loads roster and leave types, and computes per-column day and
 * weekday labels. The Search and Edit buttons set the persisted edit flag. A successful
 * details-form submit in edit mode replaces the period's roster, then the submit handler creates
 * special shifts for the newly created roster ids. Confirm saves a RosterConfirmed record that
 * locks the month and blocks editing; Unlock, for support level only, deletes that record. The A5
 * action exports the same rows to Excel.
 */
package mo.com.widebox.jchr.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mo.com.widebox.jchr.dtos.RosterRow;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.CompanyLeaveType;
import mo.com.widebox.jchr.entities.Department;
import mo.com.widebox.jchr.entities.RosterConfirmed;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.enums.StaffStatus2;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.AutoCompleteService;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.RosterService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportOutputFormat;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.Block;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.services.BeanModelSource;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;
import org.hibernate.criterion.Restrictions;

public class RosterListing extends BaseComponent
{
	@Parameter(name = "year", required = true, allowNull = false, defaultPrefix = "prop")
	@Property
	private Integer year;
	@Parameter(name = "month", required = true, allowNull = false, defaultPrefix = "prop")
	@Property
	private Integer month;
	/**
	 * Required but may be null, meaning no staff status filter; the first render sets it to
	 * ACTIVE_AND_PROBATION.
	 */
	@Parameter(name = "staffStatus", required = true, allowNull = true, defaultPrefix = "prop")
	@Property
	private StaffStatus2 staffStatus;
	@Component
	private Form detailsForm;
	@Inject
	private Block viewBlock;
	@Inject
	private Block editBlock;
	@Inject
	private Dao dao;
	@Inject
	private BeanModelSource beanModelSource;
	@Inject
	private AutoCompleteService autoCompleteService;
	@Inject
	private RosterService rosterService;
	@Inject
	private AppService appService;
	@Inject
	private CompanyService companyService;
	@Inject
	private Messages messages;
	@Inject
	private JavaScriptSupport javaScriptSupport;
	@Inject
	private AlertManager alertManager;
	@InjectService("printer_A5")
	private ReportPrinter printer_A5;

	@Persist
	@Property
	private Long departmentId;
	@Persist
	@Property
	private String staffNo;
	/**
	 * Persisted so the list built in beginRender is still present on the form-submission request
	 * that saves it.
	 */
	@Persist
	@Property
	private List<RosterRow> rows;
	@Property
	private RosterRow row;
	@Property
	private List<RosterType> rosterTypes;
	@Property
	private RosterType rosterType;
	@Property
	private List<CompanyLeaveType> leaveTypes;
	@Property
	private CompanyLeaveType leaveType;
	@Property
	private Company company;

	/**
	 * Persisted mode flag; beginRender forces it to false whenever the month is confirmed.
	 */
	@Persist
	@Property
	private boolean edit;
	/**
	 * Not persisted, so it carries only the ids set by onSuccessFromDetailsForm earlier in the
	 * same request.
	 */
	@Property
	private List<Long> rosterIds;

	@Property
	private Date[] dates;
	@Property
	private List<Integer> dateShow;
	@Property
	private List<String> dateEngShow;

	@Persist
	@Property
	private Date beginDate;
	@Persist
	@Property
	private Date endDate;
	/**
	 * Set by the AutoSet action, passed once to createListRosterRow and reset at the end of
	 * beginRender, so it affects a single render.
	 */
	@Persist
	@Property
	private boolean autoSet;
	@Persist
	@Property
	private boolean isNotFirst;

	public int getRowCount()
	{
		return rows.size();
	}

	public void onSelectedFromSearch()
	{
		edit = false;
	}

	public void onSelectedFromEdit()
	{
		edit = true;
	}

	public void onValidateFromDetailsForm()
	{

	}

	@CommitAfter
	public void onSuccessFromDetailsForm()
	{
		// canEdit is checked again at save time, so a month confirmed after the page loaded is not
		// overwritten.
		if(edit && canEdit()) {
			Company company = companyService.findCompany(getCurrentShowCompanyId());
			Integer cutoffDate = company.getCutoffDate();
			// The old roster for the period is deleted before the new one is created, and
			// @CommitAfter commits both steps together.
			rosterService.deleteOriginalRoster(rows, year, month, cutoffDate);
			rosterIds = rosterService.createRoster(rows, year, month, getCurrentShowCompanyId(), cutoffDate);
			edit = false;
			alertManager.info(messages.get("save-success"));
			logPage("Updated Roster -- year = " + year + ", month = " + month, rows.toArray(new RosterRow[0]));
		}
	}

	@CommitAfter
	public void onSubmitFromDetailsForm()
	{
		// Runs after the success handler in the same form submission, so it sees the rosterIds
		// just created; when saving did not happen, rosterIds stays null.
		rosterService.createSpecialShift(rosterIds);
	}

	/**
	 * Builds the grid's column list from the dates of the period, e.g. 3 dates give
	 * "staffName,type,d0,d1,d2"; dates must already be set by beginRender.
	 */
	public String getInclude()
	{
		int length = dates.length;
		String str = "staffName,type";
		for(int i = 0; i < length; i++) {
			str += ",d" + i;
		}
		return str;
	}

	@BeginRender
	public void beginRender()
	{
		// Users without roster read rights are redirected to Home before anything is loaded.
		if(!canReadRoster()) throw new RedirectException(Home.class);
		if(!isNotFirst) {
			staffStatus = StaffStatus2.ACTIVE_AND_PROBATION;
		}
		isNotFirst = true;
		// A confirmed month is always shown in view mode, whatever the user toggled.
		edit = isConfirmedRoster() ? false : edit;
		company = companyService.findCompany(getCurrentShowCompanyId());
		Integer cutoffDate = company.getCutoffDate();
		// The period bounds are persisted because onActionFromA5 reuses them on a later request.
		beginDate = appService.firstDayOfMonthByCutoffDate(year, month, cutoffDate);
		endDate = appService.lastDayOfMonthByCutoffDate(year, month, cutoffDate);
		rows = rosterService.createListRosterRow(beginDate, endDate, departmentId, getCurrentShowCompanyId(),
				staffNo, staffStatus, getDepIds(), getSupervisorIds(), autoSet);
		rosterTypes = listRosterType();
		leaveTypes = listLeaveTypes();
		initDateShow();
		autoSet = false;
	}

	/**
	 * Runs as a render phase through Tapestry's method-name convention; it passes the allowed-code
	 * pattern and the edit flag to the rosterTable script.
	 */
	public void afterRender()
	{
		javaScriptSupport.require("rosterTable").with(getNumcheck(), edit);
		javaScriptSupport.require("tooltip");
	}

	@SuppressWarnings("deprecation")
	private void initDateShow()
	{
		// dates[0] is read right after, so the period must contain at least one day.
		dates = CalendarHelper.getDatesBetween(beginDate, endDate);
		Date beginDate = dates[0];
		// getDayOfWeek values are read as 1 for Sunday up to 7 for Saturday, matching weekArray; a
		// start value of 6 gives FRI, SAT, then 8 wraps to 1 and gives SUN.
		Integer beginDayOfWeek = CalendarHelper.getDayOfWeek(beginDate);
		int length = dates.length;
		String[] weekArray = new String[] { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" };
		dateShow = new ArrayList<Integer>();
		dateEngShow = new ArrayList<String>();
		for(int i = 1; i <= length; i++) {
			dateShow.add(CalendarHelper.getDayOfMonth(dates[i - 1]));
			dateEngShow.add(weekArray[beginDayOfWeek - 1]);
			beginDayOfWeek++;
			beginDayOfWeek = beginDayOfWeek > 7 ? (beginDayOfWeek - 7) : beginDayOfWeek;
		}
	}

	@SuppressWarnings("unchecked")
	private List<CompanyLeaveType> listLeaveTypes()
	{
		return appService.listCompanyLeaveType(Arrays.asList(Restrictions.eq("company.id", getCurrentShowCompanyId())));
	}

	@SuppressWarnings("unchecked")
	private List<RosterType> listRosterType()
	{
		// Includes the company's roster types plus the shared type with id DAY_OFF_ID.
		return appService.listRosterType(Arrays.asList(Restrictions.or(
				Restrictions.eq("company.id", getCurrentShowCompanyId()), Restrictions.eq("id",
						RosterType.DAY_OFF_ID))));
	}

	public String getTitle()
	{
		// The department label is used only when departmentId is set; otherwise the title starts
		// with the date range.
		Department department = appService.findDepartment(departmentId, getCurrentShowCompanyId());
		String mode = getMessages().get(edit ? "editing-mode" : "view-mode");
		return (departmentId != null ? (department.getLabel() + ":") : "") + StringHelper.format(beginDate) + "~"
				+ StringHelper.format(endDate) + " " + getMessages().get("roster-table") + " (" + mode + ")";
	}

	public boolean isShow()
	{
		return !rows.isEmpty();
	}

	public BeanModel<RosterRow> getModel()
	{
		// Sorting is turned off on every column, so the day columns keep their calendar order.
		BeanModel<RosterRow> model = beanModelSource.createDisplayModel(RosterRow.class, getMessages());
		List<String> propertyNames = model.getPropertyNames();
		for(String propertyName : propertyNames) {
			model.get(propertyName).sortable(false);
		}
		return model;
	}

	/**
	 * Collects every non-blank roster code and each single character of it into a set, then joins
	 * them with "|"; codes "AB" and "C" yield A, B, AB and C in HashSet order.
	 */
	public String getNumcheck()
	{
		Set<String> regSet = new HashSet<String>();
		for(RosterType rosterType : rosterTypes) {
			String code = rosterType.getCode();
			if(StringHelper.isNotBlank(code)) {
				regSet.add(code);
				int length = code.length();
				for(int i = 0; i < length; i++) {
					String sub = code.substring(i, i + 1);
					regSet.add(sub);
				}
			}
		}
		return StringUtils.join(regSet.toArray(new String[0]), "|");
	}

	public String getRosterTypeText()
	{
		return rosterType.getRosterTypeText(getLanguageType(), getMessages().get("across-two-days"));
	}

	public String getLeaveTypeName()
	{
		return leaveType.getLeaveType().getLabel(getLanguageType());
	}

	/**
	 * Rebuilds the rows with autoSet false and the persisted period bounds, so the export reflects
	 * stored roster data rather than a pending auto-set.
	 */
	public Object onActionFromA5()
	{
		ReportCondition condition = new ReportCondition();
		List<RosterRow> rosterRows = rosterService.createListRosterRow(beginDate, endDate, departmentId,
				getCurrentShowCompanyId(), staffNo, staffStatus, getDepIds(), getSupervisorIds(), false);
		condition.put("rows", rosterRows);
		condition.put("companyId", getCurrentShowCompanyId());
		condition.put("departmentId", departmentId);
		condition.put("year", year);
		condition.put("month", month);
		condition.put("beginDate", beginDate);
		condition.put("endDate", endDate);
		condition.put("rosterTypes", listRosterType());
		condition.put("leaveTypes", listLeaveTypes());
		condition.put("languageType", getLanguageType());
		return printer_A5.print(condition, ReportOutputFormat.EXCEL);
	}

	public void onActionFromAutoSet()
	{
		this.autoSet = true;
	}

	public List<String> onProvideCompletionsFromStaffNo(String partial)
	{
		// Completions come from roster data and receive only the company id and the partial text.
		return autoCompleteService.getCompletionsOfRoster("staffNo", getCurrentShowCompanyId(), partial);
	}

	public boolean isConfirmedRoster()
	{
		return rosterService.isConfirmedRoster(year, month, getCurrentShowCompanyId());
	}

	@CommitAfter
	public void onActionFromConfirm()
	{
		// canEdit is false once the month is confirmed, so a second confirm adds no further
		// record.
		if(canEdit()) {
			RosterConfirmed rosterConfirmed = new RosterConfirmed();
			rosterConfirmed.setCompanyId(getCurrentShowCompanyId());
			rosterConfirmed.setYear(year);
			rosterConfirmed.setMonth(month);
			rosterConfirmed.setLockUser(getCurrentUserDisplayName());
			rosterConfirmed.setConfirmed(YesOrNo.YES);
			rosterConfirmed.setTime(new Date());
			dao.saveOrUpdate(rosterConfirmed);
			logPage("Confirmed Roster -- year = " + year + ", month = " + month, rosterConfirmed);
		}
	}

	@CommitAfter
	public void onActionFromUnlock()
	{
		// Only support level can unlock; the record is deleted only when it has an id, that is,
		// when it is a stored row.
		if(isSupportLevel()) {
			RosterConfirmed rosterConfirmed = dao.findOne(RosterConfirmed.class, Arrays.asList(
					Restrictions.eq("company.id", getCurrentShowCompanyId()), Restrictions.eq("year", year), Restrictions
							.eq("month", month)));
			if(rosterConfirmed.getId() != null) {
				dao.delete(rosterConfirmed);
			}
		}
	}

	/**
	 * Editing requires roster edit rights and an unconfirmed month.
	 */
	public boolean canEdit()
	{
		if(canEditRoster() && !isConfirmedRoster()) return true;
		return false;
	}
}
