/*
 * Persists one role as a JPA entity: a Chinese and English name, a company id, two required enum
 * settings, a block of Boolean read, edit and delete flags for each area, and read flags for
 * individual reports. Because @Id sits on getId, the mapping uses property access, so every
 * getter/setter pair not marked @Transient becomes a persisted property, and renaming a getter
 * renames that property. The overridden members from AbstractOptionModel let a role act as a
 * selectable option: getValue gives the id, and getLabel gives the English name or a
 * language-dependent label. Flags start as false only when the no-argument constructor is used;
 * the id constructor leaves them null.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Transient;

import mo.com.widebox.jchr.entities.base.AbstractOptionModel;
import mo.com.widebox.jchr.entities.enums.SensitiveInformationType;
import mo.com.widebox.jchr.entities.enums.SysLanguageType;
import mo.com.widebox.jchr.entities.enums.YesOrNo;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_Role")
public class Role extends AbstractOptionModel implements Serializable {
    /**
     * Java serialization checks this value, so changing it makes previously serialized Role
     * instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primary key assigned by the persistence provider on insert; null until then unless set
     * through Role(Long) or setId.
     */
    private Long id;
    private String chiName;
    private String engName;
    /**
     * Stored as a plain number, not a mapped association, so nothing here loads or checks the
     * company it refers to.
     */
    private Long companyId;
    /**
     * Required in the bean editor and stored by enum constant name, as shown on its getter.
     */
    private SensitiveInformationType sensitiveInformationType;
    private YesOrNo canConfirmed;

    /**
     * Boxed Boolean permission flags, grouped as read, edit and delete per area; they can hold
     * null, and the getters return whatever is stored unchanged.
     */
    private Boolean readStaff;
    private Boolean editStaff;
    private Boolean deleteStaff;
    private Boolean readRoster;
    private Boolean editRoster;
    private Boolean deleteRoster;
    private Boolean readAttendance;
    private Boolean editAttendance;
    private Boolean deleteAttendance;
    private Boolean readOT;
    private Boolean editOT;
    private Boolean deleteOT;
    private Boolean readWorkAtHoliday;
    private Boolean editWorkAtHoliday;
    private Boolean deleteWorkAtHoliday;

    private Boolean readLeave;
    private Boolean editLeave;
    private Boolean deleteLeave;

    private Boolean readPublicHoliday;
    private Boolean editPublicHoliday;
    private Boolean deletePublicHoliday;

    private Boolean readPunchCard;
    private Boolean editPunchCard;
    private Boolean deletePunchCard;

    /**
     * Salary has only read and edit flags, and reports have only read flags, unlike the three-flag
     * groups above.
     */
    private Boolean readSalary;

    private Boolean editSalary;

    private Boolean readReport;

    /**
     * One read flag per report code, and the codes skip numbers, so adding a report means adding
     * its field, its default in the no-argument constructor and its getter/setter pair by hand.
     */
    private Boolean readReport_A1;
    private Boolean readReport_A2;
    private Boolean readReport_A3;
    private Boolean readReport_A4;
    private Boolean readReport_A8;
    private Boolean readReport_A10;
    private Boolean readReport_A11;
    private Boolean readReport_A12;
    private Boolean readReport_B1;
    private Boolean readReport_B2;

    public static final Long DEFAULT_ID = -1L;

    @Inject
    public Role() {
        this.readStaff = false;
        this.editStaff = false;
        this.deleteStaff = false;

        this.readRoster = false;
        this.editRoster = false;
        this.deleteRoster = false;

        this.readAttendance = false;
        this.editAttendance = false;
        this.deleteAttendance = false;

        this.readOT = false;
        this.editOT = false;
        this.deleteOT = false;

        this.readWorkAtHoliday = false;
        this.editWorkAtHoliday = false;
        this.deleteWorkAtHoliday = false;

        this.readLeave = false;
        this.editLeave = false;
        this.deleteLeave = false;

        this.readPublicHoliday = false;
        this.editPublicHoliday = false;
        this.deletePublicHoliday = false;

        this.readPunchCard = false;
        this.editPunchCard = false;
        this.deletePunchCard = false;

        this.readSalary = false;

        this.editSalary = false;

        this.readReport = false;

        // Report flags also default to false here; a report field left out of this list would
        // start as null instead.
        this.readReport_A1 = false;
        this.readReport_A2 = false;
        this.readReport_A3 = false;
        this.readReport_A4 = false;
        this.readReport_A8 = false;
        this.readReport_A10 = false;
        this.readReport_A11 = false;
        this.readReport_A12 = false;
        this.readReport_B1 = false;
        this.readReport_B2 = false;
    }

    /**
     * Sets only the id. Names, enum settings and every permission flag remain null, so code
     * reading a flag from such an instance gets null rather than false.
     */
    public Role(Long id) {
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

    @Override
    @Validate("required")
    public String getChiName() {
        return chiName;
    }

    public void setChiName(String chiName) {
        this.chiName = chiName;
    }

    /**
     * Also required in the bean editor. getLabel returns this value, so it is also the role's
     * default option label.
     */
    @Override
    @Validate("required")
    public String getEngName() {
        return engName;
    }

    public void setEngName(String engName) {
        this.engName = engName;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    /**
     * EnumType.STRING stores the constant's name. Renaming a SensitiveInformationType constant
     * therefore breaks the mapping of existing rows, while reordering constants does not.
     */
    @Enumerated(EnumType.STRING)
    @Validate("required")
    public SensitiveInformationType getSensitiveInformationType() {
        return sensitiveInformationType;
    }

    public void setSensitiveInformationType(SensitiveInformationType sensitiveInformationType) {
        this.sensitiveInformationType = sensitiveInformationType;
    }

    /**
     * Uses the same name-based storage and required check as the sensitive-information setting.
     */
    @Enumerated(EnumType.STRING)
    @Validate("required")
    public YesOrNo getCanConfirmed() {
        return canConfirmed;
    }

    public void setCanConfirmed(YesOrNo canConfirmed) {
        this.canConfirmed = canConfirmed;
    }

    /**
     * Returns the stored Boolean as is, which is null, not false, for a Role built with
     * Role(Long).
     */
    public Boolean getReadStaff() {
        return readStaff;
    }

    public void setReadStaff(Boolean readStaff) {
        this.readStaff = readStaff;
    }

    public Boolean getEditStaff() {
        return editStaff;
    }

    public void setEditStaff(Boolean editStaff) {
        this.editStaff = editStaff;
    }

    public Boolean getDeleteStaff() {
        return deleteStaff;
    }

    public void setDeleteStaff(Boolean deleteStaff) {
        this.deleteStaff = deleteStaff;
    }

    public Boolean getReadRoster() {
        return readRoster;
    }

    public void setReadRoster(Boolean readRoster) {
        this.readRoster = readRoster;
    }

    public Boolean getEditRoster() {
        return editRoster;
    }

    public void setEditRoster(Boolean editRoster) {
        this.editRoster = editRoster;
    }

    public Boolean getDeleteRoster() {
        return deleteRoster;
    }

    public void setDeleteRoster(Boolean deleteRoster) {
        this.deleteRoster = deleteRoster;
    }

    public Boolean getReadAttendance() {
        return readAttendance;
    }

    public void setReadAttendance(Boolean readAttendance) {
        this.readAttendance = readAttendance;
    }

    public Boolean getEditAttendance() {
        return editAttendance;
    }

    public void setEditAttendance(Boolean editAttendance) {
        this.editAttendance = editAttendance;
    }

    public Boolean getDeleteAttendance() {
        return deleteAttendance;
    }

    public void setDeleteAttendance(Boolean deleteAttendance) {
        this.deleteAttendance = deleteAttendance;
    }

    public Boolean getReadOT() {
        return readOT;
    }

    public void setReadOT(Boolean readOT) {
        this.readOT = readOT;
    }

    public Boolean getEditOT() {
        return editOT;
    }

    public void setEditOT(Boolean editOT) {
        this.editOT = editOT;
    }

    public Boolean getDeleteOT() {
        return deleteOT;
    }

    public void setDeleteOT(Boolean deleteOT) {
        this.deleteOT = deleteOT;
    }

    public Boolean getReadWorkAtHoliday() {
        return readWorkAtHoliday;
    }

    public void setReadWorkAtHoliday(Boolean readWorkAtHoliday) {
        this.readWorkAtHoliday = readWorkAtHoliday;
    }

    public Boolean getEditWorkAtHoliday() {
        return editWorkAtHoliday;
    }

    public void setEditWorkAtHoliday(Boolean editWorkAtHoliday) {
        this.editWorkAtHoliday = editWorkAtHoliday;
    }

    public Boolean getDeleteWorkAtHoliday() {
        return deleteWorkAtHoliday;
    }

    public void setDeleteWorkAtHoliday(Boolean deleteWorkAtHoliday) {
        this.deleteWorkAtHoliday = deleteWorkAtHoliday;
    }

    public Boolean getReadLeave() {
        return readLeave;
    }

    public void setReadLeave(Boolean readLeave) {
        this.readLeave = readLeave;
    }

    public Boolean getEditLeave() {
        return editLeave;
    }

    public void setEditLeave(Boolean editLeave) {
        this.editLeave = editLeave;
    }

    public Boolean getDeleteLeave() {
        return deleteLeave;
    }

    public void setDeleteLeave(Boolean deleteLeave) {
        this.deleteLeave = deleteLeave;
    }

    public Boolean getReadPublicHoliday() {
        return readPublicHoliday;
    }

    public void setReadPublicHoliday(Boolean readPublicHoliday) {
        this.readPublicHoliday = readPublicHoliday;
    }

    public Boolean getEditPublicHoliday() {
        return editPublicHoliday;
    }

    public void setEditPublicHoliday(Boolean editPublicHoliday) {
        this.editPublicHoliday = editPublicHoliday;
    }

    public Boolean getDeletePublicHoliday() {
        return deletePublicHoliday;
    }

    public void setDeletePublicHoliday(Boolean deletePublicHoliday) {
        this.deletePublicHoliday = deletePublicHoliday;
    }

    public Boolean getReadPunchCard() {
        return readPunchCard;
    }

    public void setReadPunchCard(Boolean readPunchCard) {
        this.readPunchCard = readPunchCard;
    }

    public Boolean getEditPunchCard() {
        return editPunchCard;
    }

    public void setEditPunchCard(Boolean editPunchCard) {
        this.editPunchCard = editPunchCard;
    }

    public Boolean getDeletePunchCard() {
        return deletePunchCard;
    }

    public void setDeletePunchCard(Boolean deletePunchCard) {
        this.deletePunchCard = deletePunchCard;
    }

    public Boolean getReadSalary() {
        return readSalary;
    }

    public void setReadSalary(Boolean readSalary) {
        this.readSalary = readSalary;
    }

    public Boolean getEditSalary() {
        return editSalary;
    }

    public void setEditSalary(Boolean editSalary) {
        this.editSalary = editSalary;
    }

    /**
     * General report flag, separate from the per-report flags further down; nothing in this class
     * keeps their values in step.
     */
    public Boolean getReadReport() {
        return readReport;
    }

    public void setReadReport(Boolean readReport) {
        this.readReport = readReport;
    }

    @Override
    @Transient
    public String getLabel() {
        return this.engName;
    }

    /**
     * Language-aware label; the choice of name is left entirely to the inherited
     * getLabelByLanguageType.
     */
    @Override
    @Transient
    public String getLabel(SysLanguageType languageType) {
        return getLabelByLanguageType(languageType);
    }

    /**
     * The getter names keep the underscore, so the persisted property is named readReport_A1 and
     * any code binding to it must use that exact name.
     */
    public Boolean getReadReport_A1() {
        return readReport_A1;
    }

    public void setReadReport_A1(Boolean readReport_A1) {
        this.readReport_A1 = readReport_A1;
    }

    public Boolean getReadReport_A2() {
        return readReport_A2;
    }

    public void setReadReport_A2(Boolean readReport_A2) {
        this.readReport_A2 = readReport_A2;
    }

    public Boolean getReadReport_A3() {
        return readReport_A3;
    }

    public void setReadReport_A3(Boolean readReport_A3) {
        this.readReport_A3 = readReport_A3;
    }

    public Boolean getReadReport_A4() {
        return readReport_A4;
    }

    public void setReadReport_A4(Boolean readReport_A4) {
        this.readReport_A4 = readReport_A4;
    }

    public Boolean getReadReport_A8() {
        return readReport_A8;
    }

    public void setReadReport_A8(Boolean readReport_A8) {
        this.readReport_A8 = readReport_A8;
    }

    public Boolean getReadReport_A10() {
        return readReport_A10;
    }

    public void setReadReport_A10(Boolean readReport_A10) {
        this.readReport_A10 = readReport_A10;
    }

    public Boolean getReadReport_A11() {
        return readReport_A11;
    }

    public void setReadReport_A11(Boolean readReport_A11) {
        this.readReport_A11 = readReport_A11;
    }

    public Boolean getReadReport_A12() {
        return readReport_A12;
    }

    public void setReadReport_A12(Boolean readReport_A12) {
        this.readReport_A12 = readReport_A12;
    }

    public Boolean getReadReport_B1() {
        return readReport_B1;
    }

    public void setReadReport_B1(Boolean readReport_B1) {
        this.readReport_B1 = readReport_B1;
    }

    public Boolean getReadReport_B2() {
        return readReport_B2;
    }

    public void setReadReport_B2(Boolean readReport_B2) {
        this.readReport_B2 = readReport_B2;
    }

    /**
     * The option value is the primary key, so a role that has not been saved yet yields null here.
     */
    @Override
    @Transient
    public Object getValue() {
        return id;
    }
}
