/*
 * Operations reachable from both executors, which look up a method here by the request's apiName
 * and invoke it reflectively with a StaffProfile and the raw request string. Every such operation
 * takes exactly (StaffProfile, String) and returns a ResponseMessage. Renaming one changes the
 * name clients must send, and changing its parameter types makes it unreachable by name, which the
 * executors answer with RESPONSE_4002.
 */
package one.widebox.smartime.api.services;

import one.widebox.smartime.api.Language;
import one.widebox.smartime.api.ResponseMessage;
import one.widebox.smartime.api.dtos.StaffProfile;
import one.widebox.smartime.api.dtos.WorkCalendarResponseDto;

public interface SmartimeApiService {
	/**
	 * Exempt from both the client token check and the Weixin staff check, so its profile may hold
	 * only a device id, or unchecked ids.
	 */
	ResponseMessage sayHello(StaffProfile staffProfile, String param);

	ResponseMessage logout(StaffProfile staffProfile, String param);

	/**
	 * Exempt from the client token check: it receives a profile holding only the device id and
	 * language, with no company or staff id.
	 */
	ResponseMessage login(StaffProfile staffProfile, String param);

	/**
	 * Exempt from the Weixin staff check, so the company and staff ids it receives have not passed
	 * StaffValidator.validate.
	 */
	ResponseMessage wxLogin(StaffProfile staffProfile, String param);

	ResponseMessage findStaffProfile(StaffProfile staffProfile, String param);

	ResponseMessage updateBase32Secret(StaffProfile staffProfile, String param);

	ResponseMessage renewToken(StaffProfile staffProfile, String param);

	ResponseMessage wifiCheckInOut(StaffProfile staffProfile, String param);

	ResponseMessage geoCheckInOut(StaffProfile staffProfile, String param);

	ResponseMessage scanCheckInOut(StaffProfile staffProfile, String param);

	ResponseMessage cameraCheckInOut(StaffProfile staffProfile, String param);

	ResponseMessage isRecentlyPunchedWithCode(StaffProfile staffProfile, String param);

	ResponseMessage listWifiPoint(StaffProfile staffProfile, String param);

	ResponseMessage saveOrUpdateWifiPoint(StaffProfile staffProfile, String param);

	ResponseMessage removeWifiPoint(StaffProfile staffProfile, String param);

	ResponseMessage listGeoLocation(StaffProfile staffProfile, String param);

	ResponseMessage saveOrUpdateGeoLocation(StaffProfile staffProfile, String param);

	ResponseMessage removeGeoLocation(StaffProfile staffProfile, String param);

	ResponseMessage findDailyCheckInOut(StaffProfile staffProfile, String param);

	ResponseMessage listLatestPunchCard(StaffProfile staffProfile, String param);

	ResponseMessage listPunchCard(StaffProfile staffProfile, String param);

	ResponseMessage listDailyPunchCard(StaffProfile staffProfile, String param);

	ResponseMessage listHoliday(StaffProfile staffProfile, String param);

	ResponseMessage listWorkCalendar(StaffProfile staffProfile, String param);

	ResponseMessage listAttendance(StaffProfile staffProfile, String param);

	ResponseMessage listLeave(StaffProfile staffProfile, String param);

	ResponseMessage listLeaveType(StaffProfile staffProfile, String param);

	ResponseMessage changePassword(StaffProfile staffProfile, String param);

	ResponseMessage applyLeave(StaffProfile staffProfile, String param);

	ResponseMessage cancelLeave(StaffProfile staffProfile, String param);

	ResponseMessage listLeaveSummary(StaffProfile staffProfile, String param);

	ResponseMessage listLeaveOfDepartment(StaffProfile staffProfile, String param);

	ResponseMessage findLeave(StaffProfile staffProfile, String param);

	ResponseMessage approveLeave(StaffProfile staffProfile, String param);
	
	/**
	 * Not reachable through the executors: its parameters are not (StaffProfile, String), so
	 * getMethod never matches it, and a request for listWorkCalendar reaches the (StaffProfile,
	 * String) overload instead.
	 */
	WorkCalendarResponseDto[] listWorkCalendar(Long companyId, Long staffId, Integer toYear, Integer afterYears, Language language);
	
	ResponseMessage listPaySlip(StaffProfile staffProfile, String param);
}
