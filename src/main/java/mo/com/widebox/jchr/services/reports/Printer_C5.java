/*
 * Builds the JasperReports data source for one company's yearly non-taxable income report, with
 * one record per page of up to twelve staff. Staff are collected from the non-taxable entries,
 * deduplicated by id, sorted and split into pages. The distinct non-taxable types are sorted and
 * numbered to become at most twelve amount columns. Each page record holds company header fields,
 * a nested items2 source with one line per staff, and column totals. Those totals come from the
 * amounts field: initAmounts resets it once per getDataSource call, and getDataItems2 adds to it
 * page by page, so each page shows running totals up to and including itself.
 */
package mo.com.widebox.jchr.services.reports;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mo.com.widebox.jchr.dtos.NonTaxableTypeData;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.NonTaxable;
import mo.com.widebox.jchr.entities.NonTaxableType;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.internal.StringHelper;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import one.widebox.foggyland.tapestry5.services.report.JasperReportPrinter5;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.utils.MathHelper;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class Printer_C5 extends JasperReportPrinter5 {
    @Inject
    private Messages messages;

    /**
     * Running per-column totals in twelve slots, indexed by a type's assigned index. Only the
     * first maxColumn slots are read or updated.
     */
    private BigDecimal[] amounts;

    public BigDecimal[] getAmounts() {
        return amounts;
    }

    public void setAmounts(BigDecimal[] amounts) {
        this.amounts = amounts;
    }

    /**
     * Each staff appears once, keyed by id, even though one person can have many entries.
     */
    private List<List<Staff>> getStaffList(List<NonTaxable> nonTaxables) {
        Set<Long> staffIdSet = new HashSet<Long>();
        List<Staff> staffs = new ArrayList<Staff>();

        for (NonTaxable nonTaxable : nonTaxables) {
            Staff staff = nonTaxable.getMonthlySalary().getStaff();

            Long staffId = staff.getId();

            if (staffIdSet.add(staffId)) {
                staffs.add(staff);
            }
        }

        // Uses Staff's own ordering, which decides the page each staff lands on.
        Collections.sort(staffs);

        // split the staff into pages of 12
        final int size = staffs.size();
        int i = 0;
        List<List<Staff>> list = new ArrayList<List<Staff>>();
        List<Staff> datas = new ArrayList<Staff>();
        for (int j = 0; j < size; j++) {
            // i counts positions on the current page from 0 to 11, so this test holds for every
            // staff. After the twelfth staff the page is closed and i starts again at 0.
            if (i < 12) {
                datas.add(staffs.get(j));
            }

            if (i == 11) {
                list.add(datas);
                datas = new ArrayList<Staff>();
                i = 0;
            } else {
                i++;
            }
        }

        // Adds the unfinished last page, or a single empty page when there are no staff. For
        // example, 25 staff give pages of 12, 12 and 1. With 24 staff, i ends at 0 and there are
        // exactly two pages, with no empty trailing one.
        if (i != 0 || list.isEmpty()) {
            list.add(datas);
        }

        return list;
    }

    /**
     * Keeps, in their original order, the entries whose salary belongs to one of the given staff.
     */
    private List<NonTaxable> filter(List<Staff> staffs, List<NonTaxable> nonTaxables) {
        Set<Long> staffIdSet = new HashSet<Long>();

        for (Staff staff : staffs) {
            staffIdSet.add(staff.getId());
        }

        List<NonTaxable> result = new ArrayList<NonTaxable>();

        for (NonTaxable nonTaxable : nonTaxables) {
            Long staffId = nonTaxable.getMonthlySalary().getStaff().getId();

            if (staffIdSet.contains(staffId)) {
                result.add(nonTaxable);
            }
        }

        return result;
    }

    private Map<Long, NonTaxableTypeData> getNonTaxableTypeMap(List<NonTaxable> nonTaxables) {
        // Sorts the caller's list in place, so the list stored in the condition is reordered as
        // well.
        Collections.sort(nonTaxables);
        Map<Long, NonTaxableTypeData> map = new HashMap<Long, NonTaxableTypeData>();

        for (NonTaxable nonTaxable : nonTaxables) {
            NonTaxableType nonTaxableType = nonTaxable.getNonTaxableType();
            Long nonTaxableTypeId = nonTaxableType.getId();
            String code = nonTaxableType.getCode();
            // Keeps one NonTaxableTypeData per type id, built from the first entry of that type
            // met in sorted order. Its index is set later, in getDataSource.
            if (!map.containsKey(nonTaxableTypeId)) {
                map.put(nonTaxableTypeId, new NonTaxableTypeData(nonTaxableTypeId, code, null));
            }
        }

        return map;
    }

    protected JRDataSource getDataSource(ReportCondition condition) {
        List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();

        Company company = (Company) condition.get("company");
        Integer year = (Integer) condition.get("year");

        List<NonTaxable> nonTaxables = (List<NonTaxable>) condition.get("nonTaxables");
        List<List<Staff>> staffList = getStaffList(nonTaxables);

        Map<Long, NonTaxableTypeData> nonTaxableTypeMap = getNonTaxableTypeMap(nonTaxables);


        // Indexes follow the sorted order, so the item at position i gets index i. createRow and
        // getDataItems2 rely on this to stop at the first index of 12 or more.
        final List<NonTaxableTypeData> nonTaxableTypeDatas = new ArrayList<NonTaxableTypeData>(nonTaxableTypeMap.values());
        Collections.sort(nonTaxableTypeDatas);

        for (int i = 0; i < nonTaxableTypeDatas.size(); i++) {
            nonTaxableTypeDatas.get(i).setIndex(i);
        }

        // Must run before the page loop, because every page adds into amounts.
        initAmounts();


        final int size = staffList.size();
        System.out.println("staffList=" + size);
        for (int i = 0; i < size; i++) {
            List<Staff> staffs = staffList.get(i);
            // Narrows the entries to this page's staff before the page record is built.
            List<NonTaxable> nonTaxables2 = filter(staffs, nonTaxables);
            rows.add(createRow(i, size, company, year, staffs, nonTaxables2, nonTaxableTypeMap, nonTaxableTypeDatas));
        }

        return new JRMapCollectionDataSource(rows);
    }

    private void initAmounts() {
        amounts = new BigDecimal[12];
        for (int i = 0; i < 12; i++) {
            amounts[i] = BigDecimal.ZERO;
        }
    }

    /**
     * currentPage is 1-based and totalPage is the page count, both taken from the loop in
     * getDataSource.
     */
    private Map<String, Object> createRow(int i, int size, Company company, Integer year, List<Staff> staffs, List<NonTaxable> nonTaxables, Map<Long, NonTaxableTypeData> nonTaxableTypeMap, List<NonTaxableTypeData> nonTaxableTypeDatas) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("name", company.getChiName());

        row.put("year", year.toString());

        row.put("no", company.getBusinessTaxNo());
        row.put("currentPage", i + 1);
        row.put("totalPage", size);


        int maxColumn = 0;
        for (int j = 0; j < nonTaxableTypeDatas.size(); j++) {
            // At most twelve type columns are shown. With 15 types, maxColumn is 12 and types 13
            // to 15 get no column.
            if (j >= 12) {
                break;
            }

            NonTaxableTypeData nonTaxableTypeData = nonTaxableTypeDatas.get(j);
            row.put("type" + (nonTaxableTypeData.getIndex() + 1), nonTaxableTypeData.getCode());
            maxColumn++;
        }

        // Must come before the totals loop below, because building items2 is what adds this page's
        // staff amounts into amounts.
        row.put("items2", getDataItems2(staffs, nonTaxables, nonTaxableTypeMap, nonTaxableTypeDatas, maxColumn));


        BigDecimal total = BigDecimal.ZERO;
        for (int j = 0; j < maxColumn; j++) {
            row.put("amount" + (j + 1), StringHelper.formatNum(amounts[j]));
            total = MathHelper.sum(new BigDecimal[]{total, amounts[j]});
        }

        row.put("total", StringHelper.formatNum(total));

        return row;
    }

    /**
     * For each staff, sums the amounts per type column, writes amountN fields and a row total, and
     * adds the same per-column sums into the shared amounts array.
     */
    private Object getDataItems2(List<Staff> staffs, List<NonTaxable> nonTaxables, Map<Long, NonTaxableTypeData> nonTaxableTypeMap, List<NonTaxableTypeData> nonTaxableTypeDatas, int maxColumn) {
        List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
        for (Staff staff : staffs) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("name", staff.getChiName() + " " + staff.getEngName());
            row.put("no", staff.getSsfNo());

            List<NonTaxable> nonTaxables2 = filter(staff.getId(), nonTaxables);

            BigDecimal[] amountsByStaff = new BigDecimal[maxColumn];
            for (int i = 0; i < maxColumn; i++) {
                amountsByStaff[i] = BigDecimal.ZERO;
            }

            for (NonTaxableTypeData nonTaxableTypeData : nonTaxableTypeDatas) {
                Long id = nonTaxableTypeData.getId();
                Integer index = nonTaxableTypeData.getIndex();
                // Types are in index order, so the first index of 12 or more also ends the loop
                // for all later types.
                if (index >= 12) {
                    break;
                }

                for (NonTaxable nonTaxable : nonTaxables2) {
                    // A staff with two entries of the type in column 3 gets both amounts added
                    // into amountsByStaff[2].
                    if (nonTaxable.getNonTaxableTypeId().equals(id)) {
                        amountsByStaff[index] = MathHelper.sum(new BigDecimal[]{amountsByStaff[index], nonTaxable.getAmount()});
                    }
                }
            }


            for (int i = 0; i < maxColumn; i++) {
                row.put("amount" + (i + 1), StringHelper.formatNum(amountsByStaff[i]));
            }

            BigDecimal total = BigDecimal.ZERO;
            for (int i = 0; i < maxColumn; i++) {
                amounts[i] = MathHelper.sum(new BigDecimal[]{amounts[i], amountsByStaff[i]});
                total = MathHelper.sum(new BigDecimal[]{total, amountsByStaff[i]});
            }

            row.put("total", StringHelper.formatNum(total));


            rows.add(row);
        }

        return new JRMapCollectionDataSource(rows);
    }

    /**
     * Compares staff ids with equals rather than reference identity, since they are boxed Long
     * values.
     */
    private List<NonTaxable> filter(Long staffId, List<NonTaxable> nonTaxables) {
        List<NonTaxable> result = new ArrayList<NonTaxable>();

        for (NonTaxable nonTaxable : nonTaxables) {
            Long staffId2 = nonTaxable.getMonthlySalary().getStaff().getId();

            if (staffId2.equals(staffId)) {
                result.add(nonTaxable);
            }
        }

        return result;
    }


    /**
     * The report takes no parameters; all values travel in the data source records.
     */
    protected Map<String, Object> getParameters(ReportCondition condition) {
        Map<String, Object> map = new HashMap<String, Object>();

        return map;
    }

    protected String getReportName(ReportCondition condition) {
        return "C5_Sub";
    }


}
