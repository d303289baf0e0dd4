/*
 * Backs the API's per-staff operations: issuing and revoking client session tokens, recording
 * punches by Wi-Fi, geolocation, scanned code or photo, and turning punches, rosters, holidays,
 * leaves and attendance rows into localized response DTOs. Each punch path builds a PunchCard
 * through createBasicPunchCard and stores it through saveOrUpdatePunchCard, which then rewrites
 * that day's Attendance start and end times from the day's valid punches. Leave requests are
 * checked and stored as SUBMITTED. They are then listed, cancelled by their owner, or approved or
 * rejected by a staff member whose departments cover the applicant, and approval triggers
 * attendance and annual policy recalculation. Localized labels come from the message arrays,
 * picked by the position of the Language constant.
 */
package one.widebox.smartime.api.services;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mo.com.widebox.jchr.dtos.LeaveSummaryData;
import mo.com.widebox.jchr.dtos.PaySlipResponseDto;
import mo.com.widebox.jchr.dtos.PaySlipResponseWrapper;
import mo.com.widebox.jchr.dtos.PaySlipResponseWrapperBuilder;
import mo.com.widebox.jchr.entities.Attendance;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.GeoLocation;
import mo.com.widebox.jchr.entities.Holiday;
import mo.com.widebox.jchr.entities.Leave;
import mo.com.widebox.jchr.entities.LeaveFile;
import mo.com.widebox.jchr.entities.LeaveType;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.PunchCard;
import mo.com.widebox.jchr.entities.PunchClientDevice;
import mo.com.widebox.jchr.entities.Roster;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.StaffClientSession;
import mo.com.widebox.jchr.entities.StaffSecret;
import mo.com.widebox.jchr.entities.WifiPoint;
import mo.com.widebox.jchr.entities.WifiPointLog;
import mo.com.widebox.jchr.entities.enums.AmOrPm;
import mo.com.widebox.jchr.entities.enums.AttendanceType;
import mo.com.widebox.jchr.entities.enums.DataStatus;
import mo.com.widebox.jchr.entities.enums.DayOrAmOrPm;
import mo.com.widebox.jchr.entities.enums.PayrollType;
import mo.com.widebox.jchr.entities.enums.PunchCardMethod;
import mo.com.widebox.jchr.entities.enums.PunchCardStatus;
import mo.com.widebox.jchr.entities.enums.StaffType;
import mo.com.widebox.jchr.entities.enums.TokenStatus;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.ApplicationConstants;
import mo.com.widebox.jchr.internal.BigDecimalConstants;
import mo.com.widebox.jchr.internal.GeoRadiusHelper;
import mo.com.widebox.jchr.internal.HashHelpler;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.pages.app.AppFiles;
import mo.com.widebox.jchr.pages.pub.MyPaySlip;
import mo.com.widebox.jchr.services.AnnualPolicyService;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.AttendanceService;
import mo.com.widebox.jchr.services.LeaveService;
import mo.com.widebox.jchr.services.PasswordService;
import mo.com.widebox.jchr.services.PhotoService;
import mo.com.widebox.jchr.services.StaffClientSessionService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.TimeSupport;
import one.widebox.privonor.tapestry5.services.WebSupport;
import one.widebox.foggyland.tapestry5.services.oss.OssService;
import one.widebox.foggyland.utils.CalendarHelper;
import one.widebox.foggyland.utils.PhotoResizeHelper;
import one.widebox.foggyland.utils.UUIDHelper;
import one.widebox.smartime.api.Language;
import one.widebox.smartime.api.ResponseMessage;
import one.widebox.smartime.api.ResponseMessageBuilder;
import one.widebox.smartime.api.dtos.AttendanceResponseDto;
import one.widebox.smartime.api.dtos.DailyPunchCardResponseDto;
import one.widebox.smartime.api.dtos.GeoLocationResponseDto;
import one.widebox.smartime.api.dtos.HolidayResponseDto;
import one.widebox.smartime.api.dtos.LeaveFileResponseDto;
import one.widebox.smartime.api.dtos.LeaveOfDepartmentResponseDto;
import one.widebox.smartime.api.dtos.LeaveRequestWrapper;
import one.widebox.smartime.api.dtos.LeaveResponseDto;
import one.widebox.smartime.api.dtos.LeaveSummaryResponseDto;
import one.widebox.smartime.api.dtos.LeaveTypeResponseDto;
import one.widebox.smartime.api.dtos.PunchCardResponseDto;
import one.widebox.smartime.api.dtos.StaffProfile;
import one.widebox.smartime.api.dtos.WifiPointResponseDto;
import one.widebox.smartime.api.dtos.WorkCalendarResponseDto;
import one.widebox.smartime.api.utils.SmartCodeHelper;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.gavaghan.geodesy.GlobalCoordinates;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * Most data methods take companyId and staffId first. A lookup that finds nothing is recognised by
 * a null id on the returned entity, not by a null reference.
 */
public class SmartimeApiServiceImpl extends AbstractSmartimeApiService {

	/**
	 * Number of days a newly issued client session token stays valid, added to the creation time
	 * in createClientSession.
	 */
	private static final int TOKEN_VALID_DAYS = 30;
	/**
	 * Prints day counts with at most one decimal and no trailing zero: 2 prints as "2", 1.5 as
	 * "1.5", and 0.25 rounds to "0.2" under DecimalFormat's default half-even rounding.
	 */
	private static final NumberFormat DAYS_FORMAT = new DecimalFormat("0.#");
	/**
	 * Each message array holds one label per Language, indexed through getIndexOfLanguage. The
	 * arrays have four entries, so the declaration position of each Language constant must match
	 * the column order used here.
	 */
	private static final String[] DAY_MESSAGES = new String[]{"天", "Day", "Dia", "天"};
	private static final String[] HOLIDAY_MESSAGES = new String[]{"公司假期", "Holiday", "Feriado", "公司假期"};
	private static final String[] DAY_OFF_MESSAGES = new String[]{"休息日", "Day Off", "Folga", "休息日"};
	private static final String[] LEAVE_MESSAGES = new String[]{"休假", "Leave", "Saia", "休假"};
	private static final String[] LEAVE_AM_MESSAGES = new String[]{"休假(上午)", "Leave AM", "Saia AM", "休假(上午)"};
	private static final String[] LEAVE_PM_MESSAGES = new String[]{"休假(下午)", "Leave PM","Saia PM", "休假(下午)"};
	private static final String[] EXEMPTION_MESSAGES = new String[]{"豁免", "Exemption","Exemption", "豁免"};
	private static final String[] INTERDICTED_MESSAGES = new String[]{"停職", "Exemption","Suspended", "停职"};


	/**
	 * The late and early-leave format strings take the punch time text first and the minute count
	 * second, in the order getAttendanceLateText and getAttendanceLeaveEarlyText pass them.
	 */
	private static final String[] LESS_PUNCH_CARD_MESSAGES = new String[]{"少打卡", "Missing Data","Missing Data", "少打卡"};
	private static final String[] LATE_MESSAGES = new String[]{"%s 遲到%d分鐘", "%s Late %dm","%s Late %dm", "%s 迟到%d分钟"};
	private static final String[] LEAVE_EARLY_MESSAGES = new String[]{"%s 早退%d分鐘", "%s Leave Early %dm","%s Leave Early %dm", "%s 早退%d分钟"};
	/**
	 * Built once at class load, mapping each Language to its position in Language.values().
	 */
	private static final Map<Language, Integer> LANGUAGE_TO_INDEX_MAP = createLanguageToIndexMap();

	private static Map<Language, Integer> createLanguageToIndexMap(){
		Map<Language, Integer> map = new HashMap<Language, Integer>();
		Language[] values = Language.values();
		for (int i = 0; i < values.length; i++) {
			map.put(values[i], i);
		}
		return map;
	}

	/**
	 * A null language has no entry, so unboxing the absent value throws NullPointerException;
	 * callers must pass a non-null Language.
	 */
	private int getIndexOfLanguage(Language language) {
		return LANGUAGE_TO_INDEX_MAP.get(language);
	}

	/**
	 * Main persistence access. Its findOne results are checked with getId() == null throughout
	 * this class to tell "no match" apart from an existing row.
	 */
	@Inject
	private Dao dao;

	@Inject
	private PasswordService passwordService;

	@Inject
	private StaffService staffService;

	@Inject
	private AnnualPolicyService annualPolicyService;

	@Inject
	private StaffClientSessionService staffClientSessionService;

	@Inject
	private LeaveService leaveService;

	@Inject
	private AttendanceService attendanceService;

	@Inject
	private AppService appService;

	@Inject
	private OssService ossService;

	@Inject
	private PhotoService photoService;

	/**
	 * Source of the current time for punches, tokens and Wi-Fi logs. It is read once per
	 * operation, so every record written for one punch shares the same instant.
	 */
	@Inject
	private TimeSupport timeSupport;

	@Inject
	private Messages messages;

	/**
	 * Raw Hibernate session, used where a Criteria query needs an alias join on staff, as in
	 * listLeaveOfDepartment and listMonthlySalary.
	 */
	@Inject
	private Session session;

	/**
	 * Builds the page render links returned for leave files and pay slips.
	 */
	@Inject
	private WebSupport webSupport;

	/**
	 * The token is a random UUID hex string from UUIDHelper, converted to upper case.
	 */
	private String generateToken() {
		return UUIDHelper.randomUUIDHexString().toUpperCase();
	}

