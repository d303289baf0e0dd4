/*
 * Persists one roster entry that links a staff member to a date and a roster type, with both
 * relations loaded eagerly along with the entry. Ids come from a database sequence. The transient
 * getters flatten staff and type details for display, returning an empty string or null when the
 * relation is absent. setStaffId and setTypeId let forms work with plain ids by putting in a new
 * Staff or RosterType built from the id.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import mo.com.widebox.jchr.entities.enums.SysLanguageType;
import mo.com.widebox.jchr.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_Roster")
public class Roster implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Staff staff;
    private Date date;
    private RosterType type;

    @Inject
    public Roster() {
    }

    public Roster(Long id) {
        this.id = id;
    }

    /**
     * Each insert takes one value from roster_sequence. With allocationSize 1 no block of ids is
     * reserved ahead, so the database sequence's increment has to match 1.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "roster_generator")
    @SequenceGenerator(name = "roster_generator", sequenceName = "roster_sequence", allocationSize = 1)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * EAGER loads the Staff together with each roster, so the staff-derived getters below also
     * work on a roster used outside its session.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    public Staff getStaff() {
        return staff;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }

    @Transient
    public Long getStaffId() {
        return staff == null ? null : staff.getId();
    }

    /**
     * Replaces staff with a new Staff built from the id alone, or clears it on null; the name and
     * company getters then read from that new object, not from a loaded row.
     */
    public void setStaffId(Long id) {
        this.setStaff((id == null) ? null : new Staff(id));
    }

    @Transient
    public String getStaffNo() {
        return staff == null ? "" : staff.getStaffNo();
    }

    @Transient
    public String getChiName() {
        return staff == null ? "" : staff.getChiName();
    }

    @Transient
    public String getEngName() {
        return staff == null ? "" : staff.getEngName();
    }

    @Transient
    public String getStaffInfo() {
        return staff == null ? "" : staff.getStaffInfo();
    }

    /**
     * Returns the Chinese name, the same value as getChiName.
     */
    @Transient
    public String getStaffText() {
        return staff == null ? "" : staff.getChiName();
    }

    @Transient
    public String getCompanyText() {
        return staff == null ? "" : staff.getCompanyText();
    }

    @Transient
    public Long getCompanyId() {
        return staff == null ? null : staff.getCompanyId();
    }

    @Validate("required")
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Formatting is left to StringHelper.format, which decides the date pattern.
     */
    @Transient
    public String getDateText() {
        return StringHelper.format(date);
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public RosterType getType() {
        return type;
    }

    public void setType(RosterType type) {
        this.type = type;
    }

    @Transient
    public Long getTypeId() {
        return type == null ? null : type.getId();
    }

    public void setTypeId(Long id) {
        this.setType((id == null) ? null : new RosterType(id));
    }

    @Transient
    public String getTypeCode() {
        return type == null ? "" : type.getCode();
    }

    /**
     * Takes a language argument, so it is an ordinary method rather than a bean property.
     */
    @Transient
    public String getTypeText(SysLanguageType languageType) {
        return type == null ? "" : type.getLabel(languageType);
    }
}
