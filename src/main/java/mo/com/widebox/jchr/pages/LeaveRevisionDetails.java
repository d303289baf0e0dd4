/*
 * Backs a page for viewing, adding, updating or deleting one revision of a staff member's leave.
 * The page context holds staffId, leaveId and the revision id. onActivate reads them and
 * onPassivate writes them back, so links and form posts keep them. beginRender loads the staff,
 * leave and revision, each limited to the current company, departments and supervisors, and
 * afterRender starts the leaveDetails script. On submit the revision is reloaded, checked for
 * leave type, date order and overlap, and then saved with its days recomputed; save and delete
 * both return to LeaveDetails.
 */
package mo.com.widebox.jchr.pages;

import java.math.BigDecimal;
import java.util.Date;

import mo.com.widebox.jchr.entities.Leave;
import mo.com.widebox.jchr.entities.LeaveRevision;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.AmOrPm;
import mo.com.widebox.jchr.entities.enums.StaffCategory;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.pages.api.JsApi;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.CompanyService;
import mo.com.widebox.jchr.services.LeaveService;
import mo.com.widebox.jchr.services.RevisionService;
import mo.com.widebox.jchr.services.SalaryService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.privonor.tapestry5.services.WebSupport;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

public class LeaveRevisionDetails extends AdminPage {
  @Component
  private Form detailsForm;
  @Inject
  private LeaveService leaveService;
  @Inject
  private RevisionService revisionService;
  @Inject
  private StaffService staffService;
  @Inject
  private CompanyService companyService;
  @Inject
  private SalaryService salaryService;
  @Inject
  private AppService appService;
  @Inject
  private JavaScriptSupport javaScriptSupport;
  @Inject
  private WebSupport webSupport;


  @Persist
  @Property
  private Long staffId;
  @Persist
  @Property
  private Long leaveId;
  @Persist
  @Property
  private Long id;
  @Property
  private LeaveRevision row;
  @Persist
  @Property
  private Long typeId;

  @Property
  private Leave leave;
  @Property
  private Staff staff;

