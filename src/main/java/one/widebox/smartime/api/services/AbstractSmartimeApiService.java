/*
 * Implements the mobile time-attendance API handlers as a template: each public method takes the
 * caller's StaffProfile and a JSON string, parses the JSON with the injected Gson support into a
 * request wrapper, calls a protected abstract hook that a subclass implements, and wraps the
 * hook's result in a ResponseMessage through the builders. Expected failures, such as bad
 * credentials, refused punches, bad dates or unreadable photos, come back as predefined
 * ResponseMessage codes. Sessions follow a fixed order: login creates one, renewToken creates a
 * new one before invalidating the old token, and logout invalidates. The only state shared across
 * requests is the two static date formats, which are used only through the synchronized formatDate
 * helper.
 */
package one.widebox.smartime.api.services;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import one.widebox.privonor.tapestry5.services.StandardGsonSupport;
import one.widebox.foggyland.tapestry5.services.TimeSupport;
import one.widebox.foggyland.utils.CalendarHelper;
import one.widebox.foggyland.utils.PhotoResizeHelper;
import one.widebox.smartime.api.Language;
import one.widebox.smartime.api.ResponseMessage;
import one.widebox.smartime.api.ResponseMessageBuilder;
import one.widebox.smartime.api.dtos.ApproveLeaveRequestWrapper;
import one.widebox.smartime.api.dtos.AttendanceResponseDto;
import one.widebox.smartime.api.dtos.AttendanceResponseWrapper;
import one.widebox.smartime.api.dtos.AttendanceResponseWrapperBuilder;
import one.widebox.smartime.api.dtos.CancelLeaveRequestWrapper;
import one.widebox.smartime.api.dtos.ChangePasswordRequestWrapper;
import one.widebox.smartime.api.dtos.CheckInOutRequestWrapper;
import one.widebox.smartime.api.dtos.CheckInOutResponseWrapper;
import one.widebox.smartime.api.dtos.DailyCheckInOutResponseWrapper;
import one.widebox.smartime.api.dtos.DailyCheckInOutResponseWrapperBuilder;
import one.widebox.smartime.api.dtos.DailyPunchCardResponseDto;
import one.widebox.smartime.api.dtos.DailyPunchCardResponseWrapper;
import one.widebox.smartime.api.dtos.DailyPunchCardResponseWrapperBuilder;
import one.widebox.smartime.api.dtos.GeoLocationRequestWrapper;
import one.widebox.smartime.api.dtos.GeoLocationResponseDto;
import one.widebox.smartime.api.dtos.GeoLocationResponseWrapper;
import one.widebox.smartime.api.dtos.GeoLocationResponseWrapperBuilder;
import one.widebox.smartime.api.dtos.HolidayResponseDto;
import one.widebox.smartime.api.dtos.HolidayResponseWrapper;
import one.widebox.smartime.api.dtos.HolidayResponseWrapperBuilder;
import one.widebox.smartime.api.dtos.LeaveOfDepartmentQueryWrapper;
import one.widebox.smartime.api.dtos.LeaveOfDepartmentResponseDto;
import one.widebox.smartime.api.dtos.LeaveOfDepartmentResponseWrapper;
import one.widebox.smartime.api.dtos.LeaveOfDepartmentResponseWrapperBuilder;
import one.widebox.smartime.api.dtos.LeaveQueryWrapper;
import one.widebox.smartime.api.dtos.LeaveRequestWrapper;
import one.widebox.smartime.api.dtos.LeaveResponseDto;
import one.widebox.smartime.api.dtos.LeaveResponseWrapper;
import one.widebox.smartime.api.dtos.LeaveResponseWrapperBuilder;
import one.widebox.smartime.api.dtos.LeaveSummaryQueryWrapper;
import one.widebox.smartime.api.dtos.LeaveSummaryResponseDto;
import one.widebox.smartime.api.dtos.LeaveSummaryResponseWrapper;
import one.widebox.smartime.api.dtos.LeaveSummaryResponseWrapperBuilder;
import one.widebox.smartime.api.dtos.LeaveTypeResponseDto;
import one.widebox.smartime.api.dtos.LeaveTypeResponseWrapper;
import one.widebox.smartime.api.dtos.LeaveTypeResponseWrapperBuilder;
import one.widebox.smartime.api.dtos.LoginQueryWrapper;
import one.widebox.smartime.api.dtos.PaySlipRequestWrapper;
import one.widebox.smartime.api.dtos.PunchCardQueryWrapper;
import one.widebox.smartime.api.dtos.PunchCardResponseDto;
import one.widebox.smartime.api.dtos.PunchCardResponseWrapper;
import one.widebox.smartime.api.dtos.PunchCardResponseWrapperBuilder;
import one.widebox.smartime.api.dtos.StaffProfile;
import one.widebox.smartime.api.dtos.WifiPointRequestWrapper;
import one.widebox.smartime.api.dtos.WifiPointResponseDto;
import one.widebox.smartime.api.dtos.WifiPointResponseWrapper;
import one.widebox.smartime.api.dtos.WifiPointResponseWrapperBuilder;
import one.widebox.smartime.api.dtos.WorkCalendarResponseDto;
import one.widebox.smartime.api.dtos.WorkCalendarResponseWrapper;
import one.widebox.smartime.api.dtos.WorkCalendarResponseWrapperBuilder;
import one.widebox.smartime.api.dtos.YearMonthQueryWrapper;
import one.widebox.smartime.api.utils.PhotoHelper;

