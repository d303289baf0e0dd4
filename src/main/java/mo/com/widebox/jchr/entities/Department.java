/*
 * Maps a department of a company, with a required code, Chinese and English names, and a grade
 * string. It serves as an option model through AbstractOptionModel, giving its id as value and its
 * English name as default label. The company is loaded eagerly and can be set from a bare id
 * through setCompanyId.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import mo.com.widebox.jchr.entities.base.AbstractOptionModel;
import mo.com.widebox.jchr.entities.enums.SysLanguageType;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_Department")
public class Department extends AbstractOptionModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	/**
	 * Required in bean editor forms; the mapping adds no unique constraint, so two departments can
	 * share a code.
	 */
	private String code;
	private String chiName;
	private String engName;
	/* position in the department tree: a sub-department's grade starts with its parent's */
	private String grade;
	private Company company;

	@Inject
	public Department() {
	}

	public Department(Long id) {
		this.id = id;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "department_generator")
	@SequenceGenerator(name = "department_generator", sequenceName = "department_sequence", allocationSize = 1)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Validate("required")
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	@Validate("required")
	public String getChiName() {
		return chiName;
	}

	public void setChiName(String chiName) {
		this.chiName = chiName;
	}

	@Override
	@Validate("required")
	public String getEngName() {
		return engName;
	}

	public void setEngName(String engName) {
		this.engName = engName;
	}

	/**
	 * Plain string with no validation here; keeping the prefix rule is up to whoever sets it.
	 */
	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	@ManyToOne(fetch = FetchType.EAGER)
	public Company getCompany() {
		return company;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	@Transient
	public Long getCompanyId() {
		return company == null ? null : company.getId();
	}

	public void setCompanyId(Long id) {
		setCompany(id == null ? null : new Company(id));
	}

	/**
	 * The default label is the English name; getLabel(type) lets the base class choose by
	 * language.
	 */
	@Override
	@Transient
	public String getLabel() {
		return engName;
	}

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
