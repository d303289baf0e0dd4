/*
 * Declares save, find, delete and list operations for ClientDeviceToken records, with one finder
 * scoped by companyId.
 */
package mo.com.widebox.jchr.services;

import java.util.List;

import mo.com.widebox.jchr.entities.ClientDeviceToken;
import mo.com.widebox.jchr.entities.examples.ClientDeviceTokenExample;

import org.hibernate.criterion.Criterion;

public interface ClientDeviceTokenService {
  void saveOrUpdateClientDeviceToken(ClientDeviceToken clientDeviceToken);

  ClientDeviceToken findClientDeviceToken(Long id);

  /**
   * This overload also requires the token's company to match companyId.
   */
  ClientDeviceToken findClientDeviceToken(Long id, Long companyId);

  void deleteClientDeviceToken(Long id);

  List<ClientDeviceToken> listClientDeviceToken(ClientDeviceTokenExample clientDeviceTokenExample,
                                                List<? extends Criterion> criterions);
}
