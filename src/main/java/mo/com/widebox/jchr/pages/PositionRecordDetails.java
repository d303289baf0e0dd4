/*
 * Backs the page for creating, copying, editing and deleting a staff member's position record,
 * which holds salary, allowances, leave entitlements and fund contributions. The page context
 * carries the staff id, the record id and an optional id of a record to copy from. Rendering loads
 * the staff and the record, keeping the submitted record when the form had errors, and choosing a
 * position over Ajax prefills the record from that position. Submission reloads the record before
 * the fields are bound, saves it when the user may edit and returns to the staff details page.
 */
package mo.com.widebox.jchr.pages;

import mo.com.widebox.jchr.entities.Position;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.Gender;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.EventContext;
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

public class PositionRecordDetails extends AdminPage {
  @Component
  private Zone zone;
  @Component
  private Zone zone2;
  @Component
  private Form detailsForm;

  @Inject
  private AjaxResponseRenderer ajaxResponseRenderer;
  @Inject
  private JavaScriptSupport javaScriptSupport;
  @Inject
  private Request request;
  @Inject
  private StaffService staffService;
  @Inject
  private AppService appService;

  @Persist
  @Property
  private Long staffId;
  @Persist
  @Property
  private Long id;
  @Property
  private Staff staff;
  /**
   * Id of a record whose data seeds a new record; it is cleared after a submit so the copy is not
   * repeated.
   */
  @Persist
  private Long copyId;
  /**
   * Persisted so that Ajax position changes and a re-render after validation errors keep working
   * on the same record.
   */
  @Persist
  @Property
  private PositionRecord row;
  /**
   * Grading sequence of the staff, used by the sensitive-information override at the end of the
   * class.
   */
  @Persist
  @Property
  private Integer staffGradingSeq;

  public Long getCopyId() {
    return copyId;
  }

  public void setCopyId(Long copyId) {
    this.copyId = copyId;
  }

