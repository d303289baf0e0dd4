/*
 * Tapestry page that shows, creates and edits one staff member together with that member's latest
 * position record. The page activation context carries the staff id. beginRender loads both the
 * staff row and the position record into session-persisted fields, and onPrepareForSubmit reloads
 * them so submitted values bind onto them. The validate handler checks the staff quota, probation,
 * separation, work-permit, staff-number, card-number and position rules before onSuccess saves
 * both records in one committed transaction. The page also streams the staff photo, copies a
 * position's pay and leave defaults into the record through Ajax, and narrows access to sensitive
 * data by grading sequence.
 */
package mo.com.widebox.jchr.pages;

import java.util.Arrays;
import java.util.Date;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.Position;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.ProbationDayType;
import mo.com.widebox.jchr.entities.enums.StaffCategory;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.SelectModelService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.OctetStreamResponse;
import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.Link;
import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.StreamResponse;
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
import org.apache.tapestry5.services.ajax.JavaScriptCallback;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class StaffDetails extends AdminPage {

    @Component
    private Form detailsForm;
    @Component
    private Zone zone;

    @Inject
    private AjaxResponseRenderer ajaxResponseRenderer;
    @Inject
    private Request request;
    @Inject
    private StaffService staffService;
    @Inject
    private CompanyService companyService;
    @Inject
    private AppService appService;
    @Inject
    private SelectModelService selectModelService;
    @Inject
    private ComponentResources resources;
    @Inject
    private AlertManager alertManager;
    @Inject
    private JavaScriptSupport javaScriptSupport;

    @Persist
    @Property
    private Long id;

    @Persist
    @Property
    private Staff row;

    @Persist
    @Property
    private PositionRecord positionRecord;

    public void onPrepareForSubmit() {
        // Runs before the submitted values are applied, so the form writes onto freshly loaded
        // entities rather than stale session copies. The lookup is scoped by company, departments
        // and supervisors, just as it is at render time.
        row = staffService.findStaff(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
        positionRecord = staffService.findLatestPositionRecordByStaffId(id);
    }

    public void onValidateFromDetailsForm() {
        // A null id means a new staff member, so the company quota is checked first. For example,
        // with a quota of 50 and 50 existing staff, the count 50 is >= 50 and the form fails. The
        // early return skips every later check, so only the quota error is shown.
        if (id == null) {
            Company company = companyService.findCompany(getCurrentShowCompanyId());
            Integer countStaff = staffService.countStaff(Arrays.asList(new SimpleExpression[]{Restrictions.eq("company.id", company.getId())}));
            if (countStaff >= company.getStaffQuota()) {
                detailsForm.recordError(getMessages().get("exceed-quota"));
                return;
            }
            row.setCompanyId(getCurrentShowCompanyId());
        }
        ProbationDayType probationDayType = row.getProbationDayType();
        Date probationEndDate = row.getProbationEndDate();
        // Probation needs either a day type or an explicit end date, and the error appears only
        // when both are missing.
        if (probationDayType == null && probationEndDate == null) {
            detailsForm.recordError(getMessages().get("probationEndDate-required"));
        }
        if (StaffStatus.SEPARATED.equals(row.getStaffStatus()) && row.getTerminatedDate() == null) {
            detailsForm.recordError(getMessages().get("terminatedDate-required"));
        }
        // The dates are compared only when both are present. Because after() is strict, an
        // effective date equal to the expiry date passes.
        if (row.getWorkPermitEffective() != null && row.getWorkPermitExpiry() != null) {
            if (row.getWorkPermitEffective().after(row.getWorkPermitExpiry())) {
                detailsForm.recordError(getMessages().get("effective-after-expiry"));
            }
        }

        // Trimming before the uniqueness check makes the stored value and the checked value the
        // same. The check passes the current id, so a staff member's own number is not counted as
        // a repeat within the company.
        row.setStaffNo(StringHelper.trim(row.getStaffNo()));
        if (appService.isPropertyValueRepeated(Staff.class, id, "staffNo", row.getStaffNo(), getCurrentShowCompanyId())) {
            detailsForm.recordError(getMessages().get("staffNo-repeated"));
        }
        validateCardNos();

        // Grading, role, roster type and category of the position record are all mandatory, and
        // one combined error covers any that are missing.
        Long gradingId = positionRecord.getGradingId();
        Long roleId = positionRecord.getRoleId();
        Long rosterTypeId = positionRecord.getRosterTypeId();
        StaffCategory category = positionRecord.getCategory();
        if (gradingId == null || roleId == null || rosterTypeId == null || category == null) {
            detailsForm.recordError(getMessages().get("position-record-error"));
        }
    }

    /**
     * Trims the three card numbers, reports any repeat among them, then checks each non-blank one
     * against other staff. Example: "A1" and " A1 " both trim to "A1", which gives one
     * cardNo-more-than-one-time error naming A1. The trimmed values are written back so that they
     * are what gets saved.
     */
    private void validateCardNos() {

        String cardNo = StringHelper.trim(row.getCardNo());
        String cardNo2 = StringHelper.trim(row.getCardNo2());
        String cardNo3 = StringHelper.trim(row.getCardNo3());

        if (StringHelper.isNotBlank(cardNo) && (cardNo.equals(cardNo2) || cardNo.equals(cardNo3))) {
            detailsForm.recordError(getMessages().format("cardNo-more-than-one-time", cardNo));
        }
        if (StringHelper.isNotBlank(cardNo2) && cardNo2.equals(cardNo3)) {
            detailsForm.recordError(getMessages().format("cardNo-more-than-one-time", cardNo2));
        }

        // The row's own id is passed so this staff member's existing cards are not reported as
        // repeats.
        Long staffId = row.getId();
        validate(staffId, cardNo);
        validate(staffId, cardNo2);
        validate(staffId, cardNo3);

        row.setCardNo(cardNo);
        row.setCardNo2(cardNo2);
        row.setCardNo3(cardNo3);
    }

    /**
     * Blank card numbers are skipped, so empty slots never count as repeats of each other or of
     * other staff.
     */
    private void validate(Long staffId, String cardNo) {
        if (StringHelper.isNotBlank(cardNo)) {
            if (staffService.isCardNoValueRepeated(staffId, cardNo, getCurrentShowCompanyId())) {
                detailsForm.recordError(getMessages().format("cardNo-repeated", cardNo));
            }
        }
    }

    @CommitAfter
    public void onSuccess() {
        // Without edit permission the submit saves nothing and shows no message.
        if (canEdit()) {
            staffService.saveOrUpdateStaff(row, positionRecord);
            // id is still the pre-save value here, which is how creation is told apart from
            // update. The movement record is logged only on creation.
            logPage(id == null ? "Created Personnel File" : "Updated Personnel File", row);
            if (id == null) {
                logPage("Created Staff Movement Record", positionRecord);
            }
            // Adopting the saved id makes onPassivate point the next render at the stored record
            // instead of a blank form.
            id = row.getId();
            alertManager.info(getMessages().get("save-success"));
        }
    }

    public Link getPhoto() {
        // The link carries the staff id as event context, and onPhoto receives it.
        Link returnLink = resources.createEventLink("photo", row.getId());
        return returnLink;
    }

    public StreamResponse onPhoto(Long staffId) {
        // Returning null from the event handler leaves the request without a photo when the user
        // lacks read access.
        if (!canReadStaff()) {
            return null;
        }
        // The staff lookup is scoped by company, departments and supervisors, the same as the page
        // itself, before the photo bytes are fetched. The bytes are sent as a download named
        // staff_photo.jpg.
        Staff staff = staffService.findStaff(staffId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
        byte[] binary = staffService.findStaffPhotoBinary(staff.getId());
        return new OctetStreamResponse(binary, "staff_photo.jpg");
    }

    public String getDetailsLabel() {
        return getMessages().get(row.getId() == null ? "add" : "view-or-update");
    }

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);

        // id is reset on each activation, so an empty context opens a new-staff form instead of
        // reusing the session-persisted id.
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
        // Deletion is limited to support level. The scoped lookup yields a null id when the staff
        // is not visible, and then nothing is deleted.
        if (!canDelete()) {
            return null;
        }
        Staff staff = staffService.findStaff(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
        if (staff.getId() == null) {
            return StaffListing.class;
        }
        // The log entry is written before deletion, while the entity's data is still available.
        logPage("Deleted Staff", staff);
        staffService.deleteStaff(id, getCurrentShowCompanyId());
        return StaffListing.class;
    }

    @Override
    public void beginRender() {
        super.beginRender();
        if (!canReadStaff()) {
            throw new RedirectException(Home.class);
        }
        row = staffService.findStaff(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
        // Replacing id with the loaded row's id turns an id the user cannot see into null, which
        // means a new record.
        id = row.getId();

        // Only admin-level users may open the form for a new staff member, including when a
        // requested id was not found.
        if (!isAdminLevel() && id == null) {
            throw new RedirectException(Home.class);
        }

        // A new staff member defaults to the current company and to approving their own leave.
        if (id == null) {
            row.setCompanyId(getCurrentShowCompanyId());
            row.setSelfLeaveApproval(YesOrNo.YES);
        }
        positionRecord = staffService.findLatestPositionRecordByStaffId(id);
    }

    public boolean isShowCV() {
        return opanAllSensitiveInformation();
    }

    @Override
    public void afterRender() {
        // Tells the staffDetails script whether an existing record is being shown.
        javaScriptSupport.require("staffDetails").with(id != null);
        javaScriptSupport.require("formatCurrency");
    }

    public String getCategoryText() {
        // A record that was never saved has no category yet, so an empty string is shown.
        // Otherwise the label comes from a message key of "StaffCategory." followed by the enum
        // constant.
        return positionRecord.getId() == null ? "" : getMessages().get("StaffCategory." + positionRecord.getCategory());
    }

    /**
     * The parameter id is the chosen position's id and hides the staff id field. The method copies
     * salary, allowance, leave, social security, fund and medical defaults from that position into
     * the position record.
     */
    public void onValueChangedFromPosition(Long id) {
        Position position = appService.findPosition(id, getCurrentShowCompanyId());
        positionRecord.setMonthlySalary(position.getMonthlySalary());
        positionRecord.setDailySalary(position.getDailySalary());
        positionRecord.setHourlySalary(position.getHourlySalary());
        positionRecord.setGuaranteedCommission(position.getGuaranteedCommission());
        positionRecord.setTransportation(position.getTransportation());
        positionRecord.setMeal(position.getMeal());
        positionRecord.setHousing(position.getHousing());
        positionRecord.setMealBreak(position.getMealBreak());
        positionRecord.setAnnualLeave(position.getAnnualLeave());
        positionRecord.setSickLeave(position.getSickLeave());
        positionRecord.setMarriageLeave(position.getMarriageLeave());
        positionRecord.setMaternityLeave(position.getMaternityLeave());
        positionRecord.setCompassionateLeave(position.getCompassionateLeave());
        positionRecord.setPaternityLeave(position.getPaternityLeave());
        positionRecord.setSsfEmployee(position.getSsfEmployee());
        positionRecord.setSsfEmployer(position.getSsfEmployer());
        positionRecord.setFundEmployee(position.getFundEmployee());
        positionRecord.setFundEmployer(position.getFundEmployer());
        positionRecord.setMedicalPlan(position.getMedicalPlan());
        positionRecord.setMedical(position.getMedical());

        // On an Ajax request the zone is re-rendered, and currency formatting is reapplied to the
        // inputs it replaces.
        if (request.isXHR()) {
            ajaxResponseRenderer.addRender(zone).addCallback(new JavaScriptCallback() {
                public void run(JavaScriptSupport javascriptSupport) {
                    javaScriptSupport.addScript("$('.currency').formatCurrency();$('.currency').change(function() {$('.currency').formatCurrency();});");
                }
            });
        }
    }

    @Override
    public SelectModel getRosterTypeModel() {
        return selectModelService.getRosterTypeModel(getCurrentShowCompanyId());
    }

    @Override
    public SelectModel getCompanyPlaceModel() {
        return selectModelService.getCompanyPlaceModel(getCurrentShowCompanyId());
    }

    public String getCompanyPlaceText() {
        // Each of these text getters returns empty text for an unsaved position record. Otherwise
        // it returns the related label in the current language.
        return positionRecord.getId() == null ? "" : positionRecord.getCompanyPlace().getLabel(getLanguageType());
    }

    public String getDivisionText() {
        return positionRecord.getId() == null ? "" : positionRecord.getDivision().getLabel(getLanguageType());
    }

    public String getDepartmentText() {
        return positionRecord.getId() == null ? "" : positionRecord.getDepartment().getLabel(getLanguageType());
    }

    public String getPositionText() {
        return positionRecord.getId() == null ? "" : positionRecord.getPosition().getLabel(getLanguageType());
    }

    public String getGradingText() {
        return positionRecord.getId() == null ? "" : positionRecord.getGrading().getLabel(getLanguageType());
    }

    public String getRoleText() {
        return positionRecord.getId() == null ? "" : positionRecord.getRole().getLabel(getLanguageType());
    }

    public String getRosterTypeText() {
        return positionRecord.getId() == null ? "" : positionRecord.getRosterTypeText(getLanguageType());
    }

    public String getMoveReasonText() {
        return positionRecord.getId() == null ? "" : positionRecord.getMoveReason().getLabel(getLanguageType());
    }

    public boolean canEdit() {
        return canEditStaff();
    }

    public boolean canDelete() {
        return isSupportLevel();
    }

    @Override
    public boolean opanSomeSensitiveInformation() {
        // Both the inherited permission and appService.handleGradingSeq must pass. The second
        // compares the viewer's grading sequence with this staff member's.
        if (super.opanSomeSensitiveInformation() && appService.handleGradingSeq(getGradingSeq(), row.getGradingSeq())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean opanAllSensitiveInformation() {
        if (super.opanAllSensitiveInformation() && appService.handleGradingSeq(getGradingSeq(), row.getGradingSeq())) {
            return true;
        }
        return false;
    }

    public String getOtherAllowance1Label() {
        String desc = positionRecord.getDescAllowance1();
        // The record's own description is used only for an existing staff member with non-blank
        // text. Otherwise the default message label is shown.
        return ((this.id != null) && !StringHelper.isBlank(desc)) ? desc : getMessages().get("otherAllowance1-label");
    }

    public String getOtherAllowance2Label() {
        String desc = positionRecord.getDescAllowance2();
        return ((this.id != null) && !StringHelper.isBlank(desc)) ? desc : getMessages().get("otherAllowance2-label");
    }

    public String getOtherIncentive1Label() {
        String desc = positionRecord.getDescIncentive1();
        return ((this.id != null) && !StringHelper.isBlank(desc)) ? desc : getMessages().get("otherIncentive1-label");
    }

    public String getOtherIncentive2Label() {
        String desc = positionRecord.getDescIncentive2();
        return ((this.id != null) && !StringHelper.isBlank(desc)) ? desc : getMessages().get("otherIncentive2-label");
    }
}
