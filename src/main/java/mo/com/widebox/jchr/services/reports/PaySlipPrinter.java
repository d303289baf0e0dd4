/*
 * Builds the data and parameters for a Jasper pay slip report, with one map per monthly salary
 * record. Each map holds staff header fields, a service period, and two nested data sources of
 * labelled amounts (earnings and deductions) with their totals. getDataSource reads the year,
 * month, company id, language and salary list from the report condition. For each salary it loads
 * that salary's adjustments and the staff's revisions within the company's cutoff-based month,
 * then hands them to createRow. Positive adjustment and revision amounts go to earnings, and
 * negative ones go to deductions as absolute values, so each lands in exactly one section. The
 * language chooses between Chinese and English labels here and between the two templates in
 * getReportName.
 */
package mo.com.widebox.jchr.services.reports;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.jchr.dtos.PaySlipPrinterRow;
import mo.com.widebox.jchr.entities.Adjustment;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.LeaveRevision;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.OtRevision;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.WorkAtHolidayRevision;
import mo.com.widebox.jchr.entities.base.RevisionBase;
import mo.com.widebox.jchr.entities.enums.StaffCategory;
import mo.com.widebox.jchr.entities.enums.SysLanguageType;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.RevisionService;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.report.JasperReportPrinter5;
import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.utils.CalendarHelper;
import one.widebox.foggyland.utils.MathHelper;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class PaySlipPrinter extends JasperReportPrinter5
{
  @Inject
  private Dao dao;
  @Inject
  private RevisionService revisionService;
  @Inject
  private AppService appService;

  protected JRDataSource getDataSource(ReportCondition condition)
  {
    List<Map<String, ?>> rows = new ArrayList<>();
    // Unchecked casts: the caller must store these keys with these exact types, or a
    // ClassCastException is thrown here; a missing monthlySalaries entry fails later in the loop.
    List<MonthlySalary> monthlySalaries = (List<MonthlySalary>) condition.get("monthlySalaries");
    Integer year = (Integer) condition.get("year");
    Integer month = (Integer) condition.get("month");
    Long companyId = (Long) condition.get("companyId");
    SysLanguageType language = (SysLanguageType) condition.get("language");
    Company company = dao.findById(Company.class, companyId);
    Integer cutoffDate = company.getCutoffDate();
    // The revision window follows the company's cutoff day through AppService. The printed period
    // below (begin/end) is built separately from plain calendar months, so the two ranges can
    // differ.
    Date beginByCutoffDate = appService.firstDayOfMonthByCutoffDate(year, month, cutoffDate);
    Date endByCutoffDate = appService.lastDayOfMonthByCutoffDate(year, month, cutoffDate);
    Date begin = CalendarHelper.firstDayOfMonth(year, month - 1);
    // end is one day before the first day the helper gives for month. So begin..end spans exactly
    // the single month the helper indexes as month - 1.
    Date end = CalendarHelper.increaseDays(CalendarHelper.firstDayOfMonth(year, month), -1);
    // A null or false advancedPaySlip flag both give the general layout.
    Boolean general = !Boolean.TRUE.equals(company.getAdvancedPaySlip());
    // Any language other than ENGLISH, including null, selects Chinese labels, matching the
    // template choice in getReportName.
    Boolean isCH = !SysLanguageType.ENGLISH.equals(language);

    for (MonthlySalary monthlySalary : monthlySalaries)
    {
      // Ordering by id keeps the adjustment lines on the slip in a stable order from one print to
      // the next.
      List<Adjustment> adjustments =
        dao.list(Adjustment.class,
                 Arrays.<SimpleExpression>asList(Restrictions.eq("monthlySalary.id", monthlySalary.getId())),
                 Order.asc("id"));
      List<RevisionBase> revisions = revisionService.listRevision(monthlySalary.getStaffId(), beginByCutoffDate, endByCutoffDate);
      rows.add(createRow(monthlySalary, begin, end, adjustments, revisions, general, isCH));
    }
    // Rows keep the order of the incoming salary list, one pay slip per entry.
    return new JRMapCollectionDataSource(rows);
  }

  /**
   * Assembles one pay slip: header fields, the worked period, the earnings and deduction
   * sub-sources, and their net total. The staff and its position must be non-null, since both are
   * dereferenced without checks.
   */
  private Map<String, Object> createRow(MonthlySalary monthlySalary, Date begin, Date end, List<Adjustment> adjustments, List<RevisionBase> revisions, Boolean general, Boolean isCH)
  {
    Map<String, Object> row = new HashMap();
    Staff staff = monthlySalary.getStaff();
    String companyText = staff.getCompanyText();
    row.put("general", general);
    row.put("companyName", companyText);
    row.put("date", begin);
    row.put("no", staff.getStaffNo());
    String chiName = staff.getChiName();
    String engName = staff.getEngName();
    // The Chinese name is used only when Chinese is selected and the name is not blank; otherwise
    // the English name is used, which may itself be null.
    row.put("name", isCH && StringHelper.isNotBlank(chiName) ? chiName : engName);
    String chiPositionName = staff.getPosition().getChiName();
    String engPositionName = staff.getPosition().getEngName();
    row.put("position", isCH && StringHelper.isNotBlank(chiPositionName) ? chiPositionName : engPositionName);
    row.put("hire", staff.getHireDateText());
    row.put("ssf", staff.getSsfNo());
    row.put("professionalId", staff.getIdNo());

    Date hireDate = staff.getHireDate();
    Date lastDay = staff.getLastDay();
    // The start is clamped to the hire date when hiring falls inside or after the period. For
    // example, begin 1 Mar with hire 10 Mar gives from 10 Mar, while a hire date in January keeps
    // begin.
    Date from = hireDate != null && !begin.after(hireDate) ? hireDate : begin;
    // The end is clamped to the last working day when it falls on or before end. For example, last
    // day 20 Mar with end 31 Mar gives to 20 Mar; a null last day keeps end.
    Date to = lastDay != null && !end.before(lastDay) ? lastDay : end;
    // from is after to when the staff was hired after the period or left before it; the slip then
    // shows dashes instead of dates.
    if (from.after(to))
    {
      row.put("from", "----");
      row.put("to", "----");
    }
    else
    {
      row.put("from", StringHelper.format(from));
      row.put("to", StringHelper.format(to));
    }
    // The day count comes from CalendarHelper.getDatesBetween over the same from/to pair, and it
    // is computed whatever branch ran above.
    Integer length = CalendarHelper.getDatesBetween(from, to).length;

    if (isCH)
    {
      // Only FULL_TIME counts as monthly; any other category, or null, is labelled hourly. The
      // "hour" key carries a day count.
      row.put("unit", StaffCategory.FULL_TIME.equals(staff.getCategory()) ? "月薪" : "時薪");
      row.put("hour", length + "天");
    }
    else
    {
      row.put("unit", StaffCategory.FULL_TIME.equals(staff.getCategory()) ? "Monthly" : "Hourly");
      row.put("hour", length + " Days");
    }

    List<PaySlipPrinterRow> incomeRows = handleIncomeRows(monthlySalary, adjustments, revisions, isCH);
    BigDecimal sum1 = BigDecimal.ZERO;
    for (PaySlipPrinterRow incomeRow : incomeRows)
    {
      // Starting from ZERO, each listed earning is added, so sum1 is exactly the total of the rows
      // printed in the earnings section.
      sum1 = MathHelper.sum(sum1, incomeRow.getValue());
    }
    // Each section is passed to the template as its own data source plus a small map of heading,
    // total label and total.
    row.put("items", getItems(incomeRows));
    row.put("subParameters", getSubParameters(sum1, isCH));

    List<PaySlipPrinterRow> deductionRows = handleDeductionRows(monthlySalary, adjustments, revisions, isCH);
    BigDecimal sum2 = BigDecimal.ZERO;
    for (PaySlipPrinterRow deductionRow : deductionRows)
    {
      sum2 = MathHelper.sum(sum2, deductionRow.getValue());
    }
    row.put("items2", getItems(deductionRows));
    row.put("subParameters2", getSubParameters2(sum2, isCH));

    // Net pay is earnings minus deductions. For example, 10000 in earnings and 1500 in deductions
    // gives 8500.
    BigDecimal total = MathHelper.subtract(sum1, sum2);
    row.put("total", total);

    return row;
  }

  /**
   * Copies each label/amount pair into a key/value map and wraps the list as a data source for a
   * subreport, keeping list order.
   */
  private JRDataSource getItems(List<PaySlipPrinterRow> incomeRows)
  {
    List<Map<String, ?>> rows = new ArrayList<>();
    for (PaySlipPrinterRow item : incomeRows)
    {
      Map<String, Object> row = new HashMap<String, Object>();
      row.put("key", item.getKey());
      row.put("value", item.getValue());
      rows.add(row);
    }
    return new JRMapCollectionDataSource(rows);
  }

  /**
   * Lists the earnings lines in a fixed order. Base salary is always listed, even when null or
   * zero. Most fixed items appear only when validBigDecimal passes, so a negative fixed item would
   * still be listed here with its sign. Adjustments, revisions and the leave and non-taxable
   * fields are listed only when strictly positive.
   */
  private List<PaySlipPrinterRow> handleIncomeRows(MonthlySalary monthlySalary, List<Adjustment> adjustments, List<RevisionBase> revisions, Boolean isCH)
  {
    List<PaySlipPrinterRow> rows = new ArrayList();

    // 基本薪酬
    rows.add(new PaySlipPrinterRow(isCH ? "基本薪酬" : "Base Salary", monthlySalary.getBaseSalary()));
    // 固定佣金
    BigDecimal guaranteedCommission = monthlySalary.getGuaranteedCommission();
    if (validBigDecimal(guaranteedCommission))
    {
      rows.add(new PaySlipPrinterRow(isCH ? "固定佣金" : "Guaranteed Commission", guaranteedCommission));
    }

    // 膳食津貼
    BigDecimal meal = monthlySalary.getMeal();
    if (validBigDecimal(meal))
    {
      rows.add(new PaySlipPrinterRow(isCH ? "膳食津貼" : "Meal Allowance", meal));
    }
    // 交通津貼
    BigDecimal transportation = monthlySalary.getTransportation();
    if (validBigDecimal(transportation))
    {
      rows.add(new PaySlipPrinterRow(isCH ? "交通津貼" : "Transportation Allowance", transportation));
    }
    // 住屋津貼
    BigDecimal housing = monthlySalary.getHousing();
    if (validBigDecimal(housing))
    {
      rows.add(new PaySlipPrinterRow(isCH ? "住屋津貼" : "Housing Allowance", housing));
    }
    // 其他津貼1
    BigDecimal otherAllowance1 = monthlySalary.getOtherAllowance1();
    if (validBigDecimal(otherAllowance1))
    {
      String descAllowance1 = monthlySalary.getDescAllowance1();
      // A blank description falls back to the numbered generic label; otherwise the user's
      // description becomes the line label.
      rows.add(new PaySlipPrinterRow(StringHelper.isBlank(descAllowance1) ? (isCH ? "其他津貼1" : "Other Allowance1") : descAllowance1, otherAllowance1));
    }
    // 其他津貼2
    BigDecimal otherAllowance2 = monthlySalary.getOtherAllowance2();
    if (validBigDecimal(otherAllowance2))
    {
      String descAllowance2 = monthlySalary.getDescAllowance2();
      rows.add(new PaySlipPrinterRow(StringHelper.isBlank(descAllowance2) ? (isCH ? "其他津貼2" : "Other Allowance2") : descAllowance2, otherAllowance2));
    }
    // 佣金
    BigDecimal commission = monthlySalary.getCommission();
    if (validBigDecimal(commission))
    {
      rows.add(new PaySlipPrinterRow(isCH ? "佣金" : "Commission", commission));
    }
    // 其他獎金1
    BigDecimal otherIncentive1 = monthlySalary.getOtherIncentive1();
    if (validBigDecimal(otherIncentive1))
    {
      String descIncentive1 = monthlySalary.getDescIncentive1();
      rows.add(new PaySlipPrinterRow(StringHelper.isBlank(descIncentive1) ? (isCH ? "其他獎金1" : "Other Incentive1") : descIncentive1, otherIncentive1));
    }
    // 其他獎金2
    BigDecimal otherIncentive2 = monthlySalary.getOtherIncentive2();
    if (validBigDecimal(otherIncentive2))
    {
      String descIncentive2 = monthlySalary.getDescIncentive2();
      rows.add(new PaySlipPrinterRow(StringHelper.isBlank(descIncentive2) ? (isCH ? "其他獎金2" : "Other Incentive2") : descIncentive2, otherIncentive2));
    }
    // 其他獎金3
    BigDecimal otherIncentive3 = monthlySalary.getOtherIncentive3();
    if (validBigDecimal(otherIncentive3))
    {
      // Unlike incentives 1 and 2, this item has no description field and always uses the fixed
      // label.
      rows.add(new PaySlipPrinterRow(isCH ? "其他獎金3" : "Other Incentive3", otherIncentive3));
    }
    // 酌情獎金
    BigDecimal discretionaryBonus = monthlySalary.getDiscretionaryBonus();
    if (validBigDecimal(discretionaryBonus))
    {
      rows.add(new PaySlipPrinterRow(isCH ? "酌情獎金" : "Discretionary Bonus", discretionaryBonus));
    }
    // 超時工作補償
    BigDecimal compOfOvertime = monthlySalary.getCompOfOvertime();
    if (validBigDecimal(compOfOvertime))
    {
      rows.add(new PaySlipPrinterRow(isCH ? "超時工作補償" : "OT Compensation", compOfOvertime));
    }
    // 節假日上班
    BigDecimal workAtHoliday = monthlySalary.getWorkAtHoliday();
    if (validBigDecimal(workAtHoliday))
    {
      rows.add(new PaySlipPrinterRow(isCH ? "節假日上班" : "Work On Holiday", workAtHoliday));
    }
    // 月薪调整
    for (Adjustment adjustment : adjustments)
    {
      BigDecimal amount = adjustment.getAmount();
      // Only strictly positive adjustments count as income. Negative ones are picked up by
      // handleDeductionRows, and zero is dropped by both.
      if (amount != null && amount.compareTo(BigDecimal.ZERO) > 0)
      {
        String remark = adjustment.getRemark();
        rows.add(new PaySlipPrinterRow(StringHelper.isBlank(remark) ? (isCH ? "調整" : "Adjustment") : remark, amount));
      }
    }

    BigDecimal adjustment1 = monthlySalary.getAdjustment1();
    if(adjustment1!=null && adjustment1.compareTo(BigDecimal.ZERO) > 0)
    {
      // These three lines are labelled only by their trimmed remark, with no fallback label, so a
      // blank remark gives a line with an empty or null label.
      String remark = StringHelper.trim(monthlySalary.getAdjustmentRemark1());
      rows.add(new PaySlipPrinterRow(remark, adjustment1));
    }
    BigDecimal adjustment2 = monthlySalary.getAdjustment2();
    if(adjustment2!=null && adjustment2.compareTo(BigDecimal.ZERO) > 0)
    {
      String remark = StringHelper.trim(monthlySalary.getAdjustmentRemark2());
      rows.add(new PaySlipPrinterRow(remark, adjustment2));
    }
    BigDecimal adjustment3 = monthlySalary.getAdjustment3();
    if(adjustment3!=null && adjustment3.compareTo(BigDecimal.ZERO) > 0)
    {
      String remark = StringHelper.trim(monthlySalary.getAdjustmentRemark3());
      rows.add(new PaySlipPrinterRow(remark, adjustment3));
    }

    for (RevisionBase revision : revisions)
    {
      BigDecimal amount = revision.getAmount();
      if (amount != null && amount.compareTo(BigDecimal.ZERO) > 0)
      {
        String remark = revision.getRemark();
        // A blank revision remark is replaced by a label chosen from the revision's concrete type.
        rows.add(new PaySlipPrinterRow(StringHelper.isBlank(remark) ? handleRevisionLabel(revision, isCH) : remark, amount));
      }
    }
    // 年假津貼
    BigDecimal annualLeaveAmount = monthlySalary.getAnnualLeave();
    // The same leave field feeds either side by sign: positive here as an allowance, negative in
    // handleDeductionRows as a deduction.
    if (annualLeaveAmount != null && annualLeaveAmount.compareTo(BigDecimal.ZERO) > 0)
    {
      String remark = isCH ? "年假" : "AL";
      rows.add(new PaySlipPrinterRow(remark, annualLeaveAmount));
    }
    // 補假津貼
    BigDecimal compensationLeaveAmount = monthlySalary.getCompensationLeave();
    if (compensationLeaveAmount != null && compensationLeaveAmount.compareTo(BigDecimal.ZERO) > 0)
    {
      String remark = isCH ? "補假" : "CL";
      rows.add(new PaySlipPrinterRow(remark, compensationLeaveAmount));
    }
    // 小時假津贴
    BigDecimal hourlyLeaveAmount = monthlySalary.getHourlyLeave();
    if (hourlyLeaveAmount != null && hourlyLeaveAmount.compareTo(BigDecimal.ZERO) > 0)
    {
      String remark = isCH ? "小時假" : "HL";
      rows.add(new PaySlipPrinterRow(remark, hourlyLeaveAmount));
    }

    // 不课税项目
    BigDecimal nonTaxableAllowance = monthlySalary.getNonTaxableAllowance();
    if (nonTaxableAllowance != null && nonTaxableAllowance.compareTo(BigDecimal.ZERO) > 0)
    {
      String remark = isCH ? "不課稅項目" : "Non-Taxable Item";
      rows.add(new PaySlipPrinterRow(remark, nonTaxableAllowance));
    }

    return rows;
  }

  /**
   * Picks a label from the revision's subtype, checked in this order; any other RevisionBase
   * subtype gets the generic adjustment label.
   */
  private String handleRevisionLabel(RevisionBase revision, Boolean isCH)
  {
    if (revision instanceof OtRevision)
    {
      return isCH ? "超時工作調整" : "OT Adjustment";
    }
    else if (revision instanceof WorkAtHolidayRevision)
    {
      return isCH ? "節假日上班調整" : "Work On Holiday Adjustment";
    }
    else if (revision instanceof LeaveRevision)
    {
      return isCH ? "休假調整" : "Leave Adjustment";
    }
    return isCH ? "調整" : "Adjustment";
  }

  private boolean validBigDecimal(BigDecimal value)
  {
    // compareTo treats 0.00 and 0 as equal, unlike equals, so any zero scale is hidden.
    if (value == null || value.compareTo(BigDecimal.ZERO) == 0)
    {
      return false;
    }
    return true;
  }

  /**
   * Heading data for the earnings section. show is true here and false for deductions, and the
   * template reads it to tell the two sections apart.
   */
  private Map<String, Object> getSubParameters(BigDecimal sum1, Boolean isCH)
  {
    Map<String, Object> map = new HashMap<>();
    map.put("subTitle", isCH ? "薪金及額外報酬" : "Earnings and allowances");
    map.put("sumLabel", isCH ? "總收入 (1)" : "Total (1)");
    map.put("sum", sum1);
    map.put("show", true);
    return map;
  }

  /**
   * Lists deduction lines, each as a positive amount, so createRow can subtract their sum. No-pay
   * leave and prepay appear only when non-zero. Negative adjustments, revisions, leave and
   * non-taxable items are listed by absolute value.
   */
  private List<PaySlipPrinterRow> handleDeductionRows(MonthlySalary monthlySalary, List<Adjustment> adjustments, List<RevisionBase> revisions, Boolean isCH)
  {
    List<PaySlipPrinterRow> rows = new ArrayList();
    // 無薪假
    BigDecimal noPayLeave = monthlySalary.getNoPayLeave();
    if (validBigDecimal(noPayLeave))
    {
      rows.add(new PaySlipPrinterRow(isCH ? "無薪假" : "No Pay Leave", noPayLeave));
    }
    // 薪酬调整
    for (Adjustment adjustment : adjustments)
    {
      BigDecimal amount = adjustment.getAmount();
      if (amount != null && amount.compareTo(BigDecimal.ZERO) < 0)
      {
        String remark = adjustment.getRemark();
        // abs turns, for example, an adjustment of -200 into a 200 deduction line, which lowers
        // the net total by 200.
        rows.add(new PaySlipPrinterRow(StringHelper.isBlank(remark) ? (isCH ? "調整" : "Adjustment") : remark, amount.abs()));
      }
    }
    for (RevisionBase revision : revisions)
    {
      BigDecimal amount = revision.getAmount();
      if (amount != null && amount.compareTo(BigDecimal.ZERO) < 0)
      {
        String remark = revision.getRemark();
        rows.add(new PaySlipPrinterRow(StringHelper.isBlank(remark) ? handleRevisionLabel(revision, isCH) : remark, amount.abs()));
      }
    }
    // 職業稅
    BigDecimal tax = monthlySalary.getTax();
    // Tax and social security are always printed, even when null or zero, unlike the optional
    // lines around them.
    rows.add(new PaySlipPrinterRow(isCH ? "職業稅" : "Professional Tax", tax));
    // 社保供款
    BigDecimal ssf = monthlySalary.getSsf();
    rows.add(new PaySlipPrinterRow(isCH ? "社保供款" : "Social Security Fund", ssf));
    // 預支
    BigDecimal prepay = monthlySalary.getPrepay();
    if (validBigDecimal(prepay))
    {
      rows.add(new PaySlipPrinterRow(isCH ? "預支" : "Prepay", prepay));
    }
    // 年假扣款
    BigDecimal annualLeaveAmount = monthlySalary.getAnnualLeave();
    if (annualLeaveAmount != null && annualLeaveAmount.compareTo(BigDecimal.ZERO) < 0)
    {
      String remark = isCH ? "年假" : "AL";
      rows.add(new PaySlipPrinterRow(remark, annualLeaveAmount.abs()));
    }
    // 補假扣款
    BigDecimal compensationLeaveAmount = monthlySalary.getCompensationLeave();
    if (compensationLeaveAmount != null && compensationLeaveAmount.compareTo(BigDecimal.ZERO) < 0)
    {
      String remark = isCH ? "補假" : "CL";
      rows.add(new PaySlipPrinterRow(remark, compensationLeaveAmount.abs()));
    }
    // 小時假扣款
    BigDecimal hourlyLeaveAmount = monthlySalary.getHourlyLeave();
    if (hourlyLeaveAmount != null && hourlyLeaveAmount.compareTo(BigDecimal.ZERO) < 0)
    {
      String remark = isCH ? "小時假" : "HL";
      rows.add(new PaySlipPrinterRow(remark, hourlyLeaveAmount.abs()));
    }
    // 不课税项目
    BigDecimal nonTaxableAllowance = monthlySalary.getNonTaxableAllowance();
    if (nonTaxableAllowance != null && nonTaxableAllowance.compareTo(BigDecimal.ZERO) < 0)
    {
      String remark = isCH ? "不課稅項目" : "Non-Taxable Item";
      rows.add(new PaySlipPrinterRow(remark, nonTaxableAllowance.abs()));
    }

    return rows;
  }

  private Map<String, Object> getSubParameters2(BigDecimal sum2, Boolean isCH)
  {
    Map<String, Object> map = new HashMap<>();
    map.put("subTitle", isCH ? "扣除和代扣預付職業稅" : "Deduction and withholdings");
    map.put("sumLabel", isCH ? "總扣除 (2)" : "Total (2)");
    map.put("sum", sum2);
    map.put("show", false);
    return map;
  }

  /**
   * Report-level parameters. The general flag is derived here exactly as in getDataSource, so
   * page-level and row-level layout choices agree.
   */
  protected Map<String, Object> getParameters(ReportCondition condition)
  {
    Map<String, Object> map = new HashMap<>();
    Long companyId = (Long) condition.get("companyId");
    Company company = dao.findById(Company.class, companyId);
    Boolean general = !Boolean.TRUE.equals(company.getAdvancedPaySlip());
    map.put("general", general);
    map.put("addr", company.getAddr());
    return map;
  }

  protected String getReportName(ReportCondition condition)
  {
    SysLanguageType language = (SysLanguageType) condition.get("language");
    // Only ENGLISH selects the English template; any other value, including null, selects the
    // Chinese one, matching isCH in getDataSource.
    return SysLanguageType.ENGLISH.equals(language) ? "PaySlip" : "PaySlip_zh";
  }
}
