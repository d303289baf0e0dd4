/*
 * Shows one staff member's identity documents in a MyGrid through a ComplexGridDataSource. The
 * data source is built from a Hibernate criteria on staff.id and an empty sort-column mapping.
 * beginRender checks staff read rights and rebuilds the data source on every render. Downloads
 * look the document up together with the shown company, department and supervisor ids.
 */
package mo.com.widebox.jchr.components;

import java.util.HashMap;
import java.util.Map;

import mo.com.widebox.jchr.entities.StaffIdDocument;
import mo.com.widebox.jchr.internal.grid.ComplexGridDataSource;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.OctetStreamResponse;
import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class StaffIdDocumentListing extends BaseComponent {
	@Parameter(name = "staffId", required = true, allowNull = false, defaultPrefix = "prop")
	@Property
	private Long staffId;
	@Component
	private MyGrid grid;
	@Inject
	private Session session;
	@Inject
	private StaffService staffService;

	/**
	 * Persisted in the session, but replaced in every beginRender so it always reflects the
	 * current staffId.
	 */
	@Persist
	@Property
	private ComplexGridDataSource<StaffIdDocument> rows;
	@Property
	private StaffIdDocument row;

	@BeginRender
	public void beginRender() {
		if (!canReadStaff()) {
			throw new RedirectException(Home.class);
		}
		rows = new ComplexGridDataSource<StaffIdDocument>(session, StaffIdDocument.class, getCriteria(),
				getSortColumnMapping());
	}

	/**
	 * Empty mapping, so no grid column is renamed to a different criteria property.
	 */
	private Map<String, String> getSortColumnMapping() {
		Map<String, String> map = new HashMap<String, String>();
		return map;
	}

	private Criteria getCriteria() {
		Criteria criteria = session.createCriteria(StaffIdDocument.class);
		criteria.add(Restrictions.eq("staff.id", staffId));
		return criteria;
	}

	/**
	 * Both ids come from the event context; the extra company and scope ids limit which document
	 * can be found.
	 */
	public StreamResponse onActionFromDownload(Long staffId,Long id) {
		StaffIdDocument file = staffService.findStaffIdDocument(id, staffId,getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
		return new OctetStreamResponse(file.getData(), file.getFileName());
	}

	public String getAddPage() {
		return canEditStaff() ? "StaffIdDocumentDetails" : null;
	}
}
