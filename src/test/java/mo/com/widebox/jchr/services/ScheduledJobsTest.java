/*
 * Runs the scheduled jobs' service methods directly against a GreenMail SMTP server and a small
 * HTTP server that answers the world time request; both are started once for the class. The time
 * check is driven by offsetSeconds, which shifts the time that server reports, so a zero offset
 * should send no mail and a nonzero one should send an alert. The attendance maintenance test
 * seeds one roster type and three staff whose punches should yield a normal day, a late day and a
 * separated staff. It then checks the attendance rows, the pending rows created ahead, and the
 * work-at-holiday revisions kept or removed. The attachment test stores an old and a recent punch
 * file and checks that only the old one is deleted.
 */
package mo.com.widebox.jchr.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.mail.internet.MimeMessage;

import mo.com.widebox.jchr.PageTestSupport;
import mo.com.widebox.jchr.entities.Attendance;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.PunchCard;
import mo.com.widebox.jchr.entities.Roster;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.WorkAtHoliday;
import mo.com.widebox.jchr.entities.WorkAtHolidayRevision;
import mo.com.widebox.jchr.entities.enums.AttendanceStatus;
import mo.com.widebox.jchr.entities.enums.AttendanceType;
import mo.com.widebox.jchr.entities.enums.PunchCardMethod;
import mo.com.widebox.jchr.entities.enums.PunchCardStatus;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.YesOrNo;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.oss.OssService;
import one.widebox.foggyland.utils.CalendarHelper;

import org.hibernate.criterion.Restrictions;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

/** The scheduled jobs of AppModule.scheduleJobs, against the seed row's SMTP port and the world time address. */
public class ScheduledJobsTest extends PageTestSupport {

	private static GreenMail mail;
	private static HttpServer worldTime;
	/**
	 * Written by the test thread and read by the HTTP server's handler thread; volatile makes each
	 * new offset visible to the next request.
	 */
	private static volatile long offsetSeconds;

