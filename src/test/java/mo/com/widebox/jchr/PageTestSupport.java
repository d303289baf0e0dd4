package mo.com.widebox.jchr;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.Department;
import mo.com.widebox.jchr.entities.Position;
import mo.com.widebox.jchr.entities.Role;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.User;
import mo.com.widebox.jchr.entities.enums.AccountStatus;
import mo.com.widebox.jchr.entities.enums.SensitiveInformationType;
import mo.com.widebox.jchr.entities.enums.StaffCategory;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.YesOrNo;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.utils.PasswordHelper;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.dom.Element;
import org.apache.tapestry5.dom.Node;
import org.apache.tapestry5.ioc.OrderedConfiguration;
import org.apache.tapestry5.hibernate.HibernateSessionManager;
import org.apache.tapestry5.ioc.annotations.Contribute;
import org.apache.tapestry5.ioc.services.PerthreadManager;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.RequestFilter;
import org.apache.tapestry5.services.RequestGlobals;
import org.apache.tapestry5.services.RequestHandler;
import org.apache.tapestry5.services.Session;
import org.apache.tapestry5.services.Response;
import org.apache.tapestry5.internal.test.TestableRequest;
import org.apache.tapestry5.test.PageTester;
import org.apache.tapestry5.upload.services.MultipartDecoder;
import org.apache.tapestry5.upload.services.UploadedFile;
import org.hibernate.criterion.Restrictions;
import org.junit.BeforeClass;

/**
 * The program's own registry (AppModule) under Tapestry's PageTester, on the test database
 * (emptied once per run, then filled by Hibernate and the seed SQL), shared by the page tests.
 */
public abstract class PageTestSupport {

	protected static PageTester tester;

	@BeforeClass
	public static void startTester() throws Exception {
		if (tester == null) {
			sql("DROP SCHEMA public CASCADE; CREATE SCHEMA public;");
			tester = new PageTester("mo.com.widebox.jchr", "app", "src/main/webapp", ServletRequestModule.class);
			InputStream seed = PageTestSupport.class.getResourceAsStream("/seed.sql");
			sql(new Scanner(seed, "UTF-8").useDelimiter("\\A").next());
		}
	}

	public static void sql(String statements) throws Exception {
		String url = System.getProperty("hibernate.connection.url", "jdbc:postgresql://127.0.0.1:5432/jchr_test");
		try (Connection connection = DriverManager.getConnection(url, "postgres", "");
				Statement statement = connection.createStatement()) {
			statement.execute(statements);
		}
	}

	public static <T> T service(Class<T> type) {
		return tester.getRegistry().getService(type);
	}

	/** Saves the entities in one transaction, outside any request, as a fixture. */
	public static void save(Object... entities) {
		for (Object entity : entities) {
			service(Dao.class).saveOrUpdate(entity);
		}
		service(HibernateSessionManager.class).commit();
		service(PerthreadManager.class).cleanup();
	}

	/**
	 * A normal company with every module open, a department D1, a position P1, a role with every
	 * right and an administrator admin / admin123 with every right; returns the company.
	 */
	public static Company createCompany(String code) {
		Company company = new Company();
		company.setCode(code);
		company.setChiName(code + "公司");
		company.setEngName(code + " Ltd");
		company.setStatus(AccountStatus.NORMAL);
		company.setStaffQuota(100);
		company.setUserQuota(10);
		company.setCutoffDate(0);
		company.setCreateYear(2020);
		company.setAttCalMethod(Company.CALCULATION_METHOD_1);
		company.setGeoRadius(150);
		grantAll(company);
		Department department = new Department();
		department.setCode("D1");
		department.setChiName("部門一");
		department.setEngName("Department 1");
		department.setCompany(company);
		Position position = new Position();
		position.setCode("P1");
		position.setChiName("職位一");
		position.setEngName("Position 1");
		position.setCompany(company);
		Role role = new Role();
		role.setChiName("全部");
		role.setEngName("All");
		role.setSensitiveInformationType(SensitiveInformationType.ALL);
		role.setCanConfirmed(YesOrNo.YES);
		grantAll(role);
		User admin = new User();
		admin.setCompany(company);
		admin.setUsername("admin");
		admin.setDigest(PasswordHelper.digestSHA1("admin123"));
		admin.setStatus(AccountStatus.NORMAL);
		admin.setCanConfirmed(YesOrNo.YES);
		grantAll(admin);
		save(company, department, position);
		role.setCompanyId(company.getId());
		save(role, admin);
		return company;
	}

