/*
 * Carries one staff member's pay figures: identification, several BigDecimal amounts, and three
 * numbered adjustments, each paired with a remark. Each amount has a matching Text getter that
 * formats it through StringHelper.formatNum. The text getters carry javax.persistence.Transient,
 * which marks them as derived values rather than persistent properties. The class keeps no totals
 * and does no validation; every field starts as null.
 */
package mo.com.widebox.jchr.dtos;

import java.math.BigDecimal;

import javax.persistence.Transient;

import mo.com.widebox.jchr.internal.StringHelper;

public class SalaryRow {

	private Long staffId;
	private String staffNo;
	private String preferredName;
	private String staffName;
	private BigDecimal commission;
	private BigDecimal incentive3;
	private BigDecimal discretionaryBonus;
	private BigDecimal nonTaxableAllowance;
	/**
	 * Adjustments pair with remarks by number: adjustment1 goes with adjustmentRemark1, and so on
	 * up to 3. Nothing requires a remark when an amount is set, or the other way round.
	 */
	private BigDecimal adjustment1;
	private String adjustmentRemark1;
	private BigDecimal adjustment2;
	private String adjustmentRemark2;
	private BigDecimal adjustment3;
	private String adjustmentRemark3;

	public Long getStaffId() {
		return staffId;
	}

	public void setStaffId(Long staffId) {
		this.staffId = staffId;
	}

	public String getStaffNo() {
		return staffNo;
	}

	public void setStaffNo(String staffNo) {
		this.staffNo = staffNo;
	}

	public String getPreferredName() {
		return preferredName;
	}

	public void setPreferredName(String preferredName) {
		this.preferredName = preferredName;
	}

	public String getStaffName() {
		return staffName;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public BigDecimal getCommission() {
		return commission;
	}

	public void setCommission(BigDecimal commission) {
		this.commission = commission;
	}

	/**
	 * The value is passed to StringHelper.formatNum without a null check, so what an unset amount
	 * shows depends on formatNum. The other Text getters below work the same way.
	 */
	@Transient
	public String getCommissionText() {
		return StringHelper.formatNum(commission);
	}

	public BigDecimal getIncentive3() {
		return incentive3;
	}

	public void setIncentive3(BigDecimal incentive3) {
		this.incentive3 = incentive3;
	}

	@Transient
	public String getIncentive3Text() {
		return StringHelper.formatNum(incentive3);
	}

	public BigDecimal getDiscretionaryBonus() {
		return discretionaryBonus;
	}

	public void setDiscretionaryBonus(BigDecimal discretionaryBonus) {
		this.discretionaryBonus = discretionaryBonus;
	}

	@Transient
	public String getDiscretionaryBonusText() {
		return StringHelper.formatNum(discretionaryBonus);
	}

	public BigDecimal getNonTaxableAllowance() {
		return nonTaxableAllowance;
	}

	public void setNonTaxableAllowance(BigDecimal nonTaxableAllowance) {
		this.nonTaxableAllowance = nonTaxableAllowance;
	}

	@Transient
	public String getNonTaxableAllowanceText() {
		return StringHelper.formatNum(nonTaxableAllowance);
	}

	public BigDecimal getAdjustment1() {
		return adjustment1;
	}

	public void setAdjustment1(BigDecimal adjustment1) {
		this.adjustment1 = adjustment1;
	}

	@Transient
	public String getAdjustment1Text() {
		return StringHelper.formatNum(adjustment1);
	}

	/**
	 * The remarks have no Text getter; they are returned exactly as stored.
	 */
	public String getAdjustmentRemark1() {
		return adjustmentRemark1;
	}

	public void setAdjustmentRemark1(String adjustmentRemark1) {
		this.adjustmentRemark1 = adjustmentRemark1;
	}

	public BigDecimal getAdjustment2() {
		return adjustment2;
	}

	public void setAdjustment2(BigDecimal adjustment2) {
		this.adjustment2 = adjustment2;
	}

	@Transient
	public String getAdjustment2Text() {
		return StringHelper.formatNum(adjustment2);
	}

	public String getAdjustmentRemark2() {
		return adjustmentRemark2;
	}

	public void setAdjustmentRemark2(String adjustmentRemark2) {
		this.adjustmentRemark2 = adjustmentRemark2;
	}

	public BigDecimal getAdjustment3() {
		return adjustment3;
	}

	public void setAdjustment3(BigDecimal adjustment3) {
		this.adjustment3 = adjustment3;
	}

	@Transient
	public String getAdjustment3Text() {
		return StringHelper.formatNum(adjustment3);
	}

	public String getAdjustmentRemark3() {
		return adjustmentRemark3;
	}

	public void setAdjustmentRemark3(String adjustmentRemark3) {
		this.adjustmentRemark3 = adjustmentRemark3;
	}
}
