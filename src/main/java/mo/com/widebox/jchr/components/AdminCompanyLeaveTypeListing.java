/*
 * Editable grid of one company's leave types. The editor action turns the disabled flag off. On
 * form success, every row is saved or updated, committed after the method returns, and logged.
 * Editing then switches off and a success alert is shown.
 */
package mo.com.widebox.jchr.components;

import java.util.Arrays;
import java.util.List;

import mo.com.widebox.jchr.entities.CompanyLeaveType;
import mo.com.widebox.jchr.services.AppService;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;

public class AdminCompanyLeaveTypeListing extends BaseComponent {
    @Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
    @Property
    private Long companyId;

    @Component
    private MyGrid grid;

    @Inject
    private Dao dao;
    @Inject
    private AppService appService;

    @Inject
    private Messages messages;
    @Inject
    private AlertManager alertManager;

    /**
     * Kept in the session so the grid form submission can bind to the same entity objects before
     * beginRender reloads them.
     */
    @Persist
    @Property
    private List<CompanyLeaveType> rows;

    @Property
    private CompanyLeaveType row;

    /**
     * Persisted editor flag. While false, isDisabled returns true and the grid inputs stay
     * read-only.
     */
    @Persist
    @Property
    private boolean editor;

    public int getRowCount() {
        return rows.size();
    }

    @CommitAfter
    public void onSuccessFromGridForm() {
        for (CompanyLeaveType c : rows) {
            dao.saveOrUpdate(c);
        }
        editor = false;
        alertManager.info(messages.get("save-success"));
        logPage("Updated Company Leave Type", rows.toArray(new CompanyLeaveType[0]));
    }


    @BeginRender
    public void beginRender() {
        // Each render replaces the list with fresh rows restricted to the bound companyId, so
        // edits that were never saved are dropped.
        rows = appService.listCompanyLeaveType(Arrays.asList(Restrictions.eq("company.id", companyId)));
    }

    public void onActionFromEditor() {
        editor = true;
    }

    public boolean isDisabled() {
        return !editor;
    }
}
