/*
 * Builds type-ahead suggestions by querying Staff rows and returning the distinct values of one
 * property that contain the typed text, ignoring case and sorted ascending. The staff variant
 * builds a Criterion list for the injected Dao; the list can be narrowed to given departments and
 * can drop given supervisor ids. The roster variant builds a Hibernate Criteria on the injected
 * Session and keeps only full-time, normal-status staff whose position is marked for rosters.
 */
package mo.com.widebox.jchr.services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.AccountStatus;
import mo.com.widebox.jchr.entities.enums.StaffCategory;
import mo.com.widebox.jchr.entities.enums.YesOrNo;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class AutoCompleteServiceImpl implements AutoCompleteService {
  @Inject
  private Dao dao;

  @Inject
  private Session session;

  /**
   * The cast assumes field names a String property; a non-String field would fail only when
   * elements are read as String.
   */
  @SuppressWarnings("unchecked")
  public <T> List<String> getCompletionsOfStaff(String field, Long companyId, String startingWord, List<Long> depIds,
                                                List<Long> supervisorIds) {
    List<Criterion> crits = new ArrayList<Criterion>();
    // MatchMode.ANYWHERE matches the text at any position, so "an" matches "Banana"; ilike makes
    // the match ignore case.
    crits.add(Restrictions.ilike(field, startingWord, MatchMode.ANYWHERE));
    crits.add(Restrictions.eq("company.id", companyId));
    // A null or empty depIds list adds no department filter, so staff of every department in the
    // company are searched.
    if (depIds != null && !depIds.isEmpty()) {
      crits.add(Restrictions.in("department.id", depIds));
    }
    // Staff whose id is in supervisorIds are left out; a null or empty list excludes no one.
    if (supervisorIds != null && !supervisorIds.isEmpty()) {
      crits.add(Restrictions.not(Restrictions.in("id", supervisorIds)));
    }

    // The distinct projection collapses repeated values, so two staff sharing a value give one
    // suggestion, ordered by the same field.
    return (List<String>) dao.listByProjection(Staff.class, crits,
        Arrays.asList(Order.asc(field)),
        Projections.distinct(Projections.property(field)));
  }

  @SuppressWarnings("unchecked")
  public <T> List<String> getCompletionsOfRoster(String field, Long companyId, String startingWord) {
    // createAlias joins position so that position.roster can be tested, and every added
    // restriction must hold for a row to match.
    return session.createCriteria(Staff.class)
        .createAlias("position", "position")
        .add(Restrictions.eq("category", StaffCategory.FULL_TIME))
        .add(Restrictions.eq("position.roster", YesOrNo.YES))
        .add(Restrictions.eq("status", AccountStatus.NORMAL))
        .add(Restrictions.ilike(field, startingWord, MatchMode.ANYWHERE))
        .add(Restrictions.eq("company.id", companyId))
        .addOrder(Order.asc(field))
        .setProjection(Projections.distinct(Projections.property(field)))
        .list();
  }


}
