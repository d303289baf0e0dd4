/*
 * Admin page to view, add, update or delete one holiday of the shown company. The holiday id
 * travels in the page context, read by onActivate and written back by onPassivate, and is also
 * kept in the session. Render and submit each reload the row by id and company. Save and delete
 * commit their transaction and return to HolidayListing.
 */
package mo.com.widebox.jchr.pages;

import mo.com.widebox.jchr.entities.Holiday;
import mo.com.widebox.jchr.services.HolidayService;

import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;

public class HolidayDetails extends AdminPage {
	@Component
	private Form detailsForm;
	@Inject
	private HolidayService holidayService;

	@Persist
	@Property
	private Long id;
	@Property
	private Holiday row;

	public void onPrepareForSubmit() {
		// Loads the row before the submitted fields are applied, so the edits land on the object
		// the service returns for this id.
		row = holidayService.findHoliday(id, getCurrentShowCompanyId());
	}

	public void onValidateFromDetailsForm() {
		// The check is skipped when no date was entered, and it compares against holidays of the
		// row's staff type.
		if (row.getDate() != null && holidayService.isDateRepeated(row, getCurrentShowCompanyId(), row.getStaffType())) {
			detailsForm.recordError(getMessages().format("date-repeated", row.getDateText()));
		}
	}

	@CommitAfter
	public Object onSuccess() {
		// Without the edit right nothing is saved, yet the user is still returned to the listing.
		if (canEditPublicHoliday()) {
			row.setCompanyId(getCurrentShowCompanyId());
			holidayService.saveOrUpdateHoliday(row);
			logPage(id == null ? "Created Holiday" : "Updated Holiday", row);
		}
		return HolidayListing.class;
	}

	@CommitAfter
	public Object onActionFromDelete(Long id) {
		if (canDelete()) {
			Holiday holiday = holidayService.findHoliday(id, getCurrentShowCompanyId());
			// The holiday is fetched before deletion so the log can still describe it, and it is
			// logged only when the delete reports success.
			if (holidayService.deleteHoliday(id, getCurrentShowCompanyId())) {
				logPage("Deleted Holiday", holiday);
			}
		}
		return HolidayListing.class;
	}

	public String getDetailsLabel() {
		return getMessages().get(id == null ? "add" : "view-or-update");
	}

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		id = eventContext.getCount() > 0 ? eventContext.get(Long.class, 0) : null;
		return null;
	}

	public Long onPassivate() {
		return id;
	}

	@Override
	public void beginRender() {
		super.beginRender();
		if (!canReadPublicHoliday()) {
			throw new RedirectException(Home.class);
		}
		row = holidayService.findHoliday(id, getCurrentShowCompanyId());
		// Takes the id from the loaded row, so id matches the holiday actually found.
		id = row.getId();
	}

	public boolean canDelete() {
		// A new, unsaved holiday can never be deleted.
		return id != null && canDeletePublicHoliday();
	}
}
