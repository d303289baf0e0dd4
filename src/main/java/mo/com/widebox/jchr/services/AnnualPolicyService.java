/*
 * Declares operations on yearly staff leave entitlement records. These cover lookup by id, by
 * scoped id or by staff and year, plus listing, deletion and saving. The interface also covers
 * bulk creation and recalculation per company and year, prorating of initial allowances from
 * position records, and a hire-anniversary check for a given year.
 */
package mo.com.widebox.jchr.services;

import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.AnnualPolicy;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.Staff;

import org.hibernate.criterion.Criterion;

public interface AnnualPolicyService {
    AnnualPolicy findAnnualPolicy(Long annualPolicyId);

    /**
     * Scoped lookup that also restricts the match by company, departments and supervisors.
     */
    AnnualPolicy findAnnualPolicy(Long annualPolicyId, Long companyId, List<Long> departmentIds, List<Long> supervisorIds);

    AnnualPolicy findAnnualPolicy(Long staffId, Integer year);

    void deleteAnnualPolicy(Long annualPolicyId);

    List<AnnualPolicy> listAnnualPolicy(List<? extends Criterion> criterions);

    void saveOrUpdateAnnualPolicy(AnnualPolicy annualPolicy);

    void calculateAnnualPolicy(Long staffId, Integer year);

    void createAnnualPolicyByYear(Integer year, Long companyId);

    void recalculatedAnnualPolicyByYear(Integer year, Long companyId);

    void createAnnualpolicy(Integer year, Staff staff);

    void calculateInitDays(Integer year, Staff staff, Date lastDayOfYear, List<PositionRecord> positionRecords,
                           AnnualPolicy ap, Integer createYear);

    boolean isAnniversary(Integer year, Long staffId);
}
