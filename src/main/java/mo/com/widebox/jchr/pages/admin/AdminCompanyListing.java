/*
 * Lists companies for super admins, filtered by a CompanyExample kept in the session, which the
 * service turns into the query. Rendering sends other users to Home, creates an empty example when
 * none exists and reloads the rows, which are also kept in the session. Per-row getters then query
 * staff and user counts. The change action makes the chosen company the current one for the
 * session before going to Home.
 */
package mo.com.widebox.jchr.pages.admin;

import java.util.Arrays;
import java.util.List;

import mo.com.widebox.jchr.base.SuperAdminPage;
import mo.com.widebox.jchr.components.MyGrid;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.enums.AccountStatus;
import mo.com.widebox.jchr.entities.examples.CompanyExample;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.StaffService;
import mo.com.widebox.jchr.services.UserService;

import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;

public class AdminCompanyListing extends SuperAdminPage {

    @Component
    private MyGrid grid;

    @Inject
    private CompanyService companyService;

    @Inject
    private StaffService staffService;

    @Inject
    private UserService userService;

    @Property
    private Company row;

    @Property
    @Persist
    private List<Company> rows;

    @Persist
    @Property
    private CompanyExample example;

    /**
     * Depends on rows having been loaded in beginRender.
     */
    public int getRowCount() {
        return rows.size();
    }

    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);

    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        // A fresh example replaces the old one, so every filter field is empty.
        example = new CompanyExample();
    }

    public void beginRender() {
        super.beginRender();
        if(!isSuperAdminLevel()){
            throw new RedirectException(Home.class);
        }

        if(example==null){
            example = new CompanyExample();
        }
        rows = companyService.listCompany(example);
    }

    @BeforeRenderTemplate
    public void setupGrid() {
        // Defaults to ascending code order only when the user has not sorted a column.
        if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("code");
        }
    }

    public Object onActionFromChange(Long companyId) {
        Company company = companyService.findCompany(companyId);
        setCurrentShowCompanyId(companyId);
        setCurrentCompanyName(company.getChiName());
        return Home.class;
    }

    public Integer getUseStaffQuota() {
        // Each of these counts runs one query per rendered row, filtered on that row's company id.
        return staffService.countStaff(Arrays.asList(Restrictions.eq("company.id", row.getId())));
    }

    public Integer getUseUserQuota() {
        return userService.countUser(Arrays.asList(Restrictions.eq("company.id", row.getId())));
    }

    public boolean isShow(){
        // True only for rows whose account status is NORMAL.
        return AccountStatus.NORMAL.equals(row.getStatus());
    }
}
