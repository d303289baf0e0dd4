/*
 * Edits, creates and deletes a division belonging to one company, with the company id and the
 * division id passed in the page context and also held in the session. Rendering loads the company
 * and the division. A form submit reloads the division, binds the fields into it, checks that its
 * code and both names are not already used within the company, and then saves it. After a save or
 * a delete, CompanyService.setCompanyStatus is called for the company, and the user is sent back
 * to AdminCompanyDetails.
 */
package mo.com.widebox.jchr.pages.admin;

import mo.com.widebox.jchr.base.SuperAdminPage;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.Division;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.CompanyService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.privonor.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class AdminDivisionDetails extends SuperAdminPage
{
	@Component
	private Form detailsForm;

	@Inject
	private Dao dao;

	@Inject
	private AppService appService;

	@Inject
	private CompanyService companyService;

	@Inject
	private WebSupport webSupport;

	@Inject
	private Messages messages;

	@Inject
	private AlertManager alertManager;

	@Persist
	@Property
	private Long id;

	@Persist
	@Property
	private Long companyId;

	@Persist
	@Property
	private Division row;

	@Property
	private Company company;

	/**
	 * Reloads the row before binding, since the form writes the submitted values into this object.
	 */
	public void onPrepareForSubmit()
	{
		row = appService.findDivision(id, companyId);
	}

	/**
	 * Records one error for each clashing field, scoped to companyId. Each error blocks onSuccess,
	 * and the later checks still run, so all clashes show together.
	 */
	public void onValidateFromDetailsForm()
	{
		boolean repeated = appService.isPropertyValueRepeated(Division.class, row.getId(), "code",
				row.getCode(), companyId);
		if (repeated)
		{
			detailsForm.recordError(getMessages().format("code-repeated", row.getCode()));
		}
		repeated = appService.isPropertyValueRepeated(Division.class, row.getId(), "chiName",
				row.getChiName(), companyId);
		if (repeated)
		{
			detailsForm.recordError(getMessages().format("name-repeated", row.getChiName()));
		}
		repeated = appService.isPropertyValueRepeated(Division.class, row.getId(), "engName",
				row.getEngName(), companyId);
		if (repeated)
		{
			detailsForm.recordError(getMessages().format("name-repeated", row.getEngName()));
		}
	}

	@CommitAfter
	public Object onSuccess()
	{
		// A null id means the division is new, so it is attached to the company from the context;
		// an edited division keeps its company.
		if (id == null)
			row.setCompanyId(companyId);
		dao.saveOrUpdate(row);
		companyService.setCompanyStatus(companyId);
		alertManager.info(messages.get("save-success"));
		logPage(id == null ? "Created Division" : "Updated Division", row);
		// Builds a link to the company details page carrying the company id.
		return webSupport.createPageRenderLink(AdminCompanyDetails.class, companyId);
	}

	public String getDetailsLabel()
	{
		// The add label is chosen when the row has no id yet.
		return messages.get(row.getId() == null ? "add" : "view-or-update");
	}

	@Override
	public Object onActivate(EventContext eventContext)
	{
		super.onActivate(eventContext);
		// Resets both ids so a shorter context does not leave stale session values behind. For
		// example, a context of just 7 opens a new division for company 7.
		companyId = id = null;
		if (eventContext.getCount() > 0)
			companyId = eventContext.get(Long.class, 0);
		if (eventContext.getCount() > 1)
			id = eventContext.get(Long.class, 1);
		return null;
	}

	public Long[] onPassivate()
	{
		return new Long[]
		{ companyId, id };
	}

	@CommitAfter
	public Object onActionFromDelete(Long id)
	{
		row = appService.findDivision(id, companyId);
		appService.deleteDivision(id);
		companyService.setCompanyStatus(companyId);
		logPage("Deleted Division", row);
		return AdminCompanyDetails.class;
	}

	@Override
	public void beginRender()
	{
		super.beginRender();
		company = companyService.findCompany(companyId);
		companyId = company.getId();
		// A company with no id sends the user to Home, and the division is not loaded.
		if (companyId == null)
		{
			throw new RedirectException(Home.class);
		}
		row = appService.findDivision(id, companyId);
		// Replaces the requested id with the loaded row's id.
		id = row.getId();
	}

}
