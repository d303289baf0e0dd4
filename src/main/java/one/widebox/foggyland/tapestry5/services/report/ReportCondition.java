/*
 * A mutable map of report inputs by name; an unknown name reads as null, and putting a name again
 * replaces its value.
 */
package one.widebox.foggyland.tapestry5.services.report;

import java.util.HashMap;
import java.util.Map;

public class ReportCondition {

	private final Map<String, Object> values = new HashMap<String, Object>();

	public void put(String name, Object value) {
		values.put(name, value);
	}

	public Object get(String name) {
		return values.get(name);
	}
}