import mo.com.widebox.jchr.services.loggers.ApiLogger;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.slf4j.Logger;

/**
 * Concrete subclasses supply storage, session and business rules through the abstract hooks at the
 * end; this class handles JSON decoding, input checks, photo processing and response wrapping.
 */
public abstract class AbstractSmartimeApiService implements SmartimeApiService {
    /**
     * SimpleDateFormat is not thread-safe and this instance is shared by every request, so it is
     * only used through formatDate, which locks on it; it produces the second-precision timeText
     * of punch responses.
     */
    private static final SimpleDateFormat DEFAULT_DATE_AND_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Minute-precision pattern for the text stamped onto camera punch photos; it is shared like
     * the format above and guarded the same way.
     */
    private static final SimpleDateFormat DEFAULT_WATER_MARK_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Passed as both the width and the height bound to PhotoResizeHelper.resize, and only on the
     * camera path; applyLeave uses the single-argument resize overload instead.
     */
    private static final Integer RESIZE_SIZE = 1200;
    /**
     * Passed as the size argument of PhotoHelper.addWatermark when a camera photo is stamped.
     */
    private static final Integer WATER_MARK_SIZE = 48;

    /**
     * Used only by login, to trace its begin, the device id and its end.
     */
    @Inject
    private Logger logger;

    @Inject
    private StandardGsonSupport standardGsonSupport;

    /**
     * Checks credentials for login and wxLogin, and regenerates the base32 secret in
     * updateBase32Secret.
     */
    @Inject
    private StaffValidator staffValidator;

    /**
     * Clock for cameraCheckInOut, which reads it once so the watermark text and the recorded punch
     * share one instant.
     */
    @Inject
    private TimeSupport timeSupport;

    /**
     * Receives the company id once per successful login; wxLogin does not call it.
     */
    @Inject
    private ApiLogger apiLogger;

    /**
     * Ignores both arguments and always answers OK, so a client can use it to check that it
     * reaches the service.
     */
    public ResponseMessage sayHello(StaffProfile staffProfile,String jsonData){
        return ResponseMessage.RESPONSE_OK;
    }


    /**
     * Invalidates the token carried by the caller's profile and always answers OK, whatever the
     * hook does with an unknown token.
     */
    public ResponseMessage logout(StaffProfile staffProfile, String jsonData) {
        String token = staffProfile.getToken();
        invalidateClientSession(token);
        return ResponseMessage.RESPONSE_OK;
    }

    /**
     * Takes the device id from the incoming profile but the credentials from the JSON body; an
     * unknown login gives 9001 and a disabled account gives 9002. Both checks run before
     * createClientSession, so neither case ever opens a session.
     */
    public ResponseMessage login(StaffProfile staffProfile,String jsonData){
        logger.info("login(StaffProfile, String) - begin"); //$NON-NLS-1$

        String deviceId = staffProfile.getDeviceId();
        logger.info("login(StaffProfile, String) - deviceId=" + deviceId); //$NON-NLS-1$

        LoginQueryWrapper queryWrapper = standardGsonSupport.fromJson(jsonData,LoginQueryWrapper.class);
        StaffProfile profile = staffValidator.login(queryWrapper.getCompanyId(), queryWrapper.getStaffNo(),queryWrapper.getPassword());

        if(profile==null){
            return ResponseMessage.RESPONSE_9001;
        }

        if(!profile.isEnable()){
            return ResponseMessage.RESPONSE_9002;
        }

        //将deviceId设置到profile
        profile.setDeviceId(deviceId);

        // The same profile object is passed to the session hook and then returned as data, so
        // whatever the hook sets on it, such as a token, reaches the client.
        createClientSession(profile);
        apiLogger.log(profile.getCompanyId());
        logger.info("login(StaffProfile, String) - end"); //$NON-NLS-1$
        return new ResponseMessageBuilder().setData(profile).create();
    }

    /**
     * Runs the same credential and enable checks as login and returns the profile, but creates no
     * session, copies no device id and writes nothing to the API logger.
     */
    public ResponseMessage wxLogin(StaffProfile staffProfile,String jsonData){
        LoginQueryWrapper queryWrapper = standardGsonSupport.fromJson(jsonData,LoginQueryWrapper.class);
        StaffProfile profile = staffValidator.login(queryWrapper.getCompanyId(), queryWrapper.getStaffNo(),queryWrapper.getPassword());
        if(profile==null){
            return ResponseMessage.RESPONSE_9001;
        }

        if(!profile.isEnable()){
            return ResponseMessage.RESPONSE_9002;
        }

        return new ResponseMessageBuilder().setData(profile).create();
    }



