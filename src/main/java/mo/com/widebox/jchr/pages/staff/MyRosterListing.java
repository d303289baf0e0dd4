/*
 * Builds the current user's roster for one year as a table of rows from the roster service, and
 * loads the roster types and company leave types that the template lists beside it. The year is
 * kept in the session, defaults to the current year, and changes through onValueChangedFromYear,
 * which re-renders the page. After rendering, the rosterTable JavaScript module is required for
 * the table.
 */
package mo.com.widebox.jchr.pages.staff;

import java.util.Arrays;
import java.util.List;

import mo.com.widebox.jchr.base.StaffPage;
import mo.com.widebox.jchr.dtos.RosterRow;
import mo.com.widebox.jchr.entities.CompanyLeaveType;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.RosterService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;
import org.hibernate.criterion.Restrictions;

public class MyRosterListing extends StaffPage {
    @Inject
    private RosterService rosterService;
    @Inject
    private BeanModelSource beanModelSource;
    @Inject
    private AppService appService;
    @Inject
    private JavaScriptSupport javaScriptSupport;

    @Property
    private List<RosterRow> rows;
    @Property
    private RosterRow row;
    @Property
    private List<RosterType> rosterTypes;
    @Property
    private RosterType rosterType;
    @Property
    private List<CompanyLeaveType> leaveTypes;
    @Property
    private CompanyLeaveType leaveType;
    /**
     * Null only before the first render; kept in the session so a chosen year stays until changed.
     */
    @Persist
    @Property
    private Integer year;

    @Override
    public void beginRender() {
        super.beginRender();
        if (!canReadRoster()) {
            throw new RedirectException(Home.class);
        }
        if (year == null) {
            year = CalendarHelper.yearOfToday();
        }
        // Rows are rebuilt from the service on each render for the user, year and shown company.
        rows = rosterService.createListRosterRowByYear(getCurrentUserId(),year,getCurrentShowCompanyId());
        rosterTypes = listRosterType();
        leaveTypes = listLeaveTypes();
    }

    @Override
    public void afterRender() {
        javaScriptSupport.require("rosterTable").with("",false);
    }

    /**
     * Produces the grid's include list "month,d0,d1,…,d30": the month column followed by 31 day
     * columns, indexes 0 through 30.
     */
    public String getInclude() {
        String str = "month";
        for (int i = 0; i < 31; i++) {
            str += ",d" + i;
        }
        return str;
    }

    /**
     * Builds a fresh display model on each call and turns sorting off for every property, so no
     * column header reorders the table.
     */
    public BeanModel<RosterRow> getModel() {
        BeanModel<RosterRow> model = beanModelSource.createDisplayModel(RosterRow.class, getMessages());
        List<String> propertyNames = model.getPropertyNames();
        for(String propertyName : propertyNames){
            model.get(propertyName).sortable(false);
        }
        return model;
    }

    private List<RosterType> listRosterType() {
        // The OR keeps roster types of the shown company plus the shared day-off type matched by
        // its fixed id.
        return appService.listRosterType(Arrays.asList(Restrictions.or(Restrictions.eq("company.id",
                getCurrentShowCompanyId()), Restrictions.eq("id", RosterType.DAY_OFF_ID))));
    }

    public String getRosterTypeText() {
        // Text is built in the user's language, with the localized across-two-days message passed
        // in for the type to use.
        return rosterType.getRosterTypeText(getLanguageType(),getMessages().get("across-two-days"));
    }

    public String getLeaveTypeName() {
        return leaveType.getLeaveType().getLabel(getLanguageType());
    }

    private List<CompanyLeaveType> listLeaveTypes() {
        return appService.listCompanyLeaveType(Arrays.asList(Restrictions.eq("company.id",
                getCurrentShowCompanyId())));
    }

    /**
     * Stores the picked year and returns this page so it renders again with the new year's rows.
     */
    public Object onValueChangedFromYear(Integer year) {
        this.year = year;
        return this;
    }
}
