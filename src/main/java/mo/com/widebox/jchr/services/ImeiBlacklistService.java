/*
 * Defines create, read, delete and example-based listing of IMEI blacklist entries.
 */
package mo.com.widebox.jchr.services;

import java.util.List;

import mo.com.widebox.jchr.entities.ImeiBlacklist;
import mo.com.widebox.jchr.entities.examples.ImeiBlacklistExample;

public interface ImeiBlacklistService {
  void saveOrUpdateImeiBlacklist(ImeiBlacklist imeiBlacklist);

  ImeiBlacklist findImeiBlacklist(Long id);

  void deleteImeiBlacklist(Long id);

  List<ImeiBlacklist> listImeiBlacklist(ImeiBlacklistExample example);

}
