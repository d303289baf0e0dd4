/*
 * Subclasses Attendance and overrides nine of its getters: eight simply return the parent's value,
 * while getAmount drops it.
 */
package mo.com.widebox.jchr.entities.examples;

import java.math.BigDecimal;

import mo.com.widebox.jchr.entities.Attendance;
import mo.com.widebox.jchr.entities.enums.AttendanceMethod;
import mo.com.widebox.jchr.entities.enums.AttendanceStatus;
import mo.com.widebox.jchr.entities.enums.AttendanceType;
import mo.com.widebox.jchr.entities.enums.OverTimeType;
import mo.com.widebox.jchr.entities.enums.ProcessingOTMethod;
import mo.com.widebox.jchr.entities.enums.YesOrNo;

public class AttendanceExample extends Attendance {
	private static final long serialVersionUID = 1L;

	@Override
	public AttendanceMethod getMethod() {
		return super.getMethod();
	}

	@Override
	public AttendanceStatus getStatus() {
		return super.getStatus();
	}

	@Override
	public AttendanceType getType() {
		return super.getType();
	}

	@Override
	public YesOrNo getConfirmed() {
		return super.getConfirmed();
	}

	@Override
	public OverTimeType getOverTimeType() {
		return super.getOverTimeType();
	}

	/**
	 * This override ignores whatever amount the parent holds and always returns null, so any
	 * caller reading the amount through this subclass sees null.
	 */
	@Override
	public BigDecimal getAmount() {
		return null;
	}

	@Override
	public YesOrNo getValid() {
		return super.getValid();
	}

	@Override
	public ProcessingOTMethod getMethodOfOT() {
		return super.getMethodOfOT();
	}

	@Override
	public YesOrNo getConfirmedOT() {
		return super.getConfirmedOT();
	}
	
}
