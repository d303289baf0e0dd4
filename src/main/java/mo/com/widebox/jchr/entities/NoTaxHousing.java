/*
 * Holds a per-company housing record with a start date, a yes/no flag, a ratio and an amount,
 * mapped through its getters. Ids are drawn from a database sequence. The company is kept as a
 * bare id column rather than an association, and the numbers start at zero.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_NoTaxHousing")
public class NoTaxHousing implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long companyId;

    private Date begin;

    private YesOrNo byRatio;

    /**
     * The zero defaults mean a new instance already satisfies the required checks on ratio and
     * amount, and neither field holds null until a caller sets it.
     */
    private BigDecimal ratio = BigDecimal.ZERO;

    private BigDecimal amount = BigDecimal.ZERO;

    @Inject
    public NoTaxHousing() {
    }

    /**
     * With allocationSize 1, each insert takes the next value of no_tax_housing_sequence directly,
     * without reserving a block of ids in memory.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "no_tax_housing_generator")
    @SequenceGenerator(name = "no_tax_housing_generator", sequenceName = "no_tax_housing_sequence", allocationSize = 1)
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

    public Date getBegin() {
        return begin;
    }

    public void setBegin(Date begin) {
        this.begin = begin;
    }

    @Transient
    public String getBeginText() {
        return StringHelper.format(begin);
    }

    @Validate("required")
    public YesOrNo getByRatio() {
        return byRatio;
    }

    public void setByRatio(YesOrNo byRatio) {
        this.byRatio = byRatio;
    }

    @Validate("required")
    public BigDecimal getRatio() {
        return ratio;
    }

    public void setRatio(BigDecimal ratio) {
        this.ratio = ratio;
    }

    @Validate("required")
    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

}
