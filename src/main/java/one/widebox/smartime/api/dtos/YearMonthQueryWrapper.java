/*
 * A query carrying a year and a month, read through getters.
 */
package one.widebox.smartime.api.dtos;

public class YearMonthQueryWrapper {
	private Integer year;
	private Integer month;

	public Integer getYear() {
		return year;
	}

	public Integer getMonth() {
		return month;
	}
}
