/*
 * Integration tests drive the HTTP API pages through Tapestry's RequestHandler inside the test
 * registry, the same way an outside client calls them. The call helper fills the shared
 * TestableRequest with a path and parameters, and it passes the method and body through static
 * fields of ServletRequestModule. The app, login and device helpers wrap call for the app endpoint
 * and the device endpoints. Each test builds a company and its staff, then checks the JSON "code"
 * values, HTTP statuses and the number of ApiLog rows.
 */
package mo.com.widebox.jchr.pages.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import com.google.gson.Gson;

import mo.com.widebox.jchr.PageTestSupport;
import mo.com.widebox.jchr.entities.ApiLog;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.CompanyLeaveType;
import mo.com.widebox.jchr.entities.DepartmentManager;
import mo.com.widebox.jchr.entities.LeaveType;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.PayrollType;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.commons.codec.binary.Base32;
import org.apache.tapestry5.internal.test.TestableRequest;
import org.apache.tapestry5.internal.test.TestableResponse;
import org.apache.tapestry5.json.JSONArray;
import org.apache.tapestry5.json.JSONObject;
import org.apache.tapestry5.services.RequestHandler;
import org.hibernate.criterion.Restrictions;
import org.junit.Before;
import org.junit.Test;

/** The pages that other programs call over HTTP: the mobile app, punch-card devices, Weixin. */
public class ApiPagesTest extends PageTestSupport {

	/** A request as a client makes it: method, path, body and query parameters (name, value, ...). */
	private static TestableResponse call(String method, String path, String body, String... params) throws Exception {
		// Every call reuses the one registry request, so clear() removes the previous call's path
		// and parameters before new ones are loaded.
		TestableRequest request = tester.getService(TestableRequest.class);
		request.clear().setPath("/" + path);
		// The params go in name/value pairs. An odd count would make params[i + 1] index past the
		// end.
		for (int i = 0; i < params.length; i += 2) {
			request.loadParameter(params[i], params[i + 1]);
		}
		// The method and body are set right before the handler runs, so this call sees them.
		ServletRequestModule.requestMethod = method;
		ServletRequestModule.requestBody = body;
		TestableResponse response = tester.getService(TestableResponse.class);
		// Clearing the shared response keeps getOutput and getStatus limited to this call.
		response.clear();
		try {
			tester.getRegistry().getService("RequestHandler", RequestHandler.class).service(request, response);
		} finally {
			// The finally block restores POST even when the handler throws, so a failed GET call
			// cannot turn the next call into a GET. The body needs no reset because every call
			// sets it.
			ServletRequestModule.requestMethod = "POST";
			tester.getRegistry().cleanupThread();
		}
		return response;
	}

	@Before
	public void apiKey() throws Exception {
		// Every test runs with the key I12KEY. The app helper and the Weixin test send it, and
		// "BAD" is the wrong key that draws 5001.
		sql("UPDATE t_AppConfig SET smartimeApiKey = 'I12KEY'");
	}

	/**
	 * The app helper sends a fixed set of parameters: key, API name, token, device id and English
	 * as the language. It then parses the whole output as the JSON answer.
	 */
	private static JSONObject app(String apiName, String token, String deviceId, String body) throws Exception {
		return new JSONObject(call("POST", "api/SmartimeApp", body, "apikey", "I12KEY", "apiname", apiName,
				"token", token, "deviceid", deviceId, "lang", "en").getOutput());
	}

	/**
	 * The returned token is bound to the device id. The error test shows that the same token sent
	 * from another device gets 5003.
	 */
	private static String login(Company company, String staffNo, String deviceId) throws Exception {
		return app("login", null, deviceId, "{companyId:" + company.getId() + ",staffNo:'" + staffNo + "',password:'123456'}")
				.getJSONObject("data").getString("token");
	}

	/**
	 * Device calls identify the device as I12DEV with its secret. Registration sends "-" as the
	 * secret because the device has none yet.
	 */
	private static JSONObject device(String page, String apiName, String secret, String body) throws Exception {
		return new JSONObject(call("POST", page, body, "device_id", "I12DEV", "device_secret", secret, "api_name", apiName).getOutput());
	}

	/** The API log rows of the company, each with its time and the caller's IP. */
	private static int apiLogs(Company company) {
		// A row counts only when it belongs to the company and has a time and the loopback IP. A
		// log that misses either field does not count.
		return service(Dao.class).count(ApiLog.class, Arrays.asList(Restrictions.eq("companyId", company.getId()),
				Restrictions.isNotNull("time"), Restrictions.eq("ip", "127.0.0.1")));
	}

