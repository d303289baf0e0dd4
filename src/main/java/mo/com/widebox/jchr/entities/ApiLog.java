/*
 * Each row stores the company id, time and caller IP of one call; companyId is a plain column
 * rather than a relation.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import mo.com.widebox.jchr.internal.StringHelper;

/** A call of the JSON API. */
@Entity(name = "t_ApiLog")
public class ApiLog implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private Long companyId;
	private Date time;
	private String ip;

	/**
	 * Ids come from api_log_sequence one at a time because allocationSize is 1.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "api_log_generator")
	@SequenceGenerator(name = "api_log_generator", sequenceName = "api_log_sequence", allocationSize = 1)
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

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	@Transient
	public String getTimeText() {
		return StringHelper.formatLogTime(time);
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

}
