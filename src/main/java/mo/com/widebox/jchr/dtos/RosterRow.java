/*
 * Serializable row with a staff member's identity and four parallel arrays of 31 day cells, each
 * cell exposed as a numbered getter and setter pair so templates and grids can bind a single day
 * as a simple property such as d5 or bg12. The same index means the same day in all four arrays.
 * Nothing here ties the array length to the month held in month, so days past a short month's end
 * stay null unless a caller sets them.
 */
package mo.com.widebox.jchr.dtos;

import java.io.Serializable;

import mo.com.widebox.jchr.entities.enums.StaffType;

/* One staff's roster over a month (index 0 = first day): d = roster type code, s = leave code,
 * bg = cell css, hlDesc = hour leave description. */
public class RosterRow implements Serializable {

	/**
	 * Declared explicitly so serialized rows do not depend on a compiler-computed id; it needs
	 * changing only if a field change should break compatibility with stored forms.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 31 covers the longest month; every array below is sized from it, so valid indexes run 0..30
	 * and the highest accessors are the ones numbered 30.
	 */
	private static final int DAYS = 31;
	/**
	 * Kept apart from staffNo: the Long id and the text number are set separately and nothing here
	 * checks that they match.
	 */
	private Long staffId;
	private String staffNo;
	private String staffName;
	/**
	 * engName and preferredName are separate name fields; either may be null, as nothing sets them
	 * at construction.
	 */
	private String engName;
	private String preferredName;
	/**
	 * Staff type as the StaffType enum, which serializes with the row.
	 */
	private StaffType type;
	/**
	 * Month kept as free text; this class never parses it, so its format is whatever the code
	 * filling the row chooses.
	 */
	private String month;
	/**
	 * Each row allocates its own arrays, so setters on one row never touch another; every slot
	 * starts null.
	 */
	private String[] d = new String[DAYS];
	/**
	 * Same length and day indexing as d, so s[i] and d[i] describe the same day.
	 */
	private String[] s = new String[DAYS];
	/**
	 * Holds a css value per day rather than a color computed here; the class stores whatever
	 * string it is given.
	 */
	private String[] bg = new String[DAYS];
	/**
	 * Per-day text slots; null until set, so a template should expect null for days that were
	 * never filled.
	 */
	private String[] hlDesc = new String[DAYS];

	/**
	 * Getter and setter pairs for the identity fields are plain field access with no checks or
	 * copies.
	 */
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

