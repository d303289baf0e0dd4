package mo.com.widebox.jchr.pages.admin;

import java.util.List;

import mo.com.widebox.jchr.base.SuperAdminPage;
import mo.com.widebox.jchr.entities.LeaveType;
import mo.com.widebox.jchr.entities.MoveReason;
import mo.com.widebox.jchr.entities.NonTaxableType;
import mo.com.widebox.jchr.services.AppService;

import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

public class AdminBasicData extends SuperAdminPage {
	private static final String[] CATEGORIES = { "leaveType", "moveReason", "nonTaxableType", "log", "clientLog",
			"clientFile", "wifiPointLog" };

	@Inject
	private AppService appService;

	@Property
	private String category;

	@Property
	private LeaveType leaveType;

	@Property
	private MoveReason moveReason;

	@Property
	private NonTaxableType nonTaxableType;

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

	public List<LeaveType> getLeaveTypes() {
		return appService.listAllLeaveType();
	}

	public List<MoveReason> getMoveReasons() {
		return appService.listAllMoveReason();
	}

	public List<NonTaxableType> getNonTaxableTypes() {
		return appService.listAllNonTaxableType();
	}
}
