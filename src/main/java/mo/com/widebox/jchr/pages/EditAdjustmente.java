/*
 * Edits the list of adjustments attached to one monthly salary record. The salary id comes from
 * the page context and is kept in the session. Rendering loads the salary and its adjustments,
 * creating one adjustment if none exist. On submit, the same data is reloaded so form values bind
 * to it. The chosen button then decides whether to only save, save and add a row, or save and
 * remove a row, and the adjustments are recalculated afterwards.
 */
package mo.com.widebox.jchr.pages;

import java.math.BigDecimal;
import java.util.List;

import mo.com.widebox.jchr.entities.Adjustment;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.enums.SubmitAction;
import mo.com.widebox.jchr.services.SalaryService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.utils.TapestryHelper;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

public class EditAdjustmente extends AdminPage
{
    @Component
    private Form detailsForm;

    @Inject
    private SalaryService salaryService;

    @Inject
    private BeanModelSource beanModelSource;

    @Inject
    private AlertManager alertManager;

    @Inject
    private JavaScriptSupport javaScriptSupport;

    @Persist
    @Property
    private Long salaryId;

    @Property
    private MonthlySalary row;

    @Property
    private List<Adjustment> items;

    @Property
    private Adjustment item;

    @Persist
    @Property
    private Long itemId;

    @Property
    private int index;

    /**
     * Set by whichever submit button fired, before onSuccess runs, and read by both onSuccess and
     * doSave.
     */
    private SubmitAction action;

    /**
     * Item count captured at render time and used by canRemove.
     */
    private Integer maxSequence;

    /**
     * Pre-increments, so each call returns the next number: 1, 2, 3 across three calls starting
     * from zero.
     */
    public int getIndexNo()
    {
        return ++index;
    }

    /**
     * Reloads the salary and its adjustments before submitted values are applied, so the form
     * writes into these loaded objects.
     */
    public void onPrepareForSubmit()
    {
        row = salaryService.findMonthlySalary(salaryId, getCurrentShowCompanyId(),
                getDepIds(), getSupervisorIds());
        items = salaryService.listAdjustmentBySalaryId(salaryId);
    }

    public void onSelectedFromSave()
    {
        this.action = SubmitAction.SAVE;
    }

    public void onSelectedFromAdd()
    {
        this.action = SubmitAction.ADD;
    }

    /**
     * The button passes the id of the row to remove, which is checked against the loaded items in
     * onSuccess.
     */
    public void onSelectedFromRemove(Long itemId)
    {
        this.action = SubmitAction.REMOVE;
        this.itemId = itemId;
    }

    /**
     * Shared by every action, so grid edits are saved even when the user pressed add or remove;
     * the save message appears only for the plain save button.
     */
    private void doSave()
    {
        salaryService.saveOrUpdateAdjustment(items);
        logPage("Updated Adjustment", items.toArray(new Adjustment[0]));
        if (SubmitAction.SAVE.equals(this.action)) {

            alertManager.info(getMessages().get("save-success"));

        }
    }

    @CommitAfter
    public void onSuccess()
    {
        if (canEdit()) {
            // Saving first keeps typed changes from being lost before a row is added or deleted.
            doSave();
            switch (action) {
                case ADD:
                    salaryService.addAdjustment(salaryId);
                    break;
                case REMOVE:
                    // Ignores ids that are not among this salary's loaded adjustments.
                    if (!isCurrentSalaryItem(itemId)) break;
                    // Fetched before deletion so the removed record can still be logged.
                    Adjustment adjustment = salaryService.findAdjustment(itemId);
                    salaryService.deleteAdjustment(itemId);
                    alertManager.info(getMessages().get("delete-success"));
                    logPage("Deleted Adjustment", adjustment);
                    break;
                default:

            }

            // Runs after every action so totals reflect the saved, added or removed rows.
            salaryService.calculateAdjustment(salaryId);
        }
    }

    @Override
    public Object onActivate(EventContext eventContext)
    {
        super.onActivate(eventContext);
        // Cleared on every activation so a stale session value is not reused when the URL carries
        // no id.
        salaryId = null;
        if (eventContext.getCount() > 0) {
            salaryId = eventContext.get(Long.class, 0);
        }

        return null;
    }

    public Long onPassivate()
    {
        return salaryId;
    }

    @Override
    @CommitAfter
    public void beginRender()
    {
        super.beginRender();
        if (!canEdit()) throw new RedirectException(Home.class);

        row = salaryService.findMonthlySalary(salaryId, getCurrentShowCompanyId(),
                getDepIds(), getSupervisorIds());
        // The code treats a returned salary with a null id as not found or not visible with the
        // current company, department and supervisor filters.
        salaryId = row.getId();
        if (salaryId == null) {
            throw new RedirectException(Home.class);
        }

        items = salaryService.listAdjustmentBySalaryId(salaryId);
        // An empty list gets one blank adjustment so the grid always has a row to edit.
        if (items.isEmpty()) {
            salaryService.addAdjustment(salaryId);
            items = salaryService.listAdjustmentBySalaryId(salaryId);
        }
        maxSequence = items.size();
    }

    @Override
    public void afterRender()
    {
        javaScriptSupport.require("formatCurrency");
    }

    public boolean isShowPayroll()
    {
        return !items.isEmpty();
    }

    public BeanModel<Adjustment> getModel()
    {
        // Builds a display model for Adjustment whose columns are all made unsortable.
        BeanModel<Adjustment> model = beanModelSource.createDisplayModel(Adjustment.class, getMessages());
        TapestryHelper.unSortAllColumns(model);
        return model;
    }

    public boolean canRemove()
    {
        // True only when editing is allowed, there are at least two items and index + 1 equals the
        // count; with 3 items it holds when index is 2.
        if (canEdit() && maxSequence > 1 && maxSequence.equals(index + 1)) return true;
        return false;
    }

    private boolean isCurrentSalaryItem(Long id)
    {
        if (row.getId() == null) return false;
        for (Adjustment a : items) {
            if (a.getId().equals(id)) return true;
        }
        return false;
    }

    public boolean canEdit()
    {
        return canEditSalary();
    }

    public boolean isShowAl()
    {
        BigDecimal balance = row.getAnnualLeaveBalance();
        // compareTo is used instead of equals so a scale such as 0.00 still counts as zero; a null
        // or zero balance hides the value.
        if (balance != null && BigDecimal.ZERO.compareTo(balance) != 0) {
            return true;
        }
        return false;
    }

    public boolean isShowCl()
    {
        BigDecimal balance = row.getCompensationLeaveBalance();
        if (balance != null && BigDecimal.ZERO.compareTo(balance) != 0) {
            return true;
        }
        return false;
    }

    public boolean isShowHl()
    {
        BigDecimal balance = row.getHourlyLeaveBalance();
        if (balance != null && BigDecimal.ZERO.compareTo(balance) != 0) {
            return true;
        }
        return false;
    }
}
