/*
 * Summarises one leave type: its id, name and code, six BigDecimal figures and an adjustment flag.
 * Each figure has a text getter that formats it through StringHelper.format for display. Most of
 * the text getters return an empty string for null, so an unset figure shows as a blank cell. The
 * class is Serializable.
 */
package mo.com.widebox.jchr.dtos;

import java.io.Serializable;
import java.math.BigDecimal;

import mo.com.widebox.jchr.internal.StringHelper;

public class LeaveSummaryData implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long leaveTypeId;
	private String leaveTypeName;
	private String leaveTypeCode;
	private BigDecimal entitled;
	private BigDecimal transfer;
	private BigDecimal earned;
	private BigDecimal transferTaken;
	private BigDecimal taken;
	private BigDecimal balance;
	/**
	 * Starts as false rather than null. The setter can still store null, so readers that unbox the
	 * value must allow for that.
	 */
	private Boolean showAdjustment = false;

	public Long getLeaveTypeId() {
		return leaveTypeId;
	}

	public void setLeaveTypeId(Long leaveTypeId) {
		this.leaveTypeId = leaveTypeId;
	}

	public String getLeaveTypeName() {
		return leaveTypeName;
	}

	public void setLeaveTypeName(String leaveTypeName) {
		this.leaveTypeName = leaveTypeName;
	}

	public String getLeaveTypeCode() {
		return leaveTypeCode;
	}

	public void setLeaveTypeCode(String leaveTypeCode) {
		this.leaveTypeCode = leaveTypeCode;
	}

	public BigDecimal getEntitled() {
		return entitled;
	}

	public void setEntitled(BigDecimal entitled) {
		this.entitled = entitled;
	}

	/**
	 * For example, with entitled unset the method returns "", and with a value set it returns
	 * whatever StringHelper.format produces for it.
	 */
	public String getEntitledText() {
		return null == entitled ? "" : StringHelper.format(entitled);
	}

	public BigDecimal getTransfer() {
		return transfer;
	}

	public void setTransfer(BigDecimal transfer) {
		this.transfer = transfer;
	}

	public String getTransferText() {
		return null == transfer ? "" : StringHelper.format(transfer);
	}

	public BigDecimal getEarned() {
		return earned;
	}

	public void setEarned(BigDecimal earned) {
		this.earned = earned;
	}

	public String getEarnedText() {
		return null == earned ? "" : StringHelper.format(earned);
	}

	public BigDecimal getTransferTaken() {
		return transferTaken;
	}

	public void setTransferTaken(BigDecimal transferTaken) {
		this.transferTaken = transferTaken;
	}

	/**
	 * Unlike the other text getters, this one has no null check. A null transferTaken goes
	 * straight to StringHelper.format, and that method decides the result.
	 */
	public String getTransferTakenText() {
		return StringHelper.format(transferTaken);
	}

	public BigDecimal getTaken() {
		return taken;
	}

	public void setTaken(BigDecimal taken) {
		this.taken = taken;
	}

	public String getTakenText() {
		return null == taken ? "" : StringHelper.format(taken);
	}

	public BigDecimal getBalance() {
		return balance;
	}

	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}

	public String getBalanceText() {
		return null == balance ? "" : StringHelper.format(balance);
	}

	public Boolean getShowAdjustment() {
		return showAdjustment;
	}

	public void setShowAdjustment(Boolean showAdjustment) {
		this.showAdjustment = showAdjustment;
	}


}
