/*
 * Each row links one staff member to one advanced roster, and the transient getters copy the
 * staff's details out so a list of assignments can show them as flat properties. The id setters
 * replace an association with an id-only placeholder. With no staff set, the text getters give an
 * empty string except getHireDate, which gives null like the enum and id getters, and
 * getCompanyPlace gives a new empty CompanyPlace.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import mo.com.widebox.jchr.entities.enums.Gender;
import mo.com.widebox.jchr.entities.enums.StaffCategory;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.StaffType;

import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_AdvancedRosterStaff")
public class AdvancedRosterStaff implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private AdvancedRoster advancedRoster;
    private Staff staff;

    @Inject
    public AdvancedRosterStaff() {
    }

    public AdvancedRosterStaff(final Long id) {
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

    /**
     * Eager, and AdvancedRoster eagerly loads its company and seven roster types, so each row
     * pulls in that whole graph.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    public AdvancedRoster getAdvancedRoster() {
        return advancedRoster;
    }

    public void setAdvancedRoster(final AdvancedRoster advancedRoster) {
        this.advancedRoster = advancedRoster;
    }

    @Transient
    public Long getAdvancedRosterId() {
        return null == advancedRoster ? null : advancedRoster.getId();
    }

    public void setAdvancedRosterId(final Long id) {
        setAdvancedRoster(null == id ? null : new AdvancedRoster(id));
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public Staff getStaff() {
        return staff;
    }

    public void setStaff(final Staff staff) {
        this.staff = staff;
    }

    @Transient
    public Long getStaffId() {
        return null == staff ? null : staff.getId();
    }

    public void setStaffId(final Long id) {
        setStaff(null == id ? null : new Staff(id));
    }

    @Transient
    public String getStaffNo() {
        return null == staff ? "" : staff.getStaffNo();
    }

    @Transient
    public String getEngName() {
        return null == staff ? "" : staff.getEngName();
    }

    @Transient
    public Gender getGender() {
        return null == staff ? null : staff.getGender();
    }

    /**
     * Returns the staff's formatted hire date text, not a Date.
     */
    @Transient
    public String getHireDate() {
        return null == staff ? null : staff.getHireDateText();
    }

    @Transient
    public StaffStatus getStaffStatus() {
        return null == staff ? null : staff.getStaffStatus();
    }

    @Transient
    public StaffCategory getCategory() {
        return null == staff ? null : staff.getCategory();
    }

    @Transient
    public StaffType getType() {
        return null == staff ? null : staff.getType();
    }

    /**
     * Taken from the staff, not from the roster's company.
     */
    @Transient
    public Long getCompanyId() {
        return null == staff ? null : staff.getCompanyId();
    }

    /**
     * A fresh unsaved CompanyPlace instead of null lets callers read its properties without a null
     * check.
     */
    @Transient
    public CompanyPlace getCompanyPlace() {
        return null == staff ? new CompanyPlace() : staff.getCompanyPlace();
    }

    /**
     * Returns the division code; getDepartment and getPosition likewise return codes rather than
     * entities.
     */
    @Transient
    public String getDivision() {
        return null == staff ? "" : staff.getDivisionCode();
    }

    @Transient
    public String getDepartment() {
        return null == staff ? "" : staff.getDepartmentCode();
    }

    @Transient
    public String getPosition() {
        return null == staff ? "" : staff.getPositionCode();
    }

}
