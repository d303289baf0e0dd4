/*
 * Backs the page where an overtime revision is created or edited for one attendance record. Each
 * render loads the attendance and the revision, fills defaults into a new revision and recomputes
 * its amounts through handleFormulaText. The method and type selectors and the minute field repeat
 * that computation over Ajax and re-render the zone. The rate comes from the company's rule for
 * the revision date, and the money case also uses the hourly salary of the staff's latest position
 * record on that date. Saving happens only when the user may edit and the revision is not locked.
 */
package mo.com.widebox.jchr.pages;

import java.math.BigDecimal;
import java.math.RoundingMode;

import mo.com.widebox.jchr.entities.Attendance;
import mo.com.widebox.jchr.entities.OtRevision;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.Rule;
import mo.com.widebox.jchr.entities.enums.OverTimeType;
import mo.com.widebox.jchr.entities.enums.ProcessingOTMethod;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.AttendanceService;
import mo.com.widebox.jchr.services.RevisionService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.privonor.tapestry5.services.WebSupport;
import one.widebox.foggyland.utils.CalendarHelper;
import one.widebox.foggyland.utils.MathHelper;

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
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

public class OtRevisionDetails extends AdminPage {
  @Component
  private Zone zone;
  @Inject
  private Request request;
  @Inject
  private AjaxResponseRenderer ajaxResponseRenderer;
  @Inject
  private AlertManager alertManager;
  @Inject
  private Dao dao;
  @Inject
  private AttendanceService attendanceService;
  @Inject
  private RevisionService revisionService;
  @Inject
  private StaffService staffService;
  @Inject
  private AppService appService;
  @Inject
  private WebSupport webSupport;
  @Inject
  private JavaScriptSupport javaScriptSupport;

  @Component
  private Form detailsForm;
  /**
   * The attendance id and revision id come from the page context, and they are persisted so that
   * Ajax and form events on later requests still see them.
   */
  @Persist
  @Property
  private Long attendanceId;
  @Persist
  @Property
  private Long id;
  /**
   * Persisted so that value-change events and form submission work on the same revision object
   * that the page last rendered and computed.
   */
  @Persist
  @Property
  private OtRevision row;
  @Persist
  @Property
  private Attendance attendance;

  /**
   * Readable traces of the last computation. They are rebuilt on every recompute and are not
   * persisted.
   */
  @Property
  private String formula1Text;
  @Property
  private String formula2Text;
  /**
   * Grading sequence of the attendance's staff, kept across requests for the sensitive-information
   * check at the end of the class.
   */
  @Persist
  @Property
  private Integer staffGradingSeq;

  /**
   * Blocks the save when the revision service reports an existing revision for this row; the error
   * message names the row's date.
   */
  public void onValidateFromDetailsForm() {
    if (revisionService.hasRevision(row)) {
      detailsForm.recordError(getMessages().format("revision-existed", row.getDateText()));
    }
  }

  /**
   * Recomputes before saving so the stored amount matches the current inputs. The log label is
   * chosen before id is refreshed from the saved row, so a new revision is logged as created, and
   * afterwards id points at the saved row for the next render.
   */
  @CommitAfter
  public void onSuccess() {
    if (canEdit() && !isLock()) {
      handleFormulaText();
      dao.saveOrUpdate(row);
      logPage(id == null ? "Created OT Revision" : "Updated OT Revision", row);
      id = row.getId();
      alertManager.info(getMessages().get("save-success"));
    }
  }

  public String getDetailsLabel() {
    return getMessages().get(row.getId() == null ? "add" : "view-or-update");
  }

  /**
   * Clears both persisted ids first so values left in the session by an earlier visit are not
   * reused. The first context value is the attendance id and the second is the revision id.
   */
  @Override
  public Object onActivate(EventContext eventContext) {
    super.onActivate(eventContext);
    this.attendanceId = null;
    this.id = null;
    if (eventContext.getCount() > 0) {
      this.attendanceId = eventContext.get(Long.class, 0);
    }
    if (eventContext.getCount() > 1) {
      this.id = eventContext.get(Long.class, 1);
    }
    return null;
  }


  /**
   * Writes both ids back into the page URL; the revision id is null while the revision is new.
   */
  public Long[] onPassivate() {
    return new Long[] { attendanceId, id };
  }

