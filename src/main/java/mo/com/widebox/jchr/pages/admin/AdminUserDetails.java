/*
 * Tapestry admin page for adding, editing and deleting a single user account. The user id arrives
 * in the activation context and is persisted together with companyId and the loaded row.
 * beginRender reloads the row on each render and picks the company to show. On submit,
 * onPrepareForSubmit reloads the row before the form copies values into it. Validation then checks
 * the company's user quota for new users and username uniqueness, and onSuccess saves and returns
 * to the listing. Changing the company select re-renders two zones through Ajax, so the grading
 * options follow the chosen company.
 */
package mo.com.widebox.jchr.pages.admin;

import java.util.Arrays;

import mo.com.widebox.jchr.base.SuperAdminPage;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.User;
import mo.com.widebox.jchr.entities.enums.AccountStatus;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.UserService;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.corelib.components.TextField;
import org.apache.tapestry5.corelib.components.Zone;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.ajax.AjaxResponseRenderer;
import org.apache.tapestry5.services.ajax.JavaScriptCallback;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class AdminUserDetails extends SuperAdminPage {
    @Component
    private Form detailsForm;

    @Component(id = "username")
    private TextField username;

    @Component
    private Zone zone;
    @Component
    private Zone zone2;

    @Inject
    private Messages messages;

    @Inject
    private ComponentResources resources;

    @Inject
    private UserService userService;

    @Inject
    private CompanyService companyService;

    @Inject
    private JavaScriptSupport javaScriptSupport;

    @Inject
    private Request request;

    @Inject
    private AjaxResponseRenderer ajaxResponseRenderer;

    @Persist
    @Property
    private Long id;

    @Persist
    @Property
    private Long companyId;

    @Persist
    @Property
    private User row;

    @Property
    private Company company;

    /**
     * The form's values are written into this freshly loaded row, so the edit applies to the
     * stored user, or to a new one when id is null.
     */
    public void onPrepareForSubmit() {
        row = userService.findUser(id);
    }

    public void onValidateFromDetailsForm() {
        // The quota applies only when creating. For example, with a quota of 10 and 10 users
        // already in the company, countUser returns 10, 10 >= 10 holds, and an error is recorded.
        if (id == null) {
            company = companyService.findCompany(companyId);
            Integer countUser = userService.countUser(Arrays.asList(new SimpleExpression[]{Restrictions.eq("company.id", company.getId())}));
            if (countUser >= company.getUserQuota()) {
                detailsForm.recordError(getMessages().get("exceed-quota"));
            }
        }
        // The username is trimmed before the uniqueness check, so the check and the saved value
        // both use the trimmed form.
        row.setUsername(StringHelper.trim(row.getUsername()));
        boolean repeated = userService.isUsernameRepetead(row, companyId);

        if (repeated) {
            detailsForm.recordError(getMessages().format("username-repeated", row.getUsername()));
        }
    }

    /**
     * Tapestry calls this only when validation recorded no errors. companyId may have been changed
     * by the Ajax company select since the page rendered.
     */
    @CommitAfter
    public Object onSuccess() {
        row.setCompanyId(companyId);
        userService.saveOrUpdate(row);
        // A null id means the row was new, which selects the log text.
        logPage(id == null ? "Created User" : "Updated User", row);
        return AdminUserListing.class;
    }


    @CommitAfter
    public Object onActionFromDelete(Long id) {
        // The user is loaded before deletion so the log entry still has its data.
        row = userService.findUser(id);
        userService.deleteUser(id);
        logPage("Deleted User", row);
        return AdminUserListing.class;
    }

    public String getDetailsLabel() {
        return messages.get(row.getId() == null ? "add" : "edit");
    }

    /**
     * New rows get an empty list; existing rows get a fixed set of property names.
     */
    public String getInclude() {
        return row.getId() == null ? "" : "company,username,email,status";
    }


    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        // id is reset first because it is persisted. Without the reset, opening the page with no
        // context would reuse the last edited user instead of showing the add form.
        this.id = null;
        if (eventContext.getCount() > 0) {
            this.id = eventContext.get(Long.class, 0);
        }
        return null;
    }

    /**
     * Returning id keeps it in the page URL across redirects.
     */
    public Long onPassivate() {
        return id;
    }

    @Override
    public void beginRender() {
        super.beginRender();
        this.row = userService.findUser(id);
        // id is synced to the loaded row, so a new user keeps a null id. New users get NORMAL
        // status and start under the super company; existing users use their own company.
        id = row.getId();
        if (id == null) {
            row.setStatus(AccountStatus.NORMAL);
        }
        companyId = id == null ? Company.SUPER_COMPANY_ID : row.getCompanyId();
        company = companyService.findCompany(companyId);
    }

    @Override
    public void afterRender() {
        javaScriptSupport.require("adminUserDetails");
    }

    public void onValueChangedFromCompany(Long companyId) {
        // The chosen company is stored in the persisted field, so later validation, saving and
        // getGradingModel use it.
        this.companyId = companyId;
        company = companyService.findCompany(companyId);
        if (request.isXHR()) {
            ajaxResponseRenderer
                    .addRender(zone)
                    .addRender(zone2)
                    .addCallback(new JavaScriptCallback() {
                        public void run(JavaScriptSupport javascriptSupport) {
                            javaScriptSupport.addScript("init();");
                        }
                    });
        }
    }

    @Override
    public SelectModel getGradingModel() {
        // Grading options are limited to the currently selected company.
        return super.getGradingModel(companyId);
    }
}
