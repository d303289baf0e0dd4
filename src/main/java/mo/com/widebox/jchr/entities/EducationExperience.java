/*
 * Records one period of a staff member's education, with school, qualification and begin and end
 * dates, as t_EducationExperience. The staff member is loaded eagerly with each record and can be
 * set from a bare id through setStaffId.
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

@Entity(name = "t_EducationExperience")
public class EducationExperience implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private Staff staff;
	/**
	 * Both dates are optional, and nothing here checks that endDate falls after beginDate.
	 */
	private Date beginDate;
	private Date endDate;
	private String school;
	private String qualification;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "education_experience_generator")
	@SequenceGenerator(name = "education_experience_generator", sequenceName = "education_experience_sequence", allocationSize = 1)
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

	/**
	 * Not stored; reads the id from the linked Staff, or gives null when there is none.
	 */
	@Transient
	public Long getStaffId() {
		return staff == null ? null : staff.getId();
	}

	/**
	 * A null id clears staff; any other id links a Staff built from that id alone.
	 */
	public void setStaffId(Long id) {
		setStaff(id == null ? null : new Staff(id));
	}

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

	/**
	 * Only school is required in bean editor forms; qualification may be left empty.
	 */
	@Validate("required")
	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getQualification() {
		return qualification;
	}

	public void setQualification(String qualification) {
		this.qualification = qualification;
	}

}
