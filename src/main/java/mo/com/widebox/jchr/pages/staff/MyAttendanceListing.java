/*
 * Lists the logged-in staff member's own attendance records in a sortable, paged grid with search
 * and clear actions. beginRender redirects users without attendance read rights and fills the
 * persisted filters with defaults. It then builds the grid data source from a Hibernate Criteria
 * that combines an example match with date limits. setupGrid runs after it and applies the initial
 * sort. The per-row getters, called while the grid renders, format type, status, start and end
 * times with late or early minutes, and the day's valid punch-card times. The leave and punch-card
 * getters each run their own query for every row.
 */
package mo.com.widebox.jchr.pages.staff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.jchr.base.StaffPage;
import mo.com.widebox.jchr.components.MyGrid;
import mo.com.widebox.jchr.entities.Attendance;
import mo.com.widebox.jchr.entities.Leave;
import mo.com.widebox.jchr.entities.PunchCard;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.enums.AttendanceStatus;
import mo.com.widebox.jchr.entities.enums.AttendanceType;
import mo.com.widebox.jchr.entities.enums.DataStatus;
import mo.com.widebox.jchr.entities.enums.PunchCardStatus;
import mo.com.widebox.jchr.entities.examples.AttendanceExample;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.internal.grid.StandardGridDataSource;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.services.LeaveService;
import mo.com.widebox.jchr.services.PunchCardService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.StringSelectModel;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;

/**
 * Staff Attendance Listing
 */
public class MyAttendanceListing extends StaffPage {
    @Component
    private MyGrid grid;
    @Inject
    private Session session;
    @Inject
    private LeaveService leaveService;
    @Inject
    private PunchCardService punchCardService;

    @Property
    private Attendance row;

    @Property
    private StandardGridDataSource<Attendance> source;

    /**
     * Kept in the session across requests; the clear action replaces it with an empty example.
     */
    @Persist
    @Property
    private AttendanceExample example;

    @Persist
    @Property
    private Date beginDate;

    @Persist
    @Property
    private Date endDate;

    /**
     * Relies on source having been built in beginRender.
     */
    public int getRowCount() {
        return source.getAvailableRows();
    }

    public void onSelectedFromSearch() {
        // Going back to page 1 keeps a narrower search from landing on a page past the end of the
        // results.
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        beginDate = null;
        endDate = null;
        example = new AttendanceExample();
    }

    @Override
    public void beginRender() {
        super.beginRender();
        if (!canReadAttendance()) {
            throw new RedirectException(Home.class);
        }
        if (example == null) {
            example = new AttendanceExample();
        }
        // Default range is the last seven days: when today is the 20th, the range runs from the
        // 13th to the 20th.
        if (beginDate == null) {
            beginDate = CalendarHelper.increaseDays(CalendarHelper.today(), -7);
        }
        if (endDate == null) {
            endDate = CalendarHelper.today();
        }
        source = new StandardGridDataSource<Attendance>(Attendance.class, getCriteria(), getSortColumnMapping());
    }

