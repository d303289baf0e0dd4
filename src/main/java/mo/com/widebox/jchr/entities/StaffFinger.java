package mo.com.widebox.jchr.entities;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.ForeignKey;

/** The fingerprint template of a staff member, with the staff's id. */
@Entity(name = "t_StaffFinger")
public class StaffFinger implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private Staff staff;
	private byte[] data;

	/* the id is the staff's id; no foreign key, as the staff is deleted before the photo */
	@Id
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * The join reuses the id column read-only, so the key is written only through the id property.
	 * setStaff keeps the two in step.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "id", insertable = false, updatable = false)
	@ForeignKey(name = "none")
	public Staff getStaff() {
		return staff;
	}

	public void setStaff(Staff staff) {
		this.staff = staff;
		// An unsaved staff has a null id, which leaves this key null too.
		this.id = staff == null ? null : staff.getId();
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

}
