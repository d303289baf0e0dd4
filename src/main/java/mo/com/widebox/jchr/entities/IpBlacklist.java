/*
 * Maps one blocked IP address string as a row of t_IpBlacklist, with ids drawn one at a time from
 * ip_blacklist_sequence.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;

import org.apache.tapestry5.beaneditor.Validate;

@Entity(name = "t_IpBlacklist")
public class IpBlacklist implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private String ip;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ip_blacklist_generator")
	@SequenceGenerator(name = "ip_blacklist_generator", sequenceName = "ip_blacklist_sequence", allocationSize = 1)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Required in forms; stored as free text with no format check or unique constraint here.
	 */
	@Validate("required")
	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

}
