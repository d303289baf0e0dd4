/*
 * A dated exemption of a given type for one staff member, with an optional end date and a
 * free-text remark. The staff association loads eagerly, and a set of transient getters reads
 * staff number, names, info text and company through it. Each of these falls back to an empty
 * string when no staff is set, except getCompanyId, which gives null. The begin and end dates are
 * also offered as text through StringHelper.format.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import mo.com.widebox.jchr.entities.enums.ExemptionType;
import mo.com.widebox.jchr.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name="t_Exemption")
public class Exemption implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private Long id;
	private Staff staff;
	private Date beginDate;
	private Date endDate;
	private ExemptionType type;
	private String remark;
	
	@Inject
	public Exemption(){
		
	}
	
	public Exemption(Long id) {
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
	
	
	
	@ManyToOne(fetch = FetchType.EAGER)
	public Staff getStaff() {
		return staff;
	}

	public void setStaff(Staff staff) {
		this.staff = staff;
	}
	
	@Transient
	public Long getStaffId() {
		return staff == null ? null : staff.getId();
	}

	/**
	 * A null id clears the staff; otherwise a new Staff built from the id replaces it, which is
	 * enough for saving the foreign key.
	 */
	public void setStaffId(Long id) {
		setStaff(id == null ? null : new Staff(id));
	}	
	
	@Transient
	public String getStaffNo() {
		return staff == null ? "": staff.getStaffNo();
	}
	
	@Transient
	public String getChiName() {
		return staff == null ? "" : staff.getChiName();
	}
	
	@Transient
	public String getEngName() {
		return staff == null ? "" : staff.getEngName();
	}
	
	@Transient
	public String getStaffInfo(){
		return staff == null ? "" : staff.getStaffInfo();
	}
	
	
	/**
	 * Returns the Chinese name, the same value as getChiName.
	 */
	@Transient
	public String getStaffText() {
		return staff == null ? "" : staff.getChiName();
	}
	
	@Transient	
	public String getCompanyText() {
		return staff == null ? "" : staff.getCompanyText();
	}
	
	@Transient
	public Long getCompanyId(){
		return staff == null ? null : staff.getCompanyId();
	}
	/**
	 * Only the begin date is required. endDate may be null, and getEndDateText passes that null on
	 * to StringHelper.format.
	 */
	@Validate("required")
	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}
	
	@Transient
	public String getBeginDateText(){
		return StringHelper.format(beginDate);
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	
	@Transient
	public String getEndDateText(){
		return StringHelper.format(endDate);
	}

	/**
	 * Saved by constant name, so renaming an ExemptionType constant breaks rows already stored.
	 */
	@Enumerated(EnumType.STRING)
	@Validate("required")
	public ExemptionType getType() {
		return type;
	}

	public void setType(ExemptionType type) {
		this.type = type;
	}


	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	
	

}
