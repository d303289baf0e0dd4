/*
 * Maps one roster entry per staff member and date, read from v_RosterView, linking that day to a
 * shift type and a shift count. Staff and type are loaded eagerly. The transient getters delegate
 * to those two relations: they return "" for text and null for ids when a relation is absent.
 * setStaffId and setTypeId replace a relation with an id-only instance, or clear it when given
 * null.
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
import javax.persistence.Transient;

import mo.com.widebox.jchr.entities.enums.SysLanguageType;
import mo.com.widebox.jchr.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;

/**
 * 每天每个员工的班次
 * 
 */
@Entity(name = "v_RosterView")
public class RosterView implements Serializable {
    private Long id;
    private Date date;// 日期
    private Staff staff;// 员工
    private RosterType type;// 班次类型
    private Integer shiftNum; // 排班次数

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Validate("required")
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Formats the date through StringHelper.format for display.
     */
    @Transient
    public String getDateText() {
        return StringHelper.format(date);
    }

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

    public void setStaffId(Long id) {
        // Builds an id-only Staff reference; a null id clears the staff.
        setStaff(id == null ? null : new Staff(id));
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
        // Builds an id-only RosterType through its id constructor; a null id clears the type.
        setType(id == null ? null : new RosterType(id));
    }

    @Transient
    public String getTypeCode() {
        return type == null ? "" : type.getCode();
    }

    @Transient
    public String getTypeText(SysLanguageType languageType) {
        // Delegates to RosterType.getLabel, giving the code alone or code-name in the chosen
        // language, and "" with no type.
        return type == null ? "" : type.getLabel(languageType);
    }

    /**
     * 排班次数标记
     * 
     * @return
     */
    public Integer getShiftNum() {
        return shiftNum;
    }

    public void setShiftNum(Integer shiftNum) {
        this.shiftNum = shiftNum;
    }

    private static final long serialVersionUID = 1L;
}
