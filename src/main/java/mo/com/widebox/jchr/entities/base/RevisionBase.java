/*
 * Abstract mapped root for dated amount entries tied to a staff member. Under TABLE_PER_CLASS each
 * subclass gets its own table with all these columns repeated, and a query on the root unions
 * those tables. The staff link loads eagerly and also appears as a read-only staffId column for
 * criteria. Transient getters expose the staff's id and company id, and the date as text.
 */
package mo.com.widebox.jchr.entities.base;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;

/* Each revision keeps its own table; querying RevisionBase looks through all of them. */
@Entity(name = "t_RevisionBase")
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public abstract class RevisionBase implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private Staff staff;
	private Date date;
	private Date createDate;
	private BigDecimal amount;
	private String remark;
	/* read-only copy of the foreign key, so that criteria can name "staffId" as well as "staff.id" */
	@Access(AccessType.FIELD)
	@Column(name = "staff_id", insertable = false, updatable = false)
	private Long staffId;

	/**
	 * All subclasses share revision_sequence, which keeps ids unique across their separate tables.
	 * A polymorphic query over the root needs unique ids, and Hibernate rejects identity
	 * generation under TABLE_PER_CLASS.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "revision_generator")
	@SequenceGenerator(name = "revision_generator", sequenceName = "revision_sequence", allocationSize = 1)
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
	 * Reads the id from the staff object, not from the staffId field, which Hibernate fills only
	 * on load and never writes.
	 */
	@Transient
	public Long getStaffId() {
		return staff == null ? null : staff.getId();
	}

	public void setStaffId(Long id) {
		setStaff(id == null ? null : new Staff(id));
	}

	/**
	 * Null when there is no staff; otherwise the company id held by the loaded Staff.
	 */
	@Transient
	public Long getStaffCompanyId() {
		return staff == null ? null : staff.getCompanyId();
	}

	@Validate("required")
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Transient
	public String getDateText() {
		return StringHelper.format(date);
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	/**
	 * Mapped as a text column, so the remark has no varchar length limit.
	 */
	@Column(columnDefinition = "text")
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
