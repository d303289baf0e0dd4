/*
 * One past job of a staff member, with employer, job title and a begin and end date, mapped to
 * t_WorkingExperience. The staff link loads eagerly and can be set from just an id. Only employer
 * carries a form validation rule.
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
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import org.apache.tapestry5.beaneditor.Validate;

@Entity(name = "t_WorkingExperience")
public class WorkingExperience implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private Staff staff;
	private Date beginDate;
	private Date endDate;
	private String employer;
	private String jobTitle;

	/**
	 * allocationSize 1 makes each new row take the next value of working_experience_sequence
	 * directly.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "working_experience_generator")
	@SequenceGenerator(name = "working_experience_generator", sequenceName = "working_experience_sequence", allocationSize = 1)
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
	 * The Staff built here has only its id set, so saving links by key alone. A null id unlinks
	 * the staff.
	 */
	public void setStaffId(Long id) {
		setStaff(id == null ? null : new Staff(id));
	}

	/**
	 * No rule here ties beginDate to endDate, and either one may be null.
	 */
	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	@Validate("required")
	public String getEmployer() {
		return employer;
	}

	public void setEmployer(String employer) {
		this.employer = employer;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

}
