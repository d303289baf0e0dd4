/*
 * Holds one staff member's payroll record for a given year and month as a JPA entity. Each pay
 * item, deduction, total and leave figure is a BigDecimal reached through a getter/setter pair,
 * and the annotations sit on the getters, so the provider uses property access. The staff link is
 * an eager many-to-one, and a group of @Transient getters read through it to expose the staff's
 * number, names, tax, SSF and bank details, giving an empty string when no staff is set. Most
 * amounts also have a @Transient ...Text getter that formats them through StringHelper for
 * display, and two of these sum several items into one figure. Tapestry @Validate rules on some
 * getters are checked by bean edit forms, while total and netPay are stored as given rather than
 * computed here.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import mo.com.widebox.jchr.entities.enums.PayrollType;
import mo.com.widebox.jchr.entities.enums.SalaryType;
import mo.com.widebox.jchr.entities.enums.SettlementMethod;
import mo.com.widebox.jchr.internal.StringHelper;

import one.widebox.foggyland.utils.MathHelper;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * The entity name t_MonthlySalary is also the default table name and the name JPQL queries must
 * use, so changing it changes both.
 */
@Entity(name = "t_MonthlySalary")
public class MonthlySalary implements Serializable
{
  /**
   * A fixed version id keeps serialized instances readable after compatible field changes.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Null until the provider assigns a key on persist, through the AUTO generation declared on
   * getId.
   */
  private Long id;
  /**
   * Nothing in this class checks the range of year or month, so any Integer, including null, is
   * stored as given.
   */
  private Integer year;
  private Integer month;
  private Staff staff;
  private PayrollType payrollType;
  private SalaryType salaryType;
  /**
   * The no-arg constructor leaves this null, unlike the amount fields, so getWorkingTimeText
   * formats null until a value is set.
   */
  private BigDecimal workingTime;
  private SettlementMethod settlementMethod;
  private BigDecimal baseSalary;

  private BigDecimal guaranteedCommission;
  private BigDecimal meal;
  private BigDecimal transportation;
  private BigDecimal housing;
  private BigDecimal commission;
  private BigDecimal otherAllowance1;
  /**
   * An optional label shown in brackets after the otherAllowance1 text; it takes no part in any
   * sum.
   */
  private String descAllowance1;
  private BigDecimal otherAllowance2;
  private String descAllowance2;
  private BigDecimal otherIncentive1;
  private String descIncentive1;
  private BigDecimal otherIncentive2;
  private BigDecimal otherIncentive3;
  private BigDecimal discretionaryBonus;
  private String descIncentive2;
  private BigDecimal workAtHolidayDay;
  private BigDecimal workAtHoliday;
  private BigDecimal doublePay;
  private BigDecimal otherIncome;
  private BigDecimal compOfPubHol;
  private BigDecimal compOfOvertime;
  private BigDecimal compOfMidnightOvertime;
  private BigDecimal comOfStaPubHol;
  private BigDecimal comOfDayOff;
  private BigDecimal comOfMidnightWork;
  private BigDecimal otstandingAnnualLeave;
  private BigDecimal payLieuNoticePeriod;
  private BigDecimal repatriationAllowance;
  private BigDecimal bonus;
  private BigDecimal comOther;
  private BigDecimal noPayDay;
  private BigDecimal noPayLeave;
  private BigDecimal otherDeduction;
  private BigDecimal sevPayOfLocal;
  private BigDecimal sevPayOfNonLocal;
  private BigDecimal other;

  /**
   * Each numbered adjustment has its own remark, stored in a text column, while the unnumbered
   * adjustment has no remark.
   */
  private BigDecimal adjustment;
  private BigDecimal adjustment1;
  private String adjustmentRemark1;
  private BigDecimal adjustment2;
  private String adjustmentRemark2;
  private BigDecimal adjustment3;
  private String adjustmentRemark3;

  /**
   * Stored as assigned, like netPay: no method here adds up the pay items or subtracts deductions,
   * so setting any item leaves total and netPay unchanged until they are set again.
   */
  private BigDecimal total;

