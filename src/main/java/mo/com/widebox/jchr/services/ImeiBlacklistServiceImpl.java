package mo.com.widebox.jchr.services;

import java.util.List;

import mo.com.widebox.jchr.entities.ImeiBlacklist;
import mo.com.widebox.jchr.entities.examples.ImeiBlacklistExample;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * Each method passes its call straight to the injected Dao: saveOrUpdate, findById, delete by
 * class and id, and list by an ImeiBlacklistExample. There is no extra validation and no follow-up
 * work.
 */
public class ImeiBlacklistServiceImpl implements ImeiBlacklistService {

  @Inject
  private Dao dao;

  @Override
  public void saveOrUpdateImeiBlacklist(ImeiBlacklist imeiBlacklist) {
    dao.saveOrUpdate(imeiBlacklist);
  }

  @Override
  public ImeiBlacklist findImeiBlacklist(Long id) {
    return dao.findById(ImeiBlacklist.class, id);
  }

  @Override
  public void deleteImeiBlacklist(Long id) {
    dao.delete(ImeiBlacklist.class, id);
  }

  @Override
  public List<ImeiBlacklist> listImeiBlacklist(ImeiBlacklistExample example) {
    return dao.list(ImeiBlacklist.class, example);
  }
}
