/*
 * Contract for managing punch client devices: saving, listing by example and criteria, lookup and
 * delete by id, and lifecycle changes through activation, secret regeneration and direct status
 * updates.
 */
package mo.com.widebox.jchr.services;

import java.util.List;

import mo.com.widebox.jchr.entities.PunchClientDevice;
import mo.com.widebox.jchr.entities.enums.PunchClientDeviceStatus;
import mo.com.widebox.jchr.entities.examples.PunchClientDeviceExample;

import org.hibernate.criterion.Criterion;

public interface PunchClientDeviceService {

    void saveOrUpdatePunchClientDevice(PunchClientDevice clientDevice);

    List<PunchClientDevice> listPunchClientDevice(PunchClientDeviceExample example, List<? extends Criterion> criterions);

    PunchClientDevice findPunchClientDevice(Long id);

    void deletePunchClientDevice(Long id);

    void activatePunchClientDevice(Long id);

    void regeneratePunchClientDeviceSecret(Long id);

    void updatePunchClientDevice(Long id, PunchClientDeviceStatus status);
}
