package mo.com.widebox.jchr.pages.admin;

import java.util.Collections;
import java.util.List;

import mo.com.widebox.jchr.base.SuperAdminPage;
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

public class AdminSecurityControl extends SuperAdminPage {
	private static final String[] CATEGORIES = { "clientDeviceToken", "punchClientDevice", "ipBlacklist",
			"imeiBlacklist" };

	@Inject
	private IpBlacklistService ipBlacklistService;

	@Inject
	private ImeiBlacklistService imeiBlacklistService;

	@Inject
	private PunchClientDeviceService punchClientDeviceService;

	@Property
	private String category;

	@Property
	private IpBlacklist ipBlacklist;

	@Property
	private ImeiBlacklist imeiBlacklist;

	@Property
	private PunchClientDevice punchClientDevice;

	@Override
	public void beginRender() {
		super.beginRender();
		if (getActiveCategory() == null) {
			setActiveCategory(CATEGORIES[0]);
		}
	}

	public void onActionFromTab(String category) {
		setActiveCategory(category);
	}

	public String[] getCategories() {
		return CATEGORIES;
	}

	public String getCategoryLabel() {
		return getMessages().get(category);
	}

	public String getCategoryCss() {
		return category.equals(getActiveCategory()) ? "active" : null;
	}

	public Object getActiveBlock() {
		return getResources().getBlock(getActiveCategory());
	}

	public List<IpBlacklist> getIpBlacklists() {
		return ipBlacklistService.listIpBlacklist(new IpBlacklistExample());
	}

	public List<ImeiBlacklist> getImeiBlacklists() {
		return imeiBlacklistService.listImeiBlacklist(new ImeiBlacklistExample());
	}

	public List<PunchClientDevice> getPunchClientDevices() {
		return punchClientDeviceService.listPunchClientDevice(new PunchClientDeviceExample(),
				Collections.<Criterion>emptyList());
	}
}
