/*
 * One leave type's used amount and balance, kept as preformatted strings and written through
 * setters only.
 */
package one.widebox.smartime.api.dtos;

public class LeaveSummaryResponseDto {
	private String type;
	private String used;
	private String balance;

	public void setType(String type) {
		this.type = type;
	}

	public void setUsed(String used) {
		this.used = used;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}
}
