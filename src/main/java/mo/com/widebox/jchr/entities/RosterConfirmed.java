/*
 * Maps a per-company, per-month record to t_RosterConfirmed, holding the year, month, a confirmed
 * flag, the name of the lock user and a time. The company is an eager association, and
 * getCompanyId and setCompanyId convert between it and a bare id.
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

import mo.com.widebox.jchr.entities.enums.YesOrNo;

@Entity(name = "t_RosterConfirmed")
public class RosterConfirmed implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private Company company;
	private Integer year;
	private Integer month;
	private String lockUser;
	private YesOrNo confirmed;
	private Date time;

	/**
	 * Ids come one at a time from roster_confirmed_sequence.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "roster_confirmed_generator")
	@SequenceGenerator(name = "roster_confirmed_generator", sequenceName = "roster_confirmed_sequence", allocationSize = 1)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@ManyToOne(fetch = FetchType.EAGER)
	public Company getCompany() {
		return company;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	/**
	 * Derived from the association, so it is null when no company is set.
	 */
	@Transient
	public Long getCompanyId() {
		return company == null ? null : company.getId();
	}

	/**
	 * Swaps in a new Company built from the id alone, which is enough for the foreign key on save;
	 * null clears the link.
	 */
	public void setCompanyId(Long id) {
		setCompany(id == null ? null : new Company(id));
	}

	/**
	 * year and month are plain Integers with no range check here, and the mapping declares no
	 * unique constraint over company, year and month.
	 */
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

	public String getLockUser() {
		return lockUser;
	}

	public void setLockUser(String lockUser) {
		this.lockUser = lockUser;
	}

	/**
	 * Stored as the YesOrNo constant's name; a null value is stored as null, apart from both
	 * constants.
	 */
	@Enumerated(EnumType.STRING)
	public YesOrNo getConfirmed() {
		return confirmed;
	}

	public void setConfirmed(YesOrNo confirmed) {
		this.confirmed = confirmed;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

}