    /**
     * Echoes the profile that the caller was resolved to, with no lookup and no JSON parsing.
     */
    public ResponseMessage findStaffProfile(StaffProfile staffProfile,String jsonData){
        return new ResponseMessageBuilder().setData(staffProfile).create();
    }

    /**
     * Regenerates the secret for the caller's staff id, writes the new value into the caller's
     * profile object and returns that profile.
     */
    public ResponseMessage updateBase32Secret(StaffProfile staffProfile,String jsonData){
        String base32Secret = staffValidator.updateBase32Secret(staffProfile.getStaffId());
        staffProfile.setBase32Secret(base32Secret);
        return new ResponseMessageBuilder().setData(staffProfile).create();
    }

    /**
     * The old token is read first because createClientSession works on this same profile and may
     * replace its token; the new session is created before the old one is invalidated, so the
     * client always holds at least one live token.
     */
    public ResponseMessage renewToken(StaffProfile staffProfile,String jsonData){
        String originalToken = staffProfile.getToken();

        createClientSession(staffProfile);

        invalidateClientSession(originalToken);

        return new ResponseMessageBuilder().setData(staffProfile).create();
    }

    /**
     * The wifi MAC address from the JSON is judged by the hook; a null time means the punch was
     * refused and maps to 8001, otherwise the recorded time is returned with its text form.
     */
    public ResponseMessage wifiCheckInOut(StaffProfile staffProfile,String jsonData) {
        CheckInOutRequestWrapper wrapper = standardGsonSupport.fromJson(jsonData,CheckInOutRequestWrapper.class);

        Date time = wifiCheckInOut(staffProfile.getCompanyId(),staffProfile.getStaffId(),wrapper.getWifiMacAddress());
        if(time==null){
            return ResponseMessage.RESPONSE_8001;
        }

        CheckInOutResponseWrapper data = createCheckInOutResponseWrapper(time);
        return new ResponseMessageBuilder().setData(data).create();

    }

    /**
     * Coordinates, address and distance are passed on as the strings the client sent, with no
     * parsing here; the hook decides acceptance, and a null time maps to 8002.
     */
    public ResponseMessage geoCheckInOut(StaffProfile staffProfile,String jsonData){
        CheckInOutRequestWrapper wrapper = standardGsonSupport.fromJson(jsonData,CheckInOutRequestWrapper.class);

        Date time = geoCheckInOut(staffProfile.getCompanyId(),staffProfile.getStaffId(),
                wrapper.getLocationId(),
                wrapper.getLatitude(),
                wrapper.getLongitude(),
                wrapper.getGeoAddress(),
                wrapper.getDistance());

        if(time==null){
            return ResponseMessage.RESPONSE_8002;
        }

        CheckInOutResponseWrapper data = createCheckInOutResponseWrapper(time);
        return new ResponseMessageBuilder().setData(data).create();
    }


    /**
     * The scanned code must be a decimal long: "00123" becomes 123 and "12a" fails. A null code
     * also makes Long.parseLong throw NumberFormatException, and every parse failure returns 8003,
     * the same code as a punch the hook refuses.
     */
    public ResponseMessage scanCheckInOut(StaffProfile staffProfile,String jsonData){
        CheckInOutRequestWrapper wrapper = standardGsonSupport.fromJson(jsonData,CheckInOutRequestWrapper.class);
        long numericCode;
        try{
            numericCode = Long.parseLong(wrapper.getCodeFromScanpoint());

        }catch(NumberFormatException e){
            return ResponseMessage.RESPONSE_8003;
        }


        Date time = scanCheckInOut(staffProfile.getCompanyId(),staffProfile.getStaffId(),numericCode);
        if(time==null){
            return ResponseMessage.RESPONSE_8003;
        }

        CheckInOutResponseWrapper data = createCheckInOutResponseWrapper(time);
        return new ResponseMessageBuilder().setData(data).create();

    }

