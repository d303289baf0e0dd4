/*
 * Runs the DAO against a real database. The session factory is built once per class from the
 * Hibernate configuration plus every entity class found under the entity package. Each test opens
 * its own session and starts a transaction, then wraps that session in a fresh DAO, so everything
 * the test saves is visible to its later queries without a commit. The tests cover the list,
 * count, find, sum, projection and delete forms, and entities whose binary data share their
 * owner's id.
 */
package one.widebox.foggyland.tapestry5.hibernate.services;

import static java.util.Arrays.asList;
import static org.hibernate.criterion.Restrictions.eq;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.CompanyBr;
import mo.com.widebox.jchr.entities.Department;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.StaffPhoto;
import mo.com.widebox.jchr.entities.examples.StaffExample;

import org.apache.tapestry5.internal.hibernate.PackageNameHibernateConfigurer;
import org.apache.tapestry5.ioc.internal.services.ClassNameLocatorImpl;
import org.apache.tapestry5.ioc.internal.services.ClasspathScannerImpl;
import org.apache.tapestry5.ioc.internal.services.ClasspathURLConverterImpl;
import org.apache.tapestry5.ioc.services.ClassNameLocator;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Against jchr_test, mapped as the application does; each test runs in a transaction that is rolled back. */
public class DaoImplTest {

	private static SessionFactory factory;
	private Session session;
	private Dao dao;

	@BeforeClass
	public static void buildSessionFactory() {
		Configuration cfg = new Configuration().configure();
		ClassNameLocator locator = new ClassNameLocatorImpl(new ClasspathScannerImpl(new ClasspathURLConverterImpl()));
		// The configurer scans the classpath for classes in the listed package and adds them to
		// the configuration as mapped classes.
		new PackageNameHibernateConfigurer(() -> asList("mo.com.widebox.jchr.entities"), locator).configure(cfg);
		factory = cfg.buildSessionFactory();
	}

	@AfterClass
	public static void close() {
		factory.close();
	}

	@Before
	public void begin() {
		session = factory.openSession();
		session.beginTransaction();
		// The DAO works inside this session and its open transaction, which is why the teardown's
		// rollback also discards its writes.
		dao = new DaoImpl(session);
	}

	@After
	public void rollback() {
		// Rollback has to come before close, while the session is still open.
		session.getTransaction().rollback();
		session.close();
	}

