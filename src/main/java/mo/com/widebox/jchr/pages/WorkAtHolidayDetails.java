package mo.com.widebox.jchr.pages;

import java.math.BigDecimal;

import mo.com.widebox.jchr.entities.WorkAtHoliday;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.HolidayService;

import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.corelib.components.Zone;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.ajax.AjaxResponseRenderer;

/**
 * Edits one work-at-holiday record. The record is loaded by id within the current scope, and its
 * total pay is recalculated while it is unconfirmed. Ajax handlers update valid hours and rate,
 * then re-render the zone. Submit saves the record and can also confirm it. A confirmed record can
 * no longer be edited, and only a super admin can unlock it.
 */
public class WorkAtHolidayDetails extends AdminPage {
	@Component
	private Form detailsForm;
	@Component
	private Zone zone;

	@Inject
	private Request request;
	@Inject
	private AjaxResponseRenderer ajaxResponseRenderer;

	@Inject
	private HolidayService holidayService;
	@Inject
	private AppService appService;
	@Inject
	private AlertManager alertManager;

	@Persist
	@Property
	private Long id;

	/**
	 * Kept in the session so the Ajax handlers change the same object between renders.
	 */
	@Persist
	@Property
	private WorkAtHoliday row;

	@Property
	private boolean confirmed;

	/**
	 * Reloaded before the submitted values are bound, so the form writes into a fresh copy of the
	 * entity in scope.
	 */
	public void onPrepareForSubmit() {
		row = holidayService.findWorkAtHoliday(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
	}

	/**
	 * The button that was pressed sets confirmed, which onSuccess reads.
	 */
	public void onSelectedFromSubmit() {
		confirmed = false;
	}

	public void onSelectedFromConfirmed() {
		confirmed = true;
	}

	public void onValidateFromDetailsForm() {
		if (holidayService.isDateRepeatedOfWorkAtHoliday(row)) {
			this.detailsForm.recordError(getMessages().format("date-repeated", row.getDateText()));
		}
	}

	@CommitAfter
	public void onSuccess() {
		if (canEdit()) {
			// Confirmation only ever sets YES; saving without it leaves the current state
			// unchanged.
			if (confirmed) {
				row.setConfirmed(YesOrNo.YES);
			}
			// Total pay is recalculated before saving, so the stored value matches the submitted
			// hours and rate.
			holidayService.handleTotalPay(row);
			holidayService.saveOrUpdateWorkAtHoliday(row);

			// A null id before the save marks a newly created record in the log.
			logPage((id == null ? "Created" : "Updated") + " Work On Holiday", row);
			// The id is taken from the saved row so onPassivate points at that record afterwards.
			id = row.getId();
			alertManager.info(getMessages().get("save-success"));
		}
	}

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		id = null;
		if (eventContext.getCount() > 0) {
			id = eventContext.get(Long.class, 0);
		}
		return null;
	}

	public Long onPassivate() {
		return id;
	}

	@Override
	public void beginRender() {
		super.beginRender();
		if (!canReadWorkAtHoliday()) {
			throw new RedirectException(Home.class);
		}

		// The redirect below depends on the lookup returning an object with a null id when nothing
		// is in scope.
		row = holidayService.findWorkAtHoliday(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
		id = row.getId();
		if (id == null) {
			throw new RedirectException(Home.class);
		}
		// A confirmed record keeps its stored total pay.
		if (!YesOrNo.YES.equals(row.getConfirmed())) {
			holidayService.handleTotalPay(row);
		}

	}

	/**
	 * Editing needs both an unconfirmed record and edit permission.
	 */
	public boolean canEdit() {
		if (!YesOrNo.YES.equals(row.getConfirmed())) {
			if (canEditWorkAtHoliday()) {
				return true;
			}
		}
		return false;
	}

	public boolean isShowRevision() {
		if (id != null && YesOrNo.YES.equals(row.getConfirmed())) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the raw value from the "param" request parameter; any value that fails to parse sets
	 * valid hours to zero, and total pay is recalculated either way. The zone is re-rendered only
	 * for XHR requests.
	 */
	public void onValidHoursChanged() {
		String parameter = this.request.getParameter("param");
		try {
			row.setValidHours(new BigDecimal(StringHelper.parseDouble(parameter)));
		} catch (Exception e) {
			row.setValidHours(BigDecimal.ZERO);
		}
		holidayService.handleTotalPay(row);
		if (request.isXHR()) {
			ajaxResponseRenderer.addRender(zone);
		}

	}

	/**
	 * Works like onValidHoursChanged: a value that fails to parse sets the rate to zero before
	 * total pay is recalculated.
	 */
	public void onRateChanged() {
		String parameter = this.request.getParameter("param");
		try {
			row.setRate(new BigDecimal(StringHelper.parseDouble(parameter)));
		} catch (Exception e) {
			row.setRate(BigDecimal.ZERO);
		}
		holidayService.handleTotalPay(row);
		if (request.isXHR()) {
			ajaxResponseRenderer.addRender(zone);
		}

	}

	@Override
	public boolean opanAllSensitiveInformation() {
		// Sensitive data also needs the grading check between the user's grading sequence and the
		// staff member's.
		if (super.opanAllSensitiveInformation() && appService.handleGradingSeq(getGradingSeq(), row.getStaff().getGradingSeq())) {
			return true;
		}
		return false;
	}

	public boolean canUnlock() {
		if (isSuperAdminLevel() && YesOrNo.YES.equals(row.getConfirmed())) {
			return true;
		}
		return false;
	}

	@CommitAfter
	public void onActionFromUnlock(Long id) {
		if (canUnlock()) {
			holidayService.unlockWorkAtHoliday(id);
			logPage("Unlock Work At Holiday", id);
		}
	}

}
