/*
 * A query carrying only the year of a leave summary.
 */
package one.widebox.smartime.api.dtos;

public class LeaveSummaryQueryWrapper {
	private Integer year;

	public Integer getYear() {
		return year;
	}
}
