/*
 * Company-scoped grading option with a required sequence number, code and names, exposed as an
 * AbstractOptionModel whose value is its id. Ids come from their own database sequence, one value
 * per insert. The company can be set from a bare id, which swaps in an id-only Company. Nothing
 * here defines an order, so any sorting by seq is left to whoever lists gradings.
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

@Entity(name="t_Grading")
public class Grading extends AbstractOptionModel implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private Long id;
	private Integer seq;
	private String code;
	private String chiName;
	private String engName;
	private Company company;
	
	@Inject
	public Grading(){
		
	}
	
	public Grading(Long id){
		this.id=id;
	}
	
	@Id  
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "grading_generator")  
    @SequenceGenerator(name = "grading_generator", sequenceName = "grading_sequence", allocationSize = 1)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	/**
	 * Required but unbounded, and no compareTo here uses it, unlike the code in Division;
	 * duplicate and negative values pass validation.
	 */
	@Validate("required")
	public Integer getSeq() {
		return seq;
	}

	public void setSeq(Integer seq) {
		this.seq = seq;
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
	
	@ManyToOne(fetch=FetchType.EAGER)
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
	 * The plain English name, as in Division; the language-aware overload defers to the base
	 * class.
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

	/**
	 * The id serves as the option value, so it is null until the row is saved.
	 */
	@Override
	@Transient
	public Object getValue() {
		return id;
	}	
	
	
	

	
	


}
