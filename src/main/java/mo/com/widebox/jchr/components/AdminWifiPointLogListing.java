/*
 * Lists Wi-Fi point log entries through AppService, filtered by an optional company id and a MAC
 * address fragment. Both filters are kept in the session with @Persist, so they survive across
 * requests. The search and clear buttons send the grid back to page 1, and each render rebuilds
 * the list from the current filters.
 */
package mo.com.widebox.jchr.components;

import java.util.ArrayList;
import java.util.List;

import mo.com.widebox.jchr.entities.WifiPointLog;
import mo.com.widebox.jchr.services.AppService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

public class AdminWifiPointLogListing extends BaseComponent {

	@Component
	private MyGrid grid;

	@Inject
	private AppService appService;

	@Property
	private List<WifiPointLog> rows;

	@Property
	private WifiPointLog row;

	@Persist
	@Property
	private Long companyId;

	@Persist
	@Property
	private String macAddress;

	public void onSelectedFromSearch() {
		grid.setCurrentPage(1);
	}

	public void onSelectedFromClear() {
		grid.setCurrentPage(1);
		this.companyId = null;
		this.macAddress = null;
	}

	@BeginRender
	public void beginRender() {
		rows = appService.listWifiPointLog(getCriterion());
	}

	/**
	 * Only filters that are set become restrictions, so with both null the list is empty and
	 * nothing is filtered here. The MAC match ignores case and can occur anywhere in the value, so
	 * "ab:cd" matches "00:AB:CD:11".
	 */
	private List<Criterion> getCriterion() {
		List<Criterion> crits = new ArrayList<Criterion>();
		if (this.companyId != null) {
			crits.add(Restrictions.eq("companyId", this.companyId));
		}
		if (this.macAddress != null) {
			crits.add(Restrictions.ilike("macAddress", this.macAddress, MatchMode.ANYWHERE));
		}
		return crits;
	}

}
