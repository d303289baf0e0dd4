/*
 * Builds a Hibernate session factory the way the application does and checks it against the test
 * database. It checks that every @Entity class of the package is mapped and the schema matches,
 * and that the revision subclasses load together through their base class. The second test works
 * inside one transaction that is always rolled back, so it leaves no rows behind.
 */
package mo.com.widebox.jchr.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.persistence.Entity;

import mo.com.widebox.jchr.entities.base.RevisionBase;

import one.widebox.foggyland.tapestry5.hibernate.services.DaoImpl;

import org.apache.tapestry5.internal.hibernate.PackageNameHibernateConfigurer;
import org.apache.tapestry5.ioc.internal.services.ClassNameLocatorImpl;
import org.apache.tapestry5.ioc.internal.services.ClasspathScannerImpl;
import org.apache.tapestry5.ioc.internal.services.ClasspathURLConverterImpl;
import org.apache.tapestry5.ioc.services.ClassNameLocator;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.Restrictions;
import org.hibernate.tool.hbm2ddl.SchemaValidator;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/* The model as the application maps it (hibernate.cfg.xml plus every class of the entities package),
 * against the test database. */
public class EntityMappingTest {
	private static final String PACKAGE = "mo.com.widebox.jchr.entities";
	/**
	 * One locator both adds the package's classes to the configuration and lists them in the test,
	 * so both see the same set.
	 */
	private static final ClassNameLocator LOCATOR = new ClassNameLocatorImpl(
			new ClasspathScannerImpl(new ClasspathURLConverterImpl()));
	private static Configuration cfg;
	private static SessionFactory factory;

	@BeforeClass
	public static void buildSessionFactory() {
		// configure() with no argument reads hibernate.cfg.xml from the classpath; the package's
		// classes are added on top.
		cfg = new Configuration().configure();
		new PackageNameHibernateConfigurer(() -> Arrays.asList(PACKAGE), LOCATOR).configure(cfg);
		// cfg is kept alongside the factory because the schema check needs the configuration.
		factory = cfg.buildSessionFactory();
	}

	@AfterClass
	public static void close() {
		factory.close();
	}

	@Test
	public void everyEntityIsMappedAndHasItsSchema() throws Exception {
		// The names include every class of the package, entity or not; only the @Entity ones are
		// counted and checked.
		Collection<String> names = LOCATOR.locateClassNames(PACKAGE);
		int entities = 0;
		for (String name : names) {
			Class<?> c = Class.forName(name);
			if (c.isAnnotationPresent(Entity.class)) {
				entities++;
				// getClassMetadata gives null for an unmapped class, and the class name becomes
				// the failure message.
				assertNotNull(name, factory.getClassMetadata(c));
			}
		}
		// A floor on the count keeps an empty or partial scan from passing by checking nothing.
		assertTrue(entities > 60);
		// hbm2ddl only logs what it fails to create: every table and column must be there
		new SchemaValidator(cfg).validate();
	}

	@Test
	public void revisionsAreFoundThroughRevisionBase() {
		Session session = factory.openSession();
		session.beginTransaction();
		try {
			Staff staff = new Staff();
			// A bare Staff is saved so the revisions point at a persisted staff.
			session.save(staff);
			// The roster revision falls on d1; the OT and leave revisions share d2.
			Date d1 = new Date(1500000000000L), d2 = new Date(1600000000000L);
			RosterRevision roster = revision(new RosterRevision(), staff, d1);
			OtRevision ot = revision(new OtRevision(), staff, d2);
			LeaveRevision leave = revision(new LeaveRevision(), staff, d2);
			for (RevisionBase r : Arrays.asList(roster, ot, leave))
				session.save(r);
			session.flush();
			// Clearing the session makes the query below load rows from the database instead of
			// handing back the objects just saved.
			session.clear();

			// A criteria query on RevisionBase returns rows of every mapped subclass.
			List<?> all = session.createCriteria(RevisionBase.class).add(Restrictions.eq("staff.id", staff.getId())).list();
			HashSet<Class<?>> types = new HashSet<Class<?>>();
			HashSet<Long> ids = new HashSet<Long>();
			for (Object r : all) {
				types.add(r.getClass());
				ids.add(((RevisionBase) r).getId());
			}
			assertEquals(new HashSet<Class<?>>(Arrays.asList(RosterRevision.class, OtRevision.class, LeaveRevision.class)), types);
			// Three distinct ids: the subclasses do not reuse each other's ids.
			assertEquals(3, ids.size());
			// Loading by the base class yields the concrete subclass.
			assertTrue(session.get(RevisionBase.class, ot.getId()) instanceof OtRevision);

			// the checks of RevisionService.hasRevision: one revision per staff and date, the edited one aside
			DaoImpl dao = new DaoImpl(session);
			// Only the roster revision is on d1.
			assertEquals(1, (int) dao.count(RevisionBase.class, Arrays.asList(Restrictions.eq("staff.id", staff.getId()),
					Restrictions.eq("date", d1))));
			// d2 holds the OT and leave revisions; leaving out the OT one, as when it is being
			// edited, leaves a count of 1.
			assertEquals(1, (int) dao.count(RevisionBase.class, Arrays.asList(Restrictions.eq("staff.id", staff.getId()),
					Restrictions.eq("date", d2), Restrictions.ne("id", ot.getId()))));
			// AppService.hasRevision names the staff "staffId"
			assertEquals(1, (int) dao.count(RevisionBase.class, Arrays.asList(Restrictions.eq("staffId", staff.getId()),
					Restrictions.eq("date", d1))));
			// An unknown staff id finds nothing.
			assertEquals(0, (int) dao.count(RevisionBase.class, Arrays.asList(Restrictions.eq("staffId", -1L),
					Restrictions.eq("date", d1))));
		} finally {
			// Rolled back in every case, so the saved staff and revisions never reach the
			// database.
			session.getTransaction().rollback();
			session.close();
		}
	}

	/**
	 * Fills what each revision needs here: staff, date, a create date equal to the date, and
	 * amount 1.
	 */
	private static <T extends RevisionBase> T revision(T r, Staff staff, Date date) {
		r.setStaff(staff);
		r.setDate(date);
		r.setCreateDate(date);
		r.setAmount(BigDecimal.ONE);
		return r;
	}
}
