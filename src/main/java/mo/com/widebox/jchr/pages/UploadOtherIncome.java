/*
 * Lets an editor import salary rows from a one-sheet Excel workbook for the current company, check
 * them, and save them onto the matching monthly salary records. It can also export those records
 * as an Excel template. The upload form's validation reads the sheet, takes year, month and salary
 * type from it, refuses locked months, and parses the rows. Its success handler picks the block to
 * show. The grid form then applies the pending rows and clears them. Year, month and type come
 * from the page context, and the sheets, rows and filters are kept in the session between
 * requests.
 */
package mo.com.widebox.jchr.pages;

import java.util.List;

import mo.com.widebox.jchr.dtos.SalaryRow;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.enums.PayrollType;
import mo.com.widebox.jchr.entities.enums.SalaryMainType;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.SalaryService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.services.jxl.ExcelService;
import one.widebox.foggyland.tapestry5.services.jxl.ExcelSheet;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportOutputFormat;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Import;
import org.apache.tapestry5.annotations.InjectPage;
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
import org.apache.tapestry5.upload.services.UploadedFile;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

@Import(stylesheet = "tooltipster.css")
public class UploadOtherIncome extends AdminPage {
	/**
	 * Both values are used as block ids: getActiveBlock passes the active category to getBlock.
	 */
	public static final String NORMAL = "normal";
	public static final String ABNORMAL = "abnormal";

	@Inject
	private Session session;

	@Component
	private Form uploadForm;
	@Component
	private Form gridForm;

	@InjectPage
	private RosterManagement rosterManager;

	@Inject
	private BeanModelSource beanModelSource;

	@Inject
	private ComponentResources resources;

	@Inject
	private StaffService staffService;
	@Inject
	private ExcelService excelService;
	@Inject
	private SalaryService salaryService;
	@Inject
	private CompanyService companyService;
	@Inject
	private AlertManager alertManager;
	@Inject
	private Messages messages;
	@Inject
	private JavaScriptSupport javaScriptSupport;
	@Inject
	private AppService appService;
	@InjectService("salaryTemplatePrinter")
	private ReportPrinter salaryTemplatePrinter;

	@Property
	private UploadedFile file;

	/**
	 * Kept in the session so a sheet with errors can still be shown after the form round trip;
	 * cleared on success without error or by the second cancel action.
	 */
	@Persist
	@Property
	private List<ExcelSheet> sheets;
	@Property
	private ExcelSheet sheet;

	/**
	 * Parsed rows waiting for the grid form; null means nothing is pending, and showCancel and
	 * onSuccessFromGridForm test for that.
	 */
	@Persist
	@Property
	private List<SalaryRow> rows;
	@Property
	private SalaryRow row;

	@Persist
	@Property
	private Long departmentId;
	/**
	 * Year, month and type are also the page context through onPassivate, so an upload that
	 * overwrites them changes the URL the page returns to.
	 */
	@Persist
	@Property
	private Integer year;
	@Persist
	@Property
	private Integer month;
	@Persist
	@Property
	private SalaryMainType type;

	/**
	 * Tapestry calls this on validation of the upload form; every problem is recorded on the form,
	 * which stops onSuccessFromUploadForm from running.
	 */
	public void onValidateFromUploadForm() {
		if (!canEdit()) {
			return;
		}
		// Set to ABNORMAL first, so any early return leaves the error block active.
		setActiveCategory(ABNORMAL);
		// Cleared before reading, so a failed read never leaves the previous upload's sheets in
		// the session.
		sheets = null;
		try {
			sheets = excelService.readSheets(file.getStream());
			if (sheets.size() != 1) {
				uploadForm.recordError("上載的Excel的文件中必須只有一個工作表。");
				return;
			}
		} catch (NullPointerException e) {
			uploadForm.recordError("上載文件不能為空。");
			return;
		} catch (Exception e) {
			uploadForm.recordError("上載的文件不是Excel(.xls)文件。");
			e.printStackTrace();
			return;
		}

		rows = null;
		try {
			// The array holds year, month and type in that order, and the casts below depend on
			// it.
			Object[] array = salaryService.yearAndMonthAndType(sheets.get(0));
			this.year = (Integer) array[0];
			this.month = (Integer) array[1];
			type = (SalaryMainType) array[2];

			// The lock check uses the year and month read from the sheet, not the ones from the
			// page context; rows stays null here, so the grid form has nothing to save.
			if (salaryService.isConfirmedSalary(this.year, this.month, getCurrentShowCompanyId())) {
				uploadForm.recordError(this.year + "年" + this.month + "月的薪酬已鎖定,不能再修改。");
				return;
			}

			// The department and supervisor lists keep the parsed rows within the same staff scope
			// that listMonthlySalary applies.
			rows = salaryService.parseSalaryRow(sheets.get(0), this.year, this.month, getCurrentShowCompanyId(),
					getDepIds(), getSupervisorIds());
		} catch (Exception e) {
			uploadForm.recordError("上載的Excel文件格式不正確。");
			e.printStackTrace();
		}
	}

