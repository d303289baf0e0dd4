/*
 * Holds a company's leave policy as a JPA entity that is mapped through its getters, so every
 * annotation sits on a getter and each @Transient getter stays out of the table. The company is an
 * eagerly loaded many-to-one link, and the id and text getters are derived from it. The two date
 * fields are turned into display strings through StringHelper. Tapestry's bean editor applies the
 * required checks when the record is edited in a form.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import mo.com.widebox.jchr.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_LeavePolicy")
public class LeavePolicy implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private Long id;
	
	private Company company;
	
	private Integer scale;
	
	private Date date;
	
	private Integer days;
	
	private Integer advanceDays;
	
	private Date effectiveDate;
	
	/**
	 * Marks the no-argument constructor as the one Tapestry IoC uses to build an instance, because
	 * a second constructor also exists.
	 */
	@Inject
	public LeavePolicy(){
	}
	
	public LeavePolicy(Long id) {
		this.id = id;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
    
    
	@Validate("required")
	@ManyToOne(fetch = FetchType.EAGER)
	public Company getCompany() {
		return company;
	}
	
	public void setCompany(Company company) {
		this.company = company;
	}

	@Transient
    public Long getCompanyId() {
    	return company == null ? null : company.getId();
    }

	/**
	 * Wraps the id in a new Company instead of fetching one, and a null id clears the link.
	 */
	public void setCompanyId(Long id) {
		this.setCompany(id == null ? null : new Company(id));
    }	
	
	@Transient
	public String getCompanyText(){
		// Gives an empty string, not null, when no company is set, so a view can print it
		// directly. A set company with no Chinese name still yields null.
		return company == null ? "" : company.getChiName();
	}
	
	@Validate("required")
	public Integer getScale() {
		return scale;
	}

	public void setScale(Integer scale) {
		this.scale = scale;
	}

	@Validate("required")
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Transient
	public String getDateText(){
		return StringHelper.format(date);
	}
	
	@Validate("required")
	public Integer getDays() {
		return days;
	}

	public void setDays(Integer days) {
		this.days = days;
	}

	@Validate("required")
	public Integer getAdvanceDays() {
		return advanceDays;
	}

	public void setAdvanceDays(Integer advanceDays) {
		this.advanceDays = advanceDays;
	}

	@Validate("required")
	public Date getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(Date effectiveDate) {
		this.effectiveDate = effectiveDate;
	}
	
	@Transient
	public String getEffectiveDateText(){
		return StringHelper.format(effectiveDate);
	}

}
