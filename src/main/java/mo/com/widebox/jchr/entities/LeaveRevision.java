/*
 * Records a revision of a leave on top of RevisionBase, mapped through its getters. It links
 * eagerly to the Leave and to a LeaveType, and stores an end date, half-day markers and a day
 * count. The company is kept as a plain id column rather than an association. The constructor
 * zeroes both the inherited amount and the day count, so a new revision never starts with null
 * numbers.
 */
package mo.com.widebox.jchr.entities;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import mo.com.widebox.jchr.entities.base.RevisionBase;
import mo.com.widebox.jchr.entities.enums.AmOrPm;
import mo.com.widebox.jchr.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;

@Entity(name = "t_LeaveRevision")
public class LeaveRevision extends RevisionBase {

    private static final long serialVersionUID = 1L;

    private Leave leave;

    private Date endDate;

    private AmOrPm beginAmOrPM;

    private AmOrPm endAmOrPM;
    
    private LeaveType type;
    
    private BigDecimal days;
    
    private Long companyId;
    
    public LeaveRevision(){
    	super.setAmount(BigDecimal.ZERO);
    	this.days = BigDecimal.ZERO;
    }
    
    @ManyToOne(fetch = FetchType.EAGER)
    public Leave getLeave() {
        return leave;
    }

    public void setLeave(Leave leave) {
        this.leave = leave;
    }

    @Transient
    public Long getLeaveId() {
        return leave == null ? null : leave.getId();
    }

    public void setLeaveId(Long id) {
        this.setLeave(id == null ? null : new Leave(id));
    }

    /**
     * Reads the type id from the linked leave, not from this revision's own type field, so it can
     * differ from getTypeId. It gives null when no leave is set.
     */
    @Transient
    public Long getLeaveTypeId() {
        return leave == null ? null : leave.getTypeId();
    }

    @Validate("required")
    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Transient
    public String getEndDateText() {
        return StringHelper.format(endDate);
    }

    /**
     * Stored by constant name, so renaming an AmOrPm constant breaks existing rows while
     * reordering the constants does not. The end marker below works the same way.
     */
    @Validate("required")
    @Enumerated(EnumType.STRING)
    public AmOrPm getBeginAmOrPM() {
        return beginAmOrPM;
    }

    public void setBeginAmOrPM(AmOrPm beginAmOrPM) {
        this.beginAmOrPM = beginAmOrPM;
    }

    @Validate("required")
    @Enumerated(EnumType.STRING)
    public AmOrPm getEndAmOrPM() {
        return endAmOrPM;
    }

    public void setEndAmOrPM(AmOrPm endAmOrPM) {
        this.endAmOrPM = endAmOrPM;
    }

	@ManyToOne(fetch = FetchType.EAGER)
    public LeaveType getType() {
		return type;
	}

	public void setType(LeaveType type) {
		this.type = type;
	}
	
	@Transient
    public Long getTypeId() {
        return type == null ? null : type.getId();
    }

    public void setTypeId(Long id) {
        this.setType(id == null ? null : new LeaveType(id));
    }

	public BigDecimal getDays() {
		return days;
	}

	public void setDays(BigDecimal days) {
		this.days = days;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}
    
}
