/*
 * Lists the managers of one department in a grid, reloading them by department id on every render.
 * Row actions delete a manager or change its head, sub-department-edit and manager-edit settings,
 * and each action runs in its own committed transaction. The three boolean getters expose the
 * current row's flags to the template.
 */
package mo.com.widebox.jchr.components;

import java.util.List;

import mo.com.widebox.jchr.entities.DepartmentManager;
import mo.com.widebox.jchr.services.CompanyService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;

public class DepartmentManagerListing extends BaseComponent {

    @Parameter(name = "companyId", required = true, allowNull = false, defaultPrefix = "prop")
    @Property
    private Long companyId;
    @Parameter(name = "departmentId", required = true, allowNull = false, defaultPrefix = "prop")
    @Property
    private Long departmentId;
    @Component
    private MyGrid grid;
    @Inject
    private CompanyService companyService;
    @Property
    private List<DepartmentManager> rows;
    @Property
    private DepartmentManager row;


    public int getRowCount() {
        return rows.size();
    }

    @BeginRender
    public void beginRender() {
        rows = companyService.listDepartmentManager(departmentId);
        // A default sort by staff info is applied only when rows exist and the user has not picked
        // a sort yet.
        if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("staffInfo");
        }
    }

    @CommitAfter
    public void onActionFromDelete(Long id) {
        companyService.deleteDepartmentManager(id);

    }

    public boolean isHead() {
        return row.getHead();
    }

    public boolean canEditSubDep() {
        return row.getEditSubDep();
    }

    public boolean canEditDepMan() {
        return row.getEditDepMan();
    }

    /**
     * Tapestry routes events by component id, so the template's links must have the ids change1,
     * change2 and change3 for the head, sub-department-edit and manager-edit changes.
     */
    @CommitAfter
    public void onActionFromChange1(Long id) {
        companyService.changeHead(id);

    }

    @CommitAfter
    public void onActionFromChange2(Long id) {
        companyService.changeEditSubDep(id);

    }

    @CommitAfter
    public void onActionFromChange3(Long id) {
        companyService.changeEditDepMan(id);

    }
}
