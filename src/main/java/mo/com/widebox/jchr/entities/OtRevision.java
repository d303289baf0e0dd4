/*
 * Records an overtime revision on top of RevisionBase, linked eagerly to the Attendance it
 * revises. It stores how the overtime is handled, its type and its minute counts. Staff and
 * company ids are read through the attendance instead of being stored. The constructor zeroes the
 * inherited amount, but the minute fields have no default and can be null.
 */
package mo.com.widebox.jchr.entities;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import mo.com.widebox.jchr.entities.base.RevisionBase;
import mo.com.widebox.jchr.entities.enums.OverTimeType;
import mo.com.widebox.jchr.entities.enums.ProcessingOTMethod;
import mo.com.widebox.jchr.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;

@Entity(name = "t_OtRevision")
public class OtRevision extends RevisionBase {
    
    private static final long serialVersionUID = 1L;
    
    private Attendance attendance;
    
    private ProcessingOTMethod methodOfOT;
    
    private Integer validMinute;
    
    private OverTimeType overTimeType;
    
    private BigDecimal totalMinute;
    
    public OtRevision(){
    	super.setAmount(BigDecimal.ZERO);
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public Attendance getAttendance() {
        return attendance;
    }

    public void setAttendance(Attendance attendance) {
        this.attendance = attendance;
    }
    
    @Transient
    public Long getAttendanceId() {
        return attendance == null ? null : attendance.getId();
    }

    public void setAttendanceId(Long id) {
        this.setAttendance(id == null ? null : new Attendance(id));
    }
    
    @Transient
    public Long getAttendanceStaffId() {
        return attendance == null ? null : attendance.getStaffId();
    }

    /**
     * Transient and derived, unlike LeaveRevision, where the company id is a column of its own. It
     * is null when no attendance is linked.
     */
    @Transient
    public Long getCompanyId(){
    	return attendance == null ? null : attendance.getCompanyId();
    }
    
	/**
	 * Stored by constant name, so reordering ProcessingOTMethod does no harm but renaming a
	 * constant leaves saved values unreadable. overTimeType below works the same way.
	 */
	@Enumerated(EnumType.STRING)
	@Validate("required")
	public ProcessingOTMethod getMethodOfOT() {
		return methodOfOT;
	}

	public void setMethodOfOT(ProcessingOTMethod methodOfOT) {
		this.methodOfOT = methodOfOT;
	}

	public Integer getValidMinute() {
		return validMinute;
	}

	public void setValidMinute(Integer validMinute) {
		this.validMinute = validMinute;
	}

	@Enumerated(EnumType.STRING)
	@Validate("required")
	public OverTimeType getOverTimeType() {
		return overTimeType;
	}

	public void setOverTimeType(OverTimeType overTimeType) {
		this.overTimeType = overTimeType;
	}

	/**
	 * A BigDecimal, while validMinute is an Integer, so the total can hold fractional minutes.
	 */
	public BigDecimal getTotalMinute() {
		return totalMinute;
	}

	public void setTotalMinute(BigDecimal totalMinute) {
		this.totalMinute = totalMinute;
	}
	
	@Transient
	public String getTotalMinuteText(){
		return StringHelper.format(this.totalMinute);
	}

}