	@BeforeClass
	public static void startServers() throws Exception {
		mail = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		worldTime = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
		// Each request gets JSON whose unixtime field is the current time in seconds plus
		// offsetSeconds; for example, an offset of 60 makes the reported time one minute ahead.
		worldTime.createContext("/api/timezone/Etc/UTC", exchange -> {
			byte[] body = ("{\"unixtime\":" + (System.currentTimeMillis() / 1000 + offsetSeconds) + "}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		worldTime.start();
	}

	@AfterClass
	public static void stopServers() {
		mail.stop();
		// A delay of 0 stops the HTTP server at once, without waiting for exchanges still open.
		worldTime.stop(0);
	}

	@Test
	public void timeCheckMailsItsAlertOnlyWhenTheClocksDiffer() throws Exception {
		offsetSeconds = 0;
		service(QuartzService.class).checkTime();
		// With equal clocks, no message may arrive within two seconds.
		assertFalse(mail.waitForIncomingEmail(2000, 1));
		offsetSeconds = 60;
		service(QuartzService.class).checkTime();
		// A 60-second difference must produce one message within ten seconds.
		assertTrue(mail.waitForIncomingEmail(10000, 1));
		MimeMessage alert = mail.getReceivedMessages()[0];
		assertTrue(alert.getSubject().startsWith("hrportal.example Alert "));
		assertTrue(GreenMailUtil.getBody(alert).contains("Server Time"));
		// The alert goes to exactly three recipients.
		assertEquals(3, alert.getAllRecipients().length);
	}

	@Test
	public void maintenanceTurnsRosterAndPunchCardsIntoAttendance() {
		Company company = createCompany("RT11");
		RosterType day = new RosterType();
		day.setCompany(company);
		day.setCode("D");
		day.setChiName("日班");
		day.setEngName("Day");
		day.setEffectiveDate(CalendarHelper.createDate(2020, 1, 1));
		day.setDutyTimeBegin1(CalendarHelper.createDate(1970, 1, 1, 9, 0));
		// The day shift runs 9:00 to 18:00; both ignore flags of the second segment are true, so
		// only the first segment is expected to count.
		day.setDutyTimeEnd1(CalendarHelper.createDate(1970, 1, 1, 18, 0));
		day.setStartIgnore(false);
		day.setEndIgnore(false);
		day.setStartIgnore2(true);
		day.setEndIgnore2(true);
		day.setEndNextDate(false);
		day.setStartNextDate2(false);
		day.setEndNextDate2(false);
		save(day);
		// The in and out arguments are minutes after the start of the day: A1 punches at 08:55 and
		// 18:02, A2 at 09:20 and 18:00, A3 at 09:00 and 18:00.
		Date yesterday = CalendarHelper.increaseDays(CalendarHelper.today(), -1);
		Staff onTime = staffOnRoster(company, "A1", day, yesterday, 8 * 60 + 55, 18 * 60 + 2);
		Staff late = staffOnRoster(company, "A2", day, yesterday, 9 * 60 + 20, 18 * 60);
		Staff gone = staffOnRoster(company, "A3", day, yesterday, 9 * 60, 18 * 60);
		// A3's last day is the day before yesterday, so A3's attendance for yesterday is expected
		// to become INTERDICTED.
		gone.setStaffStatus(StaffStatus.SEPARATED);
		gone.setLastDay(CalendarHelper.increaseDays(yesterday, -1));
		save(gone);
		// The revision dated on the maintained day is expected to be removed, while the one on
		// another date must stay.
		WorkAtHolidayRevision stale = revision(onTime, yesterday);
		WorkAtHolidayRevision other = revision(late, CalendarHelper.createDate(2025, 5, 1));
		AttendanceService attendanceService = service(AttendanceService.class);
		// Creates yesterday's attendance rows for the company first, with empty id lists, so
		// maintenance has existing rows to work on.
		attendanceService.createAttendance(yesterday, null, company.getId(), Arrays.<Long> asList(), Arrays.<Long> asList());
		save(); // committed, as the night before's run left it

		assertTrue(attendanceService.listCompanyIdsForNormal().contains(company.getId()));
		// Runs maintenance with false; the rows of the separated staff are only removed by the
		// later run with true.
		attendanceService.maintainAttendance(false, company.getId());

		Attendance a = attendance(onTime, yesterday);
		assertEquals(AttendanceType.NORMAL, a.getType());
		assertEquals(AttendanceStatus.NORMAL, a.getStatus());
		assertEquals(YesOrNo.YES, a.getConfirmed());
		Attendance b = attendance(late, yesterday);
		assertEquals(AttendanceStatus.ABNORMAL, b.getStatus());
		// 09:20 against a 09:00 duty start gives the 20 late minutes asserted.
		assertEquals(Integer.valueOf(20), b.getBeLateMinute());
		// Maintenance also creates PENDING rows ahead, for today and at least 31 days ahead.
		assertEquals(AttendanceType.PENDING, attendance(onTime, CalendarHelper.today()).getType());
		assertEquals(AttendanceType.PENDING, attendance(late, CalendarHelper.increaseDays(CalendarHelper.today(), 31)).getType());
		Dao dao = service(Dao.class);
		// The stale revision, looked up by its old id, must come back without an id.
		assertNull(dao.findById(WorkAtHolidayRevision.class, stale.getId()).getId());
		assertEquals(other.getId(), dao.findById(WorkAtHolidayRevision.class, other.getId()).getId());
		assertEquals(AttendanceType.INTERDICTED, attendance(gone, yesterday).getType());
		// The run with true removes every attendance row of the separated staff and leaves A1's
		// yesterday row NORMAL.
		attendanceService.maintainAttendance(true, company.getId());
		assertTrue(attendanceService.listAttendance(Arrays.asList(Restrictions.eq("staff.id", gone.getId()))).isEmpty());
		assertEquals(AttendanceStatus.NORMAL, attendance(onTime, yesterday).getStatus());
	}

	@Test
	public void outdatedPunchAttachmentsGoAndRecentOnesStay() {
		Staff staff = createStaff(createCompany("RT12"), "P1");
		OssService oss = service(OssService.class);
		Date today = CalendarHelper.today();
		// One punch is 380 days old and one is 10 days old, each with a stored file.
		save(punch(staff, CalendarHelper.increaseDays(today, -380), "i11/old.jpg"),
				punch(staff, CalendarHelper.increaseDays(today, -10), "i11/recent.jpg"));
		oss.writeToPath(new byte[] { 1 }, "i11/old.jpg");
		oss.writeToPath(new byte[] { 2 }, "i11/recent.jpg");
		service(AttendanceService.class).deleteOutdatedPunchAttachment();
		// After cleanup, only the old punch's file must be gone from the store.
		assertFalse(oss.loadAsFile("i11/old.jpg").exists());
		assertTrue(oss.loadAsFile("i11/recent.jpg").exists());
	}

	private static Staff staffOnRoster(Company company, String staffNo, RosterType type, Date date, int in, int out) {
		// Creates a staff with a position record on the roster type, a roster for the date, and
		// two punches at the given minutes past the start of that date; all of these are saved
		// together.
		Staff staff = createStaff(company, staffNo);
		PositionRecord record = new PositionRecord();
		record.setStaff(staff);
		record.setDepartment(staff.getDepartment());
		record.setPosition(staff.getPosition());
		record.setRosterType(type);
		record.setEffectiveDate(CalendarHelper.createDate(2020, 1, 1));
		Roster roster = new Roster();
		roster.setStaff(staff);
		roster.setDate(date);
		roster.setType(type);
		save(record, roster, punch(staff, CalendarHelper.increaseMinutes(date, in), null),
				punch(staff, CalendarHelper.increaseMinutes(date, out), null));
		return staff;
	}

	private static PunchCard punch(Staff staff, Date time, String filePath) {
		// Builds an unsaved valid IC punch; filePath may be null when no attachment is needed.
		PunchCard punchCard = new PunchCard();
		punchCard.setStaff(staff);
		punchCard.setTime(time);
		punchCard.setStatus(PunchCardStatus.VALID);
		punchCard.setMethod(PunchCardMethod.IC);
		punchCard.setFilePath(filePath);
		return punchCard;
	}

	private static WorkAtHolidayRevision revision(Staff staff, Date date) {
		// Saves a work-at-holiday row, marked not valid and not confirmed, together with a
		// revision for the same staff and date, whose hours, salary and rate are all 1.
		WorkAtHoliday workAtHoliday = new WorkAtHoliday();
		workAtHoliday.setStaff(staff);
		workAtHoliday.setDate(date);
		workAtHoliday.setValid(YesOrNo.NO);
		workAtHoliday.setConfirmed(YesOrNo.NO);
		WorkAtHolidayRevision revision = new WorkAtHolidayRevision();
		revision.setWorkAtHoliday(workAtHoliday);
		revision.setStaff(staff);
		revision.setDate(date);
		revision.setCreateDate(new Date());
		revision.setValidHours(BigDecimal.ONE);
		revision.setHourlySalary(BigDecimal.ONE);
		revision.setRate(BigDecimal.ONE);
		save(workAtHoliday, revision);
		return revision;
	}

	private static Attendance attendance(Staff staff, Date date) {
		// Fails unless the staff has exactly one attendance row on that date, so any duplicate row
		// from a maintenance run is caught here.
		List<Attendance> list = service(AttendanceService.class).listAttendance(
				Arrays.asList(Restrictions.eq("staff.id", staff.getId()), Restrictions.eq("date", date)));
		assertEquals(1, list.size());
		return list.get(0);
	}
}
