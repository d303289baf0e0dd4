/*
 * Super-admin tab page for four categories: client device tokens, punch client devices, the IP
 * blacklist and the IMEI blacklist. Three of these get their lists from services, each queried by
 * passing a fresh, unfilled example object. The device list also takes an empty criteria list. The
 * property fields hold the current row while the template loops.
 */
package mo.com.widebox.jchr.pages.admin;

import java.util.Collections;
import java.util.List;

import mo.com.widebox.jchr.base.SuperAdminTabPage;
import mo.com.widebox.jchr.entities.ImeiBlacklist;
import mo.com.widebox.jchr.entities.IpBlacklist;
import mo.com.widebox.jchr.entities.PunchClientDevice;
import mo.com.widebox.jchr.entities.examples.ImeiBlacklistExample;
import mo.com.widebox.jchr.entities.examples.IpBlacklistExample;
import mo.com.widebox.jchr.entities.examples.PunchClientDeviceExample;
import mo.com.widebox.jchr.services.ImeiBlacklistService;
import mo.com.widebox.jchr.services.IpBlacklistService;
import mo.com.widebox.jchr.services.PunchClientDeviceService;

import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;

public class AdminSecurityControl extends SuperAdminTabPage {
	private static final String[] CATEGORIES = { "clientDeviceToken", "punchClientDevice", "ipBlacklist",
			"imeiBlacklist" };

	@Inject
	private IpBlacklistService ipBlacklistService;

	@Inject
	private ImeiBlacklistService imeiBlacklistService;

	@Inject
	private PunchClientDeviceService punchClientDeviceService;

	@Property
	private IpBlacklist ipBlacklist;

	@Property
	private ImeiBlacklist imeiBlacklist;

	@Property
	private PunchClientDevice punchClientDevice;

	@Override
	public String[] getCategories() {
		return CATEGORIES;
	}

	public List<IpBlacklist> getIpBlacklists() {
		// A new example with no fields set is passed on each call, and the service decides what it
		// matches.
		return ipBlacklistService.listIpBlacklist(new IpBlacklistExample());
	}

	public List<ImeiBlacklist> getImeiBlacklists() {
		return imeiBlacklistService.listImeiBlacklist(new ImeiBlacklistExample());
	}

	public List<PunchClientDevice> getPunchClientDevices() {
		// Collections.emptyList is immutable, so the service receives no extra criteria and cannot
		// add any to this list.
		return punchClientDeviceService.listPunchClientDevice(new PunchClientDeviceExample(),
				Collections.<Criterion>emptyList());
	}
}
