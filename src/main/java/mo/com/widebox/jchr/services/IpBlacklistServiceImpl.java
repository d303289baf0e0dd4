package mo.com.widebox.jchr.services;

import java.util.List;

import mo.com.widebox.jchr.entities.IpBlacklist;
import mo.com.widebox.jchr.entities.examples.IpBlacklistExample;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * Each method passes its call straight to the injected Dao: saveOrUpdate, findById, delete by
 * class and id, and list by an IpBlacklistExample. There is no checking or extra work around the
 * calls.
 */
public class IpBlacklistServiceImpl implements IpBlacklistService {

  @Inject
  private Dao dao;

  @Override
  public void saveOrUpdateIpBlacklist(IpBlacklist ipBlacklist) {
    dao.saveOrUpdate(ipBlacklist);
  }

  @Override
  public IpBlacklist findIpBlacklist(Long id) {
    return dao.findById(IpBlacklist.class, id);
  }

  @Override
  public void deleteIpBlacklist(Long id) {
    dao.delete(IpBlacklist.class, id);
  }

  @Override
  public List<IpBlacklist> listIpBlacklist(IpBlacklistExample example) {
    return dao.list(IpBlacklist.class, example);
  }
}
