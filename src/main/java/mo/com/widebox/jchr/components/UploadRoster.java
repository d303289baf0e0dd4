/*
 * Lets a user upload a single-sheet Excel roster for one month, check it, review the parsed rows
 * in a grid and save them over that month's existing roster; it also offers a roster template as
 * an Excel download. The upload form's validate handler reads the sheet, settles year and month
 * from it and parses it into rows, and its success handler picks which block to show. The grid
 * form's success handler deletes and recreates the roster, and its submit handler then runs on the
 * ids just created. Session-persisted fields (sheets, rows, year, month, activeCategory,
 * departmentId) carry this state across requests, and beginRender fills defaults and the date
 * columns before each render.
 */
package mo.com.widebox.jchr.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.dtos.RosterRow;
import mo.com.widebox.jchr.entities.AppConfig;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.pages.RosterManagement;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.RosterService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.services.jxl.ExcelService;
import one.widebox.foggyland.tapestry5.services.jxl.ExcelSheet;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportOutputFormat;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeginRender;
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
import org.hibernate.criterion.LogicalExpression;
import org.hibernate.criterion.Restrictions;

@Import(stylesheet = "tooltipster.css")
public class UploadRoster extends BaseComponent {
    /**
     * Both constants are block ids: activeCategory holds one of them and getActiveBlock passes it
     * to resources.getBlock.
     */
    public static final String NORMAL = "normal";
    public static final String ABNORMAL = "abnormal";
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
    private RosterService rosterService;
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
    @InjectService("rosterTemplatePrinter")
    private ReportPrinter rosterTemplatePrinter;

    @Property
    private UploadedFile file;
    /**
     * Kept in the session from upload until the sheet is accepted or cancelled; while non-null the
     * sheet's errors stay on display.
     */
    @Persist
    @Property
    private List<ExcelSheet> sheets;
    @Property
    private ExcelSheet sheet;
    /**
     * Parsed rows waiting for confirmation; while non-null, beginRender builds the date columns
     * and the cancel link shows.
     */
    @Persist
    @Property
    private List<RosterRow> rows;
    @Property
    private RosterRow row;

    @Persist
    @Property
    private String activeCategory;
    @Persist
    @Property
    private Long departmentId;
    /**
     * Month is 1-based here: createDate is given month - 1, and beginRender adds 1 to
     * monthOfToday.
     */
    @Persist
    @Property
    private Integer year;
    @Persist
    @Property
    private Integer month;

    /**
     * Not persisted; filled by onSuccessFromGridForm and read by onSubmitFromGridForm within the
     * same request.
     */
    @Property
    private List<Long> rosterIds;

    @Property
    private boolean isDownload;

    /**
     * Set only by initDateShow, so getInclude can be used only after rows exist.
     */
    @Property
    private Date[] dates;

    @Property
    private List<Integer> dateShow;

    /**
     * Validation runs before success, so every upload check and the parsing happen here, where
     * errors can still be recorded on uploadForm. Without an uploaded file, file is null and
     * file.getStream() throws the NullPointerException caught below.
     */
    public void onValidateFromUploadForm() {
    	  if(!canEditRoster()){
    		return;
        }
        // Set first so that any error recorded below leaves the error block showing.
        activeCategory = ABNORMAL;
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

        // Cleared first so a failed parse cannot leave rows from an earlier upload to be saved.
        rows = null;
        try {
            AppConfig appConfig = appService.findAppConfig();
            // Year and month come from the sheet and overwrite any persisted values, so the grid
            // and the save use the uploaded period.
            Integer[] yearAndMonth = rosterService.yearAndMonth(sheets.get(0));
            year = yearAndMonth[0];
            month = yearAndMonth[1];
            Date firstDayOfThisMonth = CalendarHelper.firstDayOfThisMonth();
            Date date = CalendarHelper.createDate(year, month - 1, 1);
            if (rosterService.isConfirmedRoster(year, month, getCurrentShowCompanyId())) {
                uploadForm.recordError("已鎖，不能上載當前月份數據。");
                sheets = null;
                return;
            }
            // Unless openHiddenFunction is on, earlier months are refused: a sheet for the month
            // before the current one gives a first day that is before firstDayOfThisMonth.
            if (!appConfig.getOpenHiddenFunction() && date.before(firstDayOfThisMonth)) {
                uploadForm.recordError("不能上載當前月份之前的數據。");
                sheets = null;
                return;
            }
            Company company = companyService.findCompany(getCurrentShowCompanyId());
            Integer cutoffDate = company.getCutoffDate();
            Date begin = appService.firstDayOfMonthByCutoffDate(year, month, cutoffDate);
            Date end = appService.lastDayOfMonthByCutoffDate(year, month, cutoffDate);
            // The count of days in the company's cutoff-based period is passed to the parser
            // together with the period.
            int datesLength = CalendarHelper.getDatesBetween(begin, end).length;

            List<RosterType> rosterTypes = listRosterType();
            // The first type from listRosterType supplies the code given to the parser; an empty
            // list makes next() throw, and that is reported as a format error.
            RosterType rosterType = rosterTypes.listIterator().next();
            rows = rosterService.parseRosterRow(sheets.get(0), year, month, getCurrentShowCompanyId(), rosterType.getCode(), getDepIds(), getSupervisorIds(), datesLength);
        } catch (Exception e) {
            uploadForm.recordError("上載的Excel文件格式不正確。");
            e.printStackTrace();
            return;
        }
    }