    /**
     * The photo is optional: with null or empty bytes, resized stays null and the punch is still
     * attempted. Otherwise the bytes are resized to fit 1200 by 1200, watermarked with the punch
     * time to the minute, and any exception returns 7004 before the hook is called, so no punch is
     * recorded.
     */
    public ResponseMessage cameraCheckInOut(StaffProfile staffProfile,String jsonData){
        CheckInOutRequestWrapper wrapper = standardGsonSupport.fromJson(jsonData,CheckInOutRequestWrapper.class);

        // Read once and used both for the watermark text and as the punch time handed to the hook,
        // so the stamp on the photo matches the recorded time.
        Date now = timeSupport.getCurrentTime();
        byte[] uploadedData = wrapper.getBinary();
        byte[] resized = null;
        if(uploadedData!=null && uploadedData.length>0){
            try{
                InputStream is = new ByteArrayInputStream(uploadedData);
                resized = PhotoHelper.addWatermark(new ByteArrayInputStream(PhotoResizeHelper.resize(is,RESIZE_SIZE,RESIZE_SIZE)), WATER_MARK_SIZE, formatDate(DEFAULT_WATER_MARK_TIME_FORMAT, now));
            }catch(Exception e){
                return ResponseMessage.RESPONSE_7004;
            }
        }

        // Only the resized, watermarked bytes reach the hook, never the raw upload; a null time
        // from the hook maps to 8004.
        Date time = cameraCheckInOut(staffProfile.getCompanyId(),staffProfile.getStaffId(),
                wrapper.getLatitude(),
                wrapper.getLongitude(),
                wrapper.getGeoAddress(),resized,now);
        if(time==null){
            return ResponseMessage.RESPONSE_8004;
        }

        CheckInOutResponseWrapper data = createCheckInOutResponseWrapper(time);
        return new ResponseMessageBuilder().setData(data).create();

    }

    /**
     * Maps the hook's boolean straight to OK or FAILED, with no payload.
     */
    public ResponseMessage isRecentlyPunchedWithCode(StaffProfile staffProfile,String jsonData){
        boolean ok = isRecentlyPunchedWithCode(staffProfile.getCompanyId(),staffProfile.getStaffId());
        return ok?ResponseMessage.RESPONSE_OK:ResponseMessage.RESPONSE_FAILED;
    }

    /**
     * Builds the shared punch response: the raw Date plus its text in yyyy-MM-dd HH:mm:ss form.
     */
    private CheckInOutResponseWrapper createCheckInOutResponseWrapper(Date time) {
        CheckInOutResponseWrapper wrapper = new CheckInOutResponseWrapper();
        wrapper.setTime(time);
        wrapper.setTimeText(formatDate(DEFAULT_DATE_AND_TIME_FORMAT, time));
        return wrapper;
    }

    /**
     * Locks on the given format so that two requests never format through one SimpleDateFormat at
     * the same time, since its internal calendar is mutable.
     */
    private static String formatDate(SimpleDateFormat format, Date date) {
        synchronized (format) {
            return format.format(date);
        }
    }


    /**
     * Lists the caller's company wifi points only; the company id comes from the profile, never
     * from the request body.
     */
    public ResponseMessage listWifiPoint(StaffProfile staffProfile,String jsonData){
        WifiPointResponseDto[] dtos = listWifiPoint(staffProfile.getCompanyId());
        WifiPointResponseWrapper data = new WifiPointResponseWrapperBuilder().setDtos(dtos).create();
        return new ResponseMessageBuilder().setData(data).create();
    }

    /**
     * The MAC address and name come from JSON and the company id from the profile; the hook
     * returns nothing, so the answer is always OK unless it throws.
     */
    public ResponseMessage saveOrUpdateWifiPoint(StaffProfile staffProfile,String jsonData){
        WifiPointRequestWrapper wrapper = standardGsonSupport.fromJson(jsonData,WifiPointRequestWrapper.class);
        saveOrUpdateWifiPoint(staffProfile.getCompanyId(),wrapper.getMacAddress(),wrapper.getName());
        return ResponseMessage.RESPONSE_OK;
    }

    /**
     * Identifies the point by MAC address alone within the caller's company, and answers OK
     * whatever the hook finds.
     */
    public ResponseMessage removeWifiPoint(StaffProfile staffProfile,String jsonData){
        WifiPointRequestWrapper wrapper = standardGsonSupport.fromJson(jsonData,WifiPointRequestWrapper.class);
        removeWifiPoint(staffProfile.getCompanyId(),wrapper.getMacAddress());
        return ResponseMessage.RESPONSE_OK;

    }


    /**
     * Lists the caller's company geo locations, wrapped for the response like the wifi points.
     */
    public ResponseMessage listGeoLocation(StaffProfile staffProfile,String jsonData){
        GeoLocationResponseDto[] dtos = listGeoLocation(staffProfile.getCompanyId());
        GeoLocationResponseWrapper data = new GeoLocationResponseWrapperBuilder().setDtos(dtos).create();
        return new ResponseMessageBuilder().setData(data).create();
    }

    /**
     * The latitude, longitude, address and name strings go to the hook as sent; the answer is
     * always OK unless the hook throws.
     */
    public ResponseMessage saveOrUpdateGeoLocation(StaffProfile staffProfile,String jsonData){
        GeoLocationRequestWrapper wrapper = standardGsonSupport.fromJson(jsonData,GeoLocationRequestWrapper.class);
        saveOrUpdateGeoLocation(staffProfile.getCompanyId(),wrapper.getLatitude(),wrapper.getLongitude(),wrapper.getGeoAddress(),wrapper.getName());
        return ResponseMessage.RESPONSE_OK;
    }