	public String getStaffName() {
		return staffName;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public String getEngName() {
		return engName;
	}

	public void setEngName(String engName) {
		this.engName = engName;
	}

	public String getPreferredName() {
		return preferredName;
	}

	public void setPreferredName(String preferredName) {
		this.preferredName = preferredName;
	}

	public StaffType getType() {
		return type;
	}

	public void setType(StaffType type) {
		this.type = type;
	}

	/**
	 * Returned exactly as set; null until setMonth is called.
	 */
	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	/**
	 * Day 1 is d0 and day n is d(n-1): for example, day 15 of the month reads through getD14 and
	 * writes through setD14.
	 */
	public String getD0() { return d[0]; }
	public void setD0(String v) { d[0] = v; }
	public String getD1() { return d[1]; }
	public void setD1(String v) { d[1] = v; }
	public String getD2() { return d[2]; }
	public void setD2(String v) { d[2] = v; }
	public String getD3() { return d[3]; }
	public void setD3(String v) { d[3] = v; }
	public String getD4() { return d[4]; }
	public void setD4(String v) { d[4] = v; }
	public String getD5() { return d[5]; }
	public void setD5(String v) { d[5] = v; }
	public String getD6() { return d[6]; }
	public void setD6(String v) { d[6] = v; }
	public String getD7() { return d[7]; }
	public void setD7(String v) { d[7] = v; }
	public String getD8() { return d[8]; }
	public void setD8(String v) { d[8] = v; }
	public String getD9() { return d[9]; }
	public void setD9(String v) { d[9] = v; }
	/**
	 * Accessors index the array with fixed constants, so each pair always targets the same slot;
	 * there is no range check because the constants all lie within 0..30.
	 */
	public String getD10() { return d[10]; }
	public void setD10(String v) { d[10] = v; }
	public String getD11() { return d[11]; }
	public void setD11(String v) { d[11] = v; }
	public String getD12() { return d[12]; }
	public void setD12(String v) { d[12] = v; }
	public String getD13() { return d[13]; }
	public void setD13(String v) { d[13] = v; }
	public String getD14() { return d[14]; }
	public void setD14(String v) { d[14] = v; }
	public String getD15() { return d[15]; }
	public void setD15(String v) { d[15] = v; }
	public String getD16() { return d[16]; }
	public void setD16(String v) { d[16] = v; }
	public String getD17() { return d[17]; }
	public void setD17(String v) { d[17] = v; }
	public String getD18() { return d[18]; }
	public void setD18(String v) { d[18] = v; }
	public String getD19() { return d[19]; }
	public void setD19(String v) { d[19] = v; }
	public String getD20() { return d[20]; }
	public void setD20(String v) { d[20] = v; }
	public String getD21() { return d[21]; }
	public void setD21(String v) { d[21] = v; }
	public String getD22() { return d[22]; }
	public void setD22(String v) { d[22] = v; }
	public String getD23() { return d[23]; }
	public void setD23(String v) { d[23] = v; }
	public String getD24() { return d[24]; }
	public void setD24(String v) { d[24] = v; }
	public String getD25() { return d[25]; }
	public void setD25(String v) { d[25] = v; }
	public String getD26() { return d[26]; }
	public void setD26(String v) { d[26] = v; }
	public String getD27() { return d[27]; }
	public void setD27(String v) { d[27] = v; }
	public String getD28() { return d[28]; }
	public void setD28(String v) { d[28] = v; }
	/**
	 * Index 29 is day 30, and index 30 below is day 31; in a 30-day month only the latter has no
	 * matching date.
	 */
	public String getD29() { return d[29]; }
	public void setD29(String v) { d[29] = v; }
	public String getD30() { return d[30]; }
	public void setD30(String v) { d[30] = v; }

	/**
	 * Leave codes use the same numbering as the d accessors: s0 is day 1, so a leave on day 8 sits
	 * in getS7.
	 */
	public String getS0() { return s[0]; }
	public void setS0(String v) { s[0] = v; }
	public String getS1() { return s[1]; }
	public void setS1(String v) { s[1] = v; }
	public String getS2() { return s[2]; }
	public void setS2(String v) { s[2] = v; }
	public String getS3() { return s[3]; }
	public void setS3(String v) { s[3] = v; }
	public String getS4() { return s[4]; }
	public void setS4(String v) { s[4] = v; }
	public String getS5() { return s[5]; }
	public void setS5(String v) { s[5] = v; }
	public String getS6() { return s[6]; }
	public void setS6(String v) { s[6] = v; }
	public String getS7() { return s[7]; }
	public void setS7(String v) { s[7] = v; }
	public String getS8() { return s[8]; }
	public void setS8(String v) { s[8] = v; }
	public String getS9() { return s[9]; }
	public void setS9(String v) { s[9] = v; }
	/**
	 * The s accessors mirror d one for one; a day can hold both a roster type code in d and a
	 * leave code in s at once, since neither setter clears the other.
	 */
	public String getS10() { return s[10]; }
	public void setS10(String v) { s[10] = v; }
	public String getS11() { return s[11]; }
	public void setS11(String v) { s[11] = v; }
	public String getS12() { return s[12]; }
	public void setS12(String v) { s[12] = v; }
	public String getS13() { return s[13]; }
	public void setS13(String v) { s[13] = v; }
	public String getS14() { return s[14]; }
	public void setS14(String v) { s[14] = v; }
	public String getS15() { return s[15]; }
	public void setS15(String v) { s[15] = v; }
	public String getS16() { return s[16]; }
	public void setS16(String v) { s[16] = v; }
	public String getS17() { return s[17]; }
	public void setS17(String v) { s[17] = v; }
	public String getS18() { return s[18]; }
	public void setS18(String v) { s[18] = v; }
	public String getS19() { return s[19]; }
	public void setS19(String v) { s[19] = v; }
	public String getS20() { return s[20]; }
	public void setS20(String v) { s[20] = v; }
	/**
	 * Index 21 is day 22; as with every s slot, writing null clears the day's leave code.
	 */
	public String getS21() { return s[21]; }
	public void setS21(String v) { s[21] = v; }
	public String getS22() { return s[22]; }
	public void setS22(String v) { s[22] = v; }
	public String getS23() { return s[23]; }
	public void setS23(String v) { s[23] = v; }
	public String getS24() { return s[24]; }
	public void setS24(String v) { s[24] = v; }
	public String getS25() { return s[25]; }
	public void setS25(String v) { s[25] = v; }
	public String getS26() { return s[26]; }
	public void setS26(String v) { s[26] = v; }
	public String getS27() { return s[27]; }
	public void setS27(String v) { s[27] = v; }
	public String getS28() { return s[28]; }
	public void setS28(String v) { s[28] = v; }
	public String getS29() { return s[29]; }
	public void setS29(String v) { s[29] = v; }
	/**
	 * Highest leave slot, day 31; in a 28-day February, getS28 through getS30 refer to no real
	 * date.
	 */
	public String getS30() { return s[30]; }
	public void setS30(String v) { s[30] = v; }

	/**
	 * bg accessors carry the css for each day cell, bg0 for day 1 through bg30 for day 31, in step
	 * with d and s.
	 */
	public String getBg0() { return bg[0]; }
	public void setBg0(String v) { bg[0] = v; }
	public String getBg1() { return bg[1]; }
	public void setBg1(String v) { bg[1] = v; }
	public String getBg2() { return bg[2]; }
	public void setBg2(String v) { bg[2] = v; }
	public String getBg3() { return bg[3]; }
	public void setBg3(String v) { bg[3] = v; }
	public String getBg4() { return bg[4]; }
	public void setBg4(String v) { bg[4] = v; }
	public String getBg5() { return bg[5]; }
	public void setBg5(String v) { bg[5] = v; }
	public String getBg6() { return bg[6]; }
	public void setBg6(String v) { bg[6] = v; }
	public String getBg7() { return bg[7]; }
	public void setBg7(String v) { bg[7] = v; }
	public String getBg8() { return bg[8]; }
	public void setBg8(String v) { bg[8] = v; }
	public String getBg9() { return bg[9]; }
	public void setBg9(String v) { bg[9] = v; }
	public String getBg10() { return bg[10]; }
	/**
	 * Setters store the value as given, null included; a later set on the same index replaces the
	 * earlier value.
	 */
	public void setBg10(String v) { bg[10] = v; }
	public String getBg11() { return bg[11]; }
	public void setBg11(String v) { bg[11] = v; }
	public String getBg12() { return bg[12]; }
	public void setBg12(String v) { bg[12] = v; }
	public String getBg13() { return bg[13]; }
	public void setBg13(String v) { bg[13] = v; }
	public String getBg14() { return bg[14]; }
	public void setBg14(String v) { bg[14] = v; }
	public String getBg15() { return bg[15]; }
	public void setBg15(String v) { bg[15] = v; }
	public String getBg16() { return bg[16]; }
	public void setBg16(String v) { bg[16] = v; }
	public String getBg17() { return bg[17]; }
	public void setBg17(String v) { bg[17] = v; }
	public String getBg18() { return bg[18]; }
	public void setBg18(String v) { bg[18] = v; }
	public String getBg19() { return bg[19]; }
	public void setBg19(String v) { bg[19] = v; }
	public String getBg20() { return bg[20]; }
	/**
	 * bg20 is day 21; its css value applies to the same cell that d20 and s20 fill.
	 */
	public void setBg20(String v) { bg[20] = v; }
	public String getBg21() { return bg[21]; }
	public void setBg21(String v) { bg[21] = v; }
	public String getBg22() { return bg[22]; }
	public void setBg22(String v) { bg[22] = v; }
	public String getBg23() { return bg[23]; }
	public void setBg23(String v) { bg[23] = v; }
	public String getBg24() { return bg[24]; }
	public void setBg24(String v) { bg[24] = v; }
	public String getBg25() { return bg[25]; }
	public void setBg25(String v) { bg[25] = v; }
	public String getBg26() { return bg[26]; }
	public void setBg26(String v) { bg[26] = v; }
	public String getBg27() { return bg[27]; }
	public void setBg27(String v) { bg[27] = v; }
	public String getBg28() { return bg[28]; }
	public void setBg28(String v) { bg[28] = v; }
	public String getBg29() { return bg[29]; }
	public void setBg29(String v) { bg[29] = v; }
	/**
	 * Last css slot, index 30; like every bg slot it starts null when the row is built.
	 */
	public String getBg30() { return bg[30]; }
	public void setBg30(String v) { bg[30] = v; }

	/**
	 * hlDesc follows the same day numbering: hlDesc0 is day 1, so a description for day 20 is read
	 * with getHlDesc19.
	 */
	public String getHlDesc0() { return hlDesc[0]; }
	public void setHlDesc0(String v) { hlDesc[0] = v; }
	public String getHlDesc1() { return hlDesc[1]; }
	public void setHlDesc1(String v) { hlDesc[1] = v; }
	public String getHlDesc2() { return hlDesc[2]; }
	public void setHlDesc2(String v) { hlDesc[2] = v; }
	public String getHlDesc3() { return hlDesc[3]; }
	public void setHlDesc3(String v) { hlDesc[3] = v; }
	public String getHlDesc4() { return hlDesc[4]; }
	public void setHlDesc4(String v) { hlDesc[4] = v; }
	public String getHlDesc5() { return hlDesc[5]; }
	public void setHlDesc5(String v) { hlDesc[5] = v; }
	public String getHlDesc6() { return hlDesc[6]; }
	public void setHlDesc6(String v) { hlDesc[6] = v; }
	public String getHlDesc7() { return hlDesc[7]; }
	public void setHlDesc7(String v) { hlDesc[7] = v; }
	public String getHlDesc8() { return hlDesc[8]; }
	public void setHlDesc8(String v) { hlDesc[8] = v; }
	public String getHlDesc9() { return hlDesc[9]; }
	public void setHlDesc9(String v) { hlDesc[9] = v; }
	/**
	 * hlDesc, bg, s and d are independent arrays; setting one day's description changes no other
	 * array.
	 */
	public String getHlDesc10() { return hlDesc[10]; }
	public void setHlDesc10(String v) { hlDesc[10] = v; }
	public String getHlDesc11() { return hlDesc[11]; }
	public void setHlDesc11(String v) { hlDesc[11] = v; }
	public String getHlDesc12() { return hlDesc[12]; }
	public void setHlDesc12(String v) { hlDesc[12] = v; }
	public String getHlDesc13() { return hlDesc[13]; }
	public void setHlDesc13(String v) { hlDesc[13] = v; }
	public String getHlDesc14() { return hlDesc[14]; }
	public void setHlDesc14(String v) { hlDesc[14] = v; }
	public String getHlDesc15() { return hlDesc[15]; }
	public void setHlDesc15(String v) { hlDesc[15] = v; }
	public String getHlDesc16() { return hlDesc[16]; }
	public void setHlDesc16(String v) { hlDesc[16] = v; }
	public String getHlDesc17() { return hlDesc[17]; }
	public void setHlDesc17(String v) { hlDesc[17] = v; }
	public String getHlDesc18() { return hlDesc[18]; }
	public void setHlDesc18(String v) { hlDesc[18] = v; }
	public String getHlDesc19() { return hlDesc[19]; }
	public void setHlDesc19(String v) { hlDesc[19] = v; }
	/**
	 * getHlDesc20 is day 21; a description here sits beside the leave code in getS20 for that day.
	 */
	public String getHlDesc20() { return hlDesc[20]; }
	public void setHlDesc20(String v) { hlDesc[20] = v; }
	public String getHlDesc21() { return hlDesc[21]; }
	public void setHlDesc21(String v) { hlDesc[21] = v; }
	public String getHlDesc22() { return hlDesc[22]; }
	public void setHlDesc22(String v) { hlDesc[22] = v; }
	public String getHlDesc23() { return hlDesc[23]; }
	public void setHlDesc23(String v) { hlDesc[23] = v; }
	public String getHlDesc24() { return hlDesc[24]; }
	public void setHlDesc24(String v) { hlDesc[24] = v; }
	public String getHlDesc25() { return hlDesc[25]; }
	public void setHlDesc25(String v) { hlDesc[25] = v; }
	public String getHlDesc26() { return hlDesc[26]; }
	public void setHlDesc26(String v) { hlDesc[26] = v; }
	public String getHlDesc27() { return hlDesc[27]; }
	public void setHlDesc27(String v) { hlDesc[27] = v; }
	public String getHlDesc28() { return hlDesc[28]; }
	public void setHlDesc28(String v) { hlDesc[28] = v; }
	public String getHlDesc29() { return hlDesc[29]; }
	public void setHlDesc29(String v) { hlDesc[29] = v; }
	/**
	 * Last of the 31 hlDesc slots; the four arrays all end at index 30, matching DAYS.
	 */
	public String getHlDesc30() { return hlDesc[30]; }
	public void setHlDesc30(String v) { hlDesc[30] = v; }

}
