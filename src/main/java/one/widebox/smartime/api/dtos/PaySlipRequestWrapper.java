/*
 * A pay slip request holding only a year, read through its getter.
 */
package one.widebox.smartime.api.dtos;

public class PaySlipRequestWrapper {
	private Integer year;

	public Integer getYear() {
		return year;
	}
}
