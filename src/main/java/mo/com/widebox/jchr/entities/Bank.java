/*
 * Maps a bank as an option model: it extends AbstractOptionModel and supplies the names, label and
 * value that the base class declares, with the id as value and the English name as default label.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import mo.com.widebox.jchr.entities.base.AbstractOptionModel;
import mo.com.widebox.jchr.entities.enums.SysLanguageType;

import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_Bank")
public class Bank extends AbstractOptionModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private String chiName;
	private String engName;

	@Inject
	public Bank() {
	}

	/**
	 * Builds a Bank holding only its id, with both names null.
	 */
	public Bank(Long id) {
		this.id = id;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "bank_generator")
	@SequenceGenerator(name = "bank_generator", sequenceName = "bank_sequence", allocationSize = 1)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public String getChiName() {
		return chiName;
	}

	public void setChiName(String chiName) {
		this.chiName = chiName;
	}

	@Override
	public String getEngName() {
		return engName;
	}

	public void setEngName(String engName) {
		this.engName = engName;
	}

	@Override
	@Transient
	public String getLabel() {
		return engName;
	}

	/**
	 * Delegates to the inherited getLabelByLanguageType to choose a name for the given language.
	 */
	@Override
	@Transient
	public String getLabel(SysLanguageType type) {
		return getLabelByLanguageType(type);
	}

	@Override
	@Transient
	public Object getValue() {
		return id;
	}

}