	private static int code(JSONObject answer) {
		return answer.getInt("code");
	}

	@Test
	public void staffAppliesForLeaveInTheAppAndItsManagerApprovesIt() throws Exception {
		Company company = createCompany("I12LEAVE");
		Staff staff = createStaff(company, "S1");
		Staff manager = createStaff(company, "M1");
		LeaveType type = new LeaveType();
		type.setCode("I12AL");
		type.setChiName("年假");
		type.setEngName("Annual");
		save(type);
		CompanyLeaveType companyType = new CompanyLeaveType();
		companyType.setCompanyId(company.getId());
		companyType.setLeaveTypeId(type.getId());
		companyType.setFullTime(true);
		DepartmentManager head = new DepartmentManager();
		head.setDepartmentId(staff.getDepartmentId());
		head.setStaffId(manager.getId());
		head.setHead(true);
		head.setEditSubDep(false);
		head.setEditDepMan(false);
		save(companyType, head);
		// The attachment is a black 8x8 JPEG. Gson writes the byte[] as a JSON array of numbers in
		// the binary field.
		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);

		String token = login(company, "S1", "PHONE1");
		assertEquals(0, code(app("applyLeave", token, "PHONE1", "{leaveTypeCode:'I12AL',beginDate:'2024-03-04 00:00:00',"
				+ "endDate:'2024-03-04 00:00:00',remark:'trip',binary:" + new Gson().toJson(photo.toByteArray()) + "}")));
		String managerToken = login(company, "M1", "PHONE2");
		// The department head (M1) sees S1's one-day leave in March 2024 among the SUBMITTED ones
		// and takes the first entry's id.
		long leaveId = app("listLeaveOfDepartment", managerToken, "PHONE2", "{year:2024,month:3,status:'SUBMITTED'}")
				.getJSONObject("data").getJSONArray("leaveOfDepartmentResponseDtos").getJSONObject(0).getLong("leaveId");
		String file = app("findLeave", managerToken, "PHONE2", "{leaveId:" + leaveId + "}").getJSONObject("data")
				.getJSONArray("leaveFileResponseDtos").getJSONObject(0).getString("filePath");
		// The attachment URL is cut down to the part from "app/" so it can go through call as a
		// page path.
		String path = file.substring(file.indexOf("app/"));
		assertTrue(call("GET", path, "").getOutput().length() > 100);
		// Changing the last character of the file path must give 404, so only the exact stored
		// path serves the file.
		assertEquals(404, call("GET", path.substring(0, path.length() - 1) + "x", "").getStatus());
		assertEquals(0, code(app("approveLeave", managerToken, "PHONE2", "{leaveId:" + leaveId + ",status:'APPROVED'}")));
		assertEquals(leaveId, app("listLeave", token, "PHONE1", "{year:2024,status:'APPROVED'}").getJSONObject("data")
				.getJSONArray("leaveResponseDtos").getJSONObject(0).getLong("leaveId"));
		// Once the leave is approved, the applicant can no longer cancel it and gets 7007.
		assertEquals(7007, code(app("cancelLeave", token, "PHONE1", "{leaveId:" + leaveId + "}")));
	}

	@Test
	public void appCallsAreRefusedWithTheirErrorCodes() throws Exception {
		Company company = createCompany("I12ERR");
		createStaff(company, "S1");
		assertEquals(0, code(app("sayHello", null, "PHONE1", "")));
		assertEquals(9001, code(app("login", null, "PHONE1", "{companyId:" + company.getId() + ",staffNo:'S1',password:'bad'}")));
		String token = login(company, "S1", "PHONE1");
		assertEquals(0, code(app("findStaffProfile", token, "PHONE1", "")));
		// A GET is refused with 4001 before any key or token check, because it carries neither.
		assertEquals(4001, new JSONObject(call("GET", "api/SmartimeApp", "", "apiname", "sayHello").getOutput()).getInt("code"));
		assertEquals(5001, new JSONObject(call("POST", "api/SmartimeApp", "", "apikey", "BAD", "apiname", "sayHello").getOutput()).getInt("code"));
		// A call without an apiname and a call with an unknown apiname both get 4002.
		assertEquals(4002, new JSONObject(call("POST", "api/SmartimeApp", "", "token", token).getOutput()).getInt("code"));
		assertEquals(4002, code(app("dropTables", token, "PHONE1", "")));
		// The token must be present, valid and sent from the device that logged in. Each of the
		// three failures gives 5003.
		assertEquals(5003, code(app("findStaffProfile", null, "PHONE1", "")));
		assertEquals(5003, code(app("findStaffProfile", "BAD", "PHONE1", "")));
		assertEquals(5003, code(app("findStaffProfile", token, "PHONE2", "")));
		assertEquals(0, code(app("logout", token, "PHONE1", "")));
		// Logout ends the token, so the same call that passed before now fails.
		assertEquals(5003, code(app("findStaffProfile", token, "PHONE1", "")));
		// login, findStaffProfile, dropTables and logout: the calls that named the staff member
		assertEquals(4, apiLogs(company));
	}

	@Test
	public void deviceRegistersListsStaffWithPhotosAndRecordsPunches() throws Exception {
		Company company = createCompany("I12DEV");
		Staff staff = createStaff(company, "S1");
		Staff hr = createStaff(company, "HR");
		hr.setSmartimeHrManager(YesOrNo.YES);
		save(hr);
		service(StaffService.class).savePhoto(staff.getId(), "JPEG".getBytes());
		save();
		String register = "{companyId:" + company.getId() + ",staffNo:'HR',password:'123456',deviceDisplayName:'Door'}";
		// A wrong HR password at registration gives 9001, the same code as a failed app login.
		assertEquals(9001, code(device("api/Scanpoint", "registerDevice", "-", register.replace("123456", "bad"))));
		String secret = device("api/Scanpoint", "registerDevice", "-", register).getJSONObject("data").getString("deviceSecret");

		JSONObject listed = device("api/SmartPunch", "listStaff", secret, "{}").getJSONObject("data")
				.getJSONArray("staffResponseDtos").getJSONObject(0);
		assertEquals("S1", listed.getString("staffNo"));
		String photo = listed.getString("photoUrl");
		// The photo URL is cut to the part from "api/". The 404 on the next line shows that the
		// second path segment must match for the photo to be served.
		assertEquals("JPEG", call("GET", photo.substring(photo.indexOf("api/")), "").getOutput());
		assertEquals(404, call("GET", "api/ProfilePhoto/I12DEV/wrong/" + staff.getId(), "").getStatus());

		assertEquals(0, code(device("api/SmartPunch", "uploadPunchCards", secret,
				"{punchCardRequestDtos:[{staffId:" + staff.getId() + ",time:'2024-03-04 09:01:30'}]}")));
		String base32 = app("login", null, "PHONE1", "{companyId:" + company.getId() + ",staffNo:'S1',password:'123456'}")
				.getJSONObject("data").getString("base32Secret");
		// A code built from the staff's login secret lets the device identify the staff member
		// without a card.
		assertEquals(staff.getId().longValue(), device("api/Scanpoint", "punchWithCode", secret,
				"{code:'" + code(base32, staff.getId()) + "'}").getJSONObject("data").getLong("staffId"));
		JSONArray punches = app("listPunchCard", login(company, "S1", "PHONE1"), "PHONE1",
				"{beginTime:'2024-01-01 00:00:00',endTime:'2099-01-01 00:00:00'}").getJSONObject("data").getJSONArray("punchCardResponseDtos");
		// The uploaded 2024 punch comes first, with IC as its method and its seconds dropped from
		// the time text. The punch made with the code comes second as CODE.
		assertEquals("IC 09:01 CODE", punches.getJSONObject(0).getString("method") + " "
				+ punches.getJSONObject(0).getString("timeText") + " " + punches.getJSONObject(1).getString("method"));

		// The staff id followed by 000000 is refused with 8003, so the six digits after the id
		// must match the current code.
		assertEquals(8003, code(device("api/Scanpoint", "punchWithCode", secret, "{code:'" + staff.getId() + "000000'}")));
		int logged = apiLogs(company);
		assertEquals(5001, code(device("api/SmartPunch", "listStaff", "wrong", "{}")));
		assertEquals(0, code(device("api/SmartPunch", "listStaff", secret, "{}")));
		// The call with the wrong secret leaves no log row, and the accepted call adds exactly
		// one.
		assertEquals(logged + 1, apiLogs(company));
		assertEquals(4002, code(device("api/SmartPunch", "dropTables", secret, "{}")));
		assertEquals(4001, new JSONObject(call("GET", "api/Scanpoint", "", "device_id", "I12DEV", "device_secret", secret,
				"api_name", "listStaff").getOutput()).getInt("code"));
	}

	/** The staff member's punch code now: its id followed by the TOTP of its secret. */
	private static long code(String base32Secret, long staffId) throws Exception {
		// HMAC-SHA1 over the number of 30-second steps since the epoch, as an 8-byte big-endian
		// counter, is the TOTP scheme of RFC 6238.
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(new Base32().decode(base32Secret), "HmacSHA1"));
		// The SHA-1 MAC is 20 bytes long. The low four bits of its last byte pick where the 4
		// bytes to read begin, at an offset from 0 to 15.
		byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 30000).array());
		// The sign bit is masked off and the value is reduced to six digits. For example, staff 42
		// with an OTP of 7 gives 42000007, which keeps the leading zeros.
		return staffId * 1000000 + (ByteBuffer.wrap(hash, hash[19] & 0xf, 4).getInt() & 0x7fffffff) % 1000000;
	}

	@Test
	public void weixinGatewayNeedsTheApiKeyAndAStaffOfTheCompany() throws Exception {
		Company company = createCompany("I12WX");
		Staff staff = createStaff(company, "S1");
		Staff other = createStaff(createCompany("I12WX2"), "S1");
		// Each row holds the key, the sid, the apiname and the expected code. The "other" staff
		// has the same staff number but belongs to the second company.
		String[][] calls = { { "I12KEY", "" + staff.getId(), "findStaffProfile", "0" }, { "I12KEY", "" + other.getId(), "wxLogin", "0" },
				{ "BAD", "" + staff.getId(), "findStaffProfile", "5001" }, { "I12KEY", "" + other.getId(), "findStaffProfile", "5002" },
				{ "I12KEY", "" + staff.getId(), "dropTables", "4002" } };
		for (String[] c : calls) {
			JSONObject answer = new JSONObject(call("POST", "api/Smartimewx", "{companyId:" + company.getId() + ",staffNo:'S1',password:'123456'}",
					"apikey", c[0], "cid", "" + company.getId(), "sid", c[1], "apiname", c[2]).getOutput());
			// The apiname is the assertion message, so a failure shows which row broke.
			assertEquals(c[2], Integer.parseInt(c[3]), code(answer));
			// wxLogin with the other company's sid still answers with S1 of this company, so the
			// body's company and staff number decide the login.
			if (answer.has("data")) {
				assertEquals(staff.getId().longValue(), answer.getJSONObject("data").getLong("staffId"));
			}
		}
		// the calls that passed the key and, where asked for, the staff check
		assertEquals(3, apiLogs(company));
	}

	@Test
	public void appOpensItsPaySlipAndWorkCalendar() throws Exception {
		Company company = createCompany("I12SLIP");
		Staff staff = createStaff(company, "S1");
		MonthlySalary salary = new MonthlySalary();
		salary.setStaff(staff);
		salary.setYear(2024);
		salary.setMonth(2);
		salary.setPayrollType(PayrollType.REGULAR_PAYROLL);
		save(salary);
		String token = login(company, "S1", "PHONE1");
		String url = app("listPaySlip", token, "PHONE1", "{year:2024}").getJSONObject("data").getJSONArray("dtos").getJSONObject(0).getString("url");
		String path = url.substring(url.indexOf("pub/"), url.indexOf('?'));
		TestableResponse slip = call("GET", path, "", "token", token);
		assertEquals("application/pdf", slip.getContentType());
		// The body must start with "%PDF" as well as carry the PDF content type.
		assertTrue(slip.getOutput().startsWith("%PDF"));
		assertEquals(404, call("GET", path, "", "token", "BAD").getStatus());

		// an HTML page: PageTester's response writer takes the markup of the first one only
		String calendar = call("GET", "app/MyWorkCalendar", "", "token", token, "year", "2024", "month", "2").getRenderedDocument().toString();
		// February 2024 has 29 days, so the calendar must run from the 1st to the 29th.
		assertTrue(calendar, calendar.contains("data-current=\"2024-02-01\"") && calendar.contains("2024-02-29"));
		assertEquals(404, call("GET", "app/MyWorkCalendar", "", "token", "BAD", "year", "2024", "month", "2").getStatus());
	}

	@Test
	public void leaveFormAsksForTheMonthOfItsBeginDate() throws Exception {
		// The date-change call returns the first and last day of the begin date's month.
		// 2024-02-10 gives 2024-02-01 and 2024-02-29 because 2024 is a leap year.
		JSONObject month = new JSONObject(call("POST", "api/JsApi/dateChange", "{beginDate:'2024-02-10'}").getOutput());
		assertEquals("2024-02-01 2024-02-29", month.getString("minDate") + " " + month.getString("maxDate"));
	}
}