	/** An active staff member of the company, in its department D1 and position P1, password 123456. */
	public static Staff createStaff(Company company, String staffNo) {
		Dao dao = service(Dao.class);
		Staff staff = new Staff();
		staff.setCompany(company);
		staff.setStaffNo(staffNo);
		staff.setChiName("員工" + staffNo);
		staff.setEngName("Staff " + staffNo);
		staff.setDigest(PasswordHelper.digestSHA1("123456"));
		staff.setStatus(AccountStatus.NORMAL);
		staff.setStaffStatus(StaffStatus.ACTIVE);
		staff.setCategory(StaffCategory.FULL_TIME);
		staff.setHireDate(new GregorianCalendar(2020, 0, 1).getTime());
		staff.setDepartment(dao.findOne(Department.class, Arrays.asList(Restrictions.eq("company.id", company.getId()))));
		staff.setPosition(dao.findOne(Position.class, Arrays.asList(Restrictions.eq("company.id", company.getId()))));
		staff.setRole(dao.findOne(Role.class, Arrays.asList(Restrictions.eq("companyId", company.getId()))));
		save(staff);
		return staff;
	}

	private static void grantAll(Object bean) {
		for (Method method : bean.getClass().getMethods()) {
			if (method.getName().matches("set(Open|Read|Edit|Delete).*")
					&& Arrays.equals(method.getParameterTypes(), new Class<?>[] { Boolean.class })) {
				try {
					method.invoke(bean, Boolean.TRUE);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/** Renders the page in English, the locale that Footer otherwise redirects to. */
	protected static Document render(String page) {
		return tester.renderPage("en_US/" + page);
	}

	protected static void logout() {
		tester.getService(TestableRequest.class).getSession(true).invalidate();
	}

	protected Document login(String companyCode, String username, String password, String userLevel) {
		logout();
		Document login = render("Login");
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("companyCode", companyCode);
		fields.put("username", username);
		fields.put("password", password);
		fields.put("userLevel", userLevel);
		return tester.submitForm(login.getElementById("loginForm"), fields);
	}

	protected Document loginAsAdmin() {
		return login("SUPER", "admin", "admin123", "ADMIN");
	}

	/** Logs in as the administrator of a company made by createCompany. */
	protected Document loginToCompany(String code) {
		return login(code, "admin", "admin123", "ADMIN");
	}

	/** Logs in as a staff member made by createStaff. */
	protected Document loginAsStaff(String code, String staffNo) {
		return login(code, staffNo, "123456", "STAFF");
	}

	/** Form field values: name, value, name, value ... */
	protected static Map<String, String> fields(String... namesAndValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			map.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return map;
	}

	/** The first element, in document order, whose attribute contains the text, or null. */
	protected static Element find(Element element, String attribute, String text) {
		String value = element.getAttribute(attribute);
		if (value != null && value.contains(text)) {
			return element;
		}
		for (Node node : element.getChildren()) {
			Element found = node instanceof Element ? find((Element) node, attribute, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first link whose href contains the text, or null. */
	protected static Element link(Document document, String href) {
		return find(document.getRootElement(), "href", href);
	}

	/** Follows an event link (page.component.event) that the page did not render for the user, as a typed-in address. */
	protected static void follow(String event) {
		tester.clickLinkAndReturnResponse(new Document().newRootElement("a").attribute("href", "/en_US/" + event));
	}

	protected static String text(Element element) {
		return element == null ? "" : element.getChildMarkup();
	}

	/** Files that the next form submissions upload, by the upload field's control name. */
	protected static final Map<String, UploadedFile> UPLOADS = new HashMap<String, UploadedFile>();

	/** Makes the next submissions upload the bytes as a file named fileName in the field (null: none). */
	protected static void upload(String field, final String fileName, final byte[] data) {
		UPLOADS.put(field, data == null ? null : (UploadedFile) Proxy.newProxyInstance(
				UploadedFile.class.getClassLoader(), new Class<?>[] { UploadedFile.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						return name.equals("getStream") ? new ByteArrayInputStream(data) : name.equals("getSize")
								? (Object) (long) data.length : name.equals("isInMemory") ? (Object) true
								: name.equals("getContentType") ? "application/octet-stream" : fileName;
					}
				}));
	}

	/** Gives the program's WebSupport the servlet request that PageTester does not make. */
	public static class ServletRequestModule {
		/** PageTester decodes no multipart request: the upload fields get the files of UPLOADS. */
		public static MultipartDecoder decorateMultipartDecoder(final MultipartDecoder decoder) {
			return (MultipartDecoder) Proxy.newProxyInstance(MultipartDecoder.class.getClassLoader(),
					new Class<?>[] { MultipartDecoder.class }, new InvocationHandler() {
						public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
							if (method.getName().equals("getFileUpload") && UPLOADS.containsKey(args[0])) {
								return UPLOADS.get(args[0]);
							}
							return method.invoke(decoder, args);
						}
					});
		}

		/** The body that the servlet request's reader gives (API pages read it). */
		public static String requestBody = "";

		/** The method that the request gives (PageTester's own request always says POST). */
		public static String requestMethod = "POST";

		/** PageTester keeps request attributes from one request to the next (a form's errors would skip later
		 * page activations); a servlet container starts each request without any. */
		@Contribute(RequestHandler.class)
		public static void clearRequestAttributes(OrderedConfiguration<RequestFilter> configuration) {
			configuration.add("ClearRequestAttributes", new RequestFilter() {
				public boolean service(Request request, Response response, RequestHandler handler)
						throws java.io.IOException {
					for (String name : request.getAttributeNames()) {
						request.setAttribute(name, null);
					}
					return handler.service(request, response);
				}
			}, "before:*");
		}

		@Contribute(RequestHandler.class)
		public static void storeServletRequest(OrderedConfiguration<RequestFilter> configuration,
				final RequestGlobals globals) {
			configuration.add("ServletRequest", new RequestFilter() {
				public boolean service(Request request, Response response, RequestHandler handler)
						throws java.io.IOException {
					globals.storeServletRequestResponse(fake(HttpServletRequest.class, request),
							fake(HttpServletResponse.class, request));
					return handler.service(request, response);
				}
			});
		}

		/** PageTester's session cannot be invalidated: here invalidating it starts a new one; the request's
		 * method is requestMethod (PageTester's own request always says POST). */
		public static TestableRequest decorateTestableRequest(final TestableRequest request) {
			return (TestableRequest) Proxy.newProxyInstance(TestableRequest.class.getClassLoader(),
					new Class<?>[] { TestableRequest.class }, new InvocationHandler() {
						public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
							if (method.getName().equals("getMethod")) {
								return requestMethod;
							}
							final Object result = method.invoke(request, args);
							if (!method.getName().equals("getSession") || result == null) {
								return result;
							}
							return Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[] { Session.class },
									new InvocationHandler() {
										public Object invoke(Object p, Method m, Object[] a) throws Throwable {
											if (!m.getName().equals("invalidate")) {
												return m.invoke(result, a);
											}
											Field session = request.getClass().getDeclaredField("session");
											session.setAccessible(true);
											session.set(request, null);
											Field attributes = request.getClass().getDeclaredField("attributes");
											attributes.setAccessible(true);
											((Map<?, ?>) attributes.get(request)).clear();
											return null;
										}
									});
						}
					});
		}

		private static <T> T fake(Class<T> type, final Request request) {
			return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
					new InvocationHandler() {
						public Object invoke(Object proxy, Method method, Object[] args) {
							String name = method.getName();
							if (name.equals("getRequestURL")) {
								return new StringBuffer("http://localhost" + request.getPath());
							}
							if (name.equals("getReader")) {
								return new BufferedReader(new StringReader(requestBody));
							}
							if (name.equals("getRemoteAddr")) {
								return "127.0.0.1";
							}
							if (name.equals("getSession")) {
								return fake(HttpSession.class, request);
							}
							if (name.equals("getId")) {
								return "page-tester";
							}
							if (name.equals("getAttribute") && request.getSession(false) != null) {
								return request.getSession(false).getAttribute((String) args[0]);
							}
							Class<?> r = method.getReturnType();
							if (r == boolean.class) {
								return Boolean.FALSE;
							}
							return r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
						}
					}));
		}
	}
}