    /**
     * The location to remove is named by the latitude, longitude and address strings rather than
     * an id, so the client must send the same strings it saved.
     */
    public ResponseMessage removeGeoLocation(StaffProfile staffProfile,String jsonData){
        GeoLocationRequestWrapper wrapper = standardGsonSupport.fromJson(jsonData,GeoLocationRequestWrapper.class);
        removeGeoLocation(staffProfile.getCompanyId(),wrapper.getLatitude(),wrapper.getLongitude(),wrapper.getGeoAddress());
        return ResponseMessage.RESPONSE_OK;
    }

    /**
     * Builds today's punch view. The same date serves as the day and as the window start, and the
     * end is one day later, so punches are searched from today up to tomorrow.
     */
    public ResponseMessage findDailyCheckInOut(StaffProfile staffProfile,String jsonData){
        Date date = CalendarHelper.today();

        Date[]  workTimes = listWorkTime(staffProfile.getCompanyId(), staffProfile.getStaffId(),date);
        // Expects an array of at least two parts, read by index below; a shorter array throws
        // ArrayIndexOutOfBoundsException. findDailyPunchCard is likewise expected to return a
        // non-null dto.
        String[] workTimePart = findWorkTimePart(staffProfile.getCompanyId(),staffProfile.getStaffId(),date);
        DailyPunchCardResponseDto dto = findDailyPunchCard(staffProfile.getCompanyId(),staffProfile.getStaffId(),date,date,CalendarHelper.increaseDays(date,1));
        DailyCheckInOutResponseWrapper data = new DailyCheckInOutResponseWrapperBuilder().setDate(dto.getDate())
                .setDateText(dto.getDateText())
                .setItems(dto.getItems())
                .setWorkTimes(workTimes)
                .setWorkTimePart1(workTimePart[0])
                .setWorkTimePart2(workTimePart[1])
                .create();
        return new ResponseMessageBuilder().setData(data).create();
    }

    /**
     * Takes no JSON input; the hook alone decides which recent punches count as latest.
     */
    public ResponseMessage listLatestPunchCard(StaffProfile staffProfile,String jsonData){
        PunchCardResponseDto[] punchCardResponseDtos = listLatestPunchCard(staffProfile.getCompanyId(),staffProfile.getStaffId());
        PunchCardResponseWrapper data = new PunchCardResponseWrapperBuilder().setPunchCardResponseDtos(punchCardResponseDtos).create();
        return new ResponseMessageBuilder().setData(data).create();

    }


    /**
     * The begin and end times come from the JSON query and are passed to the hook unchecked here.
     */
    public ResponseMessage listPunchCard(StaffProfile staffProfile,String jsonData){
        PunchCardQueryWrapper queryWrapper = standardGsonSupport.fromJson(jsonData,PunchCardQueryWrapper.class);
        PunchCardResponseDto[] punchCardResponseDtos = listPunchCardBetween(staffProfile.getCompanyId(),staffProfile.getStaffId(),queryWrapper.getBeginTime(),queryWrapper.getEndTime());

        PunchCardResponseWrapper data = new PunchCardResponseWrapperBuilder().setPunchCardResponseDtos(punchCardResponseDtos).create();
        return new ResponseMessageBuilder().setData(data).create();
    }

    /**
     * Lists the per-day punch cards for one year and month of the caller.
     */
    public ResponseMessage listDailyPunchCard(StaffProfile staffProfile, String jsonData) {
        YearMonthQueryWrapper queryWrapper = standardGsonSupport.fromJson(jsonData,YearMonthQueryWrapper.class);
        DailyPunchCardResponseDto[] dtos = listDailyPunchCard(staffProfile.getCompanyId(),staffProfile.getStaffId(),queryWrapper.getYear(),queryWrapper.getMonth());
        DailyPunchCardResponseWrapper data = new DailyPunchCardResponseWrapperBuilder().setDailyPunchCardResponseDtos(dtos).create();
        return new ResponseMessageBuilder().setData(data).create();
    }

    /**
     * Only the year from the query is passed, so the month in the wrapper has no effect; names are
     * localized with the profile language.
     */
    public ResponseMessage listHoliday(StaffProfile staffProfile, String jsonData) {
        YearMonthQueryWrapper queryWrapper = standardGsonSupport.fromJson(jsonData,YearMonthQueryWrapper.class);
        HolidayResponseDto[] holidayResponseDtos = listHoliday(staffProfile.getCompanyId(),staffProfile.getStaffId(),queryWrapper.getYear(),staffProfile.getLanguage());
        HolidayResponseWrapper data = new HolidayResponseWrapperBuilder().setHolidayResponseDtos(holidayResponseDtos).create();
        return new ResponseMessageBuilder().setData(data).create();
    }

