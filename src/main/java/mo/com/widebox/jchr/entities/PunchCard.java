/*
 * Maps one timed punch record for a staff member to t_PunchCard through getter annotations. Each
 * card holds its time and a separate originalTime, a status and method stored as enum names, and
 * optional terminal, location, distance and file details kept as plain strings. The staff row is
 * fetched eagerly with the card, so the transient getters can expose the staff id, number and
 * names without another query. Cards sort by time through compareTo.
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

import mo.com.widebox.jchr.entities.enums.PunchCardMethod;
import mo.com.widebox.jchr.entities.enums.PunchCardStatus;
import mo.com.widebox.jchr.internal.StringHelper;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.tapestry5.beaneditor.Validate;

@Entity(name = "t_PunchCard")
public class PunchCard implements Serializable, Comparable<PunchCard> {

	private static final long serialVersionUID = 1L;
	private Long id;
	private Staff staff;
	private Date time;
	private Date originalTime;
	private PunchCardStatus status;
	private PunchCardMethod method;
	private String terminal;
	private Long attendanceId;
	private String macAddress;
	private String latitude;
	private String longitude;
	private String geoAddress;
	private String distance;
	private String fileName;
	private String filePath;

	/**
	 * Ids come one at a time from punch_card_sequence, because allocationSize is 1.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "punch_card_generator")
	@SequenceGenerator(name = "punch_card_generator", sequenceName = "punch_card_sequence", allocationSize = 1)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Loading a card also loads its Staff row in the same fetch.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	public Staff getStaff() {
		return staff;
	}

	public void setStaff(Staff staff) {
		this.staff = staff;
	}

	/**
	 * Derived from the association rather than stored on its own, so it is null whenever staff is
	 * null.
	 */
	@Transient
	public Long getStaffId() {
		return staff == null ? null : staff.getId();
	}

	/**
	 * Replaces the whole association with a Staff that holds only the id, which is enough to write
	 * the foreign key. On that instance getStaffNo and the name getters return null rather than
	 * the stored values until the card is read again.
	 */
	public void setStaffId(Long id) {
		setStaff(id == null ? null : new Staff(id));
	}

	/**
	 * Returns an empty string, not null, when no staff is set; the two name getters below follow
	 * the same rule.
	 */
	@Transient
	public String getStaffNo() {
		return staff == null ? "" : staff.getStaffNo();
	}

	@Transient
	public String getStaffChiName() {
		return staff == null ? "" : staff.getChiName();
	}

	@Transient
	public String getStaffEngName() {
		return staff == null ? "" : staff.getEngName();
	}

	@Validate("required")
	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	/**
	 * Transient, so it is computed from time on each call by StringHelper.formatDateAndTime and
	 * never stored.
	 */
	@Transient
	public String getTimeText() {
		return StringHelper.formatDateAndTime(time);
	}

	/**
	 * Kept apart from time: nothing in this class copies one into the other, so changing time
	 * leaves originalTime as it was.
	 */
	public Date getOriginalTime() {
		return originalTime;
	}

	public void setOriginalTime(Date originalTime) {
		this.originalTime = originalTime;
	}

	/**
	 * Both status and method are stored as enum constant names, so renaming a constant leaves
	 * older rows unmapped.
	 */
	@Enumerated(EnumType.STRING)
	@Validate("required")
	public PunchCardStatus getStatus() {
		return status;
	}

	public void setStatus(PunchCardStatus status) {
		this.status = status;
	}

	@Enumerated(EnumType.STRING)
	@Validate("required")
	public PunchCardMethod getMethod() {
		return method;
	}

	public void setMethod(PunchCardMethod method) {
		this.method = method;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	/**
	 * A plain Long column, not an association, so no join or cascade reaches the record it names.
	 */
	public Long getAttendanceId() {
		return attendanceId;
	}

	public void setAttendanceId(Long attendanceId) {
		this.attendanceId = attendanceId;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/**
	 * Coordinates and distance are stored as strings, so any arithmetic on them needs parsing
	 * first.
	 */
	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getGeoAddress() {
		return geoAddress;
	}

	public void setGeoAddress(String geoAddress) {
		this.geoAddress = geoAddress;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Orders cards by time alone through CompareToBuilder, which puts a null time before any
	 * non-null time. Two cards at the same instant compare as 0, and a stable sort such as
	 * Collections.sort keeps their earlier order.
	 */
	@Override
	public int compareTo(PunchCard obj) {
		return new CompareToBuilder().append(time, obj.getTime()).toComparison();
	}

}
