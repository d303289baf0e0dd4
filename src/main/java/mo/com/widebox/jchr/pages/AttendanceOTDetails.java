/*
 * An admin page for viewing and editing the overtime details of one attendance record, identified
 * by an id in the page context. beginRender loads the record within the user's company, department
 * and supervisor scope and redirects home when no id is found. The record is persisted in the
 * session so the Ajax handlers for valid minutes, OT method and OT type can change it, recompute
 * its formula text and re-render both zones. On submit, onPrepareForSubmit reloads the record
 * before the form binds values, and onSuccess saves it only while the OT is unconfirmed and the
 * user may edit it.
 */
package mo.com.widebox.jchr.pages;

import mo.com.widebox.jchr.entities.Attendance;
import mo.com.widebox.jchr.entities.enums.OverTimeType;
import mo.com.widebox.jchr.entities.enums.ProcessingOTMethod;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.AttendanceService;

import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Zone;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.ajax.AjaxResponseRenderer;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

public class AttendanceOTDetails extends AdminPage {
  @Component
  private Zone zone;
  @Component
  private Zone zone2;
  @Inject
  private Request request;
  @Inject
  private AjaxResponseRenderer ajaxResponseRenderer;
  @Inject
  private AlertManager alertManager;
  @Inject
  private AttendanceService attendanceService;
  @Inject
  private AppService appService;
  @Inject
  private JavaScriptSupport javaScriptSupport;

  @Persist
  @Property
  private Long id;
  @Persist
  @Property
  private Attendance row;
  @Persist
  @Property
  private Integer staffGradingSeq;

  /**
   * Set by whichever submit button was pressed. It is not persisted, so it applies only to that
   * request.
   */
  @Property
  private boolean confirmed;

  public void onPrepareForSubmit() {
    row = attendanceService.findAttendance(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
  }

  public void onSelectedFromSubmit() {
    confirmed = false;
  }

  public void onSelectedFromConfirmed() {
    confirmed = true;
  }

  /**
   * Confirming sets confirmedOT to YES before saving, which makes canEdit false afterwards and
   * locks the record. The log message is chosen from the id before it is replaced with the saved
   * record's id.
   */
  @CommitAfter
  public void onSuccess() {
    if (canEdit()) {
      if (confirmed) {
        row.setConfirmedOT(YesOrNo.YES);
      }
      attendanceService.handleFormulaText(row);
      attendanceService.saveOrUpdateOT(row);
      logPage(id == null ? "Created OT" : "Updated OT", row);
      id = row.getId();
      alertManager.info(getMessages().get("save-success"));
    }
  }

  /**
   * The id is reset on every request, so a request without context never reuses the id held in the
   * session.
   */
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
    if (!canReadOT()) {
      throw new RedirectException(Home.class);
    }
    row = attendanceService.findAttendance(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
    // The id is taken from the loaded record, and a null id sends the user home.
    id = row.getId();
    if (id == null) {
      throw new RedirectException(Home.class);
    }
    staffGradingSeq = row.getStaff().getGradingSeq();
    // Only unconfirmed OT has its formula recomputed. Confirmed records keep the formula they were
    // saved with.
    if (!YesOrNo.YES.equals(row.getConfirmedOT())) {
      this.attendanceService.handleFormulaText(row);
    }
  }

  @Override
  public void afterRender() {
    javaScriptSupport.require("formatCurrency");
  }

  public boolean isToMoney() {
    return ProcessingOTMethod.MONEY.equals(row.getMethodOfOT());
  }

  public String getMethodOfOTText() {
    return getMessages().get("ProcessingOTMethod." + row.getMethodOfOT());
  }

  public String getValidText() {
    return getMessages().get("YesOrNo." + row.getValid());
  }

  /**
   * Reads the "param" request parameter. Any failure to parse it gives 0, e.g. "abc" sets the
   * valid minutes to 0, before the formula is recomputed.
   */
  public void onValidMinuteChanged() {
    String parameter = request.getParameter("param");
    try {
      row.setValidMinute(StringHelper.parseInt(parameter));
    } catch (Exception e) {
      row.setValidMinute(0);
    }
    this.attendanceService.handleFormulaText(row);

    if (request.isXHR()) {
      ajaxResponseRenderer.addRender(zone).addRender(zone2);
    }
  }

  public void onValueChangedFromMethodOfOT(ProcessingOTMethod method) {
    row.setMethodOfOT(method);
    this.attendanceService.handleFormulaText(row);
    if (request.isXHR()) {
      ajaxResponseRenderer.addRender(zone).addRender(zone2);
    }
  }

  public void onValueChangedFromOverTimeType(OverTimeType type) {
    row.setOverTimeType(type);
    this.attendanceService.handleFormulaText(row);

    if (request.isXHR()) {
      ajaxResponseRenderer.addRender(zone).addRender(zone2);
    }
  }

  public boolean canEdit() {
    if (!YesOrNo.YES.equals(row.getConfirmedOT()) && canEditOT()) {
      return true;
    }
    return false;
  }

  public boolean isShowRevision() {
    return YesOrNo.YES.equals(row.getConfirmedOT());
  }

  /**
   * Requires the base permission and a grading check against the staff grading seq stored by
   * beginRender.
   */
  @Override
  public boolean opanAllSensitiveInformation() {
    if (super.opanAllSensitiveInformation() && appService.handleGradingSeq(getGradingSeq(), staffGradingSeq)) {
      return true;
    }
    return false;
  }

  public boolean canUnlock() {
    if (isSuperAdminLevel() && YesOrNo.YES.equals(row.getConfirmedOT())) {
      return true;
    }
    return false;
  }

  /**
   * Acts on the id passed in the event context, not on the page's id field.
   */
  @CommitAfter
  public void onActionFromUnlock(Long id) {
    if (canUnlock()) {
      attendanceService.unlockAttendanceOT(id);
      logPage("Unlock Work At Holiday", id);
    }
  }

  /**
   * Returns an empty string whenever opanAllSensitiveInformation denies access.
   */
  public String getFormulaText() {
    return opanAllSensitiveInformation() ? StringHelper.trim(row.getFormula()) : "";
  }
}
