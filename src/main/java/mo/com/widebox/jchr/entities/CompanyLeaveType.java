/*
 * Links a company to a leave type and records, with two required flags, whether that leave applies
 * to full-time and part-time staff. Both associations load eagerly with the row, and each has an
 * id-based getter and setter so forms can bind plain ids. The code and name getters read through
 * to the leave type and are transient, so they add no columns.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_CompanyLeaveType")
public class CompanyLeaveType implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private Long id;
	private Company company;
	private LeaveType leaveType;
	private Boolean fullTime;
	private Boolean partTime;
	
	@Inject
	public CompanyLeaveType() {
		
	}
	
	public CompanyLeaveType(Long id) {
		this.id=id;
	}
	
	@Id  
    @GeneratedValue(strategy = GenerationType.AUTO)
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	
	@ManyToOne(fetch=FetchType.EAGER)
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
	 * A null id clears the company; otherwise an id-only Company replaces it, which is enough for
	 * saving the foreign key.
	 */
	public void setCompanyId(Long id) {
		setCompany(id == null ? null : new Company(id));
	}
	
	@ManyToOne(fetch=FetchType.EAGER)
	public LeaveType getLeaveType() {
		return leaveType;
	}
	public void setLeaveType(LeaveType leaveType) {
		this.leaveType = leaveType;
	}
	
	@Transient
	public Long getLeaveTypeId() {
		return leaveType == null ? null : leaveType.getId();
	}

	public void setLeaveTypeId(Long id) {
		setLeaveType(id == null ? null : new LeaveType(id));
	}
	
	/**
	 * Returns null when no leave type is set, while the two name getters below return an empty
	 * string in that case.
	 */
	@Transient
	public String getCode() {
		return leaveType == null ? null : leaveType.getCode();
	}
	
	@Transient
	public String getChiName() {
		return leaveType != null?leaveType.getChiName():"";
	}
	
	@Transient
	public String getEngName() {
		return leaveType != null?leaveType.getEngName():"";
	}
	
	@Validate("required")
	public Boolean getFullTime() {
		return fullTime;
	}
	public void setFullTime(Boolean fullTime) {
		this.fullTime = fullTime;
	}
	
	@Validate("required")
	public Boolean getPartTime() {
		return partTime;
	}
	public void setPartTime(Boolean partTime) {
		this.partTime = partTime;
	}
	
	

}
