/*
 * Manages User rows through the Dao and stores a digest from PasswordService rather than the
 * password itself. Login digests the supplied password and matches it against the stored digest
 * within a company and username.
 */
package mo.com.widebox.jchr.services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mo.com.widebox.jchr.entities.User;
import mo.com.widebox.jchr.entities.examples.UserExample;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class UserServiceImpl implements UserService
{
  @Inject
  private Dao dao;
  @Inject
  private AppService appService;
  @Inject 
  private PasswordService passwordService;

  @Override
  public void saveOrUpdate(User user) {
    // The digest is computed only for a new user; saving an existing user keeps its stored digest,
    // so password changes must go through resetPassword.
    if (user.getId() == null) {
      String digest = passwordService.digest(user.getPassword());
      user.setDigest(digest);
    }
    dao.saveOrUpdate(user);
  }

  @Override
  public User findUser(Long id) {
    return dao.findById(User.class, id);
  }

  @Override
  public List<User> listUser(UserExample example, List<? extends Criterion> criterions) {

    return dao.list(User.class, example, criterions, Arrays.asList(Order.asc("id")));
  }

  @Override
  public boolean deleteUser(Long id) {
    return dao.delete(User.class, id);
  }

  @Override
  public User login(Long companyId, String username, String password) {
    String digest = passwordService.digest(password);
    return  dao.find(User.class, Arrays.asList(
        Restrictions.eq("company.id", companyId)
      , Restrictions.eq("username", username)
      , Restrictions.eq("digest", digest)));
  }

  @Override
  public boolean isUsernameRepetead(User user, Long companyId) {
    // The check is scoped to the company. When the user already has an id, that row is excluded,
    // so saving a user again under its own username is not reported as a repeat.
    List<Criterion> criterions = new ArrayList<Criterion>();
    Long id = user.getId();
    criterions.add(Restrictions.eq("company.id", companyId));
    criterions.add(Restrictions.eq("username", user.getUsername()));
    if (id != null)
      criterions.add(Restrictions.ne("id", id));
    if (dao.count(User.class, criterions) > 0)
      return true;
    return false;
  }

  @Override
  public void resetPassword(Long userId, String newPassword) {
    User user = findUser(userId);
    // Only a user with an id is updated, and the new password is digested before saving.
    if (user.getId() != null) {
      user.setDigest(passwordService.digest(newPassword));
      dao.saveOrUpdate(user);
    }
  }

  @Override
  public Integer countUser(List<? extends Criterion> criterions) {
    return dao.count(User.class, criterions);
  }

}
