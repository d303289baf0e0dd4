/*
 * Declares lookup, listing, invalidation and deletion of StaffClientSession records by id or by
 * staff id, plus a lookup by token that returns a session only while it is still valid.
 */
package mo.com.widebox.jchr.services;

import java.util.List;

import mo.com.widebox.jchr.entities.StaffClientSession;
import mo.com.widebox.jchr.entities.examples.StaffClientSessionExample;

public interface StaffClientSessionService
{
  StaffClientSession findStaffClientSession(Long id);

  List<StaffClientSession> listStaffClientSession(StaffClientSessionExample example);

  List<StaffClientSession> listStaffClientSessionOfStaffId(Long staffId);

  void invalidateStaffClientSession(Long id);

  void invalidateStaffClientSessionOfStaffId(Long staffId);

  void deleteStaffClientSession(Long id);
  
  StaffClientSession findValidStaffClientSessionByToken(String token);
}
