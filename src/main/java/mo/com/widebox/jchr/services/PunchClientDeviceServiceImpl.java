/*
 * Manages punch client devices through the injected Dao, keeping a secret and a status on each
 * device. A device with no id gets a random secret and PENDING status on first save; activation
 * moves only PENDING devices to ENABLED, filling in a blank display name or secret; regeneration
 * replaces the secret of an existing device; updatePunchClientDevice sets any status without those
 * checks. The expected order is save first, then activate, with regeneration and status updates
 * afterwards.
 */
package mo.com.widebox.jchr.services;

import java.util.ArrayList;
import java.util.List;

import mo.com.widebox.jchr.entities.PunchClientDevice;
import mo.com.widebox.jchr.entities.enums.PunchClientDeviceStatus;
import mo.com.widebox.jchr.entities.examples.PunchClientDeviceExample;
import mo.com.widebox.jchr.internal.StringHelper;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;

public class PunchClientDeviceServiceImpl implements PunchClientDeviceService {

    @Inject
    private Dao dao;

    @Override
    public void saveOrUpdatePunchClientDevice(PunchClientDevice clientDevice) {
        // Only a device not yet persisted gets these defaults; saving an edited device keeps its
        // current secret and status instead of resetting it to PENDING.
        if (clientDevice.getId() == null) {
            clientDevice.setDeviceSecret(StringHelper.generateRandomString());
            clientDevice.setStatus(PunchClientDeviceStatus.PENDING);
        }
        dao.saveOrUpdate(clientDevice);
    }

    @Override
    public List<PunchClientDevice> listPunchClientDevice(PunchClientDeviceExample example, List<? extends Criterion> criterions) {
        return dao.list(PunchClientDevice.class, example, criterions, new ArrayList<>());
    }

    @Override
    public PunchClientDevice findPunchClientDevice(Long id) {
        return dao.findById(PunchClientDevice.class, id);
    }

    @Override
    public void deletePunchClientDevice(Long id) {
        dao.delete(PunchClientDevice.class, id);
    }

    @Override
    public void activatePunchClientDevice(Long id) {
        PunchClientDevice device = findPunchClientDevice(id);
        // A device with no id, or in any status but PENDING (for example one already ENABLED), is
        // left unchanged, so repeating the call does nothing.
        if (device.getId() == null || !PunchClientDeviceStatus.PENDING.equals(device.getStatus())) {
            return;
        }

        // A blank display name falls back to the id as text, so id 42 gives the name "42".
        if (StringHelper.isBlank(device.getDeviceDisplayName())) {
            device.setDeviceDisplayName(StringHelper.toString(id));
        }
        // Every device leaving this method as ENABLED has a non-blank secret, even if it was
        // cleared after the first save.
        if (StringHelper.isBlank(device.getDeviceSecret())) {
            device.setDeviceSecret(StringHelper.generateRandomString());
        }
        device.setStatus(PunchClientDeviceStatus.ENABLED);
        dao.saveOrUpdate(device);
    }

    @Override
    public void regeneratePunchClientDeviceSecret(Long id) {
        PunchClientDevice device = findPunchClientDevice(id);

        // A device without an id is skipped, so nothing is saved for it.
        if (device.getId() == null) {
            return;
        }

        device.setDeviceSecret(StringHelper.generateRandomString());
        dao.saveOrUpdate(device);
    }

    @Override
    public void updatePunchClientDevice(Long id, PunchClientDeviceStatus status) {
        // Unlike activation, this checks neither id nor current status, so any status, PENDING
        // included, can be set directly.
        PunchClientDevice device = findPunchClientDevice(id);
        device.setStatus(status);
        dao.saveOrUpdate(device);
    }
}
