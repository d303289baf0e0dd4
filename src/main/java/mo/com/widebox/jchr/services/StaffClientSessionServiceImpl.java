/*
 * Reads and updates StaffClientSession rows through the Dao; each row has a token, a staffId, a
 * validTime and a TokenStatus. Invalidation sets status INVALID and saves the row, while delete
 * removes it. findValidStaffClientSessionByToken takes the current time from the injected
 * TimeSupport.
 */
package mo.com.widebox.jchr.services;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.StaffClientSession;
import mo.com.widebox.jchr.entities.enums.TokenStatus;
import mo.com.widebox.jchr.entities.examples.StaffClientSessionExample;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.TimeSupport;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class StaffClientSessionServiceImpl implements StaffClientSessionService
{
  @Inject
  private Dao dao;

  @Inject
  private TimeSupport timeSupport;

  @Override
  public StaffClientSession findStaffClientSession(Long id) {
    return dao.findById(StaffClientSession.class, id);
  }

  @Override
  public List<StaffClientSession> listStaffClientSession(StaffClientSessionExample example) {
    return dao.list(StaffClientSession.class, example);
  }

  @Override
  public List<StaffClientSession> listStaffClientSessionOfStaffId(Long staffId) {
    return dao.list(StaffClientSession.class, Arrays.asList((Criterion)Restrictions.eq("staffId", staffId)));
  }

  @Override
  public void invalidateStaffClientSessionOfStaffId(Long staffId) {
    // Each session of the staff is marked INVALID and saved one by one; a staff with no sessions
    // is a no-op.
    List<StaffClientSession> list = listStaffClientSessionOfStaffId(staffId);
    for (StaffClientSession staffClientSession : list) {
      staffClientSession.setStatus(TokenStatus.INVALID);
      dao.saveOrUpdate(staffClientSession);
    }
  }

  @Override
  public void invalidateStaffClientSession(Long id) {
    StaffClientSession staffClientSession = findStaffClientSession(id);
    // Unlike deleteStaffClientSession, the row stays in place with its token, and later token
    // lookups skip it through the status check.
    staffClientSession.setStatus(TokenStatus.INVALID);
    dao.saveOrUpdate(staffClientSession);
  }

  @Override
  public void deleteStaffClientSession(Long id) {
    dao.delete(StaffClientSession.class, id);    
  }

  @Override
  public StaffClientSession findValidStaffClientSessionByToken(String token) {
    Date now = timeSupport.getCurrentTime();
    // A token counts as valid only when it matches exactly, its validTime is at or after now, and
    // its status is VALID; expired or invalidated tokens are not returned.
    return dao.findOne(StaffClientSession.class, 
        Arrays.asList((Criterion)Restrictions.eq("token", token),
            Restrictions.ge("validTime", now),
            Restrictions.eq("status", TokenStatus.VALID)));
  }

}
