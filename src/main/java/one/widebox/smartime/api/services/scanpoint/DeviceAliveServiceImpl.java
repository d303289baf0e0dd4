/*
 * Stamps a punch client device with the time and client IP of its latest request, looking the
 * device up by the id in the DeviceProfile.
 */
package one.widebox.smartime.api.services.scanpoint;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import mo.com.widebox.jchr.entities.PunchClientDevice;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.smartime.api.dtos.scanpoint.DeviceProfile;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.RequestGlobals;

public class DeviceAliveServiceImpl implements DeviceAliveService {

    @Inject
    private Dao dao;
    @Inject
    private RequestGlobals requestGlobals;

    private String getIpAddress() {
        HttpServletRequest req = requestGlobals.getHTTPServletRequest();
        String ip = req.getHeader("X-Forwarded-For");
        // Prefers the X-Forwarded-For header, taken as sent, and falls back to the socket's remote
        // address only when the header is absent.
        return ip == null ? req.getRemoteAddr() : ip;
    }

    @Override
    public void updateLastVisitTime(DeviceProfile deviceProfile) {
        // The time comes from the server clock through new Date.
        Date now = new Date();
        PunchClientDevice device = dao.findById(PunchClientDevice.class, deviceProfile.getId());
        // Nothing is written when the found device has a null id.
        if (device.getId() != null) {
            device.setLastVisitTime(now);
            device.setLastVisitIp(getIpAddress());
            dao.saveOrUpdate(device);
        }
    }
}
