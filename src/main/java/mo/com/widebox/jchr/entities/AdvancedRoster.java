/*
 * Stores a company's roster pattern as seven roster type slots, numbered 1 to 7, together with a
 * description, a creation time, a begin and end date and a YesOrNo valid flag. Each slot repeats
 * the same accessors: the association, an id view whose setter swaps in an id-only RosterType, and
 * code and label views that give an empty string for an empty slot. getRosterText joins the seven
 * codes into one display string. The JPA mapping sits on the getters, so every getter not marked
 * @Transient maps to a column or join.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_AdvancedRoster")
public class AdvancedRoster implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Company company;
    private String description;
    private Date createDate;
    private Date beginDate;
    private Date endDate;
    private YesOrNo valid;
    /**
     * Seven slots with identical accessors below; a change to how one slot is read or written has
     * to be repeated for all seven to keep getRosterText consistent.
     */
    private RosterType type1;
    private RosterType type2;
    private RosterType type3;
    private RosterType type4;
    private RosterType type5;
    private RosterType type6;
    private RosterType type7;

    @Inject
    public AdvancedRoster() {
    }

    /**
     * Builds an id-only reference to an existing row; AdvancedRosterStaff.setAdvancedRosterId uses
     * it, and every other field stays null until the row is loaded.
     */
    public AdvancedRoster(final Long id) {
        this.id = id;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public Company getCompany() {
        return company;
    }

    public void setCompany(final Company company) {
        this.company = company;
    }

    @Transient
    public Long getCompanyId() {
        return null == company ? null : company.getId();
    }

    /**
     * Replaces the company with a new Company holding only the id, so any loaded company details
     * are dropped; a null id clears the link.
     */
    public void setCompanyId(final Long id) {
        setCompany(null == id ? null : new Company(id));
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(final Date createDate) {
        this.createDate = createDate;
    }

    @Transient
    public String getCreateDateText() {
        return StringHelper.formatDateAndTime(createDate);
    }

    /**
     * Tapestry bean-editor validation: forms that edit this bean demand a value, but this
     * annotation adds no database constraint.
     */
    @Validate("required")
    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(final Date beginDate) {
        this.beginDate = beginDate;
    }

    /**
     * Date only, whereas getCreateDateText formats date and time.
     */
    @Transient
    public String getBeginDateText() {
        return StringHelper.format(beginDate);
    }

    @Validate("required")
    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(final Date endDate) {
        this.endDate = endDate;
    }

    @Transient
    public String getEndDateText() {
        return StringHelper.format(endDate);
    }

    /**
     * Stored by constant name, so renaming a YesOrNo constant breaks existing rows while
     * reordering the constants does not.
     */
    @Enumerated(EnumType.STRING)
    @Validate("required")
    public YesOrNo getValid() {
        return valid;
    }

    public void setValid(final YesOrNo valid) {
        this.valid = valid;
    }

    /**
     * Eager, like the company and the other six slots, so loading one roster also loads up to
     * eight related rows.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    public RosterType getType1() {
        return type1;
    }

    public void setType1(final RosterType type1) {
        this.type1 = type1;
    }

    @Transient
    public Long getType1Id() {
        return null == type1 ? null : type1.getId();
    }

    /**
     * Same id-only placeholder pattern as setCompanyId: a null id empties the slot, any other id
     * points it at that RosterType.
     */
    public void setType1Id(final Long id) {
        setType1(null == id ? null : new RosterType(id));
    }

    /**
     * An empty slot gives an empty string instead of null so getRosterText keeps all seven
     * positions.
     */
    @Transient
    public String getType1Code() {
        return null == type1 ? "" : type1.getCode();
    }

    @Transient
    public String getType1Text() {
        return null == type1 ? "" : type1.getLabel();
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public RosterType getType2() {
        return type2;
    }

    public void setType2(final RosterType type2) {
        this.type2 = type2;
    }

    @Transient
    public Long getType2Id() {
        return null == type2 ? null : type2.getId();
    }

    public void setType2Id(final Long id) {
        setType2(null == id ? null : new RosterType(id));
    }

    @Transient
    public String getType2Code() {
        return null == type2 ? "" : type2.getCode();
    }

    @Transient
    public String getType2Text() {
        return null == type2 ? "" : type2.getLabel();
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public RosterType getType3() {
        return type3;
    }

    public void setType3(final RosterType type3) {
        this.type3 = type3;
    }

    @Transient
    public Long getType3Id() {
        return null == type3 ? null : type3.getId();
    }

    public void setType3Id(final Long id) {
        setType3(null == id ? null : new RosterType(id));
    }

    @Transient
    public String getType3Code() {
        return null == type3 ? "" : type3.getCode();
    }

    @Transient
    public String getType3Text() {
        return null == type3 ? "" : type3.getLabel();
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public RosterType getType4() {
        return type4;
    }

    public void setType4(final RosterType type4) {
        this.type4 = type4;
    }

    @Transient
    public Long getType4Id() {
        return null == type4 ? null : type4.getId();
    }

    public void setType4Id(final Long id) {
        setType4(null == id ? null : new RosterType(id));
    }

    @Transient
    public String getType4Code() {
        return null == type4 ? "" : type4.getCode();
    }

    @Transient
    public String getType4Text() {
        return null == type4 ? "" : type4.getLabel();
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public RosterType getType5() {
        return type5;
    }

    public void setType5(final RosterType type5) {
        this.type5 = type5;
    }

    @Transient
    public Long getType5Id() {
        return null == type5 ? null : type5.getId();
    }

    public void setType5Id(final Long id) {
        setType5(null == id ? null : new RosterType(id));
    }

    @Transient
    public String getType5Code() {
        return null == type5 ? "" : type5.getCode();
    }

    @Transient
    public String getType5Text() {
        return null == type5 ? "" : type5.getLabel();
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public RosterType getType6() {
        return type6;
    }

    public void setType6(final RosterType type6) {
        this.type6 = type6;
    }

    @Transient
    public Long getType6Id() {
        return null == type6 ? null : type6.getId();
    }

    public void setType6Id(final Long id) {
        setType6(null == id ? null : new RosterType(id));
    }

    @Transient
    public String getType6Code() {
        return null == type6 ? "" : type6.getCode();
    }

    @Transient
    public String getType6Text() {
        return null == type6 ? "" : type6.getLabel();
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public RosterType getType7() {
        return type7;
    }

    public void setType7(final RosterType type7) {
        this.type7 = type7;
    }

    @Transient
    public Long getType7Id() {
        return null == type7 ? null : type7.getId();
    }

    public void setType7Id(final Long id) {
        setType7(null == id ? null : new RosterType(id));
    }

    @Transient
    public String getType7Code() {
        return null == type7 ? "" : type7.getCode();
    }

    @Transient
    public String getType7Text() {
        return null == type7 ? "" : type7.getLabel();
    }

    /**
     * Joins the seven codes with " - ", keeping empty slots; with only slot 1 set to code A the
     * result is A followed by six separators, "A -  -  -  -  -  - ". A set type whose code is null
     * appends the text null.
     */
    @Transient
    public String getRosterText() {
        return new StringBuilder().append(getType1Code()).append(" - ")
                .append(getType2Code()).append(" - ").append(getType3Code())
                .append(" - ").append(getType4Code()).append(" - ")
                .append(getType5Code()).append(" - ").append(getType6Code())
                .append(" - ").append(getType7Code()).toString();
    }

}