  /**
   * These deduction-side figures all start at zero on a new record, and this class never combines
   * them with one another.
   */
  private BigDecimal tax;
  private BigDecimal ssf;
  private BigDecimal ssfEmployer;
  private BigDecimal providentFund;
  private BigDecimal otherDeduction2;
  private BigDecimal prepay;

  private BigDecimal nonTaxableAllowance;
  private BigDecimal netPay;

  /**
   * Each leave figure has a matching balance field, and each is persisted like the amounts.
   */
  private BigDecimal annualLeave;
  private BigDecimal annualLeaveBalance;

  private BigDecimal compensationLeave;
  private BigDecimal compensationLeaveBalance;

  private BigDecimal hourlyLeave;
  private BigDecimal hourlyLeaveBalance;

  @Inject
  public MonthlySalary()
  {
    baseSalary = BigDecimal.ZERO;
    guaranteedCommission = BigDecimal.ZERO;
    meal = BigDecimal.ZERO;
    transportation = BigDecimal.ZERO;
    housing = BigDecimal.ZERO;
    commission = BigDecimal.ZERO;
    otherAllowance1 = BigDecimal.ZERO;
    otherAllowance2 = BigDecimal.ZERO;
    otherIncentive1 = BigDecimal.ZERO;
    otherIncentive2 = BigDecimal.ZERO;
    otherIncentive3 = BigDecimal.ZERO;
    discretionaryBonus = BigDecimal.ZERO;
    workAtHolidayDay = BigDecimal.ZERO;
    workAtHoliday = BigDecimal.ZERO;
    doublePay = BigDecimal.ZERO;
    otherIncome = BigDecimal.ZERO;
    compOfPubHol = BigDecimal.ZERO;
    compOfOvertime = BigDecimal.ZERO;
    compOfMidnightOvertime = BigDecimal.ZERO;
    comOfStaPubHol = BigDecimal.ZERO;
    comOfDayOff = BigDecimal.ZERO;
    comOfMidnightWork = BigDecimal.ZERO;
    otstandingAnnualLeave = BigDecimal.ZERO;
    payLieuNoticePeriod = BigDecimal.ZERO;
    repatriationAllowance = BigDecimal.ZERO;
    bonus = BigDecimal.ZERO;
    comOther = BigDecimal.ZERO;
    noPayDay = BigDecimal.ZERO;
    noPayLeave = BigDecimal.ZERO;
    otherDeduction = BigDecimal.ZERO;
    sevPayOfLocal = BigDecimal.ZERO;
    sevPayOfNonLocal = BigDecimal.ZERO;
    other = BigDecimal.ZERO;

    adjustment1 = BigDecimal.ZERO;
    adjustment2 = BigDecimal.ZERO;
    adjustment3 = BigDecimal.ZERO;
    adjustment = BigDecimal.ZERO;

    total = BigDecimal.ZERO;

    tax = BigDecimal.ZERO;
    ssf = BigDecimal.ZERO;
    ssfEmployer = BigDecimal.ZERO;
    providentFund = BigDecimal.ZERO;
    otherDeduction2 = BigDecimal.ZERO;
    prepay = BigDecimal.ZERO;

    nonTaxableAllowance = BigDecimal.ZERO;
    netPay = BigDecimal.ZERO;

    annualLeave = BigDecimal.ZERO;
    annualLeaveBalance = BigDecimal.ZERO;
    compensationLeave = BigDecimal.ZERO;
    compensationLeaveBalance = BigDecimal.ZERO;

    hourlyLeave = BigDecimal.ZERO;
    hourlyLeaveBalance = BigDecimal.ZERO;
  }

  /**
   * Sets only the key. Every other field stays null, including the amounts that the no-arg
   * constructor zeroes, so the sum and text getters on such an instance receive null amounts.
   */
  public MonthlySalary(Long id)
  {
    this.id = id;
  }

  @Id
  @GeneratedValue(strategy = GenerationType.AUTO)
  public Long getId()
  {
    return id;
  }

  public void setId(Long id)
  {
    this.id = id;
  }

  public Integer getYear()
  {
    return year;
  }

  public void setYear(Integer year)
  {
    this.year = year;
  }

  public Integer getMonth()
  {
    return month;
  }

  public void setMonth(Integer month)
  {
    this.month = month;
  }