  /**
   * Runs before the form's fields are applied, so submitted values land on the record loaded by id
   * rather than on the persisted one.
   */
  public void onPrepareForSubmit() {
    staff = staffService.findStaff(staffId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
    row = staffService.findPositionRecord(id, staffId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
  }

  public void onValidateFromDetailsForm() {
  }

  /**
   * Only a new record gets the staff id assigned. Because id is not refreshed here, the log label
   * says created whenever the page started without a record id. copyId is cleared in every case
   * before returning to the staff details page.
   */
  @CommitAfter
  public Object onSuccess() {
    if (canEdit()) {
      if (id == null) {
        row.setStaffId(staffId);
      }
      staffService.saveOrUpdatePositionRecord(row);
      logPage(id == null ? "Created Staff Movement Record" : "Updated Staff Movement Record", row);
    }
    copyId = null;
    return StaffDetails.class;
  }

  public String getDetailsLabel() {
    return getMessages().get(row.getId() == null ? "add" : "view-or-update");
  }

  /**
   * Resets all three persisted ids so stale session values are not reused. The context values are
   * the staff id, the record id and the copy source id, in that order.
   */
  @Override
  public Object onActivate(EventContext eventContext) {
    super.onActivate(eventContext);
    this.staffId = null;
    this.id = null;
    this.copyId = null;
    if (eventContext.getCount() > 0) {
      this.staffId = eventContext.get(Long.class, 0);
    }
    if (eventContext.getCount() > 1) {
      this.id = eventContext.get(Long.class, 1);
    }
    if (eventContext.getCount() > 2) {
      this.copyId = eventContext.get(Long.class, 2);
    }
    return null;
  }

  /**
   * Writes the three ids back into the page URL.
   */
  public Long[] onPassivate() {
    return new Long[]{staffId, id, copyId};
  }

  /**
   * Comma-separated list of fields to show, with the maternity leave field added only for female
   * staff. For gender F, for example, the list ends
   * "marriageLeave,maternityLeave,compassionateLeave".
   */
  public String getInclude() {
    Staff staff = staffService.findStaff(staffId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
    boolean isFemale = Gender.F.equals(staff.getGender());
    return "companyPlace,division,department,position,grading,role,rosterType,category,effectiveDate,terminatedDate,resignationDate,endDate,annualLeave,sickLeave,marriageLeave,"
        + (isFemale ? "maternityLeave," : "")
        + "compassionateLeave";
  }

  @Override
  public void beginRender() {
    super.beginRender();
    // Users without staff read access or without full sensitive-information access go to the home
    // page, and staff that cannot be found leads to the staff listing.
    if (canReadStaff() && opanAllSensitiveInformation()) {
      staff = staffService.findStaff(staffId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
      staffId = staff.getId();
      if (staffId == null) throw new RedirectException(StaffListing.class);
      // After a failed validation the persisted row is kept so the user's input is shown again;
      // otherwise a copy source id takes precedence over the record id.
      row = detailsForm.getHasErrors() ? row : (copyId != null ? staffService.getCopyPositionRecordData(staffId, copyId) : staffService.findPositionRecord(id, staffId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds()));
      id = row.getId();
      staffGradingSeq = staff.getGradingSeq();
    } else {
      throw new RedirectException(Home.class);
    }
  }

  @Override
  public void afterRender() {
    javaScriptSupport.require("formatCurrency");
  }

  /**
   * Overwrites the record's salary, allowance, leave, fund and medical values with the chosen
   * position's defaults.
   */
  public void onValueChangedFromPosition(Long positionId) {
    Position position = appService.findPosition(positionId, getCurrentShowCompanyId());
    row.setMonthlySalary(position.getMonthlySalary());
    row.setDailySalary(position.getDailySalary());
    row.setHourlySalary(position.getHourlySalary());
    row.setGuaranteedCommission(position.getGuaranteedCommission());
    row.setTransportation(position.getTransportation());
    row.setMeal(position.getMeal());
    row.setHousing(position.getHousing());
    row.setMealBreak(position.getMealBreak());
    row.setAnnualLeave(position.getAnnualLeave());
    row.setSickLeave(position.getSickLeave());
    row.setMarriageLeave(position.getMarriageLeave());
    row.setMaternityLeave(position.getMaternityLeave());
    row.setCompassionateLeave(position.getCompassionateLeave());
    row.setPaternityLeave(position.getPaternityLeave());
    row.setSsfEmployee(position.getSsfEmployee());
    row.setSsfEmployer(position.getSsfEmployer());
    row.setFundEmployee(position.getFundEmployee());
    row.setFundEmployer(position.getFundEmployer());
    row.setMedicalPlan(position.getMedicalPlan());
    row.setMedical(position.getMedical());
    // Both zones are re-rendered and the currency formatting is applied again, since the replaced
    // markup no longer has the formatted values or the change handlers.
    if(request.isXHR()) {
      ajaxResponseRenderer.addRender(zone)
          .addRender(zone2)
          .addCallback(new JavaScriptCallback() {
            public void run(JavaScriptSupport javascriptSupport) {
              javaScriptSupport.addScript("$('.currency').formatCurrency();$('.currency').change(function() {$('.currency').formatCurrency();});");
            }
          });
    }

  }


  /**
   * The record is loaded before deletion so the log entry keeps its data; the user returns to the
   * staff details page either way.
   */
  @CommitAfter
  public Object onActionFromDelete(Long id) {
    if (canDelete()) {
      row = staffService.findPositionRecord(id, staffId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
      staffService.deletePositionRecord(id, staffId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
      logPage("Deleted Staff Movement Record", row);
    }
    return StaffDetails.class;
  }

  public boolean canEdit() {
    return canEditStaff();
  }

  /**
   * Only an existing record can be deleted.
   */
  public boolean canDelete() {
    return (id != null && canDeleteStaff());
  }

  /**
   * Partial sensitive information opens only when the base check passes and the app service
   * accepts the user's grading sequence against the staff's.
   */
  @Override
  public boolean opanSomeSensitiveInformation() {
    if (super.opanSomeSensitiveInformation()) {
      if (appService.handleGradingSeq(getGradingSeq(),staffGradingSeq)) return true; else return false;
    } else {
      return false;
    }
  }
}
