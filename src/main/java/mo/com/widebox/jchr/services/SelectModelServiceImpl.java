/*
 * Builds Tapestry SelectModel objects for drop-down lists, mostly by loading entities through the
 * Dao with company-scoped criteria and a fixed sort order, and in two cases by querying the
 * Hibernate Session directly. Under the Locale.TAIWAN persistent locale, getModel and
 * getLeaveTypeModel copy each entity into a DefaultOptionModel. Its label is either the entity's
 * CHINESE label or its default label, chosen by a per-call flag. Under any other locale the entity
 * list itself becomes the options.
 */
package mo.com.widebox.jchr.services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import mo.com.widebox.jchr.entities.Bank;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.CompanyPlace;
import mo.com.widebox.jchr.entities.Department;
import mo.com.widebox.jchr.entities.Division;
import mo.com.widebox.jchr.entities.Grading;
import mo.com.widebox.jchr.entities.LeaveType;
import mo.com.widebox.jchr.entities.MoveReason;
import mo.com.widebox.jchr.entities.Position;
import mo.com.widebox.jchr.entities.Role;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.base.AbstractOptionModel;
import mo.com.widebox.jchr.entities.enums.AccountStatus;
import mo.com.widebox.jchr.entities.enums.SysLanguageType;
import mo.com.widebox.jchr.entities.enums.YesOrNo;

import one.widebox.foggyland.tapestry5.DefaultOptionModel;
import one.widebox.foggyland.tapestry5.DefaultSelectModel;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.tapestry5.OptionModel;
import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.PersistentLocale;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;

public class SelectModelServiceImpl implements SelectModelService
{
  @Inject
  private Dao dao;
  @Inject
  private Session session;
  @Inject
  private PersistentLocale persistentLocaleService;

  /**
   * Only an exact match with Locale.TAIWAN counts; any other locale, including a null one, keeps
   * the entity list unconverted.
   */
  private boolean isChineseLocale() {
    return Locale.TAIWAN.equals(persistentLocaleService.get());
  }

  /**
   * 根据前面子类查询结果， 返回仅适合front使用的SelectModel
   * 
   * @param target
   * @param order
   * @return
   */
  private <T extends OptionModel> SelectModel getModel(Class<T> target, Order order,
      boolean isSimpleType) {
    // Passes an empty criterion list, so every row of the target type is loaded; the boolean is
    // forwarded as the isMultiLanguage argument.
    return getModel(target, new ArrayList<Criterion>(), order, isSimpleType);
  }

  /**
   * 根据前面子类查询结果， 返回仅适合front使用的SelectModel
   * 
   * @param target
   * @param criterions
   * @param order
   * @return
   */
  private <T extends OptionModel> SelectModel getModel(Class<T> target,
      List<? extends Criterion> criterions, Order order, boolean isMultiLanguage) {
    List<AbstractOptionModel> list = dao.list(target, criterions, order);
    return new DefaultSelectModel(isChineseLocale() ? trasnlateToChiModel(list, isMultiLanguage)
        : list);
  }

  /**
   * 根据实例列表，生成带有中文label的OptionModel列表
   */
  private List<OptionModel> trasnlateToChiModel(List<? extends AbstractOptionModel> list,
      boolean isMultiLanguage) {
    List<OptionModel> options = new ArrayList<OptionModel>();
    for (AbstractOptionModel optionModel : list) {
      // With isMultiLanguage true the label is getLabel(SysLanguageType.CHINESE); with false the
      // default getLabel() is kept. Each option keeps the entity's getValue() as its value.
      String label = isMultiLanguage ? optionModel.getLabel(SysLanguageType.CHINESE) : optionModel
          .getLabel();
      options.add(new DefaultOptionModel(optionModel.getValue(), label));
    }
    return options;
  }

  @Override
  public SelectModel getStaffModel(Long companyId) {
    return getModel(Staff.class, Arrays.asList((Criterion) Restrictions.eq("company.id", companyId)),
        Order.asc("staffNo"), true);
  }

  @Override
  public SelectModel getRosterStaffModel(Long companyId) {
    // The position alias is what lets the criterion test position.roster, combined here with the
    // company and NORMAL account status. No order is set and no Chinese-label conversion happens,
    // so the Staff entities serve as options as loaded.
    return new DefaultSelectModel(session.createCriteria(Staff.class)
        .createAlias("position", "position").add(Restrictions.eq("position.roster", YesOrNo.YES))
        .add(Restrictions.eq("company.id", companyId))
        .add(Restrictions.eq("status", AccountStatus.NORMAL)).list());
  }

