/*
 * Read-only pair of a label key and a BigDecimal amount, one line of pay slip output.
 */
package mo.com.widebox.jchr.dtos;

import java.math.BigDecimal;

public class PaySlipPrinterRow {

	private String key;
	private BigDecimal value;

	public PaySlipPrinterRow(String key, BigDecimal value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public BigDecimal getValue() {
		return value;
	}

}
