/*
 * Records one non-taxable amount for a company and year, linked eagerly to a monthly salary and to
 * the NonTaxableType that classifies it. Ids come from a database sequence, one value per insert.
 * The id setters for both links wrap the id in a new instance instead of loading it. The type
 * getters pass through the type's id, code and names, giving null when no type is set. Instances
 * sort by type id alone.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import mo.com.widebox.jchr.internal.StringHelper;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_NonTaxable")
public class NonTaxable implements Serializable, Comparable<NonTaxable> {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long companyId;

    private Integer year;

    private MonthlySalary monthlySalary;

    private NonTaxableType nonTaxableType;

    private BigDecimal amount = BigDecimal.ZERO;

    private String remark;

    @Inject
    public NonTaxable() {
    }

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "non_taxable_generator")
    @SequenceGenerator(name = "non_taxable_generator", sequenceName = "non_taxable_sequence", allocationSize = 1)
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

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public MonthlySalary getMonthlySalary() {
        return monthlySalary;
    }

    public void setMonthlySalary(MonthlySalary monthlySalary) {
        this.monthlySalary = monthlySalary;
    }

    @Transient
    public Long getMonthlySalaryId() {
        return monthlySalary == null ? null : monthlySalary.getId();
    }

    /**
     * A null id clears the link; otherwise a new MonthlySalary is built from the id rather than
     * fetched.
     */
    public void setMonthlySalaryId(Long id) {
        this.setMonthlySalary(id == null ? null : new MonthlySalary(id));
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public NonTaxableType getNonTaxableType() {
        return nonTaxableType;
    }

    public void setNonTaxableType(NonTaxableType nonTaxableType) {
        this.nonTaxableType = nonTaxableType;
    }

    @Transient
    public Long getNonTaxableTypeId() {
    	return nonTaxableType == null ? null : nonTaxableType.getId();
    }
    
    public void setNonTaxableTypeId(Long id) {
    	this.setNonTaxableType(id == null ? null : new NonTaxableType(id));
    }
    
	/**
	 * Unlike the company text in LeavePolicy, these pass-through getters return null, not an empty
	 * string, when no type is set.
	 */
	@Transient
	public String getNonTaxableTypeCode(){
		return nonTaxableType == null ? null : nonTaxableType.getCode();
	}
	
	@Transient
	public String getNonTaxableTypeChiName(){
		return nonTaxableType == null ? null : nonTaxableType.getChiName();
	}
	
	@Transient
	public String getNonTaxableTypeEngName(){
		return nonTaxableType == null ? null : nonTaxableType.getEngName();
	}

	@Validate("required")
    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    @Transient
    public String getAmountText() {
        return StringHelper.formatNum(amount);
    }

    /**
     * Mapped to the database's text type instead of a column with the default varchar length.
     */
    @Column(columnDefinition = "text")
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Orders entries by nonTaxableType id only, and under CompareToBuilder's null rule a missing
     * type sorts before any set one. For example, type ids 3 and 5 give a negative result, so type
     * 3 comes first. Two entries of the same type compare as 0 whatever their amounts, so a sorted
     * set keeps only one of them. A null argument throws.
     */
    @Override
    public int compareTo(NonTaxable obj) {
        return new CompareToBuilder().append(getNonTaxableTypeId(), obj.getNonTaxableTypeId()).toComparison();
    }

}
