/*
 * Tests small Tapestry helpers, each built directly without a container. It checks the date
 * translator's parse and format round trip and its rejection of bad dates, the option lists of the
 * integer, string and default select models, and the tab's naming and page membership.
 */
package one.widebox.foggyland.tapestry5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import one.widebox.privonor.tapestry5.Tab;

import org.apache.tapestry5.OptionModel;
import org.apache.tapestry5.ValidationException;
import org.junit.Test;

public class SupportModelsTest {

	@Test
	public void dateTranslatorParsesIsoDatesAndRejectsBadOnes() throws Exception {
		DateTranslator translator = new DateTranslator();
		// Parsing trims the surrounding spaces. GregorianCalendar months are zero-based, so month
		// 2 is March and matches 2021-03-05.
		assertEquals(new GregorianCalendar(2021, 2, 5).getTime(), translator.parseClient(null, " 2021-03-05 ", "bad"));
		// Formatting drops the time of day, so 10:30 still prints as the plain date.
		assertEquals("2021-03-05", translator.toClient(new GregorianCalendar(2021, 2, 5, 10, 30).getTime()));
		assertEquals("", translator.toClient(null));
		// Wrong field order, a day past the end of February and non-date text are all rejected.
		// Each failure carries the message passed in as the third argument.
		for (String input : new String[] { "05/03/2021", "2021-02-30", "abc" }) {
			try {
				translator.parseClient(null, input, "bad date");
				fail(input);
			} catch (ValidationException e) {
				assertEquals("bad date", e.getMessage());
			}
		}
	}

	@Test
	public void selectModelsListTheirOptionsInOrder() {
		List<OptionModel> months = new IntegerSelectModel(1, 12).getOptions();
		assertEquals(12, months.size());
		// Values stay Integer objects, while labels are their decimal text, so option 12 has label
		// "12".
		assertEquals(1, months.get(0).getValue());
		assertEquals("12", months.get(11).getLabel());
		// A start above the end produces an empty option list, not an error.
		assertTrue(new IntegerSelectModel(3, 2).getOptions().isEmpty());

		List<OptionModel> times = new StringSelectModel(Arrays.asList("08:00", "18:00")).getOptions();
		// The string model uses each string as both the value and the label.
		assertEquals("18:00", times.get(1).getValue());
		assertEquals("18:00", times.get(1).getLabel());

		OptionModel option = new DefaultSelectModel(Arrays.asList(new DefaultOptionModel(2L, "B"))).getOptions().get(0);
		assertEquals(2L, option.getValue());
		assertEquals("B", option.getLabel());
		assertFalse(option.isDisabled());
	}

	@Test
	public void tabIsNamedByItsFirstPageAndActiveOnAnyOfItsPages() {
		Tab tab = new Tab("a.pages.StaffListing", "a.pages.StaffDetails");
		assertEquals("a.pages.StaffListing", tab.getName());
		assertEquals("StaffListing", tab.getSimpleName());
		assertTrue(tab.contains("a.pages.StaffDetails"));
		assertFalse(tab.contains("a.pages.Home"));
	}
}
