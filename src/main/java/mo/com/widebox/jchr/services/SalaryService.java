/*
 * Declares payroll operations: creating regular, bonus and other payrolls for a company and
 * period, and saving monthly salaries, bonuses, adjustments and non-taxable items. It also covers
 * importing salary rows from an ExcelSheet and locking or unlocking a month. Periods are passed as
 * separate year and month integers, and several calls also take a PayrollType.
 */
package mo.com.widebox.jchr.services;

import java.util.List;

import mo.com.widebox.jchr.dtos.SalaryRow;
import mo.com.widebox.jchr.entities.Adjustment;
import mo.com.widebox.jchr.entities.Bonus;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.NonTaxable;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.PayrollType;
import mo.com.widebox.jchr.entities.enums.StopperType;

import one.widebox.foggyland.tapestry5.services.jxl.ExcelSheet;

public interface SalaryService
{
    void saveOrUpdateMonthlySalaries(List<MonthlySalary> salaries);

    void saveOrUpdateBonus(List<Bonus> bonusList);

    List<Long> listStaffIdsForPayroll(Long companyId, Integer year, Integer month, PayrollType payrollType);

    List<Staff> listStaffOfNeedCreate(Long companyId, Integer year, Integer month, List<Long> staffIds,
            PayrollType payrollType);

    void recalculatePayroll(List<MonthlySalary> salaries, Integer year, Integer month, Long companyId);

    List<MonthlySalary> createRegularPayroll(Integer year, Integer month, Long companyId, List<Long> staffIds,
            PayrollType payrollType);

    boolean hasMonthlySalary(Long staffId, Integer year, Integer month);

    void createBonusPayroll(Integer year, Integer month, Long companyId, List<Long> staffIds);

    MonthlySalary createOtherPayroll(Integer year, Integer month, Staff staff, PayrollType payrollType);

    /**
     * The three findMonthlySalary overloads look up by id alone; by staff, year, month and payroll
     * type; or by id together with company, department and supervisor lists.
     */
    MonthlySalary findMonthlySalary(Long id);

    MonthlySalary findMonthlySalary(Long staffId, Integer year, Integer month, PayrollType payrollType);

    MonthlySalary findMonthlySalary(Long id, Long companyId, List<Long> depIds, List<Long> supervisorIds);

    List<Adjustment> listAdjustmentBySalaryId(Long salaryId);

    List<NonTaxable> listNonTaxableBySalaryId(Long salaryId);

    List<NonTaxable> listNonTaxableBySalaryIdAndMore(Long salaryId, boolean simple);

    void addAdjustment(Long salaryId);

    void saveOrUpdateAdjustment(List<Adjustment> adjustments);

    void saveOrUpdateNonTaxables(List<NonTaxable> nonTaxables, MonthlySalary monthlySalary);

    Adjustment findAdjustment(Long id);

    void deleteAdjustment(Long id);

    void calculateAdjustment(Long salaryId);

    boolean isStopperByType(Long id, Integer year, Integer month, StopperType stopperType);

    /**
     * Returns an untyped Object array, unlike the Integer array of RosterService.yearAndMonth, so
     * each element must be cast by the caller.
     */
    Object[] yearAndMonthAndType(ExcelSheet sheet);

    List<SalaryRow> parseSalaryRow(ExcelSheet sheet, Integer year, Integer month, Long companyId, List<Long> depIds,
            List<Long> supervisorIds);

    /**
     * Takes parsed rows and a monthly salary list together and returns nothing.
     */
    void handleUploadSalaryRow(List<SalaryRow> salaryRows, List<MonthlySalary> monthlySalaries);

    boolean isRepetead(Integer year, Integer month, PayrollType payrollType, Long companyId);

    boolean isConfirmedSalary(Integer year, Integer month, Long companyId);

    /**
     * lockSalary takes an extra name string that unlockSalary does not, and unlockStaff works on
     * one salary id instead of a whole month.
     */
    void lockSalary(Integer year, Integer month, Long companyId, String name);

    void unlockSalary(Integer year, Integer month, Long companyId);

    void unlockStaff(Long salaryId, Long companyId);
}