  /**
   * Eager fetching loads the staff row together with the salary, so the staff-derived getters have
   * data without a separate load.
   */
  @ManyToOne(fetch = FetchType.EAGER)
  public Staff getStaff()
  {
    return staff;
  }

  public void setStaff(Staff staff)
  {
    this.staff = staff;
  }

  @Transient
  public Long getStaffId()
  {
    return staff == null ? null : staff.getId();
  }

  /**
   * Replaces the link with a new Staff built from the id alone, or clears it for null, so the
   * association can be set from a key. The new object is a fresh instance, so the other staff
   * getters on this record report only what Staff(id) fills in.
   */
  public void setStaffId(Long id)
  {
    setStaff(id == null ? null : new Staff(id));
  }

  /**
   * Each staff-derived getter returns an empty string rather than touching a missing staff;
   * otherwise it returns the matching Staff getter's value.
   */
  @Transient
  public String getStaffNo()
  {
    return staff == null ? "" : staff.getStaffNo();
  }

  @Transient
  public String getStaffEngName()
  {
    return staff == null ? "" : staff.getEngName();
  }

  @Transient
  public String getStaffInfo()
  {
    return staff == null ? "" : staff.getStaffInfo();
  }
  
  @Transient
  public String getSsfNo()
  {
    return staff == null ? "" : staff.getSsfNo();
  }
  
  @Transient
  public String getTaxNo()
  {
    return staff == null ? "" : staff.getTaxNo();
  }

  @Transient
  public String getBankAccount()
  {
    return staff == null ? "" : staff.getBankAccount();
  }

  @Transient
  public String getEngLastName()
  {
    return staff == null ? "" : staff.getEngLastName();
  }

  @Transient
  public String getEngFirstName()
  {
    return staff == null ? "" : staff.getEngFirstName();
  }

  /**
   * Typed as Object because the no-staff case returns an empty string, while the linked case
   * returns the staff's own status value, so callers should not assume a single type.
   */
  @Transient
  public Object getStaffStatus()
  {
    return staff == null ? "" : staff.getStaffStatus();
  }

  /**
   * Stored as the enum constant's name, so renaming a PayrollType constant breaks existing rows,
   * while reordering constants does not. The required rule makes a bean edit form reject an empty
   * choice.
   */
  @Enumerated(EnumType.STRING)
  @Validate(value = "required")
  public PayrollType getPayrollType()
  {
    return payrollType;
  }

  public void setPayrollType(PayrollType payrollType)
  {
    this.payrollType = payrollType;
  }

  /**
   * Uses the same name-based mapping and required rule as payrollType, applied to SalaryType.
   */
  @Enumerated(EnumType.STRING)
  @Validate(value = "required")
  public SalaryType getSalaryType()
  {
    return salaryType;
  }

  public void setSalaryType(SalaryType salaryType)
  {
    this.salaryType = salaryType;
  }

  /**
   * Required, but unlike the fields marked required,min=0 it has no lower bound in its rule.
   */
  @Validate(value = "required")
  public BigDecimal getBaseSalary()
  {
    return baseSalary;
  }

  public BigDecimal getWorkingTime()
  {
    return workingTime;
  }

  public void setWorkingTime(BigDecimal workingTime)
  {
    this.workingTime = workingTime;
  }

  @Transient
  public String getWorkingTimeText()
  {
    return StringHelper.formatNum(workingTime);
  }

  /**
   * Has no validation rule, so it may be null; when set, it is stored by constant name like the
   * other enums.
   */
  @Enumerated(EnumType.STRING)
  public SettlementMethod getSettlementMethod()
  {
    return settlementMethod;
  }

  public void setSettlementMethod(SettlementMethod settlementMethod)
  {
    this.settlementMethod = settlementMethod;
  }

  public void setBaseSalary(BigDecimal baseSalary)
  {
    this.baseSalary = baseSalary;
  }

  @Transient
  public String getBaseSalaryText()
  {
    return StringHelper.formatNum(baseSalary);
  }

  public BigDecimal getGuaranteedCommission()
  {
    return guaranteedCommission;
  }

  public void setGuaranteedCommission(BigDecimal guaranteedCommission)
  {
    this.guaranteedCommission = guaranteedCommission;
  }

