/*
 * Records that a staff member manages a department, with three nullable Boolean flags: head,
 * editSubDep and editDepMan. Department and staff load eagerly, and each can also be set from an
 * id, which swaps in a new object built from that id. Transient getters expose the department's
 * grade and the staff member's info text without adding columns.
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

import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_DepartmentManager")
public class DepartmentManager implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Long id;
	private Department department;
	private Staff staff;
	private Boolean head;
	private Boolean editSubDep;
	private Boolean editDepMan;

	@Inject
	public DepartmentManager() {

	}

	public DepartmentManager(Long id) {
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
	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}
	@Transient
	public Long getDepartmentId() {
		return department == null ? null : department.getId();
	}

	public void setDepartmentId(Long id) {
		setDepartment(id == null ? null : new Department(id));
	}

	
	/**
	 * Gives an empty string rather than null when no department is set, so the result can be
	 * displayed directly; getStaffInfo below does the same when no staff is set.
	 */
	@Transient
	public String getDepartmentGrade() {
		return department == null ? "" : department.getGrade();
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
	 * A null id clears the staff; any other id replaces the current staff with a new Staff built
	 * from that id.
	 */
	public void setStaffId(Long id) {
		setStaff(id == null ? null : new Staff(id));
	}
	
	@Transient
	public String getStaffInfo() {
		return staff == null ? "" : staff.getStaffInfo();
	}
	
	public Boolean getHead() {
		return head;
	}

	public void setHead(Boolean head) {
		this.head = head;
	}

	public Boolean getEditSubDep() {
		return editSubDep;
	}

	public void setEditSubDep(Boolean editSubDep) {
		this.editSubDep = editSubDep;
	}

	public Boolean getEditDepMan() {
		return editDepMan;
	}

	public void setEditDepMan(Boolean editDepMan) {
		this.editDepMan = editDepMan;
	}

}