    /**
     * Year, month and the profile language go to the hook; the DTO array is wrapped as it is
     * returned.
     */
    public ResponseMessage listWorkCalendar(StaffProfile staffProfile, String jsonData) {
        YearMonthQueryWrapper queryWrapper = standardGsonSupport.fromJson(jsonData,YearMonthQueryWrapper.class);
        WorkCalendarResponseDto[] workCalendarResponseDtos = listWorkCalendar(staffProfile.getCompanyId(),staffProfile.getStaffId(),queryWrapper.getYear(),queryWrapper.getMonth(),staffProfile.getLanguage());
        WorkCalendarResponseWrapper data = new WorkCalendarResponseWrapperBuilder().setWorkCalendarResponseDtos(workCalendarResponseDtos).create();
        return new ResponseMessageBuilder().setData(data).create();
    }

    /**
     * Same year and month query as the work calendar, passed with the profile language to the
     * attendance hook.
     */
    public ResponseMessage listAttendance(StaffProfile staffProfile, String jsonData) {
        YearMonthQueryWrapper queryWrapper = standardGsonSupport.fromJson(jsonData,YearMonthQueryWrapper.class);
        AttendanceResponseDto[] attendanceResponseDtos = listAttendance(staffProfile.getCompanyId(),
                staffProfile.getStaffId(),queryWrapper.getYear(),queryWrapper.getMonth(),staffProfile.getLanguage());

        AttendanceResponseWrapper data = new AttendanceResponseWrapperBuilder().setAttendanceResponseDtos(attendanceResponseDtos).create();
        return new ResponseMessageBuilder().setData(data).create();

    }


    /**
     * The year and status filter come from JSON and the language from the profile; the status
     * string is passed on unparsed.
     */
    public ResponseMessage listLeave(StaffProfile staffProfile, String jsonData) {
        LeaveQueryWrapper queryWrapper = standardGsonSupport.fromJson(jsonData,LeaveQueryWrapper.class);
        LeaveResponseDto[] leaveResponseDtos = listLeave(staffProfile.getCompanyId(),staffProfile.getStaffId(),
                queryWrapper.getYear(),
                queryWrapper.getStatus(),
                staffProfile.getLanguage());

        LeaveResponseWrapper data = new LeaveResponseWrapperBuilder().setLeaveResponseDtos(leaveResponseDtos).create();
        return new ResponseMessageBuilder().setData(data).create();
    }

    /**
     * Needs no JSON; the types offered depend on the company, the staff member and the profile
     * language.
     */
    public ResponseMessage listLeaveType(StaffProfile staffProfile, String jsonData) {
        LeaveTypeResponseDto[] leaveTypeResponseDtos = listLeaveType(staffProfile.getCompanyId(),staffProfile.getStaffId(),
                staffProfile.getLanguage());

        LeaveTypeResponseWrapper data = new LeaveTypeResponseWrapperBuilder().setLeaveTypeResponseDtos(leaveTypeResponseDtos).create();
        return new ResponseMessageBuilder().setData(data).create();
    }


    /**
     * The current password must pass isCurrentPassword before resetPassword runs; a wrong one
     * returns code 9004 and nothing changes. The new password is passed on as it is.
     */
    public ResponseMessage changePassword(StaffProfile staffProfile, String jsonData) {
        ChangePasswordRequestWrapper wrapper = standardGsonSupport.fromJson(jsonData,ChangePasswordRequestWrapper.class);
        Long staffId = staffProfile.getStaffId();
        if(!isCurrentPassword(staffId,wrapper.getCurrentPassword())){
            return new ResponseMessage(9004);
        }

        resetPassword(staffId,wrapper.getNewPassword());

        return ResponseMessage.RESPONSE_OK;
    }

    /**
     * Checks run in a fixed order before anything is stored: the same year (7001), then the date
     * and half-day order (7002), then the attachment resize (7004); after those the hook's own
     * ResponseMessage is returned unchanged.
     */
    public ResponseMessage applyLeave(StaffProfile staffProfile,String jsonData){
        LeaveRequestWrapper leaveRequestWrapper = standardGsonSupport.fromJson(jsonData,LeaveRequestWrapper.class);

        //开始时间与结束时间要在同一年
        Integer beginYear = CalendarHelper.getYear(leaveRequestWrapper.getBeginDate());
        // The years are boxed Integers, so they are compared with equals; == would compare object
        // identity and could fail for equal years outside the small cached range. A leave from
        // December into January of the next year returns 7001.
        Integer endYear = CalendarHelper.getYear(leaveRequestWrapper.getEndDate());
        if(!beginYear.equals(endYear)){
            return ResponseMessage.RESPONSE_7001;
        }

        //检查开始结束日期与时间是否正确
        boolean dateRangeOk = isDateRangeOk(leaveRequestWrapper);
        if(!dateRangeOk){
            return ResponseMessage.RESPONSE_7002;
        }

        byte[] uploadedData = leaveRequestWrapper.getBinary();
        byte[] resized = null;
        if(uploadedData!=null && uploadedData.length>0){
            try{
                // The single-argument resize is used here, not the 1200 bound or a watermark as on
                // the camera path; any failure returns 7004 before the leave is submitted.
                resized = PhotoResizeHelper.resize(uploadedData);
            }catch(Exception e){
                return ResponseMessage.RESPONSE_7004;
            }
        }

        return applyLeave(staffProfile.getCompanyId(),staffProfile.getStaffId(),leaveRequestWrapper,staffProfile.getLanguage(),resized);
    }

