/*
 * Persists one session row that ties a device id and a token string to a staff member and a
 * company, with a status and two timestamps. The id comes from a database sequence, one value per
 * insert. The caller sets every other column through the setters, and nothing here checks that the
 * times and the status agree.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;

import mo.com.widebox.jchr.entities.enums.TokenStatus;

/** A login token of the mobile app. */
@Entity(name = "t_StaffClientSession")
public class StaffClientSession implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	/**
	 * Company and staff are held as raw ids rather than mapped relations, so nothing is joined on
	 * load and the mapping does not tie them to existing rows.
	 */
	private Long companyId;
	private Long staffId;
	private String deviceId;
	private String token;
	private TokenStatus status;
	private Date createTime;
	private Date validTime;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "staff_client_session_generator")
	@SequenceGenerator(name = "staff_client_session_generator", sequenceName = "staff_client_session_sequence", allocationSize = 1)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

	public Long getStaffId() {
		return staffId;
	}

	public void setStaffId(Long staffId) {
		this.staffId = staffId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Stored as the constant's name, so renaming a TokenStatus constant leaves old rows holding a
	 * name that no longer matches, while reordering constants is harmless.
	 */
	@Enumerated(EnumType.STRING)
	public TokenStatus getStatus() {
		return status;
	}

	public void setStatus(TokenStatus status) {
		this.status = status;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getValidTime() {
		return validTime;
	}

	public void setValidTime(Date validTime) {
		this.validTime = validTime;
	}

}
