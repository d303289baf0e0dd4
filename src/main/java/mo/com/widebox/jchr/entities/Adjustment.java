/*
 * Maps one money adjustment tied to a monthly salary record under the entity name t_Adjustment.
 * The @Id sits on a getter, so JPA uses property access and every mapping annotation must stay on
 * the getters.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import org.apache.tapestry5.beaneditor.Validate;

@Entity(name = "t_Adjustment")
public class Adjustment implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private MonthlySalary monthlySalary;
	private Date createDate;
	/**
	 * Starts at BigDecimal.ZERO so a new adjustment holds 0, not null, before any input.
	 */
	private BigDecimal amount = BigDecimal.ZERO;
	private String remark;

	/**
	 * allocationSize = 1 makes each insert take one value from adjustment_sequence.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "adjustment_generator")
	@SequenceGenerator(name = "adjustment_generator", sequenceName = "adjustment_sequence", allocationSize = 1)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@ManyToOne(fetch = FetchType.EAGER)
	public MonthlySalary getMonthlySalary() {
		return monthlySalary;
	}

	public void setMonthlySalary(MonthlySalary monthlySalary) {
		this.monthlySalary = monthlySalary;
	}

	/**
	 * Derived from the linked salary and not stored; null when no salary is linked.
	 */
	@Transient
	public Long getMonthlySalaryId() {
		return monthlySalary == null ? null : monthlySalary.getId();
	}

	/**
	 * Swaps in a MonthlySalary built from the id alone, or clears the link on null, so a form can
	 * bind a plain id.
	 */
	public void setMonthlySalaryId(Long id) {
		setMonthlySalary(id == null ? null : new MonthlySalary(id));
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	@Validate("required")
	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	@Column(columnDefinition = "text")
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
