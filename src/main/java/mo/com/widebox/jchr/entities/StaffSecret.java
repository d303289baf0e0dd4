/*
 * Keeps a base32 text secret for a staff member, one row per secret with a sequence-generated id.
 * The many-to-one link lets more than one row name the same staff member.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

/** The secret of a staff member for time-based punch codes. */
@Entity(name = "t_StaffSecret")
public class StaffSecret implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private Staff staff;
	private String base32Secret;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "staff_secret_generator")
	@SequenceGenerator(name = "staff_secret_generator", sequenceName = "staff_secret_sequence", allocationSize = 1)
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
	 * Sets the link through a Staff built from the id alone, so reading other staff fields after
	 * this call sees that object rather than a loaded row.
	 */
	public void setStaffId(Long id) {
		setStaff(id == null ? null : new Staff(id));
	}

	public String getBase32Secret() {
		return base32Secret;
	}

	public void setBase32Secret(String base32Secret) {
		this.base32Secret = base32Secret;
	}

}
