/*
 * Renders one month of a staff member's work calendar, laid out as whole weeks. onActivate
 * resolves the request token to an enabled staff profile and fetches one DTO per day for the
 * requested year and month into dtos. beginRender runs afterwards and depends on dtos already
 * being filled. It pads the days to full weeks, groups them into rows of seven as JSON, and
 * computes the date strings the page focuses on. Year, month, token and lang all arrive as request
 * parameters.
 */
package mo.com.widebox.jchr.pages.app;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.internal.ApplicationConstants;
import mo.com.widebox.jchr.internal.StringHelper;

import one.widebox.privonor.tapestry5.services.StandardGsonSupport;
import one.widebox.privonor.tapestry5.services.WebSupport;
import one.widebox.foggyland.utils.CalendarHelper;
import one.widebox.smartime.api.Language;
import one.widebox.smartime.api.dtos.StaffProfile;
import one.widebox.smartime.api.dtos.WorkCalendarResponseDto;
import one.widebox.smartime.api.services.SmartimeApiService;
import one.widebox.smartime.api.services.StaffValidator;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.ActivationRequestParameter;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.json.JSONArray;
import org.apache.tapestry5.json.JSONObject;
import org.slf4j.Logger;

public class MyWorkCalendar {
    @Inject
    private SmartimeApiService smartimeApiService;
    @Inject
    private StaffValidator staffValidator;
    @Inject
    private StandardGsonSupport standardGsonSupport;
    @Inject
    private WebSupport webSupport;
    @Inject
    private Logger logger;

    @ActivationRequestParameter("year")
    private Integer year;

    @ActivationRequestParameter("month")
    private Integer month;

    @ActivationRequestParameter("token")
    private String token;

    @ActivationRequestParameter("lang")
    private String lang;

    @Property
    private WorkCalendarResponseDto[] dtos;


    public Object onActivate(EventContext eventContext) {
        StaffProfile staffProfile = staffValidator.findStaffProfile(token);
        // An unknown token and a disabled profile both give the same 404.
        if (staffProfile == null) {
            return ApplicationConstants.HTTP_ERROR_404;
        }
        if (!staffProfile.isEnable()) {
            return ApplicationConstants.HTTP_ERROR_404;
        }

        Long companyId = staffProfile.getCompanyId();
        Long staffId = staffProfile.getStaffId();

        dtos = smartimeApiService.listWorkCalendar(companyId, staffId, year, month, getLanguage());
        // Returning null lets the page go on to render with the loaded dtos.
        return null;
    }

    /**
     * The lang parameter is upper-cased and matched to a Language constant; any failure, including
     * a missing or unknown value, falls back to ZH.
     */
    private Language getLanguage() {
        try {
            return Language.valueOf(StringHelper.toUpperCase(lang));
        } catch (Exception e) {
            return Language.ZH;
        }
    }

    @Property
    private JSONObject data;

    @BeginRender
    public void beginRender() {
        logger.info("beginRender(), url=" + webSupport.getRequestURL());

        data = getDtosToJSON(year, month);
        // The focus date is the first day of the requested month, unless that month is the current
        // one.
        Date currentDate = CalendarHelper.firstDayOfMonth(year, month - 1);
        Date firstDayOfThisMonth = CalendarHelper.firstDayOfThisMonth();
        // when showing the current month, focus on today
        if (CalendarHelper.isSameDay(currentDate, firstDayOfThisMonth)) {
            currentDate = CalendarHelper.today();
        }
        currentDateStr = StringHelper.format(currentDate);
        todayStr = StringHelper.format(CalendarHelper.today());
    }

    private JSONObject getDtosToJSON(Integer year, Integer month) {
        JSONObject result = new JSONObject();
        JSONArray dateArray = new JSONArray();
        JSONArray weekArray = new JSONArray();

        List<WorkCalendarResponseDto> workCalendarResponseDtos = createListDtos(year, month);
        Gson gson = new Gson();
        // The counter starts at 1 so that i % 7 == 0 closes a week after every seventh entry; 35
        // entries give five week arrays. Entries after the last full seven are not added.
        for (int i = 1; i <= workCalendarResponseDtos.size(); i++) {
            JSONObject row = new JSONObject();

            // Each day is stored as a JSON string produced by Gson, not as a nested JSON object.
            row.put("dto", gson.toJson(workCalendarResponseDtos.get(i - 1)));
            dateArray.put(row);
            if (i % 7 == 0) {
                weekArray.put(dateArray);
                dateArray = new JSONArray();
            }
        }

        result.put("dtos", weekArray);
        return result;
    }

    @Property
    private String currentDateStr;
    @Property
    private String todayStr;

    /**
     * Pads the month's days with empty DTOs so the list starts and ends on a week boundary.
     * Example: a 30-day month whose first day has day-of-week 3 gets 2 leading blanks. Its last
     * day has day-of-week 4, giving 3 trailing blanks, for 35 entries.
     */
    private List<WorkCalendarResponseDto> createListDtos(Integer year, Integer month) {
        List<WorkCalendarResponseDto> list = new ArrayList<>();
        Date beginDateOfMonth = CalendarHelper.firstDayOfMonth(year, month - 1);
        Date endDateOfMonth = CalendarHelper.createDate(year, month, 0);
        Integer lastMonthDays = CalendarHelper.getDayOfWeek(beginDateOfMonth) - 1;
        Integer nextMonthDays = 7 - CalendarHelper.getDayOfWeek(endDateOfMonth);
        for (int i = 0; i < lastMonthDays; i++) {
            list.add(new WorkCalendarResponseDto());
        }
        // Uses the dtos loaded in onActivate, one entry per day of the month.
        for (WorkCalendarResponseDto dto : dtos) {
            list.add(dto);
        }
        for (int i = 0; i < nextMonthDays; i++) {
            list.add(new WorkCalendarResponseDto());
        }
        return list;
    }
}
