/*
 * An immutable select option that pairs any value with its display label, built on the project's
 * option model base.
 */
package one.widebox.foggyland.tapestry5;

import mo.com.widebox.jchr.entities.base.AbstractOptionModel;

public class DefaultOptionModel extends AbstractOptionModel {
	private final Object value;
	private final String label;

	public DefaultOptionModel(Object value, String label) {
		this.value = value;
		this.label = label;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public Object getValue() {
		return value;
	}
}
