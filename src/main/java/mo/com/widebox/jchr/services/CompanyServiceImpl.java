/*
 * Reads, saves and deletes company-level data for the HR application through the injected Dao:
 * companies, CompanyBr and CompanyM1 records, places, roles, rules and rule files, department
 * managers and no-tax housing, with Hibernate criteria limiting each query to one company or
 * record. A new company starts DISABLED. setCompanyStatus switches it to NORMAL only once nine
 * kinds of setup data exist, and the login lookup only finds NORMAL companies, so these three
 * methods together decide when a company can be used. getWarning runs the same nine counts to name
 * the setup that is still missing. The super company is left out of company listings.
 */
package mo.com.widebox.jchr.services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.CompanyBr;
import mo.com.widebox.jchr.entities.CompanyLeaveType;
import mo.com.widebox.jchr.entities.CompanyM1;
import mo.com.widebox.jchr.entities.CompanyPlace;
import mo.com.widebox.jchr.entities.Department;
import mo.com.widebox.jchr.entities.DepartmentManager;
import mo.com.widebox.jchr.entities.Division;
import mo.com.widebox.jchr.entities.Grading;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.NoTaxHousing;
import mo.com.widebox.jchr.entities.Position;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.Role;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.Rule;
import mo.com.widebox.jchr.entities.RuleFile;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.AccountStatus;
import mo.com.widebox.jchr.entities.enums.WorkingDay;
import mo.com.widebox.jchr.entities.examples.CompanyExample;
import mo.com.widebox.jchr.internal.ApplicationConstants;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class CompanyServiceImpl implements CompanyService {
    /**
     * Generic Hibernate data-access helper, used for find, list, count, save and delete by every
     * method except canEditCutofDate.
     */
    @Inject
    private Dao dao;

    /**
     * Raw Hibernate session, used only by canEditCutofDate, whose query needs an alias join
     * through staff.
     */
    @Inject
    private Session session;

    /**
     * Localized message catalog that supplies the setup names joined by getWarning.
     */
    @Inject
    private Messages messages;

    @Override
    public Long findFirstCompanyId() {
        // Excludes the super company and sorts by seq, so the first element is the ordinary
        // company with the lowest seq.
        List<Company> companies = dao.list(Company.class,
                Arrays.<Criterion>asList(
                        Restrictions.ne("id", Company.SUPER_COMPANY_ID)
                ),
                Order.asc("seq")
        );
        if (!companies.isEmpty()) {
            return companies.listIterator().next().getId();
        } else {
            // With no ordinary company, falls back to the super company's id, so callers always
            // get an id.
            return Company.SUPER_COMPANY_ID;
        }
    }

    @Override
    public void saveOrUpdateCompany(Company company) {
        if (company.getId() == null) {//第一次创建保存时填充geoRadius、status字段
            company.setGeoRadius(ApplicationConstants.DEFAULT_GEO_RADIUS);
            // Starting DISABLED keeps findUniqueCompanyByCodeForLogin from returning the company
            // until setCompanyStatus promotes it.
            company.setStatus(AccountStatus.DISABLED);
        }
        dao.saveOrUpdate(company);
    }

    @Override
    public Company findCompany(Long id) {
        return dao.findById(Company.class, id);
    }

    @Override
    public Company findUniqueCompanyByCodeForLogin(String code) {
        // The code and NORMAL status must both match, so a DISABLED company with the right code is
        // not returned.
        return dao.find(Company.class, Arrays.asList(
                Restrictions.eq("code", code),
                Restrictions.eq("status", AccountStatus.NORMAL)
        ));
    }

    @Override
    public void deleteCompany(Long id) {
        dao.delete(Company.class, id);
    }

    @Override
    public List<Company> listCompany(CompanyExample example) {
        // Combines the example-based filter with exclusion of the super company and sorts by id
        // ascending.
        return dao.list(Company.class, example,
                Arrays.<Criterion>asList(Restrictions.ne("id", Company.SUPER_COMPANY_ID)),
                Arrays.<Order>asList(Order.asc("id"))
        );
    }

    @Override
    public CompanyBr findCompanyBr(Long companyId) {
        return dao.findById(CompanyBr.class, companyId);
    }

    @Override
    public CompanyM1 findCompanyM1(Long id) {
        return dao.findById(CompanyM1.class, id);
    }

    @Override
    public List<CompanyM1> listCompanyM1(Long companyId) {
        return dao.list(CompanyM1.class, Arrays.<Criterion>asList(Restrictions.eq("company.id", companyId)));
    }

    @Override
    public void deleteCompanyM1(Long id) {
        dao.delete(CompanyM1.class, id);
    }

    @Override
    public CompanyPlace findCompanyPlace(Long id) {
        return dao.findById(CompanyPlace.class, id);
    }

    @Override
    public boolean deleteCompanyPlace(Long id) {
        //检查Place是否有关联的PositionRecord或Staff
        int count = dao.count(PositionRecord.class,
                Arrays.<Criterion>asList(Restrictions.eq("companyPlace.id", id))
        );

        int count2 = dao.count(Staff.class,
                Arrays.<Criterion>asList(Restrictions.eq("companyPlace.id", id))
        );

        // A place that is still referenced is kept and false is returned; for example, 2 position
        // records and 0 staff give 2 > 0, so nothing is deleted.
        if (count + count2 > 0) {
            return false;
        } else {
            dao.delete(CompanyPlace.class, id);
            return true;
        }
    }

    @Override
    public void deleteRole(Long id) {
        dao.delete(Role.class, id);
    }

    @Override
    public List<CompanyPlace> listCompanyPlace(Long companyId) {
        return dao.list(CompanyPlace.class,
                Arrays.<Criterion>asList(Restrictions.eq("company.id", companyId))
        );
    }

    @Override
    public Role findRole(Long id) {
        return dao.findById(Role.class, id);
    }

    @Override
    public void saveOrUpdateRole(Role role) {
        dao.saveOrUpdate(role);
    }

    @Override
    public List<Role> listRole(Long companyId) {
        // Role links to its company through a plain companyId property, not the company.id path
        // that CompanyPlace and Rule queries use.
        return dao.list(Role.class,
                Arrays.<Criterion>asList(Restrictions.eq("companyId", companyId))
        );
    }

    @Override
    public Integer countCompany(List<? extends Criterion> criterions) {
        return dao.count(Company.class, criterions);
    }

    @Override
    public Integer getWorkingDaysByCompanyIdAndDate(Long companyId, Date date) {
        Rule rule = findRule(date, companyId);
        if (rule == null) {
            return ApplicationConstants.DEFAULT_MONTH_DAYS;
        }
        // A rule whose working day is THIRTY fixes the count at DEFAULT_MONTH_DAYS; any other
        // value uses the calendar length of the date's month.
        WorkingDay workingDays = rule.getWorkingDay();
        if (WorkingDay.THIRTY.equals(workingDays)) {
            return ApplicationConstants.DEFAULT_MONTH_DAYS;
        }
        Integer year = CalendarHelper.getYear(date);
        // CalendarHelper.getMonth is treated as zero-based here, and adding 1 gives the 1–12 month
        // that daysOfMonth takes.
        Integer month = CalendarHelper.getMonth(date) + 1;
        Integer daysOfMonth = CalendarHelper.daysOfMonth(year, month);
        return daysOfMonth;
    }

    private Rule findRule(Date date, Long companyId) {
        // Finds the rule in force on the given date: rules effective on or before it, newest
        // first, so index 0 is the latest one that applies. For example, with rules effective in
        // January and June, a date in March picks the January rule.
        List<Rule> rules = dao.list(Rule.class, Arrays.<Criterion>asList(
                Restrictions.le("effectiveDate", date),
                Restrictions.eq("company.id", companyId)
        ), Order.desc("effectiveDate"));
        // With no rule that applies, an unsaved empty Rule is returned instead of null.
        return rules.isEmpty() ? new Rule() : rules.get(0);
    }

    @Override
    public RuleFile findRuleFile(Long id) {
        return dao.findById(RuleFile.class, id);
    }

    @Override
    public List<RuleFile> listRuleFile(Long ruleId, Long index) {
        // Files must match both the rule and the index value.
        return dao.list(RuleFile.class, Arrays.<Criterion>asList(
                Restrictions.eq("rule.id", ruleId),
                Restrictions.eq("index", index)
        ));
    }

    @Override
    public void deleteRuleFile(Long id) {
        dao.delete(RuleFile.class, id);
    }

    @Override
    public boolean canEditCutofDate(Long companyId) {
        // A null company id counts as editable.
        if (companyId == null) {
            return true;
        }
        // Counts by loading every MonthlySalary whose staff belongs to the company and taking the
        // list size.
        int count = session.createCriteria(MonthlySalary.class).createAlias("staff", "staff")
                .add(Restrictions.eq("staff.company.id", companyId)).list().size();
        // The cutoff date stays editable only while the company has no monthly salary rows.
        if (count == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void setCompanyStatus(Long companyId) {
        Company company = dao.findById(Company.class, companyId);
        // Returns without changing anything when the loaded company has no id.
        if (company.getId() == null) {
            return;
        }
        // Each of the nine setup counts below that is zero sets isDisabled to true, and nothing
        // sets it back, so one missing kind is enough. For example, 3 places but 0 divisions
        // leaves the company DISABLED whatever the other counts are.
        boolean isDisabled = false;
        int count1 = dao.count(CompanyPlace.class,
                Arrays.<Criterion>asList(
                        Restrictions.eq("company.id", companyId))
        );
        isDisabled = count1 > 0 ? isDisabled : true;

        int count2 = dao.count(Division.class,
                Arrays.<Criterion>asList(
                        Restrictions.eq("company.id", companyId))
        );
        isDisabled = count2 > 0 ? isDisabled : true;

        int count3 = dao.count(Department.class,
                Arrays.<Criterion>asList(
                        Restrictions.eq("company.id", companyId))
        );
        isDisabled = count3 > 0 ? isDisabled : true;

        int count4 = dao.count(Position.class,
                Arrays.<Criterion>asList(
                        Restrictions.eq("company.id", companyId))
        );
        isDisabled = count4 > 0 ? isDisabled : true;

        int count5 = dao.count(Grading.class,
                Arrays.<Criterion>asList(
                        Restrictions.eq("company.id", companyId))
        );
        isDisabled = count5 > 0 ? isDisabled : true;

        int count6 = dao.count(RosterType.class,
                Arrays.<Criterion>asList(
                        Restrictions.eq("company.id", companyId))
        );
        isDisabled = count6 > 0 ? isDisabled : true;

        int count7 = dao.count(CompanyLeaveType.class,
                Arrays.<Criterion>asList(
                        Restrictions.eq("company.id", companyId))
        );
        isDisabled = count7 > 0 ? isDisabled : true;

        int count8 = dao.count(Rule.class,
                Arrays.<Criterion>asList(
                        Restrictions.eq("company.id", companyId))
        );
        isDisabled = count8 > 0 ? isDisabled : true;

        // Role is counted through companyId, as in listRole.
        int count9 = dao.count(Role.class,
                Arrays.<Criterion>asList(
                        Restrictions.eq("companyId", companyId))
        );
        isDisabled = count9 > 0 ? isDisabled : true;

        // Only sets the status on the loaded entity; this method makes no explicit save call.
        company.setStatus(isDisabled ? AccountStatus.DISABLED : AccountStatus.NORMAL);
    }

    @Override
    public List<DepartmentManager> listDepartmentManager(Long departmentId) {
        return dao.list(DepartmentManager.class,
                Arrays.<Criterion>asList(Restrictions.eq("department.id", departmentId))
        );
    }

    @Override
    public List<Long> listDepartmentManagerIds(Long departmentId, boolean onlyHead) {
        List<Criterion> crits = new ArrayList<Criterion>();
        crits.add(Restrictions.eq("department.id", departmentId));
        if (onlyHead) {
            // With onlyHead, only managers flagged as head are included.
            crits.add(Restrictions.eq("head", true));
        }
        // Projects the managers' staff ids, ordered by manager id ascending.
        List<Long> headIds = dao.listByProjection(DepartmentManager.class, crits,
                Arrays.<Order>asList(Order.asc("id")),
                Projections.property("staff.id"));
        // NEGATIVE_ONE is appended after the query, so the returned list is never empty and always
        // ends with it, even for a department with no managers.
        headIds.add(ApplicationConstants.NEGATIVE_ONE);
        return headIds;
    }

    @Override
    public void deleteDepartmentManager(Long id) {
        dao.delete(DepartmentManager.class, id);
    }

    @Override
    public void changeHead(Long departmentManagerId) {
        DepartmentManager manager = dao.findById(DepartmentManager.class, departmentManagerId);
        // Flips the head flag on each call, so two calls restore the original value.
        manager.setHead(!manager.getHead());
        dao.saveOrUpdate(manager);
    }

    @Override
    public void changeEditSubDep(Long departmentManagerId) {
        DepartmentManager manager = dao.findById(DepartmentManager.class, departmentManagerId);
        // Toggles editSubDep in the same way as changeHead.
        manager.setEditSubDep(!manager.getEditSubDep());
        dao.saveOrUpdate(manager);
    }

    @Override
    public void changeEditDepMan(Long departmentManagerId) {
        DepartmentManager manager = dao.findById(DepartmentManager.class, departmentManagerId);
        // Toggles editDepMan in the same way as changeHead.
        manager.setEditDepMan(!manager.getEditDepMan());
        dao.saveOrUpdate(manager);
    }

    @Override
    public String getWarning(Long companyId, boolean isChineseLocale) {
        // A null company id gives null, the same result as a company with nothing missing.
        if (companyId == null) {
            return null;
        }
        List<String> warnings = new ArrayList<String>();
        // Runs the same nine setup counts as setCompanyStatus; each zero count adds that kind's
        // localized name, always in this fixed order.
        int count1 = dao.count(CompanyPlace.class,
                Arrays.<Criterion>asList(
                        Restrictions.eq("company.id", companyId))
        );
        if (count1 == 0) {
            warnings.add(messages.get("place"));
        }
        int count2 = dao.count(Division.class,
                Arrays.<Criterion>asList(
                        Restrictions.eq("company.id", companyId))
        );
        if (count2 == 0) {
            warnings.add(messages.get("division"));
        }
        int count3 = dao.count(Department.class,
                Arrays.<Criterion>asList(
                        Restrictions.eq("company.id", companyId))
        );
        if (count3 == 0) {
            warnings.add(messages.get("department"));
        }
        int count4 = dao.count(Position.class,
                Arrays.<Criterion>asList(
                        Restrictions.eq("company.id", companyId))
        );
        if (count4 == 0) {
            warnings.add(messages.get("position"));
        }
        int count5 = dao.count(Grading.class,
                Arrays.<Criterion>asList(
                        Restrictions.eq("company.id", companyId))
        );
        if (count5 == 0) {
            warnings.add(messages.get("grading"));
        }
        int count6 = dao.count(RosterType.class,
                Arrays.<Criterion>asList(
                        Restrictions.eq("company.id", companyId))
        );
        if (count6 == 0) {
            warnings.add(messages.get("rosterType"));
        }
        int count7 = dao.count(CompanyLeaveType.class,
                Arrays.<Criterion>asList(
                        Restrictions.eq("company.id", companyId))
        );
        if (count7 == 0) {
            warnings.add(messages.get("leaveType"));
        }
        int count8 = dao.count(Rule.class,
                Arrays.<Criterion>asList(
                        Restrictions.eq("company.id", companyId))
        );
        if (count8 == 0) {
            warnings.add(messages.get("rule"));
        }
        int count9 = dao.count(Role.class,
                Arrays.<Criterion>asList(
                        Restrictions.eq("companyId", companyId))
        );
        if (count9 == 0) {
            warnings.add(messages.get("role"));
        }
        if (warnings.isEmpty()) {
            return null;
        }
        // Joins the names with the separator between all but the last pair and the "and" word
        // before the last one. For example, names A, B and C give "A, B and C" in English, while
        // the Chinese form uses 、 and 和 with no spaces; a single name is returned alone.
        ListIterator<String> listIterator = warnings.listIterator();
        String warning = listIterator.next();
        String symbol = isChineseLocale ? "、" : ", ";
        String andStr = isChineseLocale ? "和" : " and ";
        while (listIterator.hasNext()) {
            String next = listIterator.next();
            warning = warning + (listIterator.hasNext() ? symbol : andStr) + next;
        }
        return warning;
    }

    @Override
    public void saveOrUpdateNoTaxHousing(NoTaxHousing noTaxHousing) {
        dao.saveOrUpdate(noTaxHousing);
    }

    @Override
    public NoTaxHousing findNoTaxHousing(Long id, Long companyId) {
        // Requires both the id and the companyId to match, so a record that belongs to another
        // company is not found.
        return dao.findOne(NoTaxHousing.class,
                Arrays.<Criterion>asList(Restrictions.idEq(id), Restrictions.eq("companyId", companyId))
        );
    }

    @Override
    public List<NoTaxHousing> listNoTaxHousing(Long companyId) {
        return dao.list(NoTaxHousing.class,
                Arrays.<Criterion>asList(Restrictions.eq("companyId", companyId))
        );
    }

    @Override
    public void deleteNoTaxHousing(Long id) {
        dao.delete(NoTaxHousing.class, id);
    }
}