    @BeforeRenderTemplate
    public void setupGrid() {
        // Only sets a sort when there are rows and the user has not chosen one.
        if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            //initial sort
            grid.getSortModel().updateSort("date");
            // Calling updateSort a second time on the same column switches the sort from ascending
            // to descending, so the latest dates come first.
            grid.getSortModel().updateSort("date");
        }
    }

    private Map<String, String> getSortColumnMapping() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("staffNo", "s.staffNo");
        return map;
    }

    private Criteria getCriteria() {
        // String properties set on the example are matched as case-insensitive substrings.
        Example e = Example.create(example).enableLike(MatchMode.ANYWHERE).ignoreCase();
        // The inner-join alias "staff" lets the "staff.id" restriction below resolve.
        Criteria crit = session.createCriteria(Attendance.class).createAlias("staff", "staff", JoinType.INNER_JOIN)
                .add(e);
        for (Criterion c : getCriterions()) {
            crit.add(c);
        }
        return crit;
    }

    private Criterion[] getCriterions() {
        List<Criterion> list = new ArrayList<Criterion>();
        // Every query is limited to the current user's own records, whatever the other filters
        // are.
        list.add(Restrictions.eq("staff.id", getCurrentUserId()));
        if (beginDate != null) {
            list.add(Restrictions.ge("date", beginDate));
        }
        Date firstDayOfMonth = getFirstDayOfMonth();
        if (endDate != null && firstDayOfMonth.compareTo(endDate) > 0) {
            // 結束日期早於截止月初時，以結束日期為查詢上限
            Date end = CalendarHelper.increaseDays(endDate, 1);
            // Adding one day and using a strict less-than includes the whole end day: an end date
            // of the 10th gives date < the 11th.
            list.add(Restrictions.lt("date", end));
        } else {
            list.add(Restrictions.lt("date", firstDayOfMonth));
        }
        return list.toArray(new Criterion[0]);
    }

    /**
     * Moves the current month index forward by two and rolls into the next year when the sum
     * passes 11. Month 3 gives month 5 of the same year; month 10 gives month 0 of the next year.
     */
    private Date getFirstDayOfMonth() {
        Integer month = CalendarHelper.monthOfToday();
        Integer year = CalendarHelper.yearOfToday();

        if (month + 2 > 11) {
            year = year + 1;
            month = month - 10;
        } else {
            month = month + 2;
        }

        Date firstDayOfMonth = CalendarHelper.firstDayOfMonth(year, month);
        return firstDayOfMonth;
    }

    public String getDateCss() {
        return row.isSaturdayOrSunday() ? "weekend" : "weekdays";
    }

    public String getStatusCss() {
        AttendanceStatus s = row.getStatus();
        // Only ABNORMAL rows get the error style; a null status is styled as normal.
        return AttendanceStatus.ABNORMAL.equals(s) ? "status_error" : "status_normal";
    }

    public String getTypeText() {
        AttendanceType type = row.getType();
        String typeSub = "";
        Long staffId = row.getStaffId();
        Date date = row.getDate();
        // For leave rows, this looks up approved leaves that cover the row's date and appends the
        // first one's English type name in parentheses.
        if (AttendanceType.LEAVE.equals(type)) {
            List<Leave> leaves = leaveService.listLeave(Arrays.asList(
                    Restrictions.eq("staff.id", staffId),
                    Restrictions.le("beginDate", date),
                    Restrictions.ge("endDate", date),
                    Restrictions.eq("status", DataStatus.APPROVED)));
            if (!leaves.isEmpty()) {
                typeSub = leaves.listIterator().next().getType().getEngName();
            }

        }
        // A null type gives an empty string, and no message is looked up.
        return row.getType() == null ? "" : getMessages().get("AttendanceType." + row.getType()) +
                (StringHelper.isBlank(typeSub) ? "" : "(" + typeSub + ")");
    }

    public String getStatusText() {
        return row.getStatus() == null ? "" : getMessages().get("AttendanceStatus." + row.getStatus());
    }

    public String getMethodText() {
        return row.getMethod() == null ? "" : getMessages().get("AttendanceMethod." + row.getMethod());
    }

    public String getWorkStartTime() {
        // When the start is marked as ignored, the ignore label replaces the late minutes;
        // otherwise any late minutes are wrapped in a "late" span.
        return row.getWorkStartTimeShortText() + (Boolean.TRUE.equals(row.getStartIgnore()) ?
                getMessages().get("ignore-label") :
                (row.getBeLateMinute() != null ? " <span class=\"late\">(" + row.getBeLateMinute() + ")</span>" : ""));
    }

    public String getWorkStartTime2() {
        return row.getWorkStartTime2ShortText() + (Boolean.TRUE.equals(row.getStartIgnore2()) ?
                getMessages().get("ignore-label") :
                (row.getBeLateMinute2() != null ? " <span class=\"late\">(" + row.getBeLateMinute2() + ")</span>" : ""));
    }

    /**
     * Early-leave minutes reuse the same "late" span class as late arrivals.
     */
    public String getWorkEndTime() {
        return row.getWorkEndTimeShortText() + (Boolean.TRUE.equals(row.getEndIgnore()) ?
                getMessages().get("ignore-label") :
                (row.getLeaveEarlyMinute() != null ? " <span class=\"late\">(" + row.getLeaveEarlyMinute() + ")</span>" : ""));
    }

    public String getWorkEndTime2() {
        return row.getWorkEndTime2ShortText() + (Boolean.TRUE.equals(row.getEndIgnore2()) ?
                getMessages().get("ignore-label") :
                (row.getLeaveEarlyMinute2() != null ? " <span class=\"late\">(" + row.getLeaveEarlyMinute2() + ")</span>" : ""));
    }

    /**
     * Collects the row staff member's VALID punch cards from the row's date up to, but not
     * including, the next day, in ascending time order, formatted as time strings.
     */
    public List<String> getPunchCardTimes() {
        List<String> list = new ArrayList<>();
        Date date = row.getDate();
        Date lo = date;
        Date hi = CalendarHelper.increaseDays(date, 1);
        List<PunchCard> punchCards = punchCardService.listPunchCard(Arrays.asList(
                Restrictions.eq("staff.id", row.getStaffId()),
                Restrictions.eq("status", PunchCardStatus.VALID),
                Restrictions.ge("time", lo),
                Restrictions.lt("time", hi)
        ), Order.asc("time"));
        for (PunchCard punchCard : punchCards) {
            Date time = punchCard.getTime();
            list.add(StringHelper.formatTime(time));
        }
        return list;
    }

    public SelectModel getTimeModel() {
        List<String> punchCardTimes = getPunchCardTimes();
        Collections.sort(punchCardTimes);
        return new StringSelectModel(punchCardTimes);
    }

    /**
     * Runs the same query as getPunchCardTimes for a given attendance instead of the current grid
     * row.
     */
    public List<String> getPunchCardTime(Attendance attendance) {
        List<String> list = new ArrayList<>();
        Date date = attendance.getDate();
        Date lo = date;
        Date hi = CalendarHelper.increaseDays(date, 1);
        List<PunchCard> punchCards = punchCardService.listPunchCard(Arrays.asList(
                Restrictions.eq("staff.id", attendance.getStaffId()),
                Restrictions.eq("status", PunchCardStatus.VALID),
                Restrictions.ge("time", lo),
                Restrictions.lt("time", hi)
        ), Order.asc("time"));
        for (PunchCard punchCard : punchCards) {
            Date time = punchCard.getTime();
            list.add(StringHelper.formatTime(time));
        }
        return list;
    }


    public String getRosterTypeText() {
        RosterType rosterType = row.getRosterType();
        // Builds the roster type text from the page language and the localized "across-two-days"
        // label.
        return rosterType.getRosterTypeText(getLanguageType(), getMessages().get("across-two-days"));
    }
}
