/*
 * Admin page for creating or editing one payroll rule of a company, addressed by the activation
 * context [companyId, id]. beginRender loads the company and the rule, and derives the form's year
 * and month from the rule's effective date and the company's cutoff day. The year and month fields
 * re-render a zone by Ajax. onSuccess turns year, month and cutoffDate back into an effective
 * date, saves the rule, updates the company status and returns to AdminCompanyDetails. isShow
 * limits, for users below support level, how long after its effective date a rule stays shown.
 */
package mo.com.widebox.jchr.pages.admin;

import java.util.Date;

import mo.com.widebox.jchr.base.SuperAdminPage;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.Rule;
import mo.com.widebox.jchr.entities.enums.WorkingDay;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.CompanyService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.InjectComponent;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.corelib.components.Zone;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.ajax.AjaxResponseRenderer;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

public class AdminRuleDetails extends SuperAdminPage {
    @Component
    private Form detailsForm;
    @InjectComponent
    private Zone zone;
    @Inject
    private Dao dao;
    @Inject
    private AjaxResponseRenderer ajaxResponseRenderer;
    @Inject
    private JavaScriptSupport javaScriptSupport;
    @Inject
    private Request request;
    @Inject
    private CompanyService companyService;
    @Inject
    private AppService appService;
    @Property
    @Persist
    private Long companyId;
    @Property
    @Persist
    private Long id;
    @Property
    @Persist
    private Rule row;
    @Property
    private Company company;
    /**
     * Copied from the company in beginRender and persisted, so getEffectiveDate still has it on
     * submit and Ajax requests, where beginRender does not run.
     */
    @Property
    @Persist
    private Integer cutoffDate;
    @Property
    @Persist
    private Integer year;
    @Property
    @Persist
    private Integer month;

    /**
     * The effective date is rebuilt from the submitted year and month rather than bound directly.
     */
    @CommitAfter
    public Object onSuccess() {
        if (id == null) {
            row.setCompanyId(companyId);
        }
        row.setEffectiveDate(getEffectiveDate());
        dao.saveOrUpdate(row);
        companyService.setCompanyStatus(companyId);
        logPage(id == null ? "Created Payroll Policy" : "Updated Payroll Policy", row);
        return AdminCompanyDetails.class;
    }
    
    /**
     * The label keys depend on whether the rule has been saved.
     */
    public String getSubmitLabel(){
        return getMessages().get(row.getId()==null ? "save" : "update");
    }
    
    public String getDetailsLabel(){
        return getMessages().get(row.getId()==null ? "add" : "view-or-update");
    }

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        companyId = null;
        id = null;
        if(eventContext.getCount()>0){
            companyId = eventContext.get(Long.class, 0);
        }
        if(eventContext.getCount()>1){
            id = eventContext.get(Long.class, 1);
        }
        return null;
    }

    public Long[] onPassivate() {
        return new Long[]{companyId, id};
    }

    @CommitAfter
    public Object onActionFromDelete(Long id){
        row = appService.findRule(id, companyId);
        appService.deleteRule(id);
        companyService.setCompanyStatus(companyId);
        logPage("Deleted Payroll Policy", row);
        return AdminCompanyDetails.class;
    }

    public boolean isDeletable(){
        if(row.getId()!=null){
            return true;
        }
        return false;
    }

    @Override
    public void beginRender() {
        super.beginRender();
        company = companyService.findCompany(companyId);
        companyId = company.getId();
        if (companyId == null) {
            throw new RedirectException(Home.class);
        }
        // Defaults apply only when nothing is persisted yet; the month adds one to monthOfToday's
        // value.
        if(year==null){
            year = CalendarHelper.yearOfToday();
        }
        if(month==null){
            month = CalendarHelper.monthOfToday()+1;
        }
        row = appService.findRule(id, companyId);
        id = row.getId();
        // A new rule starts with WorkingDay.THIRTY; a saved rule takes its year and month from its
        // effective date.
        if(id==null){
            row.setWorkingDay(WorkingDay.THIRTY);
        }else{
            Date effectiveDate = row.getEffectiveDate();
            month = CalendarHelper.getMonth(effectiveDate);
            year = CalendarHelper.getYear(effectiveDate);
            // This reverses getEffectiveDate. With a cutoff day, the stored month is one less than
            // the form month, so one is added back. Without one, a month value of 0 becomes month
            // 12 of the previous year.
            if(company.getCutoffDate() != 0){
                month += 1;
            }else if(month == 0){
                year -= 1;
                month = 12;
            }
            
        }
        cutoffDate = company.getCutoffDate();
    }

    @Override
    public void afterRender() {
        javaScriptSupport.require("adminRuleDetails");
    }

    /**
     * Stores the chosen year and redraws the zone only for Ajax requests; the month handler below
     * does the same for the month.
     */
    public void onValueChangedFromYear(Integer year) {
        this.year = year;
        if (request.isXHR()) {
            ajaxResponseRenderer.addRender(zone);
        }
    }

    public void onValueChangedFromMonth(Integer month) {
        this.month = month;
        if (request.isXHR()) {
            ajaxResponseRenderer.addRender(zone);
        }
    }

    public String getEffectiveDateText(){
        return StringHelper.format(this.getEffectiveDate());
    }

    /**
     * A cutoffDate of 25 with month 4 calls createDate(year, 3, 26). A cutoffDate of 0 calls
     * createDate(year, 4, 1).
     */
    public Date getEffectiveDate(){
        return  CalendarHelper.createDate(year, cutoffDate != 0 ? month -1 : month, cutoffDate != 0 ? cutoffDate + 1 : 1);
    }

    /**
     * The cutoff day is shown as a number, or as a fixed label when cutoffDate is 0.
     */
    public String getDayText(){
        return cutoffDate != 0 ? cutoffDate.toString() : "月底";
    }

    /**
     * Support-level users and unsaved rules always see it; otherwise it stays shown only while
     * today is before the effective date plus one month.
     */
    public boolean isShow(){
        if (isSupportLevel()) {
            return true;
        }
        Date effectiveDate = row.getEffectiveDate();
        if (null == effectiveDate) {
            return true;
        }
        Date differenceDate = CalendarHelper.increaseMonths(effectiveDate, 1);
        Date today = CalendarHelper.today();
        return today.before(differenceDate);
    }

}
