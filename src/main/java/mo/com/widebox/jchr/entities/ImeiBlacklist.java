/*
 * Maps one blocked IMEI string as a row of t_ImeiBlacklist, with a sequence-generated id.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;

import org.apache.tapestry5.beaneditor.Validate;

@Entity(name = "t_ImeiBlacklist")
public class ImeiBlacklist implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private String imei;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "imei_blacklist_generator")
	@SequenceGenerator(name = "imei_blacklist_generator", sequenceName = "imei_blacklist_sequence", allocationSize = 1)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Required in bean editor forms; the mapping adds no unique constraint, so the same IMEI can
	 * be saved twice unless a caller checks.
	 */
	@Validate("required")
	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

}