  @Transient
  public String getGuaranteedCommissionText()
  {
    return StringHelper.formatNum(guaranteedCommission);
  }

  public BigDecimal getMeal()
  {
    return meal;
  }

  public void setMeal(BigDecimal meal)
  {
    this.meal = meal;
  }

  @Transient
  public String getMealText()
  {
    return StringHelper.formatNum(meal);
  }

  public BigDecimal getDoublePay()
  {
    return doublePay;
  }

  public void setDoublePay(BigDecimal doublePay)
  {
    this.doublePay = doublePay;
  }

  @Transient
  public String getDoublePayText()
  {
    return StringHelper.formatNum(doublePay);
  }

  public BigDecimal getHousing()
  {
    return housing;
  }

  public void setHousing(BigDecimal housing)
  {
    this.housing = housing;
  }

  @Transient
  public String getHousingText()
  {
    return StringHelper.formatNum(housing);
  }

  /**
   * Sums meal, housing, transportation and both other allowances through MathHelper.sum, then
   * formats the result. guaranteedCommission, commission and nonTaxableAllowance are left out. For
   * example, 100 + 200 + 50 + 30 + 20 passes 400 to formatNum. A new allowance field must be added
   * here to appear in this figure.
   */
  @Transient
  public String getAllowanceText()
  {
    return StringHelper.formatNum(MathHelper.sum(meal, housing, transportation, otherAllowance1, otherAllowance2));
  }

  public BigDecimal getTransportation()
  {
    return transportation;
  }

  public void setTransportation(BigDecimal transportation)
  {
    this.transportation = transportation;
  }

  @Transient
  public String getTransportationText()
  {
    return StringHelper.formatNum(transportation);
  }

  public BigDecimal getCommission()
  {
    return commission;
  }

  public void setCommission(BigDecimal commission)
  {
    this.commission = commission;
  }

  @Transient
  public String getCommissionText()
  {
    return StringHelper.formatNum(commission);
  }

  /**
   * required,min=0 makes the bean editor reject a blank or negative entry. The same rule is on
   * otherAllowance2, otherIncentive1, otherIncentive2, workAtHolidayDay and workAtHoliday.
   */
  @Validate(value = "required,min=0")
  public BigDecimal getOtherAllowance1()
  {
    return otherAllowance1;
  }

  public void setOtherAllowance1(BigDecimal otherAllowance1)
  {
    this.otherAllowance1 = otherAllowance1;
  }

  /**
   * Adds the description in brackets only when it is not blank. With descAllowance1 set to
   * "Phone", the result is the formatted amount followed by " (Phone)"; with a blank description,
   * it is the formatted amount alone.
   */
  @Transient
  public String getOtherAllowance1Text()
  {
    return StringHelper.formatNum(otherAllowance1)
            + (StringHelper.isNotBlank(descAllowance1) ? (" (" + descAllowance1 + ")") : "");
  }

  public String getDescAllowance1()
  {
    return descAllowance1;
  }

  public void setDescAllowance1(String descAllowance1)
  {
    this.descAllowance1 = descAllowance1;
  }

  @Validate(value = "required,min=0")
  public BigDecimal getOtherAllowance2()
  {
    return otherAllowance2;
  }

  public void setOtherAllowance2(BigDecimal otherAllowance2)
  {
    this.otherAllowance2 = otherAllowance2;
  }

  /**
   * Uses the same amount-plus-description pattern, pairing otherAllowance2 with descAllowance2.
   */
  @Transient
  public String getOtherAllowance2Text()
  {
    return StringHelper.formatNum(otherAllowance2)
            + (StringHelper.isNotBlank(descAllowance2) ? (" (" + descAllowance2 + ")") : "");
  }

  public String getDescAllowance2()
  {
    return descAllowance2;
  }

  public void setDescAllowance2(String descAllowance2)
  {
    this.descAllowance2 = descAllowance2;
  }

  @Validate(value = "required,min=0")
  public BigDecimal getOtherIncentive1()
  {
    return otherIncentive1;
  }

  public void setOtherIncentive1(BigDecimal otherIncentive1)
  {
    this.otherIncentive1 = otherIncentive1;
  }
  
