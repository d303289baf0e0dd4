/*
 * One staff's row for the B1 and B2 printouts: identity fields, dates that are read back only as
 * formatted text, and twelve monthly amounts. Amounts accumulate per month and are exposed as
 * getAmount0 to getAmount11 so a template can bind each month as a property; rows sort by staff
 * number.
 */
package mo.com.widebox.jchr.dtos;

import java.math.BigDecimal;
import java.util.Date;

import mo.com.widebox.jchr.internal.StringHelper;

import one.widebox.foggyland.utils.MathHelper;

import org.apache.commons.lang.builder.CompareToBuilder;

public class PrinterB1AndB2Row implements Comparable<PrinterB1AndB2Row> {

	private String staffNo;
	private String staffName;
	private String staffTaxNo;
	private String staffIdNo;
	private String staffSsfNo;
	private Date staffHireDate;
	private Date staffLastDay;
	/* amounts[0..11]: January..December */
	private BigDecimal[] amounts = new BigDecimal[12];

	public String getStaffNo() {
		return staffNo;
	}

	public void setStaffNo(String staffNo) {
		this.staffNo = staffNo;
	}

	public String getStaffName() {
		return staffName;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public String getStaffTaxNo() {
		return staffTaxNo;
	}

	public void setStaffTaxNo(String staffTaxNo) {
		this.staffTaxNo = staffTaxNo;
	}

	public String getStaffIdNo() {
		return staffIdNo;
	}

	public void setStaffIdNo(String staffIdNo) {
		this.staffIdNo = staffIdNo;
	}

	public String getStaffSsfNo() {
		return staffSsfNo;
	}

	public void setStaffSsfNo(String staffSsfNo) {
		this.staffSsfNo = staffSsfNo;
	}

	public void setStaffHireDate(Date staffHireDate) {
		this.staffHireDate = staffHireDate;
	}

	/**
	 * Formatting goes through StringHelper.format; there is no raw date getter, so callers see
	 * only the text form.
	 */
	public String getStaffHireDateText() {
		return StringHelper.format(staffHireDate);
	}

	public void setStaffLastDay(Date staffLastDay) {
		this.staffLastDay = staffLastDay;
	}

	public String getStaffLastDayText() {
		return StringHelper.format(staffLastDay);
	}

	/* month is 1..12; several payrolls of one month add up */
	public void setAmountByIndex(Integer month, BigDecimal amount) {
		// Month 3 writes amounts[2]; two calls for March with 100 and 50 add both into that slot
		// through MathHelper.sum. A month outside 1..12 throws ArrayIndexOutOfBoundsException and
		// a null month throws NullPointerException on unboxing.
		amounts[month - 1] = MathHelper.sum(amounts[month - 1], amount);
	}

	/**
	 * Index 0 is January; a month never set returns null rather than zero.
	 */
	public BigDecimal getAmount0() {
		return amounts[0];
	}

	public BigDecimal getAmount1() {
		return amounts[1];
	}

	public BigDecimal getAmount2() {
		return amounts[2];
	}

	public BigDecimal getAmount3() {
		return amounts[3];
	}

	public BigDecimal getAmount4() {
		return amounts[4];
	}

	public BigDecimal getAmount5() {
		return amounts[5];
	}

	public BigDecimal getAmount6() {
		return amounts[6];
	}

	public BigDecimal getAmount7() {
		return amounts[7];
	}

	public BigDecimal getAmount8() {
		return amounts[8];
	}

	public BigDecimal getAmount9() {
		return amounts[9];
	}

	public BigDecimal getAmount10() {
		return amounts[10];
	}

	public BigDecimal getAmount11() {
		return amounts[11];
	}

	@Override
	public int compareTo(PrinterB1AndB2Row obj) {
		// Compares staffNo only, with a null number first; equal numbers compare as 0.
		return new CompareToBuilder().append(staffNo, obj.getStaffNo()).toComparison();
	}

}
