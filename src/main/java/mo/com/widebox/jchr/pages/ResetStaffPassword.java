/*
 * Resets one staff member's password. The staff id comes from the page context and is kept in the
 * session. beginRender loads the staff under the current company, department and supervisor scope,
 * and redirects home when none is found or the user cannot read staff. On submit the form writes
 * the new password into the reloaded staff. onSuccess then stores the password, invalidates that
 * staff member's client sessions, logs the action and returns to the staff listing.
 */
package mo.com.widebox.jchr.pages;

import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.services.StaffClientSessionService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;

public class ResetStaffPassword extends AdminPage{
  @Inject
  private StaffService staffService;
  @Inject
  private StaffClientSessionService staffClientSessionService;
  @Inject
  private AlertManager alertManager;

  @Persist
  @Property
  private Long id;

  @Property
  private Staff staff;

  /**
   * Loads the staff before binding, so the submitted password lands on this object and
   * staff.getId() is set when onSuccess runs.
   */
  public void onPrepareForSubmit(){
    staff = staffService.findStaff(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
  }

  @CommitAfter
  public Object onSuccess()
  {
    staffService.resetPassword(staff.getId(), staff.getPassword());
    staffClientSessionService.invalidateStaffClientSessionOfStaffId(staff.getId());
    logPage("reset staff password, staffId="+staff.getId()+", staffNo="+staff.getStaffNo()+", preferredName="+staff.getPreferredName());
    alertManager.info(getMessages().get("reset-password-successful"));
    return StaffListing.class;
  }


  @Override
  public Object onActivate(EventContext eventContext) {
    super.onActivate(eventContext);
    id = null;
    if(eventContext.getCount()>0){
      id = eventContext.get(Long.class, 0);
    }
    return null;
  }

  public Long onPassivate(){
    return id;
  }


  @Override
  public void beginRender(){
    super.beginRender();
    if(!canReadStaff()){
      throw new RedirectException(Home.class);
    }
    staff= staffService.findStaff(id, getCurrentShowCompanyId(), getDepIds(), getSupervisorIds());
    id = staff.getId();
    if(id==null){
      throw new RedirectException(Home.class);
    }
  }
}