  /**
   * Uses the same bracketed-description pattern, pairing otherIncentive1 with descIncentive1.
   */
  @Transient
  public String getOtherIncentive1Text()
  {
    return StringHelper.formatNum(otherIncentive1)
            + (StringHelper.isNotBlank(descIncentive1) ? (" (" + descIncentive1 + ")") : "");
  }

  public String getDescIncentive1()
  {
    return descIncentive1;
  }

  public void setDescIncentive1(String descIncentive1)
  {
    this.descIncentive1 = descIncentive1;
  }

  @Validate(value = "required,min=0")
  public BigDecimal getOtherIncentive2()
  {
    return otherIncentive2;
  }

  public void setOtherIncentive2(BigDecimal otherIncentive2)
  {
    this.otherIncentive2 = otherIncentive2;
  }

  public String getDescIncentive2()
  {
    return descIncentive2;
  }

  public void setDescIncentive2(String descIncentive2)
  {
    this.descIncentive2 = descIncentive2;
  }

  /**
   * Pairs otherIncentive2 with descIncentive2, whose accessors come just before this getter.
   */
  @Transient
  public String getOtherIncentive2Text()
  {
    return StringHelper.formatNum(otherIncentive2)
            + (StringHelper.isNotBlank(descIncentive2) ? (" (" + descIncentive2 + ")") : "");
  }

  /**
   * otherIncentive3 has no validation rule and no description field, so its text is the formatted
   * amount alone.
   */
  public BigDecimal getOtherIncentive3()
  {
    return otherIncentive3;
  }

  public void setOtherIncentive3(BigDecimal otherIncentive3)
  {
    this.otherIncentive3 = otherIncentive3;
  }

  @Transient
  public String getOtherIncentive3Text()
  {
    return StringHelper.formatNum(otherIncentive3);
  }

  public BigDecimal getDiscretionaryBonus()
  {
    return discretionaryBonus;
  }

  public void setDiscretionaryBonus(BigDecimal discretionaryBonus)
  {
    this.discretionaryBonus = discretionaryBonus;
  }

  @Transient
  public String getDiscretionaryBonusText()
  {
    return StringHelper.formatNum(discretionaryBonus);
  }

  /**
   * Sums the three other incentives and discretionaryBonus, but not bonus. For example, 100 + 50 +
   * 0 + 250 gives 400 before formatting.
   */
  @Transient
  public String getIncentiveText()
  {
    return StringHelper.formatNum(MathHelper.sum(otherIncentive1, otherIncentive2, otherIncentive3, discretionaryBonus));
  }

  @Validate(value = "required,min=0")
  public BigDecimal getWorkAtHolidayDay()
  {
    return workAtHolidayDay;
  }

  public void setWorkAtHolidayDay(BigDecimal workAtHolidayDay)
  {
    this.workAtHolidayDay = workAtHolidayDay;
  }

  /**
   * Uses StringHelper.format rather than formatNum, as getNoPayDayText also does, so these two day
   * counts go through a different formatter from every other figure.
   */
  @Transient
  public String getWorkAtHolidayDayText()
  {
    return StringHelper.format(workAtHolidayDay);
  }

  @Validate(value = "required,min=0")
  public BigDecimal getWorkAtHoliday()
  {
    return workAtHoliday;
  }

  public void setWorkAtHoliday(BigDecimal workAtHoliday)
  {
    this.workAtHoliday = workAtHoliday;
  }

  @Transient
  public String getWorkAtHolidayText()
  {
    return StringHelper.formatNum(workAtHoliday);
  }

  /**
   * Returns zero in place of a null field, so any reader of this getter, including the provider
   * under property access, gets a number. getOtherIncomeText formats the raw field instead.
   */
  public BigDecimal getOtherIncome()
  {
    return otherIncome == null ? BigDecimal.ZERO : otherIncome;
  }

  public void setOtherIncome(BigDecimal otherIncome)
  {
    this.otherIncome = otherIncome;
  }

  @Transient
  public String getOtherIncomeText()
  {
    return StringHelper.formatNum(otherIncome);
  }

  public BigDecimal getCompOfPubHol()
  {
    return compOfPubHol;
  }

  public void setCompOfPubHol(BigDecimal compOfPubHol)
  {
    this.compOfPubHol = compOfPubHol;
  }

