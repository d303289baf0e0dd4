/*
 * Shows one punch card record chosen by the id in the page context, lets its time be edited and
 * saved, streams its photo and starts a map script when coordinates exist. Every lookup goes
 * through findPunchCard with the current company, department and supervisor scope, and a result
 * with a null id sends the user home. The id is kept in the session and round-trips through
 * onActivate and onPassivate. beginRender loads row for display, onPrepareForSubmit reloads it
 * before the form writes into it, and the template getters all read row.
 */
package mo.com.widebox.jchr.pages;

import mo.com.widebox.jchr.entities.PunchCard;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.PunchCardService;

import one.widebox.privonor.tapestry5.ImageStreamResponse;
import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.oss.OssService;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.Link;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

public class PunchCardDetails extends AdminPage{
  @Inject
  private Dao dao;
  @Inject
  private ComponentResources resources;
  @Inject
  private Messages messages;
  @Inject
  private JavaScriptSupport javaScriptSupport;
  @Inject
  private OssService ossService;
  @Inject
  private PunchCardService punchCardService;

  @Persist
  @Property
  private Long id;

  @Property
  private PunchCard row;

  @Property
  private String timeStr;

  /**
   * Runs before submitted values are bound, so the form writes into a freshly loaded, scoped
   * record rather than into a null row.
   */
  public void onPrepareForSubmit(){
    row = punchCardService.findPunchCard(id, getCurrentShowCompanyId(), getDepIds(),  getSupervisorIds());
  }

  @CommitAfter
  public void onSuccess(){
    // The submitted timeStr is merged with the stored time through StringHelper; the save is
    // committed when the method returns.
    row.setTime(StringHelper.parseDateAndTimeToOthers(row.getTime(), timeStr));
    dao.saveOrUpdate(row);

  }

  @Override
  public Object onActivate(EventContext eventContext) {
    super.onActivate(eventContext);
    id = null;
    // Only the first context value is read; without one the id stays null and beginRender
    // redirects home.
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
    if(!canReadPunchCard()){
      throw new RedirectException(Home.class);
    }
    row = punchCardService.findPunchCard(id, getCurrentShowCompanyId(), getDepIds(),  getSupervisorIds());
    id = row.getId();
    if(id==null){
      throw new RedirectException(Home.class);
    }
  }

  public String getStaffText(){
    return (row.getStaff()==null? "" : row.getStaff().getLabel());
  }

  public String getMethodText(){
    return messages.get("PunchCardMethod."+row.getMethod());
  }

  public String getStatusText(){
    return messages.get("PunchCardStatus."+row.getStatus());
  }

  public boolean isShow(){
    return StringHelper.isNotBlank(row.getFilePath());
  }

  public Link getPhoto(){
    // The record is passed as event context, so onPhoto receives it back when the photo link is
    // requested.
    Link returnLink = resources.createEventLink("photo", row);
    return returnLink;
  }

  public StreamResponse onPhoto(PunchCard row){
    if(!canReadPunchCard()){
      throw new RedirectException(Home.class);
    }
    // The record from the link is looked up again under the current scope, so a link to a card
    // outside that scope redirects home instead of streaming the file.
    PunchCard scoped = punchCardService.findPunchCard(row==null? null : row.getId(), getCurrentShowCompanyId(), getDepIds(),  getSupervisorIds());
    if(scoped.getId()==null){
      throw new RedirectException(Home.class);
    }
    return new ImageStreamResponse(ossService.loadAsStream(scoped.getFilePath()), scoped.getFileName());
  }

  public boolean isShowMap(){
    return StringHelper.isNotBlank(row.getLongitude());
  }

  @Override
  public void afterRender(){
    // The map script starts only when a longitude is present; latitude and the time text are sent
    // with it.
    if(isShowMap()){
      javaScriptSupport.require("map").with(row.getLongitude(),row.getLatitude(), row.getTimeText()) ;
    }
  }
}
