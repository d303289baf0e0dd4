/*
 * Declares operations on companies and the records tied to them: CompanyBr, CompanyM1, places,
 * roles, rule files, department managers and no-tax housing records. It also declares company
 * lookups such as finding a company by code for login, counting companies and getting the working
 * days for a date.
 */
package mo.com.widebox.jchr.services;

import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.CompanyBr;
import mo.com.widebox.jchr.entities.CompanyM1;
import mo.com.widebox.jchr.entities.CompanyPlace;
import mo.com.widebox.jchr.entities.DepartmentManager;
import mo.com.widebox.jchr.entities.NoTaxHousing;
import mo.com.widebox.jchr.entities.Role;
import mo.com.widebox.jchr.entities.RuleFile;
import mo.com.widebox.jchr.entities.examples.CompanyExample;

import org.hibernate.criterion.Criterion;

public interface CompanyService {

    Long findFirstCompanyId();

    void saveOrUpdateCompany(Company company);

    Company findCompany(Long id);

    /**
     * Looks up by a String code rather than an id.
     */
    Company findUniqueCompanyByCodeForLogin(String code);

    void deleteCompany(Long id);

    List<Company> listCompany(CompanyExample example);

    CompanyBr findCompanyBr(Long id);

    CompanyM1 findCompanyM1(Long id);

    List<CompanyM1> listCompanyM1(Long entityId);

    void deleteCompanyM1(Long id);

    CompanyPlace findCompanyPlace(Long id);

    /**
     * Returns a boolean, unlike the other delete methods here, which return void.
     */
    boolean deleteCompanyPlace(Long id);

    void deleteRole(Long id);

    List<CompanyPlace> listCompanyPlace(Long companyId);

    Role findRole(Long id);

    void saveOrUpdateRole(Role role);

    List<Role> listRole(Long companyId);

    /**
     * Takes a Criterion list, named asList, and returns the count as an Integer.
     */
    Integer countCompany(List<? extends Criterion> asList);

    Integer getWorkingDaysByCompanyIdAndDate(Long companyId, Date date);

    RuleFile findRuleFile(Long ruleFileId);

    /**
     * Takes two separate ids, companyId and ruleCompanyId.
     */
    List<RuleFile> listRuleFile(Long companyId, Long ruleCompanyId);

    void deleteRuleFile(Long id);

    boolean canEditCutofDate(Long companyId);

    void setCompanyStatus(Long companyId);

    List<DepartmentManager> listDepartmentManager(Long companyId);

    /**
     * Keyed by userId rather than companyId; the isSub flag is a primitive boolean.
     */
    List<Long> listDepartmentManagerIds(Long userId, boolean isSub);

    void deleteDepartmentManager(Long id);

    void changeHead(Long companyId);

    void changeEditSubDep(Long companyId);

    void changeEditDepMan(Long companyId);

    /**
     * The primitive boolean forEdit selects between two cases for the same id.
     */
    String getWarning(Long id, boolean forEdit);

    void saveOrUpdateNoTaxHousing(NoTaxHousing noTaxHousing);

    NoTaxHousing findNoTaxHousing(Long id, Long companyId);

    List<NoTaxHousing> listNoTaxHousing(Long companyId);

    void deleteNoTaxHousing(Long id);
}
