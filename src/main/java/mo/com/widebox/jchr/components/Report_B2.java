/*
 * Builds a yearly report of each staff member's monthly social security amount for the chosen
 * months and sends it to the B2 report printer. On render, beginRender sets default filters and
 * the month list. On submit, onPrepareForSubmit clears selectedMonth, setSelected collects the
 * ticked months, and onSuccess validates them. onSuccess then loads MonthlySalary records, merges
 * them into one row per staff member with identity, social security and employment dates, and
 * hands the result to the printer. Filter fields are persisted, so values survive between
 * requests. After a report is produced the month selection is emptied, so the next render shows no
 * months ticked.
 */
package mo.com.widebox.jchr.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mo.com.widebox.jchr.dtos.PrinterB1AndB2Row;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.PayrollType;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus2;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;

public class Report_B2 extends BaseComponent {
    @Inject
    private Session session;
    @Inject
    private StaffService staffService;
    @InjectService("printer_B2")
    private ReportPrinter printer_B2;
    @Inject
    private JavaScriptSupport javaScriptSupport;
    @Inject
    private AlertManager alertManager;

    @Persist
    @Property
    private String staffNo;
    @Persist
    @Property
    private StaffStatus2 staffStatus;
    /**
     * Remains false until the first render, so the default status filter is applied once and later
     * user choices stay.
     */
    @Persist
    @Property
    private boolean isNotFirst;
    @Persist
    @Property
    private Integer year;
    /**
     * Current month of the checkbox loop, read by isSelected, setSelected and getMonthText for
     * that iteration.
     */
    @Property
    private Integer month;
    @Persist
    @Property
    private List<Integer> months;
    @Persist
    @Property
    private Set<Integer> selectedMonth;
    @Property
    private boolean selectPage;

    /**
     * Because setSelected only adds months, the set is emptied first so unticked months drop out
     * of the selection.
     */
    public void onPrepareForSubmit() {
        selectedMonth = new HashSet<Integer>();
    }

    /**
     * Missing year or months re-render the page with an alert; otherwise the printer's result is
     * returned as the response.
     */
    public Object onSuccess() {
        if (year == null) {
            alertManager.info(getMessages().get("chooseByYear"));
            return this;
        }
        if (selectedMonth == null || selectedMonth.isEmpty()) {
            alertManager.warn(getMessages().get("chooseByMonth"));
            return this;
        }

        ReportCondition condition = new ReportCondition();
        List<PrinterB1AndB2Row> rows = handleRows();

        condition.put("rows", rows);
        condition.put("year", year);
        condition.put("months", selectedMonth);
        condition.put("companyName", getCurrentCompanyName());
        // A new set is assigned after the old one was stored in the condition, so the report keeps
        // the chosen months while the form starts empty next time.
        selectedMonth = new HashSet<>();
        return printer_B2.print(condition);
    }

    /**
     * Groups salaries by staff id into one row each with per-month amounts. For example, three
     * salaries of one person for months 1, 2 and 5 yield one row with three amounts. The rows are
     * then sorted by the row type's ordering.
     */
    private List<PrinterB1AndB2Row> handleRows() {
        Map<Long, PrinterB1AndB2Row> map = new HashMap<>();
        List<MonthlySalary> monthlySalaries = listMonthlySalary(selectedMonth);
        handleMapPut(map, monthlySalaries);
        Collection<PrinterB1AndB2Row> values = map.values();
        List<PrinterB1AndB2Row> rows = new ArrayList<PrinterB1AndB2Row>(values);
        Collections.sort(rows);
        return rows;
    }