    /**
     * The hook's boolean decides the answer: true gives OK and false gives 7007.
     */
    public ResponseMessage cancelLeave(StaffProfile staffProfile, String jsonData) {
        CancelLeaveRequestWrapper wrapper = standardGsonSupport.fromJson(jsonData,CancelLeaveRequestWrapper.class);
        boolean ok = cancelLeave(staffProfile.getCompanyId(),staffProfile.getStaffId(),wrapper.getLeaveId());

        return ok?ResponseMessage.RESPONSE_OK:ResponseMessage.RESPONSE_7007;
    }


    /**
     * Besides the summary rows, the response carries the hook's flag that tells the client whether
     * to show leave balances.
     */
    public ResponseMessage listLeaveSummary(StaffProfile staffProfile,String jsonData){
        LeaveSummaryQueryWrapper queryWrapper = standardGsonSupport.fromJson(jsonData,LeaveSummaryQueryWrapper.class);
        LeaveSummaryResponseDto[] leaveSummaryResponseDtos = listLeaveSummary(staffProfile.getCompanyId(),
                staffProfile.getStaffId(),queryWrapper.getYear(),
                staffProfile.getLanguage());

        LeaveSummaryResponseWrapper data = new LeaveSummaryResponseWrapperBuilder().setShowBalance(isShowLeaveBalance())
                .setLeaveSummaryResponseDtos(leaveSummaryResponseDtos).create();
        return new ResponseMessageBuilder().setData(data).create();
    }

    /**
     * compareTo compares whole instants, so the same-day rule only applies when both dates are
     * exactly equal. Equal dates with begin PM and end AM are rejected; AM to PM, AM to AM and PM
     * to PM pass. A null half-day string makes the equals check false, so it is accepted.
     */
    private boolean isDateRangeOk(LeaveRequestWrapper wrapper) {
        Date beginDate = wrapper.getBeginDate();
        Date endDate = wrapper.getEndDate();

        int compareValue = beginDate.compareTo(endDate);
        if(compareValue>0){
            //如果开始时间比结束时间大，则非法
            return false;
        }else if(compareValue==0 && "PM".equals(wrapper.getBeginAmOrPm()) && "AM".equals(wrapper.getEndAmOrPm())){ //$NON-NLS-1$ //$NON-NLS-2$
            //如果开始日期与结束日期相同，但是开始条件在下午，而结束条件在上午，也是非法的
            //其它情况都合法
            return false;
        }

        return true;
    }


    /**
     * The staff id is passed along with the year, month, status and language, so the hook can
     * decide which department leaves this caller may see.
     */
    public ResponseMessage listLeaveOfDepartment(StaffProfile staffProfile,String jsonData){
        LeaveOfDepartmentQueryWrapper queryWrapper = standardGsonSupport.fromJson(jsonData,LeaveOfDepartmentQueryWrapper.class);
        LeaveOfDepartmentResponseDto[] leaveOfDepartmentResponseDtos = listLeaveOfDepartment(staffProfile.getCompanyId(), staffProfile.getStaffId(),queryWrapper.getYear(),
                queryWrapper.getMonth(),
                queryWrapper.getStatus(),staffProfile.getLanguage());

        LeaveOfDepartmentResponseWrapper data = new LeaveOfDepartmentResponseWrapperBuilder().setLeaveOfDepartmentResponseDtos(leaveOfDepartmentResponseDtos).create();
        return new ResponseMessageBuilder().setData(data).create();
    }

    /**
     * The leave id is read from the department query wrapper; a null dto from the hook, meaning
     * not found or not visible, maps to 7009.
     */
    public ResponseMessage findLeave(StaffProfile staffProfile, String jsonData){
        LeaveOfDepartmentQueryWrapper queryWrapper = standardGsonSupport.fromJson(jsonData,LeaveOfDepartmentQueryWrapper.class);
        LeaveOfDepartmentResponseDto dto = findLeave(staffProfile.getCompanyId(), staffProfile.getStaffId(),queryWrapper.getLeaveId(),staffProfile.getLanguage());
        if(dto==null){
            return ResponseMessage.RESPONSE_7009;
        }

        return new ResponseMessageBuilder().setData(dto).create();
    }


    /**
     * The leave id, target status and reject reason go to the hook, which builds its own
     * ResponseMessage, so its success and error codes come from the subclass.
     */
    public ResponseMessage approveLeave(StaffProfile staffProfile,String jsonData){
        ApproveLeaveRequestWrapper wrapper = standardGsonSupport.fromJson(jsonData,ApproveLeaveRequestWrapper.class);
        return approveLeave(staffProfile.getCompanyId(), staffProfile.getStaffId(),wrapper.getLeaveId(),wrapper.getStatus(),wrapper.getRejectReason());
    }


