/*
 * Builds each company's yearly professional-tax summary from monthly salary rows and manages a
 * per-company, per-year confirmation flag. createOrRecalculate loads the year's non-prepay
 * salaries and collects their staff ids. For each staff member, calculateAnnualProfessionalTax
 * sums that person's rows and saves the result, reusing a stored record when there is one.
 * getPrompt reports which months still lack a salary confirmation. lock, unlock and isConfirmed
 * all go through findAnnualProfessionalTaxConfirmed and treat a record without an id as not yet
 * stored.
 */
package mo.com.widebox.jchr.services;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mo.com.widebox.jchr.entities.AnnualProfessionalTax;
import mo.com.widebox.jchr.entities.AnnualProfessionalTaxConfirmed;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.NonTaxable;
import mo.com.widebox.jchr.entities.SalaryConfirmed;
import mo.com.widebox.jchr.entities.enums.PayrollType;
import mo.com.widebox.jchr.entities.enums.YesOrNo;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.utils.MathHelper;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class AnnualProfessionalTaxServiceImpl implements AnnualProfessionalTaxService
{
    /**
     * Fixed set of calendar months that getPrompt checks; it is only read, because each call
     * copies it first.
     */
    private static final List<Integer> MONTHS = Arrays.asList(1,2,3,4,5,6,7,8,9,10,11,12);

    @Inject
    private Dao dao;
    @Inject
    private Session session;

    public String getPrompt(Integer year, Long currentShowCompanyId)
    {
        // The copy is needed because removeAll on the fixed-size list from Arrays.asList would
        // throw whenever it had something to remove, and it would otherwise alter the shared
        // constant.
        List<Integer> monthAll = new ArrayList<>(MONTHS);
        List months = dao.listByProjection(SalaryConfirmed.class,
                Arrays.asList(Restrictions.eq("company.id", currentShowCompanyId), Restrictions.eq("year", year)),
                new ArrayList<>(),
                Projections.property("month"));

        // Leaves only the months that have no SalaryConfirmed row; for example, with months 1 to
        // 10 confirmed the result is "11,12" followed by the fixed suffix.
        monthAll.removeAll(months);
        if(monthAll.isEmpty())
        {
            // An empty string means every month of the year is confirmed.
            return "";
        }
        return StringUtils.join(monthAll, ",") + "月未確認";

    }

    public List<AnnualProfessionalTax> listAnnualProfessionalTax(Integer year, Long companyId)
    {
        // Joins staff so that results can be filtered on the staff member's company and sorted by
        // staff number.
        return session.createCriteria(AnnualProfessionalTax.class)
                .createAlias("staff", "staff")
                .add(Restrictions.eq("staff.company.id", companyId))
                .add(Restrictions.eq("year", year))
                .addOrder(Order.asc("staff.staffNo"))
                .list();
    }

    private List<MonthlySalary> listMonthlySalary(Integer year, Long companyId)
    {
        return session.createCriteria(MonthlySalary.class)
                .createAlias("staff", "staff")
                .add(Restrictions.eq("staff.company.id", companyId))
                .add(Restrictions.eq("year", year))
                .add(Restrictions.ne("payrollType", PayrollType.PREPAY))
                .list();
    }

    public void createOrRecalculate(Integer year, Long companyId)
    {
        List<MonthlySalary> monthlySalaries = listMonthlySalary(year, companyId);
        // A set, so a staff member with twelve salary rows still gets only one tax record.
        Set<Long> staffIds = new HashSet<>();
        for (MonthlySalary monthlySalary : monthlySalaries)
        {
            staffIds.add(monthlySalary.getStaffId());
        }
        List<AnnualProfessionalTax> annualProfessionalTaxs = dao.list(AnnualProfessionalTax.class, Arrays.asList(Restrictions.eq("companyId", companyId), Restrictions.eq("year", year)));
        // Only staff with at least one salary row this year are processed; stored tax records for
        // other staff are left unchanged.
        for (Long staffId : staffIds)
        {
            // Records whether a stored record was found; if none was, a new one gets company, year
            // and staff set before its totals are filled in and saved.
            boolean hasTax = false;
            for (AnnualProfessionalTax annualProfessionalTax : annualProfessionalTaxs)
            {
                if (staffId.equals(annualProfessionalTax.getStaffId()))
                {
                    calculateAnnualProfessionalTax(annualProfessionalTax, monthlySalaries, staffId);
                    hasTax = true;
                    break;
                }
            }
            if (!hasTax)
            {
                AnnualProfessionalTax tax = new AnnualProfessionalTax();
                tax.setCompanyId(companyId);
                tax.setYear(year);
                tax.setStaffId(staffId);
                calculateAnnualProfessionalTax(tax, monthlySalaries, staffId);
            }
        }
    }

    private void calculateAnnualProfessionalTax(AnnualProfessionalTax annualProfessionalTax, List<MonthlySalary> monthlySalaries, Long staffId)
    {
        BigDecimal taxableIncome = BigDecimal.ZERO;
        BigDecimal nonTaxableIncome = BigDecimal.ZERO;
        BigDecimal totalIncome = BigDecimal.ZERO;
        BigDecimal taxPaid = BigDecimal.ZERO;
        // Scans the whole salary list and keeps only this staff member's rows; with row totals of
        // 1000 and 1200, taxableIncome becomes 2200. Taxable income comes from getTotal and total
        // income from getNetPay.
        for (MonthlySalary monthlySalary : monthlySalaries)
        {
            if (staffId.equals(monthlySalary.getStaffId()))
            {
                taxableIncome = MathHelper.sum(taxableIncome, monthlySalary.getTotal());
                nonTaxableIncome = MathHelper.sum(nonTaxableIncome, monthlySalary.getNonTaxableAllowance());
                totalIncome = MathHelper.sum(totalIncome, monthlySalary.getNetPay());
                taxPaid = MathHelper.sum(taxPaid, monthlySalary.getTax());
            }
        }
        annualProfessionalTax.setTaxableIncome(taxableIncome);
        annualProfessionalTax.setNonTaxableIncome(nonTaxableIncome);
        annualProfessionalTax.setTotalIncome(totalIncome);
        annualProfessionalTax.setTaxPaid(taxPaid);
        // Saves both new and existing records, so callers need no separate save.
        dao.saveOrUpdate(annualProfessionalTax);
    }

    public void lock(Integer year, Long currentShowCompanyId, String currentUserDisplayName)
    {
        AnnualProfessionalTaxConfirmed annualProfessionalTaxConfirmed = findAnnualProfessionalTaxConfirmed(year, currentShowCompanyId);
        // No id means no stored confirmation yet, so company and year are set only then; lock user
        // and flag are overwritten on every call.
        if (annualProfessionalTaxConfirmed.getId() == null)
        {
            annualProfessionalTaxConfirmed.setCompanyId(currentShowCompanyId);
            annualProfessionalTaxConfirmed.setYear(year);
        }
        annualProfessionalTaxConfirmed.setLockUser(currentUserDisplayName);
        annualProfessionalTaxConfirmed.setConfirmed(YesOrNo.YES);
        dao.saveOrUpdate(annualProfessionalTaxConfirmed);
    }

    private AnnualProfessionalTaxConfirmed findAnnualProfessionalTaxConfirmed(Integer year, Long currentShowCompanyId)
    {
        return dao.findOne(AnnualProfessionalTaxConfirmed.class, Arrays.asList(Restrictions.eq("companyId", currentShowCompanyId), Restrictions.eq("year", year)));
    }

    public void unlock(Integer year, Long currentShowCompanyId)
    {
        AnnualProfessionalTaxConfirmed annualProfessionalTaxConfirmed = findAnnualProfessionalTaxConfirmed(year, currentShowCompanyId);
        // Unlocking a year that was never locked writes nothing.
        if (annualProfessionalTaxConfirmed.getId() != null)
        {
            annualProfessionalTaxConfirmed.setConfirmed(YesOrNo.NO);
            dao.saveOrUpdate(annualProfessionalTaxConfirmed);
        }

    }

    public boolean isConfirmed(Integer year, Long currentShowCompanyId)
    {
        AnnualProfessionalTaxConfirmed annualProfessionalTaxConfirmed = findAnnualProfessionalTaxConfirmed(year, currentShowCompanyId);
        // A year with no stored confirmation counts as unconfirmed.
        return annualProfessionalTaxConfirmed.getId()==null ? false : YesOrNo.YES.equals(annualProfessionalTaxConfirmed.getConfirmed());
    }

    public List<NonTaxable> listNonTaxable(Long companyId, Integer year)
    {
        // Rows with a zero or negative amount are excluded.
        return dao.list(NonTaxable.class,Arrays.asList(Restrictions.eq("companyId",companyId),Restrictions.eq("year", year),Restrictions.gt("amount", BigDecimal.ZERO)));
    }
}
