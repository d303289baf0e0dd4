/*
 * Stores one uploaded identification file per row: its raw bytes, file name, document type and
 * submission time, linked to a staff member. The link is many-to-one, so several rows may point at
 * the same staff member, and that staff member is loaded together with each document.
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
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import mo.com.widebox.jchr.entities.enums.IdDocumentType;

/** A scanned identification document of a staff member. */
@Entity(name = "t_StaffIdDocument")
public class StaffIdDocument implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private Staff staff;
	private IdDocumentType type;
	private byte[] data;
	private String fileName;
	private Date submittedTime;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "staff_id_document_generator")
	@SequenceGenerator(name = "staff_id_document_generator", sequenceName = "staff_id_document_sequence", allocationSize = 1)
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
	 * Marked transient because the annotations sit on getters, so JPA maps every getter and setter
	 * pair as a column; without it a separate staffId column would be expected.
	 */
	@Transient
	public Long getStaffId() {
		return staff == null ? null : staff.getId();
	}

	/**
	 * Replaces the link with a Staff built from the id alone, which is enough to write the foreign
	 * key on save; a null id clears the link.
	 */
	public void setStaffId(Long id) {
		setStaff(id == null ? null : new Staff(id));
	}

	@Enumerated(EnumType.STRING)
	public IdDocumentType getType() {
		return type;
	}

	public void setType(IdDocumentType type) {
		this.type = type;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Date getSubmittedTime() {
		return submittedTime;
	}

	public void setSubmittedTime(Date submittedTime) {
		this.submittedTime = submittedTime;
	}

}
