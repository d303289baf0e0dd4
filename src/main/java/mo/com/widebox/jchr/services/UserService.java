/*
 * Declares user account operations: saving, lookup, listing by example and criteria, counting,
 * deletion with a boolean result, login by company, username and password, a duplicate username
 * check and a password reset.
 */
package mo.com.widebox.jchr.services;

import java.util.List;

import mo.com.widebox.jchr.entities.User;
import mo.com.widebox.jchr.entities.examples.UserExample;

import org.hibernate.criterion.Criterion;

public interface UserService
{
  void saveOrUpdate(User user);

  User findUser(Long id);

  List<User> listUser(UserExample userExample, List<? extends Criterion> criterions);

  boolean deleteUser(Long id);

  User login(Long companyId, String username, String password);

  boolean isUsernameRepetead(User user, Long companyId);

  void resetPassword(Long userId, String newPassword);

  Integer countUser(List<? extends Criterion> criterions);

}
