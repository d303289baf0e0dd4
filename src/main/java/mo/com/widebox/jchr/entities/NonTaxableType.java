/*
 * Classifies non-taxable amounts with a code and Chinese and English names, and offers each type
 * as an option whose value is the id and whose default label is the English name. Two public
 * constants hold fixed ids for particular rows.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Transient;

import mo.com.widebox.jchr.entities.base.AbstractOptionModel;
import mo.com.widebox.jchr.entities.enums.SysLanguageType;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_NonTaxableType")
public class NonTaxableType extends AbstractOptionModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String code;

    private String chiName;

    private String engName;

    /**
     * These are boxed Long constants. 0 falls within Long's cached range but 404 does not, so
     * compare ids against them with equals rather than ==.
     */
    public static final Long TYPE_0 = 0L;
    
    public static final Long TYPE_404 = 404L;

    @Inject
    public NonTaxableType() {
    }

    public NonTaxableType(Long id) {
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
    @Column(length = 500)
    @Validate("required")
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
