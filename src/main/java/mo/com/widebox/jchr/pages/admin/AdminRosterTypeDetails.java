/*
 * Tapestry admin page for creating or editing one roster type of one company, addressed by the
 * activation context [companyId, id] that onPassivate writes back. beginRender loads the company
 * and the roster type, and redirects to Home when the company has no id. On submit,
 * onPrepareForSubmit reloads the row before the form binds into it. onValidateFromDetailsForm then
 * checks the code and the duty-time rules, and onSuccess saves the row, refreshes the company
 * status and links back to AdminCompanyDetails. The persisted id, companyId and row fields carry
 * the state between the render request and the submit request.
 */
package mo.com.widebox.jchr.pages.admin;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.base.SuperAdminPage;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.CompanyService;

import one.widebox.foggyland.tapestry5.DefaultSelectModel;
import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.privonor.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.FieldTranslator;
import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.ValidationException;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class AdminRosterTypeDetails extends SuperAdminPage{
    @Component
    private Form detailsForm;

    @Inject
    private Dao dao;
    @Inject
    private AppService appService;
    @Inject
    private CompanyService companyService;
    @Inject
    private WebSupport webSupport;

    @Inject
    private Messages messages;
    @Inject
    private AlertManager alertManager;
    /**
     * Null means a new roster type; beginRender replaces it with the loaded row's id, so the
     * submit handlers see the state that was rendered.
     */
    @Property
    @Persist
    private Long id;

    @InjectService("timeOnlyTranslator")
    private FieldTranslator<Date> timeOnlyTranslator;

    @Property
    @Persist
    private Long companyId;

    @Property
    @Persist
    private RosterType row;

    @Property
    private Company company;

    /**
     * Tapestry fires toclient and parseclient events for the field with id dutyTimeBegin1; this
     * pair and the three pairs below all pass the value through the injected timeOnlyTranslator,
     * on render and on submit alike.
     */
    public String onToClientFromDutyTimeBegin1(){
        return timeOnlyTranslator.toClient(row.getDutyTimeBegin1());
    }

    public Date onParseClientFromDutyTimeBegin1(String input) throws ValidationException {
        return timeOnlyTranslator.parse(input);
    }

    public String onToClientFromDutyTimeEnd1(){
        return timeOnlyTranslator.toClient(row.getDutyTimeEnd1());
    }

    public Date onParseClientFromDutyTimeEnd1(String input) throws ValidationException {
        return timeOnlyTranslator.parse(input);
    }

    public String onToClientFromDutyTimeBegin2(){
        return timeOnlyTranslator.toClient(row.getDutyTimeBegin2());
    }

    public Date onParseClientFromDutyTimeBegin2(String input) throws ValidationException {
        return timeOnlyTranslator.parse(input);
    }

    public String onToClientFromDutyTimeEnd2(){
        return timeOnlyTranslator.toClient(row.getDutyTimeEnd2());
    }

    public Date onParseClientFromDutyTimeEnd2(String input) throws ValidationException {
        return timeOnlyTranslator.parse(input);
    }


    /**
     * prepareForSubmit runs before the form writes submitted values, so the row must be reloaded
     * here from the persisted id and companyId for the bindings to have an object to write into.
     */
    public void onPrepareForSubmit(){
        row = appService.findRosterType(id, companyId);
    }

    public void onValidateFromDetailsForm(){

        // A new row gets its company before the repeat check below, which receives the whole row;
        // onSuccess sets it again for the same case.
        if (id == null) {
            row.setCompanyId(companyId);
        }

        // The code is normalised through StringHelper.toUpperCase before the repeat check, the
        // reserved-code test and the save all use it.
        row.setCode(StringHelper.toUpperCase(row.getCode()));

        boolean isRepeated = appService.isTypeRepeated(row);
        if (isRepeated) {
            detailsForm.recordError(getMessages().format("type-repeated", row.getCode()));
        }

        String code = row.getCode();

        // The code "O" is refused; this test runs after the upper-casing above.
        if ( (StringHelper.isNotBlank(code)) && ("O".equals(code)) ){
            detailsForm.recordError(getMessages().get("day-off-error"));
        }





        Date dutyTimeBegin1 = row.getDutyTimeBegin1();
        Date dutyTimeEnd1 = row.getDutyTimeEnd1();
        Date dutyTimeBegin2 = row.getDutyTimeBegin2();
        Date dutyTimeEnd2 = row.getDutyTimeEnd2();

        // Each duty time is required unless its matching ignore flag is set; errors are recorded
        // rather than thrown, so every missing time is reported in one pass.
        if(dutyTimeBegin1==null && !row.getStartIgnore()){
            detailsForm.recordError(getMessages().get("dutyTimeBegin1-required"));
        }

        if(dutyTimeEnd1==null && !row.getEndIgnore()){
            detailsForm.recordError(getMessages().get("dutyTimeEnd1-required"));
        }

        if(dutyTimeBegin2==null && !row.getStartIgnore2()){
            detailsForm.recordError(getMessages().get("dutyTimeBegin2-required"));
        }

        if(dutyTimeEnd2==null && !row.getEndIgnore2()){
            detailsForm.recordError(getMessages().get("dutyTimeEnd2-required"));
        }

        // These three pair checks each return early, so at most one roster-type-error comes from
        // them; the pairs are startIgnore with endIgnore2, endIgnore with endIgnore2, and
        // startIgnore with startIgnore2.
        if(row.getStartIgnore() && row.getEndIgnore2()){
            detailsForm.recordError(getMessages().get("roster-type-error"));
            return;
        }
        if(row.getEndIgnore2() && row.getEndIgnore()){
            detailsForm.recordError(getMessages().get("roster-type-error"));
            return;
        }
        if(row.getStartIgnore() && row.getStartIgnore2()){
            detailsForm.recordError(getMessages().get("roster-type-error"));
            return;
        }

        // The set ignore flags are counted and an odd count is refused. Only endIgnore set gives
        // 1, an error. endIgnore with startIgnore2 gives 2 and passes, since no pair check above
        // matches it. The accepted sets are none, both first-shift flags, both second-shift flags,
        // or endIgnore with startIgnore2.
        int num = 0;
        num += row.getEndIgnore()?1:0;
        num += row.getEndIgnore2()? 1:0;
        num += row.getStartIgnore()?1:0;
        num += row.getStartIgnore2()?1:0;

        if((num % 2) == 1){
            detailsForm.recordError(getMessages().get("roster-type-error"));
        }

    }

    /**
     * Runs only after validation recorded no error; the log text depends on whether the page id
     * was null at submit.
     */
    @CommitAfter
    public Object onSuccess(){
        if (id == null) {
            row.setCompanyId(companyId);
        }
        dao.saveOrUpdate(row);
        companyService.setCompanyStatus(companyId);
        alertManager.info(messages.get("save-success"));
        logPage(id==null ? "Created Roster Type" : "Updated Roster Type", row);
        // back to company details page
        return webSupport.createPageRenderLink(AdminCompanyDetails.class, companyId);
    }

    /**
     * The label key depends on whether the loaded row has an id yet.
     */
    public String getDetailsLabel(){
        return messages.get(row.getId()==null ? "add" : "view-or-update");
    }

    /**
     * Both fields are cleared first so a shorter context does not reuse persisted values from an
     * earlier visit; a context of just [5] means company 5 and a new roster type.
     */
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

    /**
     * The order must match onActivate; a null id is passed along for a new row.
     */
    public Long[] onPassivate() {
        return new Long[]{companyId, id};
    }

    /**
     * The row is loaded before deletion so it can still be logged afterwards; the parameter id
     * shadows the field, and companyId comes from the persisted field.
     */
    @CommitAfter
    public Object onActionFromDelete(Long id){
        row = appService.findRosterType(id, companyId);
        appService.deleteRosterType(id);
        companyService.setCompanyStatus(companyId);
        logPage("Deleted Roster Type", row);
        return AdminCompanyDetails.class;
    }




    /**
     * companyId is replaced by the loaded company's id, and id by the loaded row's id, so a row
     * without an id makes the page treat it as new.
     */
    @Override
    public void beginRender() {
        super.beginRender();
        company = companyService.findCompany(companyId);
        companyId = company.getId();
        if (companyId == null) {
            throw new RedirectException(Home.class);
        }
        row = appService.findRosterType(id, companyId); 
        id = row.getId(); 
    }
    
    /**
     * The choices are the company's roster types, excluding the one being edited; a new row (id
     * null) excludes nothing.
     */
    public SelectModel getAppendTypeModel(){
        List<Criterion> crits = new ArrayList<Criterion>();
        crits.add(Restrictions.eq("company.id",companyId));

        if(id != null){
            crits.add(Restrictions.ne("id", id));
        }
        return new DefaultSelectModel(appService.listRosterType(crits));
    }

}