  /**
   * row is not persisted, so it must be reloaded before the form binds its fields. When id is null
   * the service still returns an object with no id, as beginRender relies on, and the form fills
   * it as a new revision.
   */
  public void onPrepareForSubmit() {
    row = revisionService.findLeaveRevision(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
  }

  public void onValidateFromDetailsForm() {
    Date beginDate = row.getDate();
    // A new revision that has a begin date takes its staff from the page context, so the leave
    // type check below can run for it.
    if (id == null && beginDate != null) row.setStaffId(staffId);
    if (row.getStaffId() != null) {
      Staff staff = staffService.findStaff(row.getStaffId(), getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
      StaffCategory category = staff.getCategory();
      // Records an error when the chosen leave type is not allowed for the staff member's
      // category. The message names the category through the "StaffCategory." plus category key.
      if (!leaveService.leaveTypeIsAvailable(getCurrentShowCompanyId(), row.getTypeId(), category)) {
        detailsForm.recordError(getMessages().format("can-not-apply", getMessages().get("StaffCategory." + category)));
      }
    }
    if (beginDate != null && row.getEndDate() != null) {
      //endDate can not be before date
      if (beginDate.after(row.getEndDate())) {
        detailsForm.recordError(getMessages().get("date-warning"));
      }
      // isRepeatedLeave returns a non-blank list of dates when the range overlaps other leave of
      // this staff member. Like the order check, it runs only when both dates are set.
      String dateStr = leaveService.isRepeatedLeave(leaveId, row.getId(), row.getDate(), row.getEndDate(), staffId);
      if (StringHelper.isNotBlank(dateStr)) {
        detailsForm.recordError(getMessages().format("leave-repeated", dateStr));
      }
    }
    // The leave link and create date are set even when errors were recorded. createDate is set
    // only for a new row; isLock later compares that date.
    row.setLeaveId(leaveId);
    if (row.getId() == null) row.setCreateDate(new Date());
  }

  /**
   * When editing is not allowed or the revision is locked, the save is skipped without an error,
   * and the user is still sent back to LeaveDetails.
   */
  public Object onSuccess() {
    if (canEdit() && !isLock())
      doSave();
    return webSupport.createPageRenderLink(LeaveDetails.class, staffId, leaveId);
  }

  @CommitAfter
  private void doSave() {
    if (row.getId() == null) {
      row.setCompanyId(getCurrentShowCompanyId());
    }
    // Days are recomputed from the row's dates and half-days on every save, not only on create.
    BigDecimal days = leaveService.countDaysOfLeaveRevision(row, staffId, getCurrentShowCompanyId());
    row.setDays(days);
    revisionService.saveOrUpdateLeaveRevision(row);
    // id still holds the page context value, so null here means the revision was just created.
    logPage(id == null ? "Created Leave Revision" : "Updated Leave Revision", row);
  }


  public String getDetailsLabel() {
    return getMessages().get(row.getId() == null ? "add" : "view-or-update");
  }

  @Override
  public Object onActivate(EventContext eventContext) {
    super.onActivate(eventContext);
    staffId = null;
    leaveId = null;
    id = null;
    // Context values are read by position, and missing trailing ones stay null. For example, a
    // context of 5/8 gives staffId 5, leaveId 8 and id null, which means a new revision.
    if (eventContext.getCount() > 0) {
      staffId = eventContext.get(Long.class, 0);
    }
    if (eventContext.getCount() > 1) {
      leaveId = eventContext.get(Long.class, 1);
    }
    if (eventContext.getCount() > 2) {
      id = eventContext.get(Long.class, 2);
    }
    return null;
  }

  public Object onPassivate() {
    return new Object[]{staffId, leaveId, id};
  }

  @Override
  public void beginRender() {
    super.beginRender();
    if (!canReadLeave()) throw new RedirectException(Home.class);
    // staffId and leaveId are replaced by the ids of the loaded entities. If either comes back
    // null, the user is redirected to LeaveData.
    staff = staffService.findStaff(staffId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
    staffId = staff.getId();
    leave = leaveService.findLeave(leaveId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
    leaveId = leave.getId();
    if (staffId == null || leaveId == null) {
      throw new RedirectException(LeaveData.class);
    }
    row = revisionService.findLeaveRevision(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
    id = row.getId();
    // Defaults for a new revision: created now, with the end half set to PM.
    if (id == null) {
      row.setCreateDate(new Date());
      row.setEndAmOrPM(AmOrPm.PM);
    }
    // An existing revision uses its own type. Otherwise the persisted typeId is kept, and when
    // there is none the company's default first leave type is used.
    typeId = id != null ? row.getTypeId() : (typeId == null ? appService.getDefaultFirstLeaveTypeId(getCurrentShowCompanyId()) : typeId);
  }

  @Override
  public void afterRender() {
    String[] dateArray = getDateArray();
    javaScriptSupport.require("leaveDetails").with(isChineseLocale(), getDateChangeApiUrl(), staffId, typeId, dateArray[0], dateArray[1]);
  }


  /**
   * Returns the formatted first day of the begin date's month and the date built from day 0 of the
   * following month. Without a begin date it returns two empty strings, which the script receives.
   */
  private String[] getDateArray() {
    Date beginDate = row.getDate();
    if (beginDate == null) return new String[]{"", ""};
    Integer year = CalendarHelper.getYear(beginDate);
    Integer month = CalendarHelper.getMonth(beginDate);
    Date begin = CalendarHelper.createDate(year, month, 1);
    Date end = CalendarHelper.createDate(year, month + 1, 0);
    return new String[]{StringHelper.format(begin), StringHelper.format(end)};
  }


  public String getDateChangeApiUrl() {
    return webSupport.createPageRenderLinkUrl(JsApi.class) + "/dateChange";
  }


  public String getTypeText() {
    return row.getType().getLabel(getLanguageType());
  }


  /**
   * The revision to delete comes from the action link argument, but canDelete checks the page's
   * own id, so deletion needs an existing revision in context.
   */
  @CommitAfter
  public Object onActionFromDelete(Long id) {
    if (canDelete()) {
      row = revisionService.findLeaveRevision(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
      revisionService.deleteLeaveRevision(row);
      logPage("Deleted Leave Revision", row);
    }
    return webSupport.createPageRenderLink(LeaveDetails.class, staffId, leaveId);

  }

  /**
   * A new revision is never locked. An existing one is locked by the company's revision rule
   * applied to its create date, so row must already be loaded.
   */
  public boolean isLock() {
    if (id == null) return false;
    return appService.isLockRevision(getCurrentShowCompanyId(), row.getCreateDate());
  }

  public boolean canEdit() {
    return canEditLeave();
  }

  public boolean canDelete() {
    if (id == null || !canDeleteLeave()) return false;
    return true;
  }

  /**
   * Sensitive details open only when the base page allows it and handleGradingSeq accepts the
   * user's grading against that of the staff member loaded in beginRender.
   */
  @Override
  public boolean opanAllSensitiveInformation() {
    if (super.opanAllSensitiveInformation() && appService.handleGradingSeq(getGradingSeq(), staff.getGradingSeq()))
      return true;
    return false;
  }

}
