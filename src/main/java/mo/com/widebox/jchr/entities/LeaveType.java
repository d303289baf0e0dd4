/*
 * Describes a leave type that also serves as a selectable option. As an AbstractOptionModel it
 * offers the id as the option value and the English name as the default label, and the base class
 * supplies the language-specific label. A fixed set of public id constants names particular rows.
 * Company links hang off it as a lazily loaded child list that it owns.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import mo.com.widebox.jchr.entities.base.AbstractOptionModel;
import mo.com.widebox.jchr.entities.enums.SysLanguageType;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;

@Entity(name = "t_LeaveType")
public class LeaveType extends AbstractOptionModel implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Long id;
	
	private Integer seq;
	
	private String code;
	
	private String chiName;
	
	private String engName;
	
	/**
	 * These constants are boxed Long values, so compare against them with equals. Using == works
	 * only by chance for small cached values and fails for larger ids like the last three.
	 */
	public static final Long AL_ID = 1L;//Annual Leave
	
	public static final Long CL_ID = 2L;//Casual Leave
	
	public static final Long CO_ID = 3L;//Compensatory Leave
	
	public static final Long MA_ID = 4L;//Marriage
	
	public static final Long ML_ID = 5L;//Maternity Leave
	
	public static final Long NP_ID = 6L;//No Pay Leave
	
	public static final Long OS_ID = 7L;//Others
	
	public static final Long SL_ID = 8L;//Sick Leave
	
	public static final Long WL_ID = 9L;//Work Injury Leave
	
	public static final Long PL_ID = 43676L;//Paternity Leave
	
	public static final Long BL_ID = 97245L;//Bereavement Leave
	
	public static final Long FL_ID = 97246L;//Family Responsibility Leave
	
	private List<CompanyLeaveType> companyLeaveTypes;

	@Inject
	public LeaveType() {
	}

	public LeaveType(Long id) {
		this.id = id;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	
	public void setSeq(Integer seq) {
		this.seq = seq;
	}

	/**
	 * Setters come before getters here, but the mapping and validation annotations have to stay on
	 * the getters because the entity uses property access.
	 */
	@Validate("required")
	public Integer getSeq() {
		return seq;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Validate("required")
	public String getCode() {
		return code;
	}

	public void setChiName(String chiName) {
		this.chiName = chiName;
	}

	@Override
	@Validate("required")
	public String getChiName() {
		return chiName;
	}

	public void setEngName(String engName) {
		this.engName = engName;
	}

	@Override
	@Validate("required")
    public String getEngName() {
        return engName;
    }

	/**
	 * The owning side is CompanyLeaveType's leaveType property. The list is fetched on first
	 * access, every persistence operation cascades to it, and removing an element deletes that
	 * child row.
	 */
	@OneToMany(mappedBy = "leaveType", fetch = FetchType.LAZY, orphanRemoval = true)
	@Cascade({CascadeType.ALL})
	public List<CompanyLeaveType> getCompanyLeaveTypes() {
		return companyLeaveTypes;
	}

	public void setCompanyLeaveTypes(List<CompanyLeaveType> companyLeaveTypes) {
		this.companyLeaveTypes = companyLeaveTypes;
	}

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
