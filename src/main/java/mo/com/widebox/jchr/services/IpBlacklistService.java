/*
 * Defines create, read, delete and example-based listing of IP blacklist entries.
 */
package mo.com.widebox.jchr.services;

import java.util.List;

import mo.com.widebox.jchr.entities.IpBlacklist;
import mo.com.widebox.jchr.entities.examples.IpBlacklistExample;

public interface IpBlacklistService {
  void saveOrUpdateIpBlacklist(IpBlacklist ipBlacklist);

  IpBlacklist findIpBlacklist(Long id);

  void deleteIpBlacklist(Long id);

  List<IpBlacklist> listIpBlacklist(IpBlacklistExample example);

}
