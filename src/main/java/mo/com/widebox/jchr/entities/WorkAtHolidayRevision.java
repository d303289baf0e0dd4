/*
 * Persistent revision row, entity name t_WorkAtHolidayRevision, extending RevisionBase and tied
 * eagerly to one WorkAtHoliday, with clDays, validHours, hourlySalary and rate held as BigDecimal.
 * The three numbers other than clDays are marked required for Tapestry bean editing. The parent
 * link can be set as an object or by id alone.
 */
package mo.com.widebox.jchr.entities;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import mo.com.widebox.jchr.entities.base.RevisionBase;
import mo.com.widebox.jchr.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;

@Entity(name="t_WorkAtHolidayRevision")
public class WorkAtHolidayRevision extends RevisionBase
{
	private static final long serialVersionUID = 1L;
	private WorkAtHoliday workAtHoliday;
	private BigDecimal clDays;
	private BigDecimal validHours;
	private BigDecimal hourlySalary;
	private BigDecimal rate;
	
	public WorkAtHolidayRevision()
	{
		// The inherited amount and clDays begin at zero, while validHours, hourlySalary and rate
		// stay null until set.
		super.setAmount(BigDecimal.ZERO);
		clDays = BigDecimal.ZERO;
	}
	@ManyToOne(fetch=FetchType.EAGER)
	public WorkAtHoliday getWorkAtHoliday()
	{
		return workAtHoliday;
	}

	public void setWorkAtHoliday(WorkAtHoliday workAtHoliday)
	{
		this.workAtHoliday = workAtHoliday;
	}
	/**
	 * Not a mapped column: the value is read from the linked WorkAtHoliday, and it is null when no
	 * parent is set.
	 */
	@Transient
	public Long getWorkAtHolidayId()
	{
		return workAtHoliday == null ? null : workAtHoliday.getId();
	}
	
	public void setWorkAtHolidayId(Long id)
	{
		// A null id clears the link; any other id links a new WorkAtHoliday built from that id
		// alone.
		setWorkAtHoliday(id == null ? null : new WorkAtHoliday(id));
	}

	@Validate("required")
	public BigDecimal getClDays()
	{
		return clDays;
	}
	
	public void setClDays(BigDecimal clDays)
	{
		this.clDays = clDays;
	}
	
	@Validate("required")
	public BigDecimal getValidHours()
	{
		return validHours;
	}
	
	public void setValidHours(BigDecimal validHours)
	{
		this.validHours = validHours;
	}
	
	@Validate("required")
	public BigDecimal getHourlySalary()
	{
		return hourlySalary;
	}
	
	public void setHourlySalary(BigDecimal hourlySalary)
	{
		this.hourlySalary = hourlySalary;
	}

	@Transient
	public String getHourlySalaryText()
	{
		return StringHelper.formatNum(hourlySalary);
	}

	@Validate("required")
	public BigDecimal getRate()
	{
		return rate;
	}

	public void setRate(BigDecimal rate)
	{
		this.rate = rate;
	}

 }
