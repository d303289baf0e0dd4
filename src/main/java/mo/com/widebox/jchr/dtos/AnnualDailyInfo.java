/*
 * Holds day flags for one month: weekend, full holiday, morning holiday and afternoon holiday.
 * Each flag is kept in its own array, and getCss turns the flags at one index into a CSS class
 * name.
 */
package mo.com.widebox.jchr.dtos;

import java.io.Serializable;

public class AnnualDailyInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer year;
	private Integer month;
	private boolean[] satSun;
	private boolean[] fullHol;
	private boolean[] amHol;
	private boolean[] pmHol;

	public AnnualDailyInfo(Integer year, Integer month) {
		this.year = year;
		this.month = month;

		// The fixed length of 31 covers the longest month whatever year and month hold. In shorter
		// months the trailing slots simply stay false.
		satSun = new boolean[31];
		fullHol = new boolean[31];
		amHol = new boolean[31];
		pmHol = new boolean[31];
	}

	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	public Integer getMonth() {
		return month;
	}

	public void setMonth(Integer month) {
		this.month = month;
	}

	public boolean[] getSatSun() {
		return satSun;
	}

	public void setSatSun(boolean[] satSun) {
		this.satSun = satSun;
	}

	public boolean[] getFullHol() {
		return fullHol;
	}

	public void setFullHol(boolean[] fullHol) {
		this.fullHol = fullHol;
	}

	public boolean[] getAmHol() {
		return amHol;
	}

	public void setAmHol(boolean[] amHol) {
		this.amHol = amHol;
	}

	public boolean[] getPmHol() {
		return pmHol;
	}

	public void setPmHol(boolean[] pmHol) {
		this.pmHol = pmHol;
	}

	/**
	 * Checks run in a fixed order: weekend, then full holiday, then morning, then afternoon. A
	 * slot with both satSun and fullHol set gives "pre_weekend", and a slot with no flag gives
	 * "pre_white". An index outside the arrays throws ArrayIndexOutOfBoundsException.
	 */
	public String getCss(int i) {
		return satSun[i] ? "pre_weekend" :
			fullHol[i] ? "pre_full_holiday" :
				amHol[i] ? "pre_am_holiday" :
					pmHol[i] ? "pre_pm_holiday" : "pre_white";
	}
}