  @Transient
  public String getCompOfPubHolText()
  {
    return StringHelper.formatNum(compOfPubHol);
  }

  public BigDecimal getCompOfOvertime()
  {
    return compOfOvertime;
  }

  public void setCompOfOvertime(BigDecimal compOfOvertime)
  {
    this.compOfOvertime = compOfOvertime;
  }

  @Transient
  public String getCompOfOvertimeText()
  {
    return StringHelper.formatNum(compOfOvertime);
  }

  public BigDecimal getCompOfMidnightOvertime()
  {
    return compOfMidnightOvertime;
  }

  public void setCompOfMidnightOvertime(BigDecimal compOfMidnightOvertime)
  {
    this.compOfMidnightOvertime = compOfMidnightOvertime;
  }
  
  @Transient
  public String getCompOfMidnightOvertimeText()
  {
    return StringHelper.formatNum(compOfMidnightOvertime);
  }

  public BigDecimal getComOfStaPubHol()
  {
    return comOfStaPubHol;
  }

  public void setComOfStaPubHol(BigDecimal comOfStaPubHol)
  {
    this.comOfStaPubHol = comOfStaPubHol;
  }

  @Transient
  public String getComOfStaPubHolText()
  {
    return StringHelper.formatNum(comOfStaPubHol);
  }

  public BigDecimal getComOfDayOff()
  {
    return comOfDayOff;
  }

  public void setComOfDayOff(BigDecimal comOfDayOff)
  {
    this.comOfDayOff = comOfDayOff;
  }

  @Transient
  public String getComOfDayOffText()
  {
    return StringHelper.formatNum(comOfDayOff);
  }

  public BigDecimal getComOfMidnightWork()
  {
    return comOfMidnightWork;
  }

  public void setComOfMidnightWork(BigDecimal comOfMidnightWork)
  {
    this.comOfMidnightWork = comOfMidnightWork;
  }

  @Transient
  public String getComOfMidnightWorkText()
  {
    return StringHelper.formatNum(comOfMidnightWork);
  }

  /**
   * The property name, spelled as it stands, sets the column name, so changing the spelling would
   * change the mapping.
   */
  public BigDecimal getOtstandingAnnualLeave()
  {
    return otstandingAnnualLeave;
  }

  public void setOtstandingAnnualLeave(BigDecimal otstandingAnnualLeave)
  {
    this.otstandingAnnualLeave = otstandingAnnualLeave;
  }

  @Transient
  public String getOtstandingAnnualLeaveText()
  {
    return StringHelper.formatNum(otstandingAnnualLeave);
  }

  public BigDecimal getPayLieuNoticePeriod()
  {
    return payLieuNoticePeriod;
  }

  public void setPayLieuNoticePeriod(BigDecimal payLieuNoticePeriod)
  {
    this.payLieuNoticePeriod = payLieuNoticePeriod;
  }

  @Transient
  public String getPayLieuNoticePeriodText()
  {
    return StringHelper.formatNum(payLieuNoticePeriod);
  }

  public BigDecimal getRepatriationAllowance()
  {
    return repatriationAllowance;
  }

  public void setRepatriationAllowance(BigDecimal repatriationAllowance)
  {
    this.repatriationAllowance = repatriationAllowance;
  }

  @Transient
  public String getRepatriationAllowanceText()
  {
    return StringHelper.formatNum(repatriationAllowance);
  }

  public BigDecimal getBonus()
  {
    return bonus;
  }

  public void setBonus(BigDecimal bonus)
  {
    this.bonus = bonus;
  }

  @Transient
  public String getBonusText()
  {
    return StringHelper.formatNum(bonus);
  }

  public BigDecimal getComOther()
  {
    return comOther;
  }

  public void setComOther(BigDecimal comOther)
  {
    this.comOther = comOther;
  }

  @Transient
  public String getComOtherText()
  {
    return StringHelper.formatNum(comOther);
  }

  public BigDecimal getNoPayDay()
  {
    return noPayDay;
  }

  public void setNoPayDay(BigDecimal noPayDay)
  {
    this.noPayDay = noPayDay;
  }

  @Transient
  public String getNoPayDayText()
  {
    return StringHelper.format(noPayDay);
  }