	@Test
	public void queryForms() {
		Company company = new Company();
		company.setCode("T1");
		dao.saveOrUpdate(company);
		Department dept = new Department();
		dept.setCompany(company);
		dept.setCode("D1");
		dao.saveOrUpdate(dept);
		Staff s1 = staff(company, dept, "S02", "Chan Tai Man");
		Staff s2 = staff(company, null, "S01", "Wong Siu Ming");
		// Every query is limited to this new company, so rows already in the database do not
		// affect the counts or the order.
		List<Criterion> ofCompany = asList((Criterion) eq("company.id", company.getId()));

		// Ordering by staffNo puts S01 first, even though it was saved second.
		assertEquals(asList(s2, s1), dao.list(Staff.class, ofCompany, Order.asc("staffNo")));
		StaffExample example = new StaffExample();
		example.setEngName("tai");
		// The example matches engName as a case-insensitive substring, so "tai" finds Chan Tai Man
		// only.
		assertEquals(asList(s1), dao.list(Staff.class, example, ofCompany, Collections.<Order> emptyList()));
		assertEquals(Integer.valueOf(1), dao.count(Staff.class, example, ofCompany));
		// The last two arguments are the first row and the maximum number of rows. Offset 0 with 1
		// row gives S01. Offset 1 with up to 5 rows gives only S02, because the company has just
		// two staff.
		assertEquals(asList(s2), dao.list(Staff.class, null, ofCompany, asList(Order.asc("staffNo")), 0, 1));
		assertEquals(asList(s1), dao.list(Staff.class, null, ofCompany, asList(Order.asc("staffNo")), 1, 5));
		assertEquals(asList("S01", "S02"), dao.listByProjection(Staff.class, eq("company.id", company.getId()),
				Order.asc("staffNo"), Projections.property("staffNo")));
		// criteria through the read-only key columns of Staff
		assertEquals(asList(s1), session.createCriteria(Staff.class, "staff")
				.add(eq("staff.companyId", company.getId())).add(eq("staff.departmentId", dept.getId())).list());

		assertEquals(s1, dao.find(Staff.class, asList(eq("staffNo", "S02"), eq("company.id", company.getId()))));
		// find returns null when nothing matches. findOne and findById instead return an instance
		// whose id is null.
		assertNull(dao.find(Staff.class, asList(eq("staffNo", "none"))));
		Staff none = dao.findOne(Staff.class, asList(eq("staffNo", "none")));
		assertTrue(none.getId() == null && dao.findById(Staff.class, -9L).getId() == null);
		assertEquals(s2, dao.findById(Staff.class, s2.getId()));

		// sum adds the id column of the matching rows and returns a Long. When no row matches it
		// returns null, not zero.
		assertEquals(Long.valueOf(s1.getId() + s2.getId()), dao.sum(Staff.class, ofCompany, "id"));
		assertNull(dao.sum(Staff.class, asList(Restrictions.idEq(-9L)), "id"));
		// Deleting by id reports whether a row was removed: false for an absent id, true for S02.
		// After that, one staff remains in the company.
		assertFalse(dao.delete(Staff.class, -9L));
		assertTrue(dao.delete(Staff.class, s2.getId()));
		assertEquals(Integer.valueOf(1), dao.count(Staff.class, ofCompany));
	}

	@Test
	public void binaryDataSharesTheOwnersId() {
		Company company = new Company();
		company.setCode("T2");
		CompanyBr br = new CompanyBr();
		br.setBrFile(new byte[] { 1, 2 });
		br.setCompany(company);
		company.setBr(br);
		// Saving the company also stores the CompanyBr set on it, and the test later loads it by
		// the company's id.
		dao.saveOrUpdate(company);
		Staff staff = staff(company, null, "S03", "Lei");
		// For a photo that does not exist yet, findById gives an instance to fill in. Binding it
		// to the staff makes it share the staff's id.
		StaffPhoto photo = dao.findById(StaffPhoto.class, staff.getId());
		photo.setStaff(staff);
		photo.setData(new byte[] { 3 });
		dao.saveOrUpdate(photo);
		// flush writes the pending changes and clear empties the session, so the reads that follow
		// go to the database rather than to cached objects.
		dao.flush();
		dao.clear();

		assertEquals(2, dao.findById(CompanyBr.class, company.getId()).getBrFile().length);
		assertEquals(Integer.valueOf(1), dao.count(StaffPhoto.class, asList(Restrictions.idEq(staff.getId()))));
		StaffPhoto found = dao.findOne(StaffPhoto.class, asList(eq("staff.id", staff.getId())));
		assertEquals("S03", found.getStaff().getStaffNo());
		// StaffServiceImpl.deleteStaff deletes the staff first, then the photo
		dao.delete(found.getStaff());
		dao.delete(found);
		// Flushing issues both deletes before the count, which then finds no photo with that id.
		dao.flush();
		assertEquals(Integer.valueOf(0), dao.count(StaffPhoto.class, asList(Restrictions.idEq(staff.getId()))));
	}

	/**
	 * Saves a staff with only the fields these tests use. The department may be null. The returned
	 * object carries the id assigned on save.
	 */
	private Staff staff(Company company, Department dept, String staffNo, String engName) {
		Staff staff = new Staff();
		staff.setCompany(company);
		staff.setDepartment(dept);
		staff.setStaffNo(staffNo);
		staff.setEngName(engName);
		dao.saveOrUpdate(staff);
		return staff;
	}
}