    /**
     * Like approveLeave, the response is entirely built by the hook, for the caller's company and
     * staff id and the requested year.
     */
    public ResponseMessage listPaySlip(StaffProfile staffProfile,String jsonData){
        PaySlipRequestWrapper wrapper = standardGsonSupport.fromJson(jsonData,PaySlipRequestWrapper.class);
        return listPaySlip(staffProfile.getCompanyId(), staffProfile.getStaffId(),wrapper.getYear());
    }

    /**
     * Subclass hooks follow. The check-in hooks return the recorded time, or null to refuse the
     * punch, which the handlers above turn into 8001 to 8004.
     */
    protected abstract void createClientSession(StaffProfile staffProfile);
    protected abstract void invalidateClientSession(String token);
    /**
     * Returns null to refuse the wifi punch, which wifiCheckInOut turns into 8001.
     */
    protected abstract Date wifiCheckInOut(Long companyId, Long staffId, String wifiMacAddress);
    protected abstract Date geoCheckInOut(Long companyId, Long staffId, Long locationId, String latitude, String longitude, String geoAddress, String distance);
    /**
     * Receives the code already parsed to a long; a null return means the code was not accepted
     * and gives 8003.
     */
    protected abstract Date scanCheckInOut(Long companyId, Long staffId, long numericCode);
    /**
     * Receives the processed photo, or null when none was uploaded, plus the punch instant that
     * was also stamped on the photo.
     */
    protected abstract Date cameraCheckInOut(Long companyId, Long staffId, String latitude, String longitude, String geoAddress, byte[] resized, Date now);
    protected abstract boolean isRecentlyPunchedWithCode(Long companyId, Long staffId);
    protected abstract WifiPointResponseDto[] listWifiPoint(Long companyId);
    protected abstract void saveOrUpdateWifiPoint(Long companyId, String macAddress, String name);
    protected abstract void removeWifiPoint(Long companyId, String macAddress);
    protected abstract GeoLocationResponseDto[] listGeoLocation(Long companyId);
    protected abstract void saveOrUpdateGeoLocation(Long companyId, String latitude, String longitude, String geoAddress, String name);
    protected abstract void removeGeoLocation(Long companyId, String latitude, String longitude, String geoAddress);
    /**
     * Called with a half-open day window from date up to the next day; the handler reads the date,
     * its text and the items from the result.
     */
    protected abstract DailyPunchCardResponseDto findDailyPunchCard(Long companyId, Long staffId, Date date, Date beginTime, Date endTime);
    protected abstract Date[] listWorkTime(Long companyId, Long staffId, Date date);
    protected abstract String[] findWorkTimePart(Long companyId, Long staffId, Date date);
    protected abstract PunchCardResponseDto[] listLatestPunchCard(Long companyId, Long staffId);
    protected abstract PunchCardResponseDto[] listPunchCardBetween(Long companyId, Long staffId, Date beginTime, Date endTime);
    protected abstract DailyPunchCardResponseDto[] listDailyPunchCard(Long companyId, Long staffId, Integer year, Integer month);
    protected abstract HolidayResponseDto[] listHoliday(Long companyId, Long staffId, Integer year, Language language);
    protected abstract AttendanceResponseDto[] listAttendance(Long companyId, Long staffId, Integer year, Integer month, Language language);
    protected abstract LeaveResponseDto[] listLeave(Long companyId, Long staffId, Integer year, String status, Language language);
    protected abstract LeaveTypeResponseDto[] listLeaveType(Long companyId, Long staffId,Language language);
    protected abstract boolean isCurrentPassword(Long staffId, String currentPassword);
    protected abstract void resetPassword(Long staffId, String newPassword);
    /**
     * Gets a request that has already passed the same-year and date-range checks, plus the resized
     * attachment or null.
     */
    protected abstract ResponseMessage applyLeave(Long companyId, Long staffId, LeaveRequestWrapper leaveRequestWrapper, Language language, byte[] resized);
    protected abstract boolean cancelLeave(Long companyId, Long staffId, Long leaveId);
    protected abstract LeaveSummaryResponseDto[] listLeaveSummary(Long companyId, Long staffId, Integer year, Language language);
    /**
     * Supplies the showBalance flag of the leave summary response.
     */
    protected abstract boolean isShowLeaveBalance();
    protected abstract LeaveOfDepartmentResponseDto[] listLeaveOfDepartment(Long companyId, Long staffId, Integer year, Integer month, String status, Language language);
    protected abstract LeaveOfDepartmentResponseDto findLeave(Long companyId, Long staffId, Long leaveId, Language language);
    /**
     * Its ResponseMessage is returned to the client as it is, so it must carry its own success or
     * error code.
     */
    protected abstract ResponseMessage approveLeave(Long companyId, Long staffId, Long leaveId, String status, String rejectReason);
    protected abstract ResponseMessage listPaySlip(Long companyId, Long staffId, Integer year);

}
