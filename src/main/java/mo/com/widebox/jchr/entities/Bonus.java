/*
 * Maps a bonus amount for one staff member in a given year and month, stored as t_Bonus. Loading a
 * Bonus also loads its Staff eagerly, and the staff link can be set from a bare id through
 * setStaffId.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

@Entity(name = "t_Bonus")
public class Bonus implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private Staff staff;
	/**
	 * Year and month are separate Integer columns; nothing here checks that month lies in 1 to 12.
	 */
	private Integer year;
	private Integer month;
	/**
	 * Unlike Adjustment, amount has no default and no required check, so it can be null.
	 */
	private BigDecimal amount;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "bonus_generator")
	@SequenceGenerator(name = "bonus_generator", sequenceName = "bonus_sequence", allocationSize = 1)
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

	public void setStaffId(Long id) {
		setStaff(id == null ? null : new Staff(id));
	}

	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	public Integer getMonth() {
		return month;
	}

	public void setMonth(Integer month) {
		this.month = month;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

}
