/*
 * Lists the current user's punch card records, filtered by a session-kept example object plus an
 * optional date range. Clear empties the dates and replaces the example; beginRender checks
 * permission, makes sure an example exists and passes it with the criteria to the punch card
 * service. setupGrid then sorts by time, newest first, when no sort is chosen.
 */
package mo.com.widebox.jchr.pages.staff;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.base.StaffPage;
import mo.com.widebox.jchr.components.MyGrid;
import mo.com.widebox.jchr.entities.PunchCard;
import mo.com.widebox.jchr.entities.examples.PunchCardExample;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.services.PunchCardService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class MyPunchCardListing extends StaffPage{

    @Component
    private MyGrid grid;

    @Inject
    private PunchCardService punchCardService;

    @Property
    private PunchCard row;
    @Property
    private List<PunchCard> rows;

    /**
     * The example and both dates are kept in the session, so filters survive until Clear.
     */
    @Persist
    @Property
    private PunchCardExample example;
    @Persist
    @Property
    private Date dateBegin;
    @Persist
    @Property
    private Date dateEnd;

    public int getRowCount() {
        return rows.size();
    }

    /**
     * Empty on purpose: form submission already stores the persisted filters, and the next render
     * applies them; the grid page is not reset here.
     */
    public void onSelectedFromSearch() {
    }

    public void onSelectedFromClear() {
        dateBegin=null;
        dateEnd=null;
        example= new PunchCardExample();
    }

    @Override
    public void beginRender() {
        super.beginRender();
        if(!canReadPunchCard()){
            throw new RedirectException(Home.class);
        }
        // The service receives the example directly, so it is created on the first render when
        // none is stored yet.
        if (example == null) {
            example = new PunchCardExample();
        }
        rows=punchCardService.listPunchCard(example,getCriterions());
    }

    public List<Criterion> getCriterions(){
        List<Criterion> criterions=new ArrayList<Criterion>();
        criterions.add(Restrictions.eq("staff.id",getCurrentUserId()));
        if(dateBegin!=null){
            criterions.add(Restrictions.ge("time",dateBegin));
        }
        if(dateEnd!=null){
            // The end bound is the following day with a strict less-than, so if dateEnd holds
            // midnight, punches at any time on the end day are included while the next day's are
            // not.
            Date date= CalendarHelper.increaseDays(dateEnd,1);
            criterions.add(Restrictions.lt("time",date));
        }
        return  criterions;
    }

    @BeforeRenderTemplate
    public void setupGrid() {
        // Calling updateSort twice on time reverses the first ascending sort, so the latest
        // punches come first.
        if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("time");
            grid.getSortModel().updateSort("time");
        }
    }

}