  public BigDecimal getNoPayLeave()
  {
    return noPayLeave;
  }

  public void setNoPayLeave(BigDecimal noPayLeave)
  {
    this.noPayLeave = noPayLeave;
  }

  @Transient
  public String getNoPayLeaveText()
  {
    return StringHelper.formatNum(noPayLeave);
  }

  public BigDecimal getOtherDeduction()
  {
    return otherDeduction;
  }

  public void setOtherDeduction(BigDecimal otherDeduction)
  {
    this.otherDeduction = otherDeduction;
  }

  @Transient
  public String getOtherDeductionText()
  {
    return StringHelper.formatNum(otherDeduction);
  }

  public BigDecimal getSevPayOfLocal()
  {
    return sevPayOfLocal;
  }

  public void setSevPayOfLocal(BigDecimal sevPayOfLocal)
  {
    this.sevPayOfLocal = sevPayOfLocal;
  }

  @Transient
  public String getSevPayOfLocalText()
  {
    return StringHelper.formatNum(sevPayOfLocal);
  }

  public BigDecimal getSevPayOfNonLocal()
  {
    return sevPayOfNonLocal;
  }

  public void setSevPayOfNonLocal(BigDecimal sevPayOfNonLocal)
  {
    this.sevPayOfNonLocal = sevPayOfNonLocal;
  }

  @Transient
  public String getSevPayOfNonLocalText()
  {
    return StringHelper.formatNum(sevPayOfNonLocal);
  }

  public BigDecimal getOther()
  {
    return other;
  }

  public void setOther(BigDecimal other)
  {
    this.other = other;
  }

  @Transient
  public String getOtherText()
  {
    return StringHelper.formatNum(other);
  }

  public BigDecimal getAdjustment()
  {
    return adjustment;
  }

  public void setAdjustment(BigDecimal adjustment)
  {
    this.adjustment = adjustment;
  }

  @Transient
  public String getAdjustmentText()
  {
    return StringHelper.formatNum(adjustment);
  }

  public BigDecimal getAdjustment1()
  {
    return adjustment1;
  }

  public void setAdjustment1(BigDecimal adjustment1)
  {
    this.adjustment1 = adjustment1;
  }

  /**
   * columnDefinition text makes generated DDL use the database's text type for the remark columns,
   * rather than the default string column used for the description fields; it affects only the
   * generated schema.
   */
  @Column(columnDefinition = "text")
  public String getAdjustmentRemark1()
  {
    return adjustmentRemark1;
  }

  public void setAdjustmentRemark1(String adjustmentRemark1)
  {
    this.adjustmentRemark1 = adjustmentRemark1;
  }

  public BigDecimal getAdjustment2()
  {
    return adjustment2;
  }

  public void setAdjustment2(BigDecimal adjustment2)
  {
    this.adjustment2 = adjustment2;
  }

  @Column(columnDefinition = "text")
  public String getAdjustmentRemark2()
  {
    return adjustmentRemark2;
  }

  public void setAdjustmentRemark2(String adjustmentRemark2)
  {
    this.adjustmentRemark2 = adjustmentRemark2;
  }

  public BigDecimal getAdjustment3()
  {
    return adjustment3;
  }

  public void setAdjustment3(BigDecimal adjustment3)
  {
    this.adjustment3 = adjustment3;
  }

  @Column(columnDefinition = "text")
  public String getAdjustmentRemark3()
  {
    return adjustmentRemark3;
  }

  public void setAdjustmentRemark3(String adjustmentRemark3)
  {
    this.adjustmentRemark3 = adjustmentRemark3;
  }

  /**
   * Kept apart from the allowances that getAllowanceText adds together.
   */
  public BigDecimal getNonTaxableAllowance()
  {
    return nonTaxableAllowance;
  }

  public void setNonTaxableAllowance(BigDecimal nonTaxableAllowance)
  {
    this.nonTaxableAllowance = nonTaxableAllowance;
  }

  @Transient
  public String getNonTaxableAllowanceText()
  {
    return StringHelper.formatNum(nonTaxableAllowance);
  }

  public BigDecimal getTotal()
  {
    return total;
  }

  public void setTotal(BigDecimal total)
  {
    this.total = total;
  }