  @Override
  public void beginRender() {
    super.beginRender();
    if (!canReadOT()) {
      throw new RedirectException(Home.class);
    }

    // The id of the returned attendance replaces the requested one, and a result without an id
    // sends the user back to the OT listing.
    attendance = attendanceService.findAttendance(attendanceId, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
    attendanceId = attendance.getId();
    if (attendanceId == null) {
      throw new RedirectException(AttendanceOTListing.class);
    }

    staffGradingSeq = attendance.getStaff().getGradingSeq();
    row = revisionService.findOtRevision(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
    id = row.getId();
    // A revision without an id counts as new and takes its defaults from the attendance: its
    // staff, date and valid minutes, money as the method, ordinary overtime as the type and today
    // as the creation date.
    if (id == null) {
      row.setAttendanceId(attendanceId);
      row.setStaffId(attendance.getStaffId());
      row.setMethodOfOT(ProcessingOTMethod.MONEY);
      row.setValidMinute(attendance.getValidMinute());
      row.setOverTimeType(OverTimeType.OVERTIME);
      row.setDate(attendance.getDate());
      row.setCreateDate(CalendarHelper.today());
    }
    // Runs after the defaults are set so the formula texts and amount reflect them on first
    // display.
    handleFormulaText();
  }

  @Override
  public void afterRender() {
    // Loads the currency formatting module for the rendered amounts.
    javaScriptSupport.require("formatCurrency");
  }

  /**
   * Looks up the message key "AttendanceType." plus the attendance type and wraps the label in
   * parentheses.
   */
  public String getTypeText() {
    return new StringBuilder("(").append(getMessages().get("AttendanceType." + attendance.getType())).append(")").toString();
  }

  /**
   * The row is loaded before deletion so the log entry still has its data. The user returns to the
   * attendance OT details page whether or not the delete was allowed.
   */
  @CommitAfter
  public Object onActionFromDelete(Long id) {
    if (canDelete()) {
      row = revisionService.findOtRevision(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
      revisionService.deleteOtRevision(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
      logPage("Deleted OT Revision", row);
    }
    return webSupport.createPageRenderLink(AttendanceOTDetails.class, attendanceId);
  }

  /**
   * A revision that has not been saved is never locked; a saved one is locked according to the
   * company's revision lock for its creation date.
   */
  public boolean isLock() {
    if (id == null) return false;
    return appService.isLockRevision(getCurrentShowCompanyId(), row.getCreateDate());
  }

  public boolean canEdit() {
    return canEditOT();
  }

  /**
   * Only saved revisions can be deleted.
   */
  public boolean canDelete() {
    return (id != null && canDeleteOT());
  }

  public boolean isToMoney() {
    return ProcessingOTMethod.MONEY.equals(row.getMethodOfOT());
  }


  /**
   * Both value-change handlers update the row, recompute the amounts and, for Ajax requests,
   * re-render the zone.
   */
  public void onValueChangedFromMethodOfOT(ProcessingOTMethod processingOTMethod) {
    row.setMethodOfOT(processingOTMethod);
    handleFormulaText();
    if (request.isXHR()) {
      ajaxResponseRenderer.addRender(zone);
    }
  }

  public void onValueChangedFromOverTimeType(OverTimeType overTimeType) {
    row.setOverTimeType(overTimeType);
    handleFormulaText();
    if (request.isXHR()) {
      ajaxResponseRenderer.addRender(zone);
    }
  }

  /**
   * Recomputes amount and totalMinute from the rate, the row's valid minutes and the attendance's
   * original amount. Both values start at zero, so a method other than money or time leaves them
   * at zero.
   */
  public void handleFormulaText() {
    row.setAmount(BigDecimal.ZERO);
    row.setTotalMinute(BigDecimal.ZERO);
    BigDecimal rate = getRate();
    Integer validMinute = row.getValidMinute();
    // The attendance amount counts only when the attendance is marked valid; otherwise nothing is
    // subtracted.
    BigDecimal originalAmount = YesOrNo.YES.equals(attendance.getValid()) ? attendance.getAmount() : BigDecimal.ZERO;
    if (ProcessingOTMethod.MONEY.equals(row.getMethodOfOT())) {
      handleTypeOfMoney(rate, validMinute, originalAmount);
    }
    if (ProcessingOTMethod.TIME.equals(row.getMethodOfOT())) {
      handleTypeOfTime(rate, validMinute, originalAmount);
    }
  }

  /**
   * Time method: total minutes are the valid minutes times the rate, and the amount is the negated
   * original amount. For example, 90 minutes at rate 1.5 give 135 total minutes, and an original
   * amount of 100.00 gives an amount of -100.00.
   */
  private void handleTypeOfTime(BigDecimal rate, Integer validMinute, BigDecimal originalAmount) {
    BigDecimal result = BigDecimal.ZERO;
    BigDecimal result2 = BigDecimal.ZERO;
    result2 = MathHelper.multiply(validMinute, rate);
    row.setTotalMinute(result2);
    formula1Text = validMinute + " * " + StringHelper.format(rate) + " = " + StringHelper.formatNum(result2);

    result = MathHelper.subtract(result, originalAmount);
    row.setAmount(result);
    formula2Text = "0.00 - " + StringHelper.formatNum(originalAmount) + " = " + StringHelper.formatNum(result);
  }

  /**
   * Money method: minutes times hourly salary times rate, divided by 60 and rounded half-up to two
   * decimals, minus the original amount. For example, 120 minutes at 50.00 an hour and rate 1.5
   * give 9000 / 60 = 150.00, and with an original amount of 100.00 the amount is 50.00.
   */
  private void handleTypeOfMoney(BigDecimal rate, Integer validMinute, BigDecimal originalAmount) {
    BigDecimal result = BigDecimal.ZERO;
    // Uses the latest position record for the staff on the revision date, so salary records later
    // than that date do not affect the result.
    PositionRecord positionRecord = staffService.findLatestPositionRecordByStaffIdAndDate(row.getStaffId(), row.getDate());
    BigDecimal hourlySalary = positionRecord.getHourlySalary();
    result = MathHelper.product(rate, MathHelper.multiply(validMinute, hourlySalary)).divide(new BigDecimal(60), 2, RoundingMode.HALF_UP);
    result = MathHelper.subtract(result, originalAmount);
    row.setAmount(result);
    formula2Text = validMinute + " * " + positionRecord.getHourlySalaryText() + " * " + StringHelper.format(rate) + " / 60 - " + StringHelper.formatNum(originalAmount) + " = " + StringHelper.formatNum(result);
  }

  /**
   * Picks the rule rate that matches the row's overtime type, but only when the rule enables that
   * type. A rule without an id, a disabled type or a null rate all give zero, which leaves both
   * computed amounts depending only on the original amount.
   */
  private BigDecimal getRate() {
    Rule rule = appService.findRuleByCompanyIdAndDate(getCurrentShowCompanyId(), row.getDate());
    BigDecimal rate = null;
    if (rule.getId() != null) {
      OverTimeType type = row.getOverTimeType();
      if (rule.getOverTime() && OverTimeType.OVERTIME.equals(type)) {
        rate = rule.getOverTimeRate();
      }
      if (rule.getMandatoryOvertime() && OverTimeType.MANDATORY_OVERTIME.equals(type)) {
        rate = rule.getMandatoryOvertimeRate();
      }
      if (rule.getMidOverTime() && OverTimeType.MIDNIGHT_OVERTIME.equals(type)) {
        rate = rule.getMidOverTimeRate();
      }
      if (rule.getMandatoryMidOverTime() && OverTimeType.MIDNIGHT_MANDATORY_OVERTIME.equals(type)) {
        rate = rule.getMandatoryMidOverTimeRate();
      }
    }
    rate = rate == null ? BigDecimal.ZERO : rate;
    return rate;
  }

  /**
   * Ajax handler for the minute field: it reads the request parameter "param", stores it and
   * recomputes. If parsing or recomputing throws, the minutes fall back to zero.
   */
  public void onValidMinuteChanged() {
    String parameter = request.getParameter("param");
    try{
      row.setValidMinute(StringHelper.parseInt(parameter));
      handleFormulaText();
    } catch (Exception e) {
      row.setValidMinute(0);
    }
    if (request.isXHR()) {
      ajaxResponseRenderer.addRender(zone);
    }
  }


  /**
   * Sensitive information is open only when the base check passes and the app service accepts the
   * user's grading sequence against the staff's.
   */
  @Override
  public boolean opanAllSensitiveInformation() {
    if (super.opanAllSensitiveInformation()) {
      if (appService.handleGradingSeq(getGradingSeq(),staffGradingSeq)) return true; else return false;
    } else {
      return false;
    }
  }
}