	/**
	 * If no salaries match, an info alert is shown and the page renders again instead of producing
	 * an empty file.
	 */
	public Object onSuccessFromDownloadForm() {
		ReportCondition condition = new ReportCondition();
		List<MonthlySalary> monthlySalaries = listMonthlySalary(departmentId);
		if (monthlySalaries.isEmpty()) {
			alertManager.info(getMessages().get("no-data"));
			return this;
		}
		Company company = companyService.findCompany(getCurrentShowCompanyId());
		condition.put("company", company);
		condition.put("monthlySalaries", monthlySalaries);
		condition.put("year", year);
		condition.put("month", month);
		// Any type other than REGULAR_PAYROLL, including null, is labelled as other payroll.
		condition.put("type", SalaryMainType.REGULAR_PAYROLL.equals(type) ? "Regular Payroll" : "Other Payroll");
		return salaryTemplatePrinter.print(condition, ReportOutputFormat.EXCEL);
	}

	/**
	 * Always limits results to the current company; department, year and month are added only when
	 * they are non-null. REGULAR_PAYROLL keeps only regular payroll records, OTHER_PAYROLL keeps
	 * every other payroll type, and a null type adds no payroll filter. Results are ordered by
	 * staff number.
	 */
	public List<MonthlySalary> listMonthlySalary(Long departmentId) {
		Criteria crit = session.createCriteria(MonthlySalary.class);
		crit.createAlias("staff", "staff").add(Restrictions.eq("staff.company.id", getCurrentShowCompanyId()));
		if (departmentId != null) {
			crit.add(Restrictions.eq("staff.department.id", departmentId));
		}
		if (year != null) {
			crit.add(Restrictions.eq("year", year));
		}
		if (month != null) {
			crit.add(Restrictions.eq("month", month));
		}
		if (SalaryMainType.REGULAR_PAYROLL.equals(type)) {
			crit.add(Restrictions.eq("payrollType", PayrollType.REGULAR_PAYROLL));
		}
		if (SalaryMainType.OTHER_PAYROLL.equals(type)) {
			crit.add(Restrictions.ne("payrollType", PayrollType.REGULAR_PAYROLL));
		}

		// An empty department list adds no department limit; a non-empty one narrows the results
		// further, on top of any departmentId filter.
		if (!getDepIds().isEmpty()) {
			crit.add(Restrictions.in("staff.department.id", getDepIds()));
		}

		// Staff whose ids are in the supervisor list are left out of the result.
		if (!getSupervisorIds().isEmpty()) {
			crit.add(Restrictions.not(Restrictions.in("staff.id", getSupervisorIds())));
		}

		return crit.addOrder(Order.asc("staff.staffNo")).list();
	}

	public void onSuccessFromUploadForm() {
		// Relies on validation having filled sheets. A sheet marked as having errors stays in the
		// session so the error block can show it.
		if (sheets.get(0).isError()) {
			setActiveCategory(ABNORMAL);
		} else {
			sheets = null;
			setActiveCategory(NORMAL);
		}
	}

	/**
	 * The Hibernate transaction is committed after the method returns, so the salary updates and
	 * the page log are saved together.
	 */
	@CommitAfter
	public void onSuccessFromGridForm() {
		if (canEdit() && rows != null) {
			// A null department means every department in scope, using the year, month and type
			// that the upload stored.
			List<MonthlySalary> monthlySalaries = listMonthlySalary(null);
			salaryService.handleUploadSalaryRow(rows, monthlySalaries);
			logPage("Updated Salary", rows.toArray(new SalaryRow[0]));

			alertManager.info(getMessages().get("save-success"));
			// Clearing rows stops a second submit from applying the same rows again.
			rows = null;
		}
	}

	public void onActionFromCancel() {
		rows = null;
	}

	public void onActionFromCancel2() {
		sheets = null;
	}

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		year = null;
		month = null;
		type = null;
		if (eventContext.getCount() > 0) {
			year = eventContext.get(Integer.class, 0);
		}
		if (eventContext.getCount() > 1) {
			month = eventContext.get(Integer.class, 1);
		}
		if (eventContext.getCount() > 2) {
			type = eventContext.get(SalaryMainType.class, 2);
		}
		return null;
	}

	public Object[] onPassivate() {
		// Uses the same order that onActivate reads, so page links round-trip.
		return new Object[] { year, month, type };
	}

	@Override
	public void beginRender() {
		super.beginRender();
		// Both a lack of edit rights and an incomplete context send the user to Home before
		// anything renders.
		if (!canEdit() || year == null || month == null || type == null) {
			throw new RedirectException(Home.class);
		}
		if (getActiveCategory() == null) {
			setActiveCategory(ABNORMAL);
		}
	}

	@Override
	public void afterRender() {
		javaScriptSupport.require("uploadTemplate");
	}

	public BeanModel<SalaryRow> getModel() {
		// Every column of the display model is made non-sortable, so the grid keeps the row order
		// from the parse.
		BeanModel<SalaryRow> model = beanModelSource.createDisplayModel(SalaryRow.class, getMessages());
		List<String> propertyNames = model.getPropertyNames();
		for (String propertyName : propertyNames) {
			model.get(propertyName).sortable(false);
		}
		return model;
	}

	public Object getActiveBlock() {
		return resources.getBlock(getActiveCategory());
	}

	public boolean showCancel() {
		if (rows == null && sheets == null) {
			return false;
		}
		return true;
	}

	public boolean canEdit() {
		return canEditSalary();
	}

	public String getPagelinkMessage() {
		return getMessages().get(SalaryMainType.REGULAR_PAYROLL.equals(type) ? "salary-management-regular-payroll" : "salary-management-other-payroll");
	}
}