    /**
     * Restricts to the shown company, the chosen year and months, and non-PREPAY payroll types,
     * then adds the optional staff filters.
     */
    private List<MonthlySalary> listMonthlySalary(Set<Integer> months) {
        // The outer-join alias on staff makes the staff.* property paths below usable.
        Criteria crit = session.createCriteria(MonthlySalary.class)
                .createAlias("staff", "staff", JoinType.LEFT_OUTER_JOIN)
                .add(Restrictions.eq("staff.company.id", getCurrentShowCompanyId()))
                .add(Restrictions.ne("payrollType", PayrollType.PREPAY)).add(Restrictions.eq("year", year))
                .add(Restrictions.in("month", months));
        if (!StringHelper.isBlank(staffNo)) {
            crit.add(Restrictions.ilike("staff.staffNo", staffNo, MatchMode.ANYWHERE));
        }

        if (staffStatus != null) {
            // ACTIVE_AND_PROBATION is turned into an OR over two stored statuses; any other choice
            // is compared as is.
            if (StaffStatus2.ACTIVE_AND_PROBATION.equals(staffStatus)) {
                crit.add(Restrictions.or(Restrictions.eq("staff.staffStatus", StaffStatus.ACTIVE),
                        Restrictions.eq("staff.staffStatus", StaffStatus.PROBATION)));
            } else {
                crit.add(Restrictions.eq("staff.staffStatus", staffStatus));
            }
        }
        // Empty id lists leave the query unrestricted; staff ids from getSupervisorIds are
        // filtered out.
        if (!getDepIds().isEmpty()) {
            crit.add(Restrictions.in("staff.department.id", getDepIds()));
        }
        if (!getSupervisorIds().isEmpty()) {
            crit.add(Restrictions.not(Restrictions.in("staff.id", getSupervisorIds())));
        }

        return crit.list();
    }

    /**
     * The first salary for a staff member fills the row's personal fields (number, name, id
     * number, social security number, hire date and last day). Later salaries for that person only
     * set their month's amount.
     */
    private void handleMapPut(Map<Long, PrinterB1AndB2Row> map, List<MonthlySalary> monthlySalaries) {
        for (MonthlySalary monthlySalary : monthlySalaries) {
            Staff staff = monthlySalary.getStaff();
            Long staffId = staff.getId();
            Integer month = monthlySalary.getMonth();
            if (map.containsKey(staffId)) {
                PrinterB1AndB2Row row = map.get(staffId);
                row.setAmountByIndex(month, monthlySalary.getSsf());
            } else {
                PrinterB1AndB2Row row = new PrinterB1AndB2Row();
                row.setStaffNo(staff.getStaffNo());
                row.setStaffName(staff.getEngName());
                row.setStaffIdNo(staff.getIdNo());
                row.setStaffSsfNo(staff.getSsfNo());
                row.setStaffHireDate(staff.getHireDate());
                row.setStaffLastDay(staff.getLastDay());
                row.setAmountByIndex(month, monthlySalary.getSsf());
                map.put(staffId, row);
            }
        }
    }

    public boolean isSelected() {
        return selectedMonth.contains(month);
    }

    /**
     * Nothing is removed on an unticked box; the set was already cleared before form values were
     * applied.
     */
    public void setSelected(boolean selected) {
        if (selected && !selectedMonth.contains(month)) {
            selectedMonth.add(month);
        }
    }

    /**
     * Fixed month numbers 1 to 12 for the checkbox loop.
     */
    private List<Integer> listDataEvent() {
        List<Integer> list = new ArrayList<Integer>() {
            private static final long serialVersionUID = 1L;
            {
                add(1);
                add(2);
                add(3);
                add(4);
                add(5);
                add(6);
                add(7);
                add(8);
                add(9);
                add(10);
                add(11);
                add(12);
            }
        };
        return list;
    }

    /**
     * Defaults the year to the current one and creates selectedMonth if absent so isSelected does
     * not run on null.
     */
    @BeginRender
    public void beginRender() {
        if (year == null) {
            year = CalendarHelper.yearOfToday();
        }
        if (selectedMonth == null) {
            selectedMonth = new HashSet<Integer>();
        }
        months = listDataEvent();
        if (!isNotFirst) {
            staffStatus = StaffStatus2.ACTIVE_AND_PROBATION;
        }
        isNotFirst = true;
    }

    /**
     * Loads the "select" JavaScript module after the component renders.
     */
    public void afterRender() {
        javaScriptSupport.require("select");
    }

    /**
     * Reads the message whose key is the month number plus "-label", such as "12-label" for
     * December.
     */
    public String getMonthText() {
        return getMessages().get(month + "-label");
    }

}