    /**
     * Builds the report condition from the persisted year, month and departmentId and streams the
     * printer's output as Excel; beginRender has already filled year and month on the first
     * render.
     */
    public StreamResponse onSuccessFromDownloadForm() {
        ReportCondition condition = new ReportCondition();
        Company company = companyService.findCompany(getCurrentShowCompanyId());
        Integer cutoffDate = company.getCutoffDate();
        Date begin = appService.firstDayOfMonthByCutoffDate(year, month, cutoffDate);
        Date end = appService.lastDayOfMonthByCutoffDate(year, month, cutoffDate);
        List<RosterRow> rosterRows = rosterService.createListRosterRow(begin, end, departmentId, getCurrentShowCompanyId(), null, null, getDepIds(), getSupervisorIds(), false);

        List<RosterType> rosterTypes = listRosterType();
        condition.put("company", company);
        condition.put("rosterRows", rosterRows);
        condition.put("rosterTypes", rosterTypes);
        condition.put("year", year);
        condition.put("month", month);
        condition.put("begin", begin);
        condition.put("end", end);
        condition.put("languageType", getLanguageType());
        return rosterTemplatePrinter.print(condition, ReportOutputFormat.EXCEL);
    }

    /**
     * Lists the current company's roster types plus the shared day-off type whose id is
     * RosterType.DAY_OFF_ID.
     */
    private List<RosterType> listRosterType() {
        return appService.listRosterType(
                Arrays.asList(new LogicalExpression[] {
                        Restrictions.or(Restrictions.eq("company.id", getCurrentShowCompanyId()), Restrictions.eq("id", RosterType.DAY_OFF_ID))
                }));
    }

    /**
     * Runs only when validation recorded no error. If the sheet reports errors, sheets is kept and
     * the error block stays; otherwise sheets is dropped and the normal block shows the grid of
     * rows.
     */
    public void onSuccessFromUploadForm() {
        if (sheets.get(0).isError()) {
            activeCategory = ABNORMAL;
        } else {
            sheets = null;
            activeCategory = NORMAL;
        }
    }

    @CommitAfter
    public void onSuccessFromGridForm() {
    	if(!canEditRoster()){
    		return;
    	}
        if (rows == null) {
            return;
        }
        Company company = companyService.findCompany(getCurrentShowCompanyId());
        Integer cutoffDate = company.getCutoffDate();
        rosterService.deleteOriginalRoster(rows, year, month, cutoffDate);
        rosterIds = rosterService.createRoster(rows, year, month, getCurrentShowCompanyId(), cutoffDate);
        logPage("Updated Roster -- year = " + year + ", month = " + month, rows.toArray(new RosterRow[]{}));
        alertManager.info(getMessages().get("save-success"));
        rows = null;
    }
    
    /**
     * Tapestry fires submit after success, so rosterIds here holds what onSuccessFromGridForm just
     * created; when that handler returned early, rosterIds is still null.
     */
    @CommitAfter
    public void onSubmitFromGridForm() {
    	rosterService.createSpecialShift(rosterIds);
    }

    /**
     * Drops the pending rows without saving them.
     */
    public void onActionFromCancel() {
        rows = null;
    }

    /**
     * Drops the sheet that is showing errors.
     */
    public void onActionFromCancel2() {
        sheets = null;
    }

    /**
     * Names the grid columns: with three dates the result is "staffName,d0,d1,d2".
     */
    public String getInclude() {
        int length = dates.length;
        String str = "staffName";
        for (int i = 0; i < length; i++) {
            str = str + ",d" + i;
        }
        return str;
    }

    /**
     * Redirects to Home without read permission, then fills defaults for a first visit: today's
     * year, today's month converted to 1-based, and the error block.
     */
    @BeginRender
    public void beginRender() {
        if(!canReadRoster()){
            throw new RedirectException(Home.class);
        }
        if (year == null) {
            year = CalendarHelper.yearOfToday();
        }
        if (month == null) {
            month = CalendarHelper.monthOfToday() + 1;
        }
        if (activeCategory == null) {
            activeCategory = ABNORMAL;
        }
        if (rows != null) {
            initDateShow();
        }
    }

    /**
     * Loads the client-side script module after the markup is written.
     */
    public void afterRender() {
        javaScriptSupport.require("uploadTemplate");
    }

    /**
     * dateShow holds the day of month for each date in the cutoff period, so a period that crosses
     * a month end restarts at 1 partway through the list.
     */
    private void initDateShow() {
        Company company = companyService.findCompany(getCurrentShowCompanyId());
        Integer cutoffDate = company.getCutoffDate();
        Date beginDate = appService.firstDayOfMonthByCutoffDate(year, month, cutoffDate);
        Date endDate = appService.lastDayOfMonthByCutoffDate(year, month, cutoffDate);
        dates = CalendarHelper.getDatesBetween(beginDate, endDate);
        dateShow = new ArrayList<Integer>();
        for (Date date : dates) {
            dateShow.add(CalendarHelper.getDayOfMonth(date));
        }
    }

    /**
     * Display model for RosterRow with sorting turned off on every column.
     */
    public BeanModel<RosterRow> getModel() {
        BeanModel<RosterRow> model = beanModelSource.createDisplayModel(RosterRow.class, getMessages());
        List<String> propertyNames = model.getPropertyNames();
        for (String propertyName : propertyNames) {
            model.get(propertyName).sortable(false);
        }
        return model;
    }

    public Object getActiveBlock() {
        return resources.getBlock(activeCategory);
    }

    /**
     * The cancel link shows while either a sheet with errors or unsaved rows is pending.
     */
    public boolean showCancel() {
        if (rows == null && sheets == null) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Editing is allowed only with roster edit permission and while the shown month is not
     * confirmed.
     */
    public boolean canEdit(){
    	if(canEditRoster() && !rosterService.isConfirmedRoster(year,month,getCurrentShowCompanyId())){
    		return true;
    	}
    	return false;
    }
}
