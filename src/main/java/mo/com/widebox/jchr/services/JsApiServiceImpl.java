/*
 * Serves browser-side API calls. execute looks up a public method of this class by name through
 * reflection and runs it. dateChange is one such method: it reads leave form fields and returns
 * the month bounds of the start date, along with the leave day count from LeaveService once every
 * field is present. The company id for the count comes from the session, through WebSupport.
 */
package mo.com.widebox.jchr.services;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;

import mo.com.widebox.jchr.entities.Leave;
import mo.com.widebox.jchr.entities.enums.AmOrPm;
import mo.com.widebox.jchr.internal.StringHelper;

import one.widebox.privonor.tapestry5.services.WebSupport;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.annotations.SessionAttribute;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.json.JSONObject;

public class JsApiServiceImpl implements JsApiService {

  @Inject
  private LeaveService  leaveService;
  @Inject
  private WebSupport webSupport;

  @SessionAttribute("app.show.company.id")
  private Long currentShowCompanyId;

  @Override
  public JSONObject execute(String apiName, JSONObject data) {
    try {
      // Any public method taking one JSONObject can be called by name, including methods inherited
      // from a superclass. Lookup failures, and exceptions thrown inside the method, are printed
      // and lead to a null result.
      return (JSONObject)getClass().getMethod(apiName, JSONObject.class).invoke(this, data);
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    return null;
  }

  public JSONObject dateChange(JSONObject data) throws IOException, ParseException {
    Leave leave  = new Leave();
    Date begin = null;
    Date end = null;
    String beginAmOrPM = null;
    String endAmOrPM = null;
    Long staffId = null;
    Long typeId = null;
    try{
        begin = StringHelper.parseDate(data.getString("beginDate"));
        beginAmOrPM = data.getString("beginAmOrPM");
        end =  StringHelper.parseDate(data.getString("endDate"));
        endAmOrPM = data.getString("endAmOrPM");
        staffId = StringHelper.parseLong(data.getString("staffId"));
        typeId = StringHelper.parseLong(data.getString("typeId"));
        leave.setStaffId(staffId);
        leave.setTypeId(typeId);
        leave.setBeginDate(begin);
        // Any value other than "PM" becomes AM.
        leave.setBeginAmOrPM("PM".equals(beginAmOrPM) ? AmOrPm.PM : AmOrPm.AM);
        leave.setEndDate(end);
        leave.setEndAmOrPM("PM".equals(endAmOrPM) ? AmOrPm.PM : AmOrPm.AM);
    }catch(Exception e){
      // incomplete input leaves the remaining values null
    }
    JSONObject result = new JSONObject();
    // minDate and maxDate are always set, and both are empty strings when the start date is
    // missing or could not be parsed.
    String[] dateArray = getDateArray(begin);
    result.put("minDate", dateArray[0]);
    result.put("maxDate", dateArray[1]);
    // The day count is requested only when all six inputs were read. Otherwise days is an empty
    // string.
    if(begin != null && end != null&& beginAmOrPM!= null && endAmOrPM !=null && staffId != null && typeId !=null ){
      BigDecimal days = leaveService.countDaysOfLeave(leave, staffId, getCurrentShowCompanyId());
      // A null day count from LeaveService is sent as an empty string.
      result.put("days", days == null ? "" : days);
      return result;
    }else {
      result.put("days", "");
      return result;
    }


  }

  private String [] getDateArray(Date beginDate) {
    if(beginDate == null){
      return new String[]{"",""};
    }
    Integer year = CalendarHelper.getYear(beginDate);
    Integer month = CalendarHelper.getMonth(beginDate);
    // The bounds come from the start date's month, built with day 1 of that month and day 0 of the
    // following month, and formatted with StringHelper.format.
    Date begin = CalendarHelper.createDate(year, month, 1);
    Date end = CalendarHelper.createDate(year, month+1, 0);
    return new String[]{StringHelper.format(begin),StringHelper.format(end)};
  }

  private Long getCurrentShowCompanyId() {
    // The company id is read from the session through WebSupport on each call and cast to Long.
    return (Long) webSupport.getSessionAttribute("app.show.company.id");
  }
}