	/**
	 * Drops seconds and milliseconds in the default time zone, so 09:31:47.250 becomes
	 * 09:31:00.000. Punches are compared and deduplicated on this minute value, while the exact
	 * instant is kept as originalTime.
	 */
	private Date accurateToMinute(Date time){
		Calendar c = Calendar.getInstance();
		c.setTime(time);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * Persists a new VALID session for the profile's device, company and staff, then writes the
	 * token and its expiry back into the same profile object, which the caller returns. Expiry is
	 * the creation time plus TOKEN_VALID_DAYS days: a session created at 10:00 on day D is valid
	 * until 10:00 on day D+30. Earlier sessions of the device are not touched here.
	 */
	protected void createClientSession(StaffProfile profile){
		String deviceId = profile.getDeviceId();
		Long companyId = profile.getCompanyId();
		Long staffId = profile.getStaffId();
		Date now = timeSupport.getCurrentTime();
		Date validTime = CalendarHelper.increaseDays(now, TOKEN_VALID_DAYS);
		StaffClientSession clientSession = new StaffClientSession();
		clientSession.setDeviceId(deviceId);
		clientSession.setCompanyId(companyId);
		clientSession.setStaffId(staffId);
		String token = generateToken();
		clientSession.setToken(token);
		clientSession.setStatus(TokenStatus.VALID);
		clientSession.setCreateTime(now);
		clientSession.setValidTime(validTime);
		dao.saveOrUpdate(clientSession);
		profile.setToken(token);
		profile.setTokenValidTime(validTime);
	}

	/**
	 * Marks every session carrying the token INVALID; an unknown token matches nothing, and the
	 * call then does nothing. Rows are kept and only their status changes.
	 */
	protected void invalidateClientSession(String token){
		List<StaffClientSession> list = dao.list(StaffClientSession.class,
				Arrays.<Criterion>asList(Restrictions.eq("token", token)));
		for (StaffClientSession staffClientSession : list) {
			staffClientSession.setStatus(TokenStatus.INVALID);
			dao.saveOrUpdate(staffClientSession);
		}
	}

	/**
	 * Records a Wi-Fi punch and returns its time, or null when the punch is not accepted. A blank
	 * MAC address returns null before anything is written.
	 */
	protected Date wifiCheckInOut(Long companyId, Long staffId, String wifiMacAddress){
		if (StringHelper.isBlank(wifiMacAddress)) {
			return null;
		}
		Company company = dao.findById(Company.class, companyId);
		// When the company requires strict addresses, the MAC must match exactly. Otherwise only
		// its first 15 characters are compared, case-insensitively, as a prefix, so access points
		// sharing that prefix all match the same registered point.
		Boolean strictWifiAddress = company.getStrictWifiAddress();
		Criterion crit = Boolean.TRUE.equals(strictWifiAddress)?
				Restrictions.eq("macAddress", wifiMacAddress):
				Restrictions.ilike("macAddress", wifiMacAddress.substring(0, 15), MatchMode.START);
		Date now = timeSupport.getCurrentTime();
		// The same criterion finds both the registered point and the log entry. In non-strict
		// mode, one log row can therefore be reused by several addresses that share the prefix.
		WifiPoint wifiPoint = dao.findOne(WifiPoint.class,
				Arrays.asList(Restrictions.eq("company.id", companyId), crit
		));
		WifiPointLog wifiPointLog = dao.findOne(WifiPointLog.class,
				Arrays.asList(Restrictions.eq("companyId", companyId), crit
		));
		// A new log row (null id) takes the company and the full MAC. An existing row keeps its
		// stored address and only has its time refreshed, so every attempt updates the log whether
		// or not a point matches.
		if (wifiPointLog.getId() == null) {
			wifiPointLog.setCompanyId(companyId);
			wifiPointLog.setMacAddress(wifiMacAddress);
		}
		wifiPointLog.setTime(now);
		dao.saveOrUpdate(wifiPointLog);
		// An unregistered address still produces a punch card, marked INVALID, so the attempt is
		// kept while the call reports failure with null.
		boolean isSuccess = wifiPoint.getId() != null;
		String terminal = wifiPoint.getName();
		PunchCard punchCard = createBasicPunchCard(companyId, staffId, terminal, now);
		punchCard.setMethod(PunchCardMethod.WIFI);
		punchCard.setMacAddress(wifiMacAddress);
		punchCard.setStatus(isSuccess ? PunchCardStatus.VALID : PunchCardStatus.INVALID);
		saveOrUpdatePunchCard(punchCard);
		return isSuccess ? now : null;
	}



	/**
	 * 1. locationId 為 null，查找是否已超出公司允許的範圍
	 * 2. locationId 不為 null，查找已登記位置
	 * @param companyId 公司Id
	 * @param staffId 打卡員工Id
	 * @param locationId 需檢核的已登記位置Id
	 * @param latitude 緯度
	 * @param longitude 經度
	 * @param geoAddress 地址
	 * @param distance 與註冊位置的距離
	 * @return 打卡時間；打卡無效時為 null
	 */
	protected Date geoCheckInOut(Long companyId, Long staffId, Long locationId,
			String latitude, String longitude, String geoAddress, String distance){
		Date now = timeSupport.getCurrentTime();
		// Without a registered location id, the client's coordinates are checked against every
		// company location using the company's geoRadius. Double.parseDouble throws
		// NumberFormatException for a latitude or longitude that is not a number.
		if (locationId == null) {
			Company company = dao.findById(Company.class, companyId);
			Integer geoRadius = company.getGeoRadius();
			GlobalCoordinates from = new GlobalCoordinates(
					Double.parseDouble(latitude), Double.parseDouble(longitude));
			List<GeoLocation> gLocations = dao.list(GeoLocation.class,
					Arrays.<Criterion>asList(Restrictions.eq("company.id", companyId)));
			String terminal = "";
			PunchCard punchCard = createBasicPunchCard(companyId, staffId, terminal, now);
			punchCard.setMethod(PunchCardMethod.GEO);
			punchCard.setLatitude(latitude);
			punchCard.setLongitude(longitude);
			punchCard.setGeoAddress(geoAddress);
			punchCard.setDistance(distance);
			// The first location within the radius wins: the punch takes its name as terminal and
			// stays VALID. Locations are tried in the order dao.list returns them, so with
			// overlapping circles the chosen name can depend on that order.
			for (GeoLocation geoLocation: gLocations) {
				GlobalCoordinates to = new GlobalCoordinates(
						Double.parseDouble(geoLocation.getLatitude()),
						Double.parseDouble(geoLocation.getLongitude()));
				if (GeoRadiusHelper.validRadius(from, to, geoRadius)) {
					punchCard.setTerminal(geoLocation.getName());
					saveOrUpdatePunchCard(punchCard);
					return now;
				}
			}
			// When no location is in range, or the company has none, the punch is still stored as
			// INVALID with an empty terminal, and null is returned.
			punchCard.setStatus(PunchCardStatus.INVALID);
			punchCard.setTerminal(terminal);
			saveOrUpdatePunchCard(punchCard);
			return null;
		} else {
			// With a location id, the location must belong to this company. The client's
			// coordinates and distance are stored as sent and are not compared with the location
			// here.
			GeoLocation geoLocation = dao.findOne(GeoLocation.class,
					Arrays.<Criterion>asList(
							Restrictions.eq("company.id", companyId),
							Restrictions.eq("id", locationId)));

			// An id that matches no location of the company saves nothing and falls through to
			// return null.
			if (geoLocation.getId() != null) {
					String terminal = geoLocation.getName();
					PunchCard punchCard = createBasicPunchCard(companyId, staffId, terminal, now);
					punchCard.setMethod(PunchCardMethod.GEO);
					punchCard.setLatitude(latitude);
					punchCard.setLongitude(longitude);
					punchCard.setGeoAddress(geoAddress);
					punchCard.setDistance(distance);
					saveOrUpdatePunchCard(punchCard);
					return now;
				}
			}
		return null;
	}

	/**
	 * Verifies a numeric code read from a scan point. The device id is recovered from the code
	 * itself, and the device must belong to the company and hold a secret. SmartCodeHelper.verify
	 * then checks the code against that secret at the current time in milliseconds. A device that
	 * is not found, a blank secret or a failed check returns null without writing a punch.
	 */
	protected Date scanCheckInOut(Long companyId, Long staffId, long numericCodeFromScanpoint){
		Date now = timeSupport.getCurrentTime();
		long currentTimeMillis = now.getTime();
		Long punchClientDeviceId = SmartCodeHelper.findMemberSequence(numericCodeFromScanpoint);
		PunchClientDevice punchClientDevice = findPunchClientDevice(companyId, punchClientDeviceId);
		String base32Secret = punchClientDevice.getBase32Secret();
		if (punchClientDevice.getId() == null ||
				StringHelper.isBlank(base32Secret)) {
			return null;
		}
		boolean ok = SmartCodeHelper.verify(punchClientDeviceId, base32Secret, currentTimeMillis, numericCodeFromScanpoint);
		if (ok) {
			String terminal = punchClientDevice.getDeviceDisplayName();
			PunchCard punchCard = createBasicPunchCard(companyId, staffId, terminal, now);
			// If a VALID punch of this staff already exists at the same minute, success is
			// returned but no second card is saved. Example: scans at 08:59:10 and 08:59:40 both
			// truncate to 08:59:00, so only the first is stored.
			int count = dao.count(PunchCard.class,
					Arrays.asList(Restrictions.eq("status", PunchCardStatus.VALID),
							Restrictions.eq("time", punchCard.getTime()),
							Restrictions.eq("staff.id", staffId)));
			if (count != 0) return now;
			punchCard.setMethod(PunchCardMethod.SCAN);
			saveOrUpdatePunchCard(punchCard);
			return now;
		}
		return null;
	}

	/**
	 * Records a camera punch at the caller-supplied time. It always returns that time, and the
	 * card is stored VALID. The photo is resized within 1080 by 1080 and watermarked with the
	 * card's minute-precision time text. It is then written to object storage, and the returned
	 * path is saved on the card.
	 */
	protected Date cameraCheckInOut(Long companyId, Long staffId,
			String latitude, String longitude, String geoAddress,
			byte[] photo, Date now){
		PunchCard punchCard = createBasicPunchCard(companyId, staffId, "", now);
		punchCard.setMethod(PunchCardMethod.CAMERA);
		punchCard.setLatitude(latitude);
		punchCard.setLongitude(longitude);
		punchCard.setGeoAddress(geoAddress);
		punchCard.setTerminal("拍照打卡");
		// The file name joins company id, staff id and the formatted timestamp: company 3 and
		// staff 42 give "3_42_" followed by the timestamp and ".jpg".
		String fileName = companyId + "_" + staffId + "_" + StringHelper.formatDateAndTime(now) +".jpg";
		punchCard.setFileName(fileName);
		InputStream is = new ByteArrayInputStream(photo);
		punchCard.setFilePath(ossService.write(photoService.addWatermark(new ByteArrayInputStream(
				PhotoResizeHelper.resize(is, 1080, 1080)), 24, punchCard.getTimeText()), fileName));
		saveOrUpdatePunchCard(punchCard);
		return now;
	}

	/**
	 * Saves the card, then rebuilds that day's Attendance punch times from all VALID punches of
	 * the staff between midnight and the next midnight, earliest first. The first four times fill
	 * start, end, start2 and end2; slots without a punch become null, and punches beyond the
	 * fourth are ignored. Example: punches at 09:00, 12:31 and 13:29 give start 09:00, end 12:31,
	 * start2 13:29 and end2 null.
	 */
	private void saveOrUpdatePunchCard(PunchCard punchCard) {
		dao.saveOrUpdate(punchCard);
		Date lo = CalendarHelper.getExactDate(punchCard.getTime());
		Date hi = CalendarHelper.increaseDays(lo, 1);
		Long staffId = punchCard.getStaffId();
		List<PunchCard> punchCards = dao.list(PunchCard.class, Arrays.asList(
				Restrictions.eq("status", PunchCardStatus.VALID),
				Restrictions.ge("time", lo),
				Restrictions.lt("time", hi),
				Restrictions.eq("staff.id", staffId)), Order.asc("time"));
		Attendance attendance = dao.findOne(Attendance.class,
				Arrays.<Criterion>asList(Restrictions.eq("staff.id", staffId),
						Restrictions.eq("date", lo)));
		// With no Attendance row for the day, or no valid punches (for instance after saving only
		// an INVALID card), the row is left unchanged rather than cleared.
		if (attendance.getId() == null || punchCards.size() == 0) {
			return;
		}
		Iterator<PunchCard> iterator = punchCards.iterator();
		attendance.setWorkStartTime(getNextTime(iterator));
		attendance.setWorkEndTime(getNextTime(iterator));
		attendance.setWorkStartTime2(getNextTime(iterator));
		attendance.setWorkEndTime2(getNextTime(iterator));
		dao.saveOrUpdate(attendance);
	}

	/**
	 * Returns the next punch's minute time, or null once the iterator is exhausted. It is called
	 * in a fixed order, so each attendance field consumes one punch.
	 */
	private Date getNextTime(Iterator<PunchCard> iterator) {
		return iterator.hasNext() ? iterator.next().getTime() : null;
	}

	/**
	 * 一分鐘之內重復打卡
	 */
	protected boolean isRecentlyPunchedWithCode(Long companyId, Long staffId){
		// True when the staff has any VALID punch whose exact originalTime lies within the last
		// minute, both ends inclusive; a punch exactly 60 seconds ago still counts. INVALID
		// attempts are ignored.
		Date now = timeSupport.getCurrentTime();
		Date lo = CalendarHelper.increaseMinutes(now, -1);
		Date hi = now;
		int count = dao.count(PunchCard.class,
				Arrays.<Criterion>asList(
						Restrictions.eq("staff.id", staffId),
						Restrictions.eq("status", PunchCardStatus.VALID),
						Restrictions.between("originalTime", lo, hi)));
		if (count > 0) return true;
		return false;
	}

	/**
	 * Starts a VALID card with the minute-truncated time and the exact original time. Callers then
	 * set method, location data and, where needed, status before saving.
	 */
	private PunchCard createBasicPunchCard(Long companyId, Long staffId,
			String terminal, Date originalTime){
		Date time = accurateToMinute(originalTime);
		PunchCard punchCard = new PunchCard();
		punchCard.setStaffId(staffId);
		punchCard.setOriginalTime(originalTime);
		punchCard.setTime(time);
		punchCard.setTerminal(terminal);
		punchCard.setStatus(PunchCardStatus.VALID);
		return punchCard;
	}

	/**
	 * Restricting by company as well as by id means a code carrying another company's device id
	 * finds nothing.
	 */
	private PunchClientDevice findPunchClientDevice(Long companyId, Long punchClientDeviceId){
		return dao.findOne(PunchClientDevice.class,
				Arrays.<Criterion>asList(
						Restrictions.eq("company.id", companyId),
						Restrictions.idEq(punchClientDeviceId)
				));
	}

	/**
	 * Lists the company's Wi-Fi points in id order as MAC and name pairs; a company without points
	 * gets an empty array.
	 */
	protected WifiPointResponseDto[] listWifiPoint(Long companyId){
		List<WifiPointResponseDto> dtos = new ArrayList<WifiPointResponseDto>();
		List<WifiPoint> listPoints = dao.list(WifiPoint.class,
				Arrays.<Criterion>asList(
						Restrictions.eq("company.id", companyId)),
				Order.asc("id"));
		for (WifiPoint wifiPoint : listPoints) {
			dtos.add(convert(wifiPoint));
		}
		return dtos.toArray(new WifiPointResponseDto[0]);
	}

	/**
	 * Upsert keyed on company and exact MAC: an existing point is renamed, otherwise a new point
	 * is created with these values.
	 */
	protected void saveOrUpdateWifiPoint(Long companyId, String macAddress,
			String name){
		WifiPoint wifiPoint = dao.findOne(WifiPoint.class,
				Arrays.<Criterion>asList(
						Restrictions.eq("company.id", companyId),
						Restrictions.eq("macAddress", macAddress)));
		wifiPoint.setCompanyId(companyId);
		wifiPoint.setMacAddress(macAddress);
		wifiPoint.setName(name);
		dao.saveOrUpdate(wifiPoint);
	}

	/**
	 * Removing a MAC that is not registered does nothing.
	 */
	protected void removeWifiPoint(Long companyId, String macAddress){
		WifiPoint wifiPoint = dao.findOne(WifiPoint.class,
				Arrays.<Criterion>asList(
						Restrictions.eq("company.id", companyId),
						Restrictions.eq("macAddress", macAddress)));
		if (wifiPoint.getId() != null) {
			dao.delete(wifiPoint);
		}
	}

	/**
	 * Lists company locations in id order; the returned id is the value geoCheckInOut accepts as
	 * locationId.
	 */
	protected GeoLocationResponseDto[] listGeoLocation(Long companyId){
		List<GeoLocationResponseDto> dtos = new ArrayList<GeoLocationResponseDto>();
		List<GeoLocation> geoLocations = dao.list(GeoLocation.class,
				Arrays.<Criterion>asList(
						Restrictions.eq("company.id", companyId)),
				Order.asc("id"));
		for (GeoLocation geoLocation :geoLocations) {
			dtos.add(convert(geoLocation));
		}
		return dtos.toArray(new GeoLocationResponseDto[0]);
	}

	private GeoLocationResponseDto convert (GeoLocation geoLocation) {
		GeoLocationResponseDto dto = new GeoLocationResponseDto();
		dto.setId(geoLocation.getId());
		dto.setLatitude(geoLocation.getLatitude());
		dto.setLongitude(geoLocation.getLongitude());
		dto.setGeoAddress(geoLocation.getGeoAddress());
		dto.setName(geoLocation.getName());
		return dto;
	}

	/**
	 * Upsert keyed on the exact latitude, longitude and address strings. The same place sent with
	 * different formatting, such as "22.1" and "22.10", therefore creates a second location
	 * instead of renaming the first.
	 */
	protected void saveOrUpdateGeoLocation(Long companyId, String latitude,
			String longitude, String geoAddress, String name){
		GeoLocation geoLocation = dao.findOne(GeoLocation.class,
				Arrays.<Criterion>asList(
						Restrictions.eq("company.id", companyId),
						Restrictions.eq("latitude", latitude),
						Restrictions.eq("longitude", longitude),
						Restrictions.eq("geoAddress", geoAddress)));
		geoLocation.setCompanyId(companyId);
		geoLocation.setLatitude(latitude);
		geoLocation.setLongitude(longitude);
		geoLocation.setGeoAddress(geoAddress);
		geoLocation.setName(name);
		dao.saveOrUpdate(geoLocation);
	}

	/**
	 * Removes only a location whose three strings all match exactly; otherwise nothing happens.
	 */
	protected void removeGeoLocation(Long companyId, String latitude,
			String longitude, String geoAddress){
		GeoLocation geoLocation = dao.findOne(GeoLocation.class,
				Arrays.<Criterion>asList(
						Restrictions.eq("company.id", companyId),
						Restrictions.eq("latitude", latitude),
						Restrictions.eq("longitude", longitude),
						Restrictions.eq("geoAddress", geoAddress)));
		if (geoLocation.getId() != null)
			dao.delete(geoLocation);
	}

	/**
	 * Lists the staff's VALID punches whose minute time lies between beginTime and endTime, both
	 * inclusive, newest first. The date argument only labels the result and does not filter it.
	 */
	protected DailyPunchCardResponseDto findDailyPunchCard(Long companyId, Long staffId, Date date, Date beginTime, Date endTime){
		DailyPunchCardResponseDto dto = new DailyPunchCardResponseDto();
		List<PunchCard> punchCards = dao.list(PunchCard.class,
				Arrays.<Criterion>asList(Restrictions.eq("staff.id", staffId),
						Restrictions.between("time", beginTime, endTime),
						Restrictions.eq("status", PunchCardStatus.VALID)),
				Arrays.asList(Order.desc("time")));
		List<PunchCardResponseDto> list = new ArrayList<PunchCardResponseDto>();
		for (PunchCard punchCard : punchCards) {
			PunchCardResponseDto punchCardResponseDto = new PunchCardResponseDto();
			Date time = punchCard.getTime();
			punchCardResponseDto.setTime(time);
			punchCardResponseDto.setTimeText(StringHelper.formatTime(time));
			punchCardResponseDto.setTerminal(punchCard.getTerminal());
			punchCardResponseDto.setMethod(String.valueOf(punchCard.getMethod()));
			list.add(punchCardResponseDto);
		}
		dto.setDate(date);
		dto.setDateText(StringHelper.format(date));
		dto.setItems(list.toArray(new PunchCardResponseDto[0]));
		return dto;
	}

	/**
	 * Turns the staff's roster for the date into four instants: first begin, first end, second
	 * begin and second end. The first end and both second-shift times can each be moved to the
	 * following day by their RosterType flag, while the first begin always stays on the date.
	 * Returns null without a roster, and a slot is null when its duty time is unset.
	 */
	protected Date[] listWorkTime(Long companyId, Long staffId, Date date){
		Roster roster = dao.findOne(Roster.class,
				Arrays.<Criterion>asList(Restrictions.eq("staff.id", staffId),
						Restrictions.eq("date", date)));
		if (roster.getId() == null) return null;
		RosterType type = roster.getType();
		Date time1 = getDateByRosterType(date, type.getDutyTimeBegin1(), false);
		Date time2 = getDateByRosterType(date, type.getDutyTimeEnd1(), type.getEndNextDate());
		Date time3 = getDateByRosterType(date, type.getDutyTimeBegin2(), type.getStartNextDate2());
		Date time4 = getDateByRosterType(date, type.getDutyTimeEnd2(), type.getEndNextDate2());
		return new Date[]{time1, time2, time3, time4};
	}

	/**
	 * Gives the two shifts as "begin ~ end" text with "--:--" for a blank time, such as "09:00 ~
	 * 13:00"; without a roster both entries are null.
	 */
	protected String[] findWorkTimePart(Long companyId, Long staffId, Date date){
		Roster roster = dao.findOne(Roster.class,
				Arrays.<Criterion>asList(Restrictions.eq("staff.id", staffId),
						Restrictions.eq("date", date)));
		if (roster.getId() == null) return new String[2];
		RosterType type = roster.getType();
		return new String[]{
				getAttendanceTime(type.getDutyTimeBegin1Text(), type.getDutyTimeEnd1Text(), true),
				getAttendanceTime(type.getDutyTimeBegin2Text(), type.getDutyTimeEnd2Text(), true)};
	}

	/**
	 * Puts the hour and minute of the time of day onto the given date and clears the seconds. For
	 * a next-day slot, ApplicationConstants.DEFAULT_HOUR_OF_DAY is added to the hour, and the
	 * lenient calendar carries the overflow into the following date.
	 */
	private Date getDateByRosterType(Date date, Date time, boolean isNextDate){
		if (time == null) return null;
		Calendar c = new GregorianCalendar();
		Calendar d = new GregorianCalendar();
		c.setTime(date);
		d.setTime(time);
		c.set(Calendar.HOUR_OF_DAY, d.get(Calendar.HOUR_OF_DAY) + 
				(isNextDate ? ApplicationConstants.DEFAULT_HOUR_OF_DAY: 0));
		c.set(Calendar.MINUTE, d.get(Calendar.MINUTE));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * Latest VALID punches first, limited by the 0 and 19 paging arguments passed to dao.list.
	 */
	protected PunchCardResponseDto[] listLatestPunchCard(Long companyId, Long staffId){
		List<PunchCardResponseDto> dtos = new ArrayList<PunchCardResponseDto>();
		List<PunchCard> punchCards = dao.list(PunchCard.class, null,
				Arrays.<Criterion>asList(Restrictions.eq("staff.id", staffId),
						Restrictions.eq("status", PunchCardStatus.VALID)),
				Arrays.asList(Order.desc("time")), 0, 19);
		for (PunchCard punchCard : punchCards) {
			dtos.add(convert(punchCard));
		}
		return dtos.toArray(new PunchCardResponseDto[0]);
	}

	/**
	 * VALID punches between the two times, both inclusive, oldest first.
	 */
	protected PunchCardResponseDto[] listPunchCardBetween(Long companyId, Long staffId, Date beginTime, Date endTime){
		List<PunchCardResponseDto> dtos = new ArrayList<PunchCardResponseDto>();
		List<PunchCard> punchCards = dao.list(PunchCard.class,
				Arrays.<Criterion>asList(Restrictions.eq("staff.id", staffId),
						Restrictions.eq("status", PunchCardStatus.VALID),
						Restrictions.between("time", beginTime, endTime)),
				Arrays.asList(Order.asc("time")));
		for (PunchCard punchCard : punchCards) {
			dtos.add(convert(punchCard));
		}
		return dtos.toArray(new PunchCardResponseDto[0]);
	}

	/**
	 * Loads the month's VALID punches in one query and groups them per calendar date in memory.
	 * Dates are walked from last to first so the newest day comes first, and dates without punches
	 * are left out.
	 */
	protected DailyPunchCardResponseDto[] listDailyPunchCard(Long companyId, Long staffId, Integer year, Integer month){
		List<DailyPunchCardResponseDto> dtos = new ArrayList<DailyPunchCardResponseDto>();
		Date lo = CalendarHelper.firstDayOfMonth(year, month - 1);
		Date hi = CalendarHelper.createDate(year, month, 1);
		Date lastDateOfMonth = CalendarHelper.createDate(year, month, 0);
		List<PunchCard> punchCards = dao.list(PunchCard.class,
				Arrays.<Criterion>asList(Restrictions.eq("staff.id", staffId),
						Restrictions.between("time", lo, hi),
						Restrictions.eq("status", PunchCardStatus.VALID)),
				Arrays.asList(Order.asc("time")));
		Date[] dates = CalendarHelper.getDatesBetween(lo, lastDateOfMonth);
		for (int i = dates.length  -  1; i >= 0; i--) {
			DailyPunchCardResponseDto dto = convert(dates[i], punchCards);
			if (dto != null) dtos.add(dto);
		}
		return dtos.toArray(new DailyPunchCardResponseDto[0]);
	}

	/**
	 * Holidays of the year that apply to the staff's StaffType, in date order.
	 */
	protected HolidayResponseDto[] listHoliday(Long companyId, Long staffId, Integer year, Language language){
		List<HolidayResponseDto> dtos = new ArrayList<HolidayResponseDto>();
		Date lo = CalendarHelper.firstDayOfYear(year);
		Date hi = CalendarHelper.lastDayOfYear(year);
		Staff staff = dao.findById(Staff.class, staffId);
		StaffType staffType = staff.getType();
		List<Holiday> holidays = listHoliday(companyId, lo, hi, staffType);
		for (Holiday holiday : holidays) {
			dtos.add(convert(holiday));
		}
		return dtos.toArray(new HolidayResponseDto[0]);
	}

	/**
	 * Holidays are filtered by company and by staff type, so staff of different types see
	 * different lists.
	 */
	private List<Holiday> listHoliday(Long companyId, Date lo, Date hi, StaffType staffType) {
		List<Holiday> holidays = dao.list(Holiday.class,
				Arrays.<Criterion>asList(Restrictions.eq("company.id", companyId),
						Restrictions.eq("staffType", staffType),
						Restrictions.between("date", lo, hi)), Order.asc("date"));
		return holidays;
	}

	/**
	 * A leave is kept when it begins on or before hi and ends on or after lo, so one running from
	 * the end of the previous month into this one is included. Results are ordered by newest begin
	 * date, which decides which leave getLeaveText finds first.
	 */
	private List<Leave> listLeave(Long staffId, Date lo, Date hi, DataStatus leaveStatus) {
		List<Leave> leaves = dao.list(Leave.class,
				Arrays.<Criterion>asList(Restrictions.eq("staff.id", staffId),
						Restrictions.le("beginDate", hi),
						Restrictions.ge("endDate", lo),
						Restrictions.eq("status", leaveStatus)), Order.desc("beginDate"));
		return leaves;
	}

	/**
	 * Builds one entry for every date of the month, whether or not a roster exists. Rosters,
	 * holidays and approved leaves are each fetched once for the month and matched to each date in
	 * memory.
	 */
	@Override
	public WorkCalendarResponseDto[] listWorkCalendar(Long companyId, Long staffId, Integer year, Integer month, Language language) {
		List<WorkCalendarResponseDto> dtos = new ArrayList<WorkCalendarResponseDto>();
		Date lo = CalendarHelper.firstDayOfMonth(year, month - 1);
		Date hi = CalendarHelper.createDate(year, month, 0);
		Date[] dates = CalendarHelper.getDatesBetween(lo, hi);
		List<Roster> rosters = dao.list(Roster.class,
				Arrays.<Criterion>asList(Restrictions.eq("staff.id", staffId),
						Restrictions.between("date", lo, hi)),
				Order.asc("date"));
		Staff staff = dao.findById(Staff.class, staffId);
		StaffType staffType = staff.getType();
		List<Holiday> holidays = listHoliday(companyId, lo, hi, staffType);
		List<Leave> leaves = listLeave(staffId, lo, hi, DataStatus.APPROVED);
		for (Date date : dates) {
			Roster roster = findRoster(date, rosters);
			dtos.add(convert(date, roster, holidays, leaves, language));
		}
		return dtos.toArray(new WorkCalendarResponseDto[0]);
	}

	/**
	 * Returns the month's Attendance rows, newest first, stopping at today so later dates are
	 * never listed.
	 */
	@Override
	protected AttendanceResponseDto[] listAttendance(Long companyId, Long staffId, Integer year, Integer month, Language language){
		List<AttendanceResponseDto> dtos = new ArrayList<AttendanceResponseDto>();
		Date today = CalendarHelper.today();
		Date lo = CalendarHelper.firstDayOfMonth(year, month - 1);
		Date hi = CalendarHelper.createDate(year, month, 0);
		// For the current month hi becomes today. For a past month it stays the last day, and for
		// a future month lo is after hi, so the query finds nothing.
		hi = hi.before(today)?  hi: today;
		List<Attendance> attendances = dao.list(Attendance.class,
				Arrays.<Criterion>asList(
						Restrictions.eq("staff.id", staffId),
						Restrictions.between("date", lo, hi)), 
				Order.desc("date"));
		Staff staff = dao.findById(Staff.class, staffId);
		StaffType staffType = staff.getType();
		List<Holiday> holidays = listHoliday(companyId, lo, hi, staffType);
		List<Leave> leaves = listLeave(staffId, lo, hi, DataStatus.APPROVED);
		for (Attendance attendance : attendances) {
			Holiday holiday = getHoliday(attendance, holidays);
			dtos.add(convert(attendance, holiday, leaves, language));
		}
		return dtos.toArray(new AttendanceResponseDto[0]);
	}

	/**
	 * Date.equals compares exact milliseconds, so both dates must be stored at the same midnight
	 * value to match. Returns null when no holiday falls on the day.
	 */
	private Holiday getHoliday(Attendance attendance, List<Holiday> holidays) {
		for (Holiday holiday : holidays) {
			if (attendance.getDate().equals(holiday.getDate())) {
				return holiday;
			}
		}
		return null;
	}

	/**
	 * Lists the staff's leaves that overlap the year and have the status named by the string,
	 * converted through convertLeaveStatus.
	 */
	protected LeaveResponseDto[] listLeave(Long companyId, Long staffId, Integer year, String status, Language language){
		List<LeaveResponseDto> dtos = new ArrayList<LeaveResponseDto>();
		Date lo = CalendarHelper.firstDayOfYear(year);
		Date hi = CalendarHelper.lastDayOfYear(year);
		DataStatus leaveStatus = convertLeaveStatus(status);
		List<Leave> leaves = listLeave(staffId, lo, hi, leaveStatus);
		for (Leave leave : leaves) {
			dtos.add(convert(leave, language));
		}
		return dtos.toArray(new LeaveResponseDto[0]);
	}

	/**
	 * Only the exact upper-case names match; anything else, including null or lower case, yields
	 * null.
	 */
	private DataStatus convertLeaveStatus(String status){
		if ("SUBMITTED".equals(status)) {
			return DataStatus.SUBMITTED;
		} else if ("APPROVED".equals(status)) {
			return DataStatus.APPROVED;
		} else if ("REJECTED".equals(status)) {
			return DataStatus.REJECTED;
		} else {
			return null;
		}
	}

	private PunchCardResponseDto convert(PunchCard punchCard) {
		PunchCardResponseDto dto = new PunchCardResponseDto();
		Date time = punchCard.getTime();
		dto.setTime(time);
		dto.setTimeText(StringHelper.formatTime(time));
		dto.setMethod(String.valueOf(punchCard.getMethod()));
		dto.setTerminal(punchCard.getTerminal());
		return dto;
	}

	private WifiPointResponseDto convert(WifiPoint wifiPoint) {
		WifiPointResponseDto dto = new WifiPointResponseDto();
		dto.setMacAddress(wifiPoint.getMacAddress());
		dto.setName(wifiPoint.getName());
		return dto;
	}

	/**
	 * Picks the punches whose minute time falls on the given date; the date must be a midnight
	 * value for compareTo against getExactDate to return zero. Returns null for a day without
	 * punches so listDailyPunchCard can skip it, and it keeps the ascending order of the input
	 * list.
	 */
	private DailyPunchCardResponseDto convert(Date date, List<PunchCard> punchCards) {
		DailyPunchCardResponseDto dto = new DailyPunchCardResponseDto();
		List<PunchCardResponseDto> list = new ArrayList<PunchCardResponseDto>();
		for (PunchCard punchCard : punchCards) {
			Date exactDate = CalendarHelper.getExactDate(punchCard.getTime());
			if (date.compareTo(exactDate) == 0) {
				PunchCardResponseDto punchCardResponseDto = new PunchCardResponseDto();
				Date time = punchCard.getTime();
				punchCardResponseDto.setTime(time);
				punchCardResponseDto.setTimeText(StringHelper.formatTime(time));
				punchCardResponseDto.setTerminal(punchCard.getTerminal());
				punchCardResponseDto.setMethod(String.valueOf(punchCard.getMethod()));
				list.add(punchCardResponseDto);
			}
		}
		if (list.isEmpty()) return null;
		dto.setDate(date);
		dto.setDateText(StringHelper.formatMonthAndDay(date));
		dto.setItems(list.toArray(new PunchCardResponseDto[0]));
		return dto;
	}

	private HolidayResponseDto convert(Holiday holiday) {
		HolidayResponseDto dto = new HolidayResponseDto();
		dto.setDate(holiday.getDate());
		dto.setDateText(StringHelper.format(holiday.getDate()));
		dto.setAmOrPm(getHolidayAmOrPm(holiday));
		dto.setDescription(holiday.getDescription());
		return dto;
	}

	/**
	 * The begin and end texts append a space and the AmOrPm name to the month-day text, giving a
	 * suffix such as " AM" or " PM".
	 */
	private LeaveResponseDto convert(Leave leave, Language language) {
		LeaveResponseDto dto = new LeaveResponseDto();
		String beginAmOrPM = new StringBuilder(" ").append(leave.getBeginAmOrPM()).toString();
		String endAmOrPM = new StringBuilder(" ").append(leave.getEndAmOrPM()).toString();
		dto.setLeaveId(leave.getId());
		dto.setBeginDate(new StringBuilder(String.valueOf(StringHelper.formatMonthAndDay(leave.getBeginDate()))).append(beginAmOrPM).toString());
		dto.setEndDate(new StringBuilder(String.valueOf(StringHelper.formatMonthAndDay(leave.getEndDate()))).append(endAmOrPM).toString());
		dto.setDay(DAYS_FORMAT.format(leave.getDays()));
		dto.setType(getLeaveTypeText(leave, language));
		dto.setDateRange(getDateRange(leave, language));
		dto.setDaysText(getDaysText(leave, language));
		return dto;
	}

	/**
	 * Joins the begin date's month-day text and half, a tilde, then the end date's month-day text
	 * and half, with spaces around the tilde.
	 */
	private String getDateRange(Leave leave, Language language) {
		String to = "~";
		String beginAmOrPM = new StringBuilder(" ").append(leave.getBeginAmOrPM()).toString();
		String endAmOrPM = new StringBuilder(" ").append(leave.getEndAmOrPM()).toString();
		return new StringBuilder(String.valueOf(StringHelper.formatMonthAndDay(leave.getBeginDate()))).append(beginAmOrPM)
				.append(" ").append(to).append(" ").append(StringHelper.formatMonthAndDay(leave.getEndDate())).append(endAmOrPM).toString();
	}

	/**
	 * Example: an English leave whose type code is X, lasting 1.5 days, gives "X 1.5 Days".
	 * Exactly 1 or 0.5 days keeps the singular, because the plural needs more than one. Chinese
	 * languages never get a plural suffix.
	 */
	private String getDaysText(Leave leave, Language language) {
		BigDecimal days = leave.getDays();
		int index = getIndexOfLanguage(language);
		String dayOrDays = DAY_MESSAGES[index];

		if (Language.EN.equals(language) || Language.PT.equals(language)) {
			boolean isPlural = days.compareTo(BigDecimalConstants.ONE) > 0;
			if (isPlural) {
				dayOrDays = new StringBuilder(dayOrDays).append("s").toString();
			}
		}
		return new StringBuilder(String.valueOf(getLeaveTypeText(leave, language))).append(" ").append(DAYS_FORMAT.format(days))
				.append(" ").append(dayOrDays).toString();
	}

	/**
	 * Both Chinese languages show the Chinese name; every other language shows the type code.
	 */
	private String getLeaveTypeText(Leave leave, Language language) {
		LeaveType leaveType = leave.getType();
		if (Language.ZH.equals(language)) {
		return leaveType.getChiName();
		} else if (Language.CN.equals(language)) {
			return leaveType.getChiName();
		} else {
			return leaveType.getCode();
		}
	}
	
	/**
	 * remindPoint is set from holiday and leave items before the roster label is added, so a day
	 * with only a roster has no remind point. The roster label then goes first. A date without a
	 * roster gets the empty Roster from findRoster, whose null type id adds no label.
	 */
	private WorkCalendarResponseDto convert(Date date, Roster roster, List<Holiday> holidays, List<Leave> leaves, Language language) {
		WorkCalendarResponseDto dto = new WorkCalendarResponseDto();
		dto.setDate(date);
		dto.setDayOfMonth(CalendarHelper.getDayOfMonth(date));
		dto.setDateText(StringHelper.format(date));
		dto.setRoster(roster.getTypeCode());
		List<String> items = getWorkCalendarItems(date, holidays, leaves, language);
		dto.setRemindPoint(!items.isEmpty());
		if (roster.getTypeId() != null) {
			items.add(0, getRosterTypeText(roster, language));
		}
		dto.setItems(items.toArray(new String[0]));
		return dto;
	}

	/**
	 * The day-off roster type shows the localized label; any other type shows its typeInfo3 text
	 * unchanged.
	 */
	private String getRosterTypeText(Roster roster, Language language) {
		int index = getIndexOfLanguage(language);

		if (RosterType.DAY_OFF_ID.compareTo(roster.getTypeId()) == 0) {
			return DAY_OFF_MESSAGES[index];
		} else {
			return roster.getType().getTypeInfo3();
		}
	}

	/**
	 * Builds one list entry from an attendance row. The day of month is padded to two digits, so 7
	 * becomes "07", and each punch time carries "*" when its ignore flag is set. Late and
	 * early-leave minutes and texts are given per shift, and overtime is shown only when non-zero.
	 */
	private AttendanceResponseDto convert(Attendance attendance, Holiday holiday, List<Leave> leaves, Language language) {
		AttendanceResponseDto dto = new AttendanceResponseDto();
		Date date = attendance.getDate();
		dto.setDate(date);

		Integer dayOfMonth = CalendarHelper.getDayOfMonth(date);
		dto.setDateText(dayOfMonth < 10 ? "0" + dayOfMonth : StringHelper.toString(dayOfMonth));
		dto.setWorking(isWorking(attendance));
		dto.setDescription(getAttendanceDescriptionText(attendance, language));
		// Each of the four punch texts is built once and reused for the time parts, the separate
		// time fields and the late or early texts, so the "*" mark appears in all of them.
		String workStartTimeText = new StringBuilder(String.valueOf(attendance.getWorkStartTimeShortText())).append(Boolean.TRUE.equals(attendance.getStartIgnore()) ? "*": "").toString();
		String workEndTimeText = new StringBuilder(String.valueOf(attendance.getWorkEndTimeShortText())).append(Boolean.TRUE.equals(attendance.getEndIgnore()) ? "*": "").toString();
		String workStartTime2Text = new StringBuilder(String.valueOf(attendance.getWorkStartTime2ShortText())).append(Boolean.TRUE.equals(attendance.getStartIgnore2()) ? "*": "").toString();
		String workEndTime2Text = new StringBuilder(String.valueOf(attendance.getWorkEndTime2ShortText())).append(Boolean.TRUE.equals(attendance.getEndIgnore2()) ? "*": "").toString();
		// Attendance parts join start and end with two spaces, where roster times use " ~ ".
		dto.setWorkTimePart1(getAttendanceTime(workStartTimeText, workEndTimeText, false));
		dto.setWorkTimePart2(getAttendanceTime(workStartTime2Text, workEndTime2Text, false));
		dto.setLateMinute(attendance.getBeLateMinute());
		dto.setLeaveEarlyMinute(attendance.getLeaveEarlyMinute());
		dto.setLateMinute2(attendance.getBeLateMinute2());
		dto.setLeaveEarlyMinute2(attendance.getLeaveEarlyMinute2());
		dto.setWorkStartTime(workStartTimeText);
		dto.setWorkEndTime(workEndTimeText);
		dto.setWorkEndTime2(workEndTime2Text);
		dto.setWorkStartTime2(workStartTime2Text);
		dto.setOverTimeMinute(null);
		Integer overTimeMinute = attendance.getOverTimeMinute();
		// Zero overtime is sent as null, the same as overtime that is not set.
		dto.setOverTimeMinute2(overTimeMinute == null || overTimeMinute == 0? null: overTimeMinute);

		dto.setLessPunchCard(getLessPunchCard(attendance, language));
		dto.setLateText(getAttendanceLateText(workStartTimeText, attendance.getBeLateMinute(), language));
		dto.setLeaveEarlyText(getAttendanceLeaveEarlyText(workEndTimeText, attendance.getLeaveEarlyMinute(), language));
		dto.setLateText2(getAttendanceLateText(workStartTime2Text, attendance.getBeLateMinute2(), language));
		dto.setLeaveEarlyText2(getAttendanceLeaveEarlyText(workEndTime2Text, attendance.getLeaveEarlyMinute2(), language));
		return dto;
	}

	/**
	 * Pending, normal and half-day leave rows count as working days; every other type does not.
	 */
	private boolean isWorking(Attendance attendance) {
		if (AttendanceType.PENDING.equals(attendance.getType()) ||
				AttendanceType.NORMAL.equals(attendance.getType()) ||
				AttendanceType.LEAVE_AM.equals(attendance.getType()) ||
				AttendanceType.LEAVE_PM.equals(attendance.getType())) {
			return true;
		}
		return false;
	}

	/**
	 * Gives the localized missing-punch label when the row is flagged YES, otherwise an empty
	 * string.
	 */
	private String getLessPunchCard(Attendance attendance, Language language) {
		if (YesOrNo.YES.equals(attendance.getLessPunchCard())) {
			int index = getIndexOfLanguage(language);
			return LESS_PUNCH_CARD_MESSAGES[index];
		}
		return "";
	}

	/**
	 * Example: workTime "09:05*" with 5 minutes in English gives "09:05* Late 5m". Null or zero
	 * minutes give an empty string.
	 */
	private String getAttendanceLateText(String workTime, Integer lateMinute, Language language) {
		if (lateMinute == null || lateMinute == 0) return "";
		int index = getIndexOfLanguage(language);
		return String.format(LATE_MESSAGES[index], workTime, lateMinute);
	}

	/**
	 * Works like the late text but with the early-leave format; the lateMinute parameter here
	 * carries early-leave minutes.
	 */
	private String getAttendanceLeaveEarlyText(String workTime, Integer lateMinute, Language language) {
		if (lateMinute == null || lateMinute == 0) return "";
		int index = getIndexOfLanguage(language);
		return String.format(LEAVE_EARLY_MESSAGES[index], workTime, lateMinute);
	}

	/**
	 * Adds at most one holiday (the first on the date, with its half-day mark) and then at most
	 * one leave text.
	 */
	private List<String> getWorkCalendarItems(Date date, List<Holiday> holidays, List<Leave> leaves, Language language) {
		List<String> list = new ArrayList<String>();
		for (Holiday holiday : holidays) {
			if (date.compareTo(holiday.getDate()) == 0) {
				String dayOrAmOrPm = getHolidayAmOrPm(holiday);
				list.add(new StringBuilder(String.valueOf(holiday.getDescription())).append(dayOrAmOrPm).toString());
				break;
			}
		}
		String leaveText = getLeaveText(date, leaves, language);
		if (StringHelper.isNotBlank(leaveText)) {
			list.add(leaveText);
		}
		return list;
	}

	/**
	 * Returns the type text of the first leave covering the date. The leave's begin date is marked
	 * " PM" when the leave starts in the afternoon. Otherwise its end date is marked " AM" when
	 * the leave ends in the morning. Middle days and full days get no mark.
	 */
	private String getLeaveText(Date date, List<Leave> leaves, Language language) {
		for (Leave leave : leaves) {
			if (date.compareTo(leave.getBeginDate()) >= 0 &&
					date.compareTo(leave.getEndDate()) <= 0) {
				String amOrPm = "";
				if (date.compareTo(leave.getBeginDate()) == 0 &&
						AmOrPm.PM.equals(leave.getBeginAmOrPM())) {
					amOrPm = " PM";
				} else if (date.compareTo(leave.getEndDate()) == 0 &&
						AmOrPm.AM.equals(leave.getEndAmOrPM())) {
					amOrPm = " AM";
				}
				return new StringBuilder(String.valueOf(getLeaveTypeText(leave, language))).append(amOrPm).toString();
			}
		}
		return "";
	}

	/**
	 * Returns a new empty Roster rather than null, so callers can read its fields without a null
	 * check.
	 */
	private Roster findRoster(Date date, List<Roster> rosters) {
		for (Roster roster : rosters) {
			if (date.compareTo(roster.getDate()) == 0) {
				return roster;
			}
		}
		return new Roster();
	}

	/**
	 * Maps the row type to its localized label; a type without a label, such as NORMAL or PENDING,
	 * yields an empty string.
	 */
	private String getAttendanceDescriptionText(Attendance attendance, Language language) {
		int index = getIndexOfLanguage(language);

		if (AttendanceType.HOLIDAY.equals(attendance.getType())) {
			return HOLIDAY_MESSAGES[index];
		} else if (AttendanceType.DAY_OFF.equals(attendance.getType())) {
			return DAY_OFF_MESSAGES[index];
		} else if (AttendanceType.LEAVE.equals(attendance.getType())) {
			return LEAVE_MESSAGES[index];
		} else if (AttendanceType.LEAVE_AM.equals(attendance.getType())) {
			return LEAVE_AM_MESSAGES[index];
		} else if (AttendanceType.LEAVE_PM.equals(attendance.getType())) {
			return LEAVE_PM_MESSAGES[index];
		} else if (AttendanceType.EXEMPTION.equals(attendance.getType())) {
			return EXEMPTION_MESSAGES[index];
		} else if (AttendanceType.INTERDICTED.equals(attendance.getType())) {
			return INTERDICTED_MESSAGES[index];
		}
		return "";
	}

	/**
	 * Half-day holidays get a Chinese morning or afternoon suffix whatever the language; full-day
	 * holidays get none.
	 */
	private String getHolidayAmOrPm(Holiday holiday) {
		String dayOrAmOrPm = "";
		if (DayOrAmOrPm.AM.equals(holiday.getDayOrAmOrPm())) {
			dayOrAmOrPm = "(上午)";
		}
		if (DayOrAmOrPm.PM.equals(holiday.getDayOrAmOrPm())) {
			dayOrAmOrPm = "(下午)";
		}
		return dayOrAmOrPm;
	}

	/**
	 * A blank time shows as "--:--". Roster text puts " ~ " between the times and attendance text
	 * puts two spaces, so the results look like "09:00 ~ 18:00" and "09:02  --:--".
	 */
	private String getAttendanceTime(String workStartTimeShortText,
	                                 String workEndTimeShortText, boolean needWaveLine) {
		workStartTimeShortText = StringHelper.isBlank(workStartTimeShortText) ? "--:--" : workStartTimeShortText;
		workEndTimeShortText = StringHelper.isBlank(workEndTimeShortText) ? "--:--" : workEndTimeShortText;
		return new StringBuilder(workStartTimeShortText).append(needWaveLine ? " ~ " : "  ")
				.append(workEndTimeShortText).toString();
	}

	/**
	 * Compares the digest of the supplied password with the staff's stored digest.
	 */
	protected boolean isCurrentPassword(Long staffId, String currentPassword){
		Staff staff = dao.findById(Staff.class, staffId);
		return passwordService.digest(currentPassword).equals(staff.getDigest());
	}

	/**
	 * After the password changes, the staff's client sessions are invalidated through the session
	 * service.
	 */
	protected void resetPassword(Long staffId, String newPassword){
		staffService.resetPassword(staffId, newPassword);
		staffClientSessionService.invalidateStaffClientSessionOfStaffId(staffId);
	}

	/**
	 * Leave types that appService offers this staff, each converted with a localized name.
	 */
	protected LeaveTypeResponseDto[] listLeaveType(Long companyId, Long staffId, Language language){
		List<LeaveTypeResponseDto> dtos = new ArrayList<LeaveTypeResponseDto>();
		List<LeaveType> leaveTypes = appService.listLeaveTypeByCompanyId(companyId, staffId);
		for (LeaveType leaveType : leaveTypes) {
			dtos.add(convert(leaveType, language));
		}
		return dtos.toArray(new LeaveTypeResponseDto[0]);
	}

	/**
	 * Only ZH gets the Chinese name; EN, PT and every other language get the English name.
	 */
	private LeaveTypeResponseDto convert(LeaveType leaveType, Language language) {
		LeaveTypeResponseDto dto = new LeaveTypeResponseDto();
		dto.setCode(leaveType.getCode());
		switch (language) {
		case ZH: dto.setName(leaveType.getChiName());
			break;
		case EN: dto.setName(leaveType.getEngName());
			break;
		case PT: dto.setName(leaveType.getEngName());
			break;
		default:
			dto.setName(leaveType.getEngName());
			break;
		}
		return dto;
	}

	/**
	 * Checks run in order, and the leave is stored only if all of them pass. A range overlapping
	 * an existing leave gives RESPONSE_7003, and begin and end in different months give
	 * RESPONSE_7008. An unknown leave type code also gives RESPONSE_7003. When the halves are not
	 * given, the leave starts in the morning and ends in the afternoon, so it covers whole days.
	 */
	protected ResponseMessage applyLeave(Long companyId, Long staffId,
			LeaveRequestWrapper leaveRequestWrapper, Language language, byte[] fileData) {
		Date beginDate = leaveRequestWrapper.getBeginDate();
		Date endDate = leaveRequestWrapper.getEndDate();
		AmOrPm beginAmOrPm = filterAmOrPm(leaveRequestWrapper.getBeginAmOrPm(), AmOrPm.AM);
		AmOrPm endAmOrPm = filterAmOrPm(leaveRequestWrapper.getEndAmOrPm(), AmOrPm.PM);
		// The leave service returns non-blank date text when the range overlaps an existing leave
		// of the staff.
		String dateStr = leaveService.isRepeatedLeave(null, null, beginDate, endDate, staffId);
		if (StringHelper.isNotBlank(dateStr)) {
			return ResponseMessage.RESPONSE_7003;
		}
		Integer beginMonth = CalendarHelper.getMonth(beginDate);
		Integer endMonth = CalendarHelper.getMonth(endDate);
		// Example: a leave from the 30th to the 2nd of the next month stops here with
		// RESPONSE_7008.
		if (beginMonth != endMonth) {
			return ResponseMessage.RESPONSE_7008;
		}
		LeaveType leaveType = dao.findOne(LeaveType.class, Arrays.asList(
				Restrictions.eq("code", leaveRequestWrapper.getLeaveTypeCode())));
		if (leaveType.getId() == null) {
			return ResponseMessage.RESPONSE_7003;
		}
		saveLeave(companyId, staffId, beginDate, endDate, beginAmOrPm, endAmOrPm,
				leaveType, leaveRequestWrapper.getRemark(), fileData);
		return ResponseMessage.RESPONSE_OK;
	}

	/**
	 * Accepts only the exact texts "AM" and "PM"; anything else, including null or lower case,
	 * falls back to the default.
	 */
	private AmOrPm filterAmOrPm(String amOrPmText, AmOrPm defaultAmOrPm){
		if ("AM".equals(amOrPmText)) return AmOrPm.AM;
		if ("PM".equals(amOrPmText)) return AmOrPm.PM;
		return defaultAmOrPm;
	}

	/**
	 * The leave fields must be set before countDaysOfLeave and handleCalculateYearAndMonth read
	 * them. The leave is saved before the file so the LeaveFile refers to a stored leave. An
	 * attached file is named by the current time with a ".jpg" extension, whatever its content.
	 */
	private void saveLeave(Long companyId, Long staffId, Date beginDate, Date endDate,
			AmOrPm beginAmOrPm, AmOrPm endAmOrPm, LeaveType leaveType, String description, byte[]file) {
		Leave leave = new Leave();
		leave.setStaffId(staffId);
		leave.setApplyDate(new Date());
		leave.setStatus(DataStatus.SUBMITTED);
		leave.setBeginDate(beginDate);
		leave.setBeginAmOrPM(beginAmOrPm);
		leave.setEndDate(endDate);
		leave.setEndAmOrPM(endAmOrPm);
		leave.setDescription(description);
		leave.setType(leaveType);
		BigDecimal days = leaveService.countDaysOfLeave(leave, staffId, companyId);
		leave.setDays(days);
		leaveService.handleCalculateYearAndMonth(leave, companyId);
		dao.saveOrUpdate(leave);
		if (file != null) {
			LeaveFile leaveFile = new LeaveFile();
			String fileName = new StringBuilder(String.valueOf(StringHelper.formatDateAndTime(new Date()))).append(".jpg").toString();
			leaveFile.setFileName(fileName);
			leaveFile.setFilePath(ossService.write(file, fileName));
			leaveFile.setLeave(leave);
			leaveFile.setSubmittedTime(new Date());
			dao.saveOrUpdate(leaveFile);
		}
	}

	/**
	 * Only the owner can cancel, and only while the leave is SUBMITTED; the row is kept with
	 * status CANCELLATION. Returns false for an unknown id, another staff's leave, or one already
	 * approved, rejected or cancelled.
	 */
	protected boolean cancelLeave(Long companyId, Long staffId, Long leaveId) {
		Leave leave = dao.findById(Leave.class, leaveId);
		if (leave.getId() != null && staffId.equals(leave.getStaffId())
				&& DataStatus.SUBMITTED.equals(leave.getStatus())) {
			leave.setStatus(DataStatus.CANCELLATION);
			dao.saveOrUpdate(leave);
			return true;
		}
		return false;
	}

	/**
	 * Summary rows for the year, passing today's date to the leave service; the Chinese flag is
	 * set only for ZH.
	 */
	protected LeaveSummaryResponseDto[] listLeaveSummary(Long companyId, Long staffId, Integer year, Language language) {
		List<LeaveSummaryResponseDto> dtos = new ArrayList<LeaveSummaryResponseDto>();
		Date validDate = leaveService.findValidDateForLeaveSummary(companyId, year);
		List<LeaveSummaryData> leaveSummaryDatas = leaveService.listLeaveSummaryData(companyId, staffId, year, Language.ZH.equals(language), validDate, false, CalendarHelper.today());
		for (LeaveSummaryData leaveSummaryData : leaveSummaryDatas) {
			dtos.add(convert(leaveSummaryData));
		}
		return dtos.toArray(new LeaveSummaryResponseDto[0]);
	}

	/**
	 * A blank balance is shown as "--".
	 */
	private LeaveSummaryResponseDto convert(LeaveSummaryData leaveSummaryData) {
		LeaveSummaryResponseDto dto = new LeaveSummaryResponseDto();
		dto.setType(leaveSummaryData.getLeaveTypeName());
		dto.setUsed(leaveSummaryData.getTakenText());
		dto.setBalance(StringHelper.isBlank(leaveSummaryData.getBalanceText()) ? "--" : leaveSummaryData.getBalanceText());
		return dto;
	}

	/**
	 * Balances are always reported to clients from this implementation.
	 */
	@Override
	protected boolean isShowLeaveBalance() {
		return true;
	}

	/**
	 * Lists, for the month, the leaves of staff this user oversees; hi is exclusive in the query.
	 * No balance map is passed, so each entry's balance is "0".
	 */
	protected LeaveOfDepartmentResponseDto[] listLeaveOfDepartment(Long companyId, Long staffId, Integer year, Integer month, String status, Language language){
		List<LeaveOfDepartmentResponseDto> dtos = new ArrayList<LeaveOfDepartmentResponseDto>();
		Date lo = CalendarHelper.firstDayOfMonth(year, month - 1);
		Date hi = CalendarHelper.firstDayOfMonth(year, month);
		DataStatus leaveStatus = convertLeaveStatus(status);
		List<Leave> leaves = listLeaveOfDepartment(lo, hi, leaveStatus, staffId, companyId);
		for (Leave leave : leaves) {
			dtos.add(convertLeave(staffId, leave, language, null, false));
		}
		return dtos.toArray(new LeaveOfDepartmentResponseDto[0]);
	}

	/**
	 * Maps leave type id to balance for the staff and year; when several rows share a type id, the
	 * last one wins.
	 */
	private Map<Long, BigDecimal> getBalanceMap(Long companyId, Long staffId, Integer year, Language language) {
		Date validDate = leaveService.findValidDateForLeaveSummary(companyId, year);
		List<LeaveSummaryData> leaveSummaryDatas = leaveService.listLeaveSummaryData(companyId, staffId,
				year, isChineseLocale(language), validDate, true, CalendarHelper.today());
		Map<Long, BigDecimal> map = new HashMap<Long, BigDecimal>();
		for (LeaveSummaryData leaveSummaryData : leaveSummaryDatas) {
			map.put(leaveSummaryData.getLeaveTypeId(), leaveSummaryData.getBalance());

		}
		return map;
	}

	/**
	 * ZH and CN both count as Chinese.
	 */
	private boolean isChineseLocale(Language language) {
		if (Language.ZH.equals(language) || Language.CN.equals(language)) {
			return true;
		}
		return false;
	}

	/**
	 * Takes department ids and supervisor ids as the first two lists from appService; if fewer
	 * than two lists come back, iterator.next throws NoSuchElementException.
	 */
	private List<Leave> listLeaveOfDepartment(Date lo, Date hi, DataStatus leaveStatus, Long staffId, Long companyId) {
		List<List<Long>> array = appService.findDepIdsAndSupervisorIds(staffId);
		Iterator<List<Long>> iterator = array.iterator();
		List<Long> depIds = iterator.next();
		List<Long> supervisorIds = iterator.next();

		// 查找下属没有条件，使用-1做占位符
		// 如果不处理，in ()会出错
		depIds = !depIds.isEmpty() ? depIds : Arrays.asList(ApplicationConstants.NEGATIVE_ONE);

		// The alias join on staff lets the criteria filter on the staff's company, department and
		// id.
		Criteria crit = session.createCriteria(Leave.class).createAlias("staff", "staff");

		// A leave is included when its begin date or its end date lies in the half-open range from
		// lo to hi.
		Criterion beginInRange = Restrictions.and(Restrictions.lt("beginDate", hi), Restrictions.ge("beginDate", lo));
		Criterion endInRange = Restrictions.and(Restrictions.lt("endDate", hi), Restrictions.ge("endDate", lo));
		crit.add(Restrictions.or(beginInRange, endInRange));
		crit.add(Restrictions.eq("staff.company.id", companyId));

		// SUBMITTED asks for pending leaves; any other status, including null, lists approved and
		// rejected leaves together.
		if (DataStatus.SUBMITTED.equals(leaveStatus)) {
			crit.add(Restrictions.eq("status", leaveStatus));
		} else {
			Criterion approvedOrRejectedStatus = Restrictions.or(Restrictions.eq("status", DataStatus.APPROVED),
					Restrictions.eq("status", DataStatus.REJECTED));
			crit.add(approvedOrRejectedStatus);
		}

		// After the placeholder, depIds always holds at least one id, so the department filter is
		// always applied.
		if (!depIds.isEmpty()) {
			crit.add(Restrictions.in("staff.department.id", depIds));
		}
		// Leaves of staff in the supervisor list are excluded from this user's view.
		if (!supervisorIds.isEmpty()) {
			crit.add(Restrictions.not(Restrictions.in("staff.id", supervisorIds)));
		}
		// The user's own leaves appear only when their self leave approval setting is YES.
		Staff staff = dao.findById(Staff.class, staffId);
		if (!YesOrNo.YES.equals(staff.getSelfLeaveApproval())) {
			crit.add(Restrictions.ne("staff.id", staffId));
		}
		crit.addOrder(Order.desc("beginDate"));
		return crit.list();
	}

	/**
	 * Department and staff names are English only for EN and Chinese for every other language. A
	 * null day count prints as "0", and the balance is "0" when no map is given or the type has no
	 * entry. With isDetails, attached files are listed with signed links built from the viewer's
	 * secret.
	 */
	private LeaveOfDepartmentResponseDto convertLeave(Long staffId,
		Leave leave, Language language, Map<Long, BigDecimal> balanceMap, boolean isDetails) {
		LeaveOfDepartmentResponseDto dto = new LeaveOfDepartmentResponseDto();
		dto.setDepartmentName(Language.EN.equals(language) ?
						leave.getStaff().getDepartmentEngName() :
						leave.getStaff().getDepartmentChiName());
		dto.setLeaveId(leave.getId());
		dto.setStaffNo(leave.getStaffNo());
		dto.setStaffName(Language.EN.equals(language) ?
						leave.getStaffEngName() :
						leave.getStaffChiName());
		String days = DAYS_FORMAT.format(leave.getDays() == null?  0 :leave.getDays());
		dto.setDay(days);
		dto.setType(getLeaveTypeText(leave, language));
		dto.setDateRange(getDateRange(leave, language));
		dto.setDaysText(getDaysText(leave, language));

		dto.setBeginDate(StringHelper.format(leave.getBeginDate()));
		dto.setEndDate(StringHelper.format(leave.getEndDate()));

		Long typeId = leave.getTypeId();
		dto.setBalance(balanceMap != null && balanceMap.containsKey(typeId) ?
				StringHelper.toString(balanceMap.get(typeId)): "0");
		dto.setStatus(leave.getStatus().toString());
		dto.setRemark(leave.getDescription());
		dto.setRejectReason(leave.getRejectReason());
		if (isDetails) {
			String base32Secret = getBase32Secret(staffId);
			dto.setLeaveFileResponseDtos(listLeaveFileResponseDtos(staffId, leave.getId(), base32Secret));
		}
		return dto;
	}

	/**
	 * Lists every file attached to the leave, each with a freshly signed link.
	 */
	private LeaveFileResponseDto[] listLeaveFileResponseDtos(Long staffId, Long leaveId, String secret) {
		List<LeaveFileResponseDto> dtos = new ArrayList<LeaveFileResponseDto>();
		List<LeaveFile> files = dao.list(LeaveFile.class, Arrays.asList(
				Restrictions.eq("leave.id", leaveId)));
		for (LeaveFile leaveFile : files) {
			LeaveFileResponseDto dto = new LeaveFileResponseDto();
			dto.setLeaveFileId(leaveFile.getId());
			dto.setFileName(leaveFile.getFileName());
			dto.setFilePath(getLeaveFileUrl(staffId, leaveFile, secret));
			dtos.add(dto);
		}
		return dtos.toArray(new LeaveFileResponseDto[0]);
	}

	/**
	 * The link carries the file id, staff id, timestamp and a SHA-256 hash of those three values
	 * plus the staff secret; the secret itself is not in the link. The timestamp comes from the
	 * system clock, not from timeSupport.
	 */
	private String getLeaveFileUrl(Long staffId, LeaveFile leaveFile, String secret) {
		String id = leaveFile.getId().toString();
		String timestamp = Long.toString(System.currentTimeMillis());
		String hash = HashHelpler.sha256(id, staffId.toString(), timestamp, secret);
		return webSupport.createPageRenderLinkUrl(AppFiles.class, id, staffId, timestamp, hash);
	}

	/**
	 * Reads the viewing staff's stored base32 secret.
	 */
	private String getBase32Secret(Long staffId) {
		StaffSecret staffSecret = dao.findOne(StaffSecret.class,
				Arrays.asList(Restrictions.eq("staff.id", staffId)));
		return staffSecret.getBase32Secret();
	}

	/**
	 * Returns the leave with details when the caller owns it or oversees it according to hasRight,
	 * otherwise null. Balances are those of the applicant for the year of the leave's begin date.
	 */
	protected LeaveOfDepartmentResponseDto findLeave(Long companyId, Long staffId, Long leaveId, Language language){
		Leave leave = dao.findById(Leave.class, leaveId);
		if (leave.getId() != null && (staffId.equals(leave.getStaffId()) || hasRight(staffId, leave))) {
			Long leaveStaffId = leave.getStaffId();
			Map<Long, BigDecimal> balanceMap = getBalanceMap(companyId, leaveStaffId,
					CalendarHelper.getYear(leave.getBeginDate()), language);
			LeaveOfDepartmentResponseDto dto = convertLeave(staffId, leave, language, balanceMap, true);
			return dto;
		}
		return null;
	}

	/**
	 * Checks run in order. The leave must exist and not be cancelled, the caller must oversee it,
	 * and it must still be SUBMITTED; any failure gives RESPONSE_7006. A rejection without a
	 * reason then gives RESPONSE_7005.
	 */
	protected ResponseMessage approveLeave(Long companyId, Long staffId,
			Long leaveId, String status, String rejectReason) {
		Leave leave = dao.findOne(Leave.class, Arrays.<Criterion>asList(Restrictions.idEq(leaveId),
				Restrictions.ne("status", DataStatus.CANCELLATION)));
		if (leave.getId() == null) return ResponseMessage.RESPONSE_7006;
		if (!hasRight(staffId, leave)) return ResponseMessage.RESPONSE_7006;
		if (!DataStatus.SUBMITTED.equals(leave.getStatus())) return ResponseMessage.RESPONSE_7006;
		DataStatus dataStatus = convertLeaveStatus(status);
		if (DataStatus.REJECTED.equals(dataStatus) && StringHelper.isBlank(rejectReason)) return ResponseMessage.RESPONSE_7005;
		// The reject reason is written whatever the outcome, so an approval sent with a reason
		// stores it too.
		leave.setStatus(dataStatus);
		leave.setRejectReason(rejectReason);
		dao.saveOrUpdate(leave);
		Long leaveStaffId = leave.getStaffId();
		// Only approval recalculates the applicant's attendance over the leave range and the
		// annual policy of the begin date's year, so attendance rows reflect the leave.
		if (DataStatus.APPROVED.equals(dataStatus)) {
			attendanceService.calculateAttendance(leaveStaffId, leave.getBeginDate(), leave.getEndDate());
			annualPolicyService.calculateAnnualPolicy(leaveStaffId, CalendarHelper.getYear(leave.getBeginDate()));
		}
		return ResponseMessage.RESPONSE_OK;
	}

	/**
	 * The caller oversees a leave when the applicant's department is among the caller's
	 * departments and the applicant is not in the caller's supervisor list. An empty department
	 * list always gives false, and an empty supervisor list excludes no one.
	 */
	private boolean hasRight(Long userStaffId, Leave leave) {
		List<List<Long>> array = appService.findDepIdsAndSupervisorIds(userStaffId);
		Iterator<List<Long>> iterator = array.iterator();
		List<Long> depIds = iterator.next();
		List<Long> supervisorIds = iterator.next();
		if (!depIds.isEmpty() &&
				depIds.contains(leave.getStaff().getDepartmentId()) &&
				(supervisorIds.isEmpty() || ! supervisorIds.contains(leave.getStaff().getId()))) {
			return true;
		}
		return false;
	}


	/**
	 * Builds one entry per regular monthly salary of the year, newest month first. The title is
	 * the year followed by the two-digit month, so year Y with month 3 gives "Y03". The URL is the
	 * pay slip page link for that year and month, then "/", the title and the literal text
	 * "PaySlip?token=TOKEN".
	 */
	protected ResponseMessage listPaySlip(Long companyId, Long staffId, Integer year) {
		List<PaySlipResponseDto> dtos = new ArrayList<PaySlipResponseDto>();
		List<MonthlySalary> monthlySalaries = listMonthlySalary(companyId, staffId, year);
		for (MonthlySalary monthlySalary : monthlySalaries) {
			Integer month = monthlySalary.getMonth();
			String title = new StringBuilder().append(monthlySalary.getYear())
					.append(month < 10? "0" + month: month).toString();

			dtos.add(new PaySlipResponseDto(title,
					new StringBuilder(String.valueOf(
							webSupport.createPageRenderLinkUrl(MyPaySlip.class,
									monthlySalary.getYear(), month)))
									.append("/").append(title)
									.append("PaySlip?token=TOKEN").toString()));
		}
		PaySlipResponseWrapper data = new PaySlipResponseWrapperBuilder()
				.setDtos(dtos.toArray(new PaySlipResponseDto[0]))
				.create();
		return new ResponseMessageBuilder()
				.setData(data)
				.create();
	}

	/**
	 * Only regular payroll rows of the staff within the given company, newest month first.
	 */
	private List<MonthlySalary> listMonthlySalary(Long companyId, Long staffId, Integer year) {
		return session.createCriteria(MonthlySalary.class)
				.createAlias("staff", "staff")
				.add(Restrictions.eq("staff.id", staffId))
				.add(Restrictions.eq("staff.company.id", companyId))
				.add(Restrictions.eq("year", year))
				.add(Restrictions.eq("payrollType", PayrollType.REGULAR_PAYROLL))
				.addOrder(Order.desc("month"))
				.list();
	}
}