  @Override
  public SelectModel getAllCompanyModel() {
    return getModel(Company.class, Order.asc("id"), false);
  }

  @Override
  public SelectModel getCompanyModel() {
    // Same as getAllCompanyModel except that the company whose id is Company.SUPER_COMPANY_ID is
    // left out.
    return getModel(
        Company.class,
        Arrays.asList((Criterion) Restrictions.ne("id", Company.SUPER_COMPANY_ID)),
         Order.asc("id"), false);
  }

  @Override
  public SelectModel getPositionModel(Long companyId) {
    return getModel(
        Position.class,
        Arrays.asList((Criterion) Restrictions.eq("company.id", companyId)),
         Order.asc("code"), true);
  }

  @Override
  public SelectModel getMoveReasonModel() {
    return getModel(MoveReason.class, Order.asc("code"), true);
  }

  @Override
  public SelectModel getGradingModel(Long companyId) {
    return getModel(
        Grading.class,
        Arrays.asList((Criterion) Restrictions.eq("company.id", companyId)),
         Order.asc("seq"), true);
  }

  @Override
  public SelectModel getDivisionModel(Long companyId) {
    return getModel(
        Division.class,
        Arrays.asList((Criterion) Restrictions.eq("company.id", companyId)),
         Order.asc("code"), true);
  }

  @Override
  public SelectModel getDepartmentModel(Long companyId, List<Long> depIds) {
    List<Criterion> crits = new ArrayList<Criterion>();
    crits.add(Restrictions.eq("company.id", companyId));
    // A null or empty depIds means every department of the company is listed, not none.
    if (depIds != null && !depIds.isEmpty())
      crits.add(Restrictions.in("id", depIds));
    return getModel(Department.class, crits, Order.asc("code"), true);
  }

  @Override
  public SelectModel getRosterTypeModel(Long companyId) {
    // A roster type qualifies if its id is RosterType.DAY_OFF_ID or it belongs to the company, so
    // that day-off row appears for every company; getRosterType2Model drops that id branch.
    return getModel(
        RosterType.class,
        Arrays.asList((Criterion) Restrictions.or(Restrictions.eq("id", RosterType.DAY_OFF_ID),
            Restrictions.eq("company.id", companyId))), Order.asc("effectiveDate"), false);
  }
  
  
  @Override
  public SelectModel getRosterType2Model(Long companyId) {
    return getModel(
        RosterType.class,
        Arrays.asList((Criterion) Restrictions.eq("company.id", companyId)), Order.asc("effectiveDate"), false);
  }

  @Override
  public SelectModel getLeaveTypeModel(Long companyId) {
    // The left outer join alias on companyLeaveTypes is needed to restrict on
    // companyLeaveTypes.company.id; a leave type is kept only if one of its links names this
    // company. Chinese labels always come from the CHINESE variant here.
    List<LeaveType> list = session.createCriteria(LeaveType.class)
        .createAlias("companyLeaveTypes", "companyLeaveTypes", JoinType.LEFT_OUTER_JOIN)
        .add(Restrictions.eq("companyLeaveTypes.company.id", companyId)).addOrder(Order.asc("seq"))
        .list();
    return new DefaultSelectModel(isChineseLocale() ? trasnlateToChiModel(list, true
        ) : list);
  }

  @Override
  public SelectModel getCompanyPlaceModel(Long companyId) {
    return getModel(
        CompanyPlace.class,
        Arrays.asList((Criterion) Restrictions.eq("company.id", companyId)),
         Order.asc("id"), true);
  }

  @Override
  public SelectModel getRoleModel(Long companyId) {
    // Roles are filtered on a plain companyId property rather than on a company.id association
    // path.
    return getModel(
        Role.class,
        Arrays.asList((Criterion) Restrictions.eq("companyId", companyId)),
         Order.asc("id"), true);
  }

  @Override
  public SelectModel getBankModel() {
    // The sort column follows the locale: chiName under Locale.TAIWAN, engName otherwise.
    return getModel(Bank.class, Order.asc(isChineseLocale() ? "chiName" : "engName"), true);
  }
  
  @Override
  public SelectModel getAttCalMethodModel() {
    // A fixed two-entry model with values 1 and 2; its labels are literal strings that do not
    // change with the locale.
    List<OptionModel> options = new ArrayList<OptionModel>();
    options.add(new DefaultOptionModel(1, "方法一"));
    options.add(new DefaultOptionModel(2, "方法二"));
    return new DefaultSelectModel(options);
  }

}
