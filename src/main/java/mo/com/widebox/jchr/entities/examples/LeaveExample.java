/*
 * Subclasses Leave and overrides the apply, begin and end date getters, the AM/PM markers for both
 * ends of the range, and the DataStatus getter. Each returns the parent's value unchanged.
 */
package mo.com.widebox.jchr.entities.examples;

import java.util.Date;

import mo.com.widebox.jchr.entities.Leave;
import mo.com.widebox.jchr.entities.enums.AmOrPm;
import mo.com.widebox.jchr.entities.enums.DataStatus;

public class LeaveExample extends Leave {
	private static final long serialVersionUID = 1L;

	@Override
	public Date getApplyDate() {
		return super.getApplyDate();
	}

	@Override
	public Date getBeginDate() {
		return super.getBeginDate();
	}

	@Override
	public Date getEndDate() {
		return super.getEndDate();
	}

	/**
	 * A leave range is given by a date plus an AmOrPm half for each end, so both pairs must be
	 * read together.
	 */
	@Override
	public AmOrPm getBeginAmOrPM() {
		return super.getBeginAmOrPM();
	}

	@Override
	public AmOrPm getEndAmOrPM() {
		return super.getEndAmOrPM();
	}

	@Override
	public DataStatus getStatus() {
		return super.getStatus();
	}
	
}
