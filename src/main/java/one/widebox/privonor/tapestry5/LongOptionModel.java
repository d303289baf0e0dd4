/*
 * Select-list option holding one Long: the label is its decimal text, or empty when null, and the
 * value is the Long itself.
 */
package one.widebox.privonor.tapestry5;

import mo.com.widebox.jchr.entities.base.AbstractOptionModel;

public class LongOptionModel extends AbstractOptionModel {

    private Long value;
    public LongOptionModel(Long value) {
        this.value = value;
    }

    @Override
    public String getLabel() {
        return value == null ? "" : value.toString();
    }

    @Override
    public Object getValue() {
        return value;
    }

}