  @Transient
  public String getTotalText()
  {
    return StringHelper.formatNum(total);
  }

  public BigDecimal getTax()
  {
    return tax;
  }

  public void setTax(BigDecimal tax)
  {
    this.tax = tax;
  }

  @Transient
  public String getTaxText()
  {
    return StringHelper.formatNum(tax);
  }

  /**
   * The employee ssf and the employer ssfEmployer amounts are kept in separate columns, and
   * neither enters any sum in this class.
   */
  public BigDecimal getSsf()
  {
    return ssf;
  }

  public void setSsf(BigDecimal ssf)
  {
    this.ssf = ssf;
  }

  @Transient
  public String getSsfText()
  {
    return StringHelper.formatNum(ssf);
  }

  public BigDecimal getSsfEmployer()
  {
    return ssfEmployer;
  }

  public void setSsfEmployer(BigDecimal ssfEmployer)
  {
    this.ssfEmployer = ssfEmployer;
  }

  @Transient
  public String getSsfEmployerText()
  {
    return StringHelper.formatNum(ssfEmployer);
  }

  public BigDecimal getProvidentFund()
  {
    return providentFund;
  }

  public void setProvidentFund(BigDecimal providentFund)
  {
    this.providentFund = providentFund;
  }

  @Transient
  public String getProvidentFundText()
  {
    return StringHelper.formatNum(providentFund);
  }

  public BigDecimal getOtherDeduction2()
  {
    return otherDeduction2;
  }

  public void setOtherDeduction2(BigDecimal otherDeduction2)
  {
    this.otherDeduction2 = otherDeduction2;
  }

  @Transient
  public String getOtherDeduction2Text()
  {
    return StringHelper.formatNum(otherDeduction2);
  }

  public BigDecimal getPrepay()
  {
    return prepay;
  }

  public void setPrepay(BigDecimal prepay)
  {
    this.prepay = prepay;
  }

  @Transient
  public String getPrepayText()
  {
    return StringHelper.formatNum(prepay);
  }

  public BigDecimal getNetPay()
  {
    return netPay;
  }

  public void setNetPay(BigDecimal netPay)
  {
    this.netPay = netPay;
  }

  @Transient
  public String getNetPayText()
  {
    return StringHelper.formatNum(netPay);
  }

  public BigDecimal getAnnualLeave()
  {
    return annualLeave;
  }

  public void setAnnualLeave(BigDecimal annualLeave)
  {
    this.annualLeave = annualLeave;
  }

  @Transient
  public String getAnnualLeaveText()
  {
    return StringHelper.formatNum(annualLeave);
  }

  /**
   * The balance fields are persisted but, unlike the leave amounts, have no formatted Text getter.
   */
  public BigDecimal getAnnualLeaveBalance()
  {
    return annualLeaveBalance;
  }

  public void setAnnualLeaveBalance(BigDecimal annualLeaveBalance)
  {
    this.annualLeaveBalance = annualLeaveBalance;
  }

  public BigDecimal getCompensationLeave()
  {
    return compensationLeave;
  }

  public void setCompensationLeave(BigDecimal compensationLeave)
  {
    this.compensationLeave = compensationLeave;
  }

  @Transient
  public String getCompensationLeaveText()
  {
    return StringHelper.formatNum(compensationLeave);
  }

  public BigDecimal getCompensationLeaveBalance()
  {
    return compensationLeaveBalance;
  }

  public void setCompensationLeaveBalance(BigDecimal compensationLeaveBalance)
  {
    this.compensationLeaveBalance = compensationLeaveBalance;
  }

  public BigDecimal getHourlyLeave()
  {
    return hourlyLeave;
  }

  public void setHourlyLeave(BigDecimal hourlyLeave)
  {
    this.hourlyLeave = hourlyLeave;
  }

  @Transient
  public String getHourlyLeaveText()
  {
    return StringHelper.formatNum(hourlyLeave);
  }

  public BigDecimal getHourlyLeaveBalance()
  {
    return hourlyLeaveBalance;
  }

  public void setHourlyLeaveBalance(BigDecimal hourlyLeaveBalance)
  {
    this.hourlyLeaveBalance = hourlyLeaveBalance;
  }

}
