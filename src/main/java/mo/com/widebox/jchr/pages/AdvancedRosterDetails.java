/*
 * Form page for creating, editing and deleting an advanced roster, which holds seven roster-type
 * codes and belongs to the company currently shown. Rendering loads the roster by the persisted
 * id, copies its codes into the seven fields and lists the roster types the company may use.
 * Submitting reloads the row, checks the dates and each code against that list, and then saves.
 * The allowed codes also reach a client script as a pipe-joined pattern.
 */
package mo.com.widebox.jchr.pages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.AdvancedRoster;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.RosterService;

import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;
import org.hibernate.criterion.Restrictions;

public class AdvancedRosterDetails extends AdminPage {
	@Component
	private Form detailsForm;
	@Inject
	private RosterService rosterService;
	@Inject
	private AppService appService;
	@Inject
	private Messages messages;
	@Inject
	private AlertManager alertManager;
	@Inject
	private JavaScriptSupport javaScriptSupport;

	/**
	 * Persisted so the submit request still knows which roster it edits; onPassivate also puts it
	 * into the page URL.
	 */
	@Persist
	@Property
	private Long id;
	@Property
	private AdvancedRoster row;
	@Property
	private String code1;
	@Property
	private String code2;
	@Property
	private String code3;
	@Property
	private String code4;
	@Property
	private String code5;
	@Property
	private String code6;
	@Property
	private String code7;
	@Property
	private List<RosterType> rosterTypes;
	@Property
	private RosterType rosterType;


	public void onPrepareForSubmit() {
		// Reloads the row before form values are bound so that the submitted fields land on this
		// company's roster.
		row = rosterService.findAdvancedRoster(id, getCurrentShowCompanyId());
	}

	public void onValidateFromDetailsForm() {
		Date beginDate = row.getBeginDate();
		Date endDate = row.getEndDate();
		// Checked only when both dates are set; equal dates pass.
		if (beginDate != null && endDate != null && beginDate.after(endDate)) {
			detailsForm.recordError(getMessages().get("date-warning"));
		}

		if (StringHelper.isBlank(code1)
				|| StringHelper.isBlank(code2)
				|| StringHelper.isBlank(code3)
				|| StringHelper.isBlank(code4)
				|| StringHelper.isBlank(code5)
				|| StringHelper.isBlank(code6)
				|| StringHelper.isBlank(code7)
				) {
			detailsForm.recordError(getMessages().get("roster-required"));
			// Returns early so no code lookups run when any code is blank; the recorded error
			// keeps onSuccess from running.
			return;
		}
		// Set here so that onSuccess in the same request gets the list, because non-persisted
		// fields are empty at the start of each request.
		rosterTypes = listRosterType();
		List<String> codeArray = new ArrayList<String>();
		for (RosterType rosterType : rosterTypes) {
			codeArray.add(rosterType.getCode());
		}
		onValidateCode(codeArray, code1);
		onValidateCode(codeArray, code2);
		onValidateCode(codeArray, code3);
		onValidateCode(codeArray, code4);
		onValidateCode(codeArray, code5);
		onValidateCode(codeArray, code6);
		onValidateCode(codeArray, code7);
	}

	private void onValidateCode(List<String> codeArray, String code) {
		// Upper-cases the input before the lookup, so "a" matches a stored "A". Each unknown code
		// records its own error.
		code = StringHelper.toUpperCase(code);
		if (!codeArray.contains(code)) {
			detailsForm.recordError(getMessages().format("code-error", code));
		}
	}

	@CommitAfter
	public void onSuccess() {
		if (canEdit()) {
			// Array positions follow the type1 to type7 order used by init.
			String[] array = {code1, code2, code3, code4, code5, code6, code7};
			rosterService.saveOrUpdateAdvancedRoster(row, rosterTypes, array, getCurrentShowCompanyId());
			alertManager.info(messages.get("save-success"));
			// id still holds the value from the request, which is null when creating, so the log
			// tells creation from update. It is then set to the saved id so the next render shows
			// the stored roster.
			logPage(id == null ? "Created Advanced Roster" : "Updated Advanced Roster", row);
			id = row.getId();
		}
	}

	public String getDetailsLabel() {
		return getMessages().get((row.getId() == null) ? "add" : "view-or-update");
	}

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

	@CommitAfter
	public Object onActionFromDelete(Long id) {
		if (canDelete()) {
			row = rosterService.findAdvancedRoster(id, getCurrentShowCompanyId());
			rosterService.deleteAdvancedRoster(id, getCurrentShowCompanyId());
			logPage("Deleted Advanced Roster", row);
		}
		return RosterManagement.class;
	}

	public void beginRender() {
		super.beginRender();
		if (!canReadRoster()) {
			throw new RedirectException(Home.class);
		}
		row = rosterService.findAdvancedRoster(id, getCurrentShowCompanyId());
		// Keeps the persisted id in step with the roster that was actually loaded.
		id = row.getId();
		init();
	}

	private void init() {
		// Codes are copied only for an existing roster; for a new one the fields stay blank.
		if (id != null) {
			code1 = row.getType1Code();
			code2 = row.getType2Code();
			code3 = row.getType3Code();
			code4 = row.getType4Code();
			code5 = row.getType5Code();
			code6 = row.getType6Code();
			code7 = row.getType7Code();
		}
		rosterTypes = listRosterType();
	}

	private List<RosterType> listRosterType() {
		// Allowed types are the company's own types plus the shared day-off type.
		return appService.listRosterType(Arrays.asList(Restrictions.or(Restrictions.eq("company.id", getCurrentShowCompanyId()),
				Restrictions.eq("id", RosterType.DAY_OFF_ID))));
	}

	public String getRosterTypeText() {
		return rosterType.getRosterTypeText(getLanguageType(), getMessages().get("across-two-days"));
	}

	public String getNumcheck() {
		// Example: codes "A" and "N1" give "A|a|N1|n1". Blank codes are skipped.
		List<String> reg = new ArrayList<String>();
		for (RosterType rosterType : rosterTypes) {
			String code = rosterType.getCode();
			if (StringHelper.isNotBlank(code)) {
				String lowerCase = StringHelper.toLowerCase(code);
				reg.add(code);
				reg.add(lowerCase);
			}
		}
		return StringUtils.join(reg.toArray(new String[0]), "|");
	}


	public boolean canEdit() {
		return canEditRoster();
	}

	public boolean canDelete() {
		// Deletion needs a saved roster as well as the delete permission.
		if (id != null && canDeleteRoster()) {
			return true;
		}
		return false;
	}

	public void afterRender() {
		// Called after render, when beginRender has already filled rosterTypes for getNumcheck.
		javaScriptSupport.require("advancedRosterDetails")
				.with(getNumcheck());
	}
}
