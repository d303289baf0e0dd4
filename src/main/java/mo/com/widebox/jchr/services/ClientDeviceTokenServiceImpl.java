/*
 * Implements the device-token contract by delegating to the injected Dao. Each method makes
 * exactly one Dao call; only the company-scoped finder and the list method add arguments of their
 * own.
 */
package mo.com.widebox.jchr.services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mo.com.widebox.jchr.entities.ClientDeviceToken;
import mo.com.widebox.jchr.entities.examples.ClientDeviceTokenExample;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class ClientDeviceTokenServiceImpl implements ClientDeviceTokenService {
  @Inject
  private Dao dao;

  @Override
  public void saveOrUpdateClientDeviceToken(ClientDeviceToken clientDeviceToken) {
    dao.saveOrUpdate(clientDeviceToken);
  }

  @Override
  public ClientDeviceToken findClientDeviceToken(Long id) {
    // Looks up by primary key alone, without the company check of the overload below.
    return dao.findById(ClientDeviceToken.class, id);
  }


  @Override
  public ClientDeviceToken findClientDeviceToken(Long id, Long companyId) {
    // Both criteria are passed together, so the token must have this id and belong to companyId.
    return dao.findOne(ClientDeviceToken.class, Arrays.asList(Restrictions.eq("id", id),
        Restrictions.eq("company.id", companyId)));
  }

  @Override
  public void deleteClientDeviceToken(Long id) {
    dao.delete(ClientDeviceToken.class, id);
  }

  @Override
  public List<ClientDeviceToken> listClientDeviceToken(ClientDeviceTokenExample clientDeviceTokenExample,
                                                       List<? extends Criterion> criterions) {
    // An empty Order list is passed, so this method asks for no ordering.
    return dao.list(ClientDeviceToken.class, clientDeviceTokenExample, criterions, new ArrayList<Order>());
  }
}
