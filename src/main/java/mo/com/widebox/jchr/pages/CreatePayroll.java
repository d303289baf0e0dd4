/*
 * Page that lists staff who still need a payroll of a given type for a year and month, and creates
 * payrolls for the ticked staff. Year, month and type arrive as page context in onActivate and are
 * written back by onPassivate so page links keep them. beginRender redirects home if any is
 * missing, then loads the candidate staff and starts a fresh selection. The grid checkboxes
 * collect ids through isSelected and setSelected, and onSuccess passes those ids to the salary
 * service.
 */
package mo.com.widebox.jchr.pages;

import java.util.ArrayList;
import java.util.List;

import mo.com.widebox.jchr.components.MyGrid;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.PayrollType;
import mo.com.widebox.jchr.entities.enums.PositionStatus;
import mo.com.widebox.jchr.internal.ApplicationConstants;
import mo.com.widebox.jchr.services.SalaryService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.utils.TapestryHelper;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

public class CreatePayroll extends AdminPage {
    @Component
    private MyGrid grid;

    @Inject
    private BeanModelSource beanModelSource;

    @Inject
    private StaffService staffService;

    @Inject
    private SalaryService salaryService;

    @Inject
    private JavaScriptSupport javaScriptSupport;

    @Persist
    @Property
    private Integer year;

    @Persist
    @Property
    private Integer month;

    @Persist
    @Property
    private PayrollType payrollType;

    /**
     * Persisted so the grid can replay the same rows during form submission, when beginRender has
     * not run.
     */
    @Persist
    @Property
    private List<Staff> rows;

    @Property
    private Staff row;

    @Property
    private boolean selectPage;

    @Persist
    @Property
    private List<Long> selectedIds;


    public int getRowCount() {
        return rows.size();
    }

    @CommitAfter
    public Object onSuccess() {
        // Creates payrolls for the ticked ids; the log text uses the localized payroll type label
        // and lists every created salary.
        List<MonthlySalary> monthlySalaries = salaryService.createRegularPayroll(year,
                month, getCurrentShowCompanyId(), selectedIds, payrollType);
        logPage("Created " + getMessages().get("PayrollType." + payrollType),
                monthlySalaries.toArray(new MonthlySalary[0]));
        return SalaryManagement.class;
    }

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);

        // Clearing first makes values missing from the context end up null instead of keeping
        // earlier persisted ones; for example a context with only two values leaves payrollType
        // null and beginRender redirects home.
        year = null;
        month = null;
        payrollType = null;

        if (eventContext.getCount() > 0) {
            year = eventContext.get(Integer.class, 0);
        }
        if (eventContext.getCount() > 1) {
            month = eventContext.get(Integer.class, 1);
        }
        if (eventContext.getCount() > 2) {
            payrollType = eventContext.get(PayrollType.class, 2);
        }

        return null;
    }

    public Object[] onPassivate() {
        return new Object[]{year, month, payrollType};
    }

    @Override
    public void beginRender() {
        super.beginRender();
        if ((year == null) || (month == null) || (payrollType == null)) {
            throw new RedirectException(Home.class);
        }
        List<Long> staffIdsOfMonthlySalary = salaryService.listStaffIdsForPayroll(getCurrentShowCompanyId(), year, month, payrollType);
        // Adds the -1 constant so the exclusion list passed to listStaffOfNeedCreate always holds
        // at least one id, even when no staff has this payroll yet.
        staffIdsOfMonthlySalary.add(ApplicationConstants.NEGATIVE_ONE);
        rows = salaryService.listStaffOfNeedCreate(getCurrentShowCompanyId(),
                year, month, staffIdsOfMonthlySalary, payrollType);
        // The selection restarts on every render, so ticks do not carry over from an earlier
        // visit.
        selectedIds = new ArrayList<Long>();
        if (getRowCount() > 0 &&
                grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("staffNo");
        }
    }

    @Override
    public void afterRender() {
        super.afterRender();
        javaScriptSupport.require("select");
        javaScriptSupport.require("createPayroll");
    }

    public void clear() {
        this.year = null;
        this.month = null;
    }

    public BeanModel<Staff> getModel() {
        // Display model for the staff grid with every column made unsortable.
        BeanModel<Staff> model = beanModelSource.createDisplayModel(Staff.class, getMessages());
        TapestryHelper.unSortAllColumns(model);
        return model;
    }

    public boolean isSelected() {
        return selectedIds.contains(row.getId());
    }

    public void setSelected(boolean selected) {
        if (selected && !selectedIds.contains(row.getId())) {
            selectedIds.add(row.getId());
        }
        else if (!selected && !selectedIds.isEmpty() &&
                selectedIds.contains(row.getId())) {
            // Takes a Long, so remove(Object) runs and the id is removed by value, not by index.
            selectedIds.remove(row.getId());
        }
    }

    public String getActiveText() {
        return getMessages().get("StaffStatus.ACTIVE");
    }

    public String getCompanyPlaceText() {
        return row.getCompanyPlace().getLabel(getLanguageType());
    }

    public String getDivisionText() {
        return row.getDivision().getLabel(getLanguageType());
    }

    public String getDepartmentText() {
        return row.getDepartment().getLabel(getLanguageType());
    }

    /**
     * Adds the probation label in brackets after the position name when the row's status is
     * probation.
     */
    public String getPostitionText() {
        return row.getPosition().getLabel(getLanguageType()) +
                (PositionStatus.PROBATION.equals(row.getStatus()) ?
                        ("(" + getMessages().get("PositionStatus." + row.getStatus()) + ")") : "");
    }

    public String getPayrollTypeText() {
        return getMessages().get("PayrollType." + payrollType);
    }
}
