/*
 * Adds, views, edits or deletes a single roster revision for the current company. The page context
 * carries year, month and id. beginRender loads the revision, derives the roster month from an
 * existing revision's date and the company cutoff day, and computes that period's begin and end
 * dates for display and for the date picker. On submit the revision is reloaded, and a new one
 * gets its staff resolved from the autocomplete text and a creation date. Duplicates are rejected,
 * and the save is skipped when editing is not allowed or the revision is locked.
 */
package mo.com.widebox.jchr.pages;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.RosterRevision;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.AutoCompleteService;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.RevisionService;
import mo.com.widebox.jchr.services.SalaryService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.DefaultSelectModel;
import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class RosterRevisionDetails extends AdminPage {
    @Inject
    private Dao dao;
    @Inject
    private StaffService staffService;
    @Inject
    private RevisionService revisionService;
    @Inject
    private AppService appService;
    @Inject
    private CompanyService companyService;
    @Inject
    private SalaryService salaryService;
    @Inject
    private AutoCompleteService autoCompleteService;
    @Inject
    private JavaScriptSupport javaScriptSupport;

    @Component
    private Form detailsForm;

    @Persist
    @Property
    private Integer year;

    @Persist
    @Property
    private Integer month;

    @Persist
    @Property
    private Long id;

    @Property
    private String staffInfo;

    @Property
    private Integer cutoffDate;

    @Property
    private RosterRevision row;

    @Property
    private Date beginDate;

    @Property
    private Date endDate;

    /**
     * Reloads the revision before the form binds its fields; a result with a null id is handled as
     * a new revision during validation.
     */
    public void onPrepareForSubmit() {
        row = revisionService.findRosterRevision(id, getCurrentShowCompanyId());
    }

    public void onValidateFromDetailsForm() {
        // For a new revision, the typed staffInfo must match a staff record within the current
        // company, department and supervisor scope, and the first match supplies the staff id. No
        // match records an error and returns before the duplicate check.
        if (row.getId() == null) {
            List<Staff> staffs = staffService.listStaffForManager(Arrays.asList(new SimpleExpression[]{Restrictions.eq("staffInfo", staffInfo)})
                    , getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
            if (staffs.isEmpty()) {
                detailsForm.recordError(getMessages().get("staff-not-exist"));
                return;
            }
            row.setStaffId(staffs.iterator().next().getId());
        }
        if (row.getId() == null) {
            row.setCreateDate(new Date());
        }
        // Rejects a revision that revisionService reports as already existing and names its date
        // in the message.
        if (revisionService.hasRevision(row)) {
            detailsForm.recordError(getMessages().format("revision-existed", row.getDateText()));
        }
    }

    @CommitAfter
    public void onSuccess() {
        // hasMonthlySalary is false while id is null, so a new revision is saved whenever the user
        // may edit. Storing the new id lets onPassivate carry it, so the page reopens on the saved
        // record.
        if (canEdit() && !hasMonthlySalary()) {
            dao.saveOrUpdate(row);
            id = row.getId();
        }
    }

    public String getDetailsLabel() {
        return getMessages().get(row.getId() == null ? "add" : "view-or-update");
    }

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        year = null;
        month = null;
        id = null;
        // Context values are positional (year, month, id), and any not supplied stay null.
        if (eventContext.getCount() > 0) {
            year = eventContext.get(Integer.class, 0);
        }
        if (eventContext.getCount() > 1) {
            month = eventContext.get(Integer.class, 1);
        }
        if (eventContext.getCount() > 2) {
            id = eventContext.get(Long.class, 2);
        }
        return null;
    }

    public Object onPassivate() {
        return new Object[]{year, month, id};
    }

    @Override
    public void beginRender() {
        super.beginRender();
        if (!canReadRoster()) {
            throw new RedirectException(Home.class);
        }
        row = revisionService.findRosterRevision(id, getCurrentShowCompanyId());
        id = row.getId();
        // A new revision starts with empty staff text and today's creation date; its year and
        // month must come from the context.
        if (id == null) {
            this.staffInfo = "";
            row.setCreateDate(CalendarHelper.today());
        } else {
            // the roster month (1-12) of the date; a day after the cutoff day belongs to the next month
            Date date = row.getDate();
            int cutoff = companyService.findCompany(getCurrentShowCompanyId()).getCutoffDate();
            // For example, with cutoff 25, a revision on day 27 maps to the first of the following
            // month, while one on day 20 stays in its own month; a cutoff of 0 never shifts the
            // date.
            date = CalendarHelper.createDate(CalendarHelper.getYear(date), CalendarHelper.getMonth(date)
                    + (cutoff > 0 && CalendarHelper.getDayOfMonth(date) > cutoff ? 1 : 0), 1);
            year = CalendarHelper.getYear(date);
            month = CalendarHelper.getMonth(date) + 1;
        }
        if (year == null || month == null) {
            throw new RedirectException(RosterManagement.class);
        }
        // The period bounds follow the company cutoff day and are shown by getRosterInfo as
        // begin~end.
        cutoffDate = companyService.findCompany(getCurrentShowCompanyId()).getCutoffDate();
        beginDate = appService.firstDayOfMonthByCutoffDate(year, month, cutoffDate);
        endDate = appService.lastDayOfMonthByCutoffDate(year, month, cutoffDate);
    }

    @Override
    public void afterRender() {
        // Sends the locale flag, then the end and begin of the roster period as formatted by
        // StringHelper, to the myDatepicker module.
        javaScriptSupport.require("myDatepicker").with(isChineseLocale(), StringHelper.format(endDate), StringHelper.format(beginDate));
    }


    public String getRosterInfo() {
        return new StringBuilder().append(StringHelper.format(beginDate))
                .append("~")
                .append(StringHelper.format(endDate))
                .toString();
    }

    @CommitAfter
    public Object onActionFromDelete(Long id) {
        // Deletes only when an existing revision is open and the role allows deleting, limited to
        // the current company; the user returns to RosterManagement either way.
        if (canDelete()) {
            revisionService.deleteRosterRevision(id, getCurrentShowCompanyId());
        }
        return RosterManagement.class;
    }

    public List<String> onProvideCompletionsFromStaffInfo(String partial) {
        // Suggestions are limited to staff in the current company, department and supervisor
        // scope, the same scope the validation checks.
        return autoCompleteService.getCompletionsOfStaff("staffInfo", getCurrentShowCompanyId(), partial, getDepIds(), getSupervisorIds());
    }

    @Override
    public SelectModel getRosterTypeModel() {
        return new DefaultSelectModel(appService.listRosterType(Arrays.asList(new SimpleExpression[]{Restrictions.eq("company.id", getCurrentShowCompanyId())})));
    }

    public boolean hasMonthlySalary() {
        if (id == null) {
            return false;
        }
        // A revision is locked when appService reports its creation date as locked for the
        // company; a new revision is never locked.
        return appService.isLockRevision(getCurrentShowCompanyId(), row.getCreateDate());
    }

    public boolean canEdit() {
        return canEditRoster();
    }

    public boolean canDelete() {
        if (id != null && canDeleteRoster()) {
            return true;
        }
        return false;
    }
}
