/*
 * Tapestry page listing users in a grid. Filter values live in a session-persisted UserExample,
 * with an optional company id. Search and clear both return the grid to its first page, and clear
 * also drops every filter. beginRender queries the users again on each render, using the example
 * plus the company restriction. It sorts by username only when there are rows and no sort was
 * chosen yet.
 */
package mo.com.widebox.jchr.pages.admin;

import java.util.ArrayList;
import java.util.List;

import mo.com.widebox.jchr.base.SuperAdminPage;
import mo.com.widebox.jchr.components.MyGrid;
import mo.com.widebox.jchr.entities.User;
import mo.com.widebox.jchr.entities.enums.SysLanguageType;
import mo.com.widebox.jchr.entities.examples.UserExample;
import mo.com.widebox.jchr.services.UserService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class AdminUserListing extends SuperAdminPage {
    @Component
    private MyGrid grid;

    @Inject
    private UserService userService;

    @Property
    private List<User> rows;

    @Property
    private User row;

    @Persist
    @Property
    private UserExample example;

    @Persist
    @Property
    private Long companyId;

    public int getRowCount() {
        // rows is filled in beginRender, so this reflects the current query result.
        return rows.size();
    }

    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        // A new empty example together with a null companyId removes every filter.
        example = new UserExample();
        companyId = null;
    }

    @Override
    @BeginRender
    public void beginRender() {
        // The first visit in a session has no persisted example, so an empty one is created to
        // list all users.
        if (example == null) {
            example = new UserExample();
        }
        rows = userService.listUser(example, getCriterions());
        // A sort the user already chose on the grid is left unchanged.
        if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            //default sort
            grid.getSortModel().updateSort("username");
        }
    }

    private List<Criterion> getCriterions() {
        List<Criterion> crits = new ArrayList<Criterion>();
        // When companyId is null the list stays empty and no company restriction is added.
        if (companyId != null) {
            crits.add(Restrictions.eq("company.id", companyId));
        }
        return crits;

    }

    public String getGradingText() {
        // Users without a grading show the localized blank label instead of text. Otherwise the
        // grading name follows the page locale, Chinese or English.
        if (row.getGradingId() == null) {
            return getMessages().get("grading-blankLabel");
        }
        return row.getGradingText(isChineseLocale() ? SysLanguageType.CHINESE : SysLanguageType.ENGLISH);
    }
}
