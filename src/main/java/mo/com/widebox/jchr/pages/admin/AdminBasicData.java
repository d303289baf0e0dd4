/*
 * Super-admin tab page whose tab names are fixed in CATEGORIES. It also supplies lists of leave
 * types, move reasons and non-taxable types fetched from AppService.
 */
package mo.com.widebox.jchr.pages.admin;

import java.util.List;

import mo.com.widebox.jchr.base.SuperAdminTabPage;
import mo.com.widebox.jchr.entities.LeaveType;
import mo.com.widebox.jchr.entities.MoveReason;
import mo.com.widebox.jchr.entities.NonTaxableType;
import mo.com.widebox.jchr.services.AppService;

import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

public class AdminBasicData extends SuperAdminTabPage {
	/**
	 * getCategories returns this array as is, and the parent tab page works from these names.
	 */
	private static final String[] CATEGORIES = { "leaveType", "moveReason", "nonTaxableType", "log", "clientLog",
			"clientFile", "wifiPointLog" };

	@Inject
	private AppService appService;

	/**
	 * Loop variables that the template fills while iterating the lists below.
	 */
	@Property
	private LeaveType leaveType;

	@Property
	private MoveReason moveReason;

	@Property
	private NonTaxableType nonTaxableType;

	@Override
	public String[] getCategories() {
		return CATEGORIES;
	}

	/**
	 * Queried afresh on each call, since the page keeps no cached copy.
	 */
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
