/*
 * Holds one staff member's leave figures for one year: the starting entitlement for each leave
 * kind, the amounts used per kind, taken totals, a manual amount and an annual-leave adjustment
 * with remarks. The constructor sets every BigDecimal field to zero and manual to false, so a new
 * instance has defined amounts before any setter runs. Most entitlement getters and all the
 * *DaysUsed getters also turn a null field into zero, which matters once a row with a null column
 * is loaded. getAlDaysTotal and getSlBalance derive totals from the raw fields.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import one.widebox.foggyland.utils.MathHelper;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * Entity name used in queries and as the default table name.
 */
@Entity(name = "t_AnnualPolicy")
public class AnnualPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Integer year;
    /**
     * Eager join so the staff-derived getters below can read names, company and department from
     * the loaded staff.
     */
    private Staff staff;

    // 每年員工年假天数
    private BigDecimal initAlDays;

    // Sick Leave Entitlement最大可以带薪放病假的数量
    private BigDecimal initSlDays;
    // Compassionate Leave Entitlement
    private BigDecimal initClDays;
    // Marriage Leave Entitlement
    private BigDecimal initMlDays;
    // Maternity Leave Entitlement
    private BigDecimal initMaDays;
    // Compensatory Leave Entitlement
    private BigDecimal initCoDays;
    // Paternity Leave
    private BigDecimal initPlDays;
    /**
     * The one entitlement kept in hours; getInitHlHours returns the field without the null-to-zero
     * guard most entitlement getters apply.
     */
    private BigDecimal initHlHours;

    // the Number of Days for Compassionate Leave
    private BigDecimal clDays;
    /**
     * alTaken and slTaken are stored apart from alDaysUsed and slDaysUsed; nothing in this class
     * derives one pair from the other.
     */
    private BigDecimal alTaken;
    private BigDecimal slTaken;
    private BigDecimal alDaysUsed;
    private BigDecimal slDaysUsed;
    private BigDecimal mlDaysUsed;
    private BigDecimal maDaysUsed;
    private BigDecimal clDaysUsed;
    private BigDecimal coDaysUsed;
    private BigDecimal npDaysUsed;
    private BigDecimal plDaysUsed;
    /**
     * Plain stored amounts whose getters pass null through unchanged.
     */
    private BigDecimal tfLeave;
    private BigDecimal tfcl;

    // 是否手动输入
    private Boolean manual;
    /**
     * Amount paired with the manual flag and manuallyRemark; no calculation in this class reads
     * either manual or manually.
     */
    private BigDecimal manually;
    private String manuallyRemark;
    // AL Adjust
    private BigDecimal alAdjustment;
    private String alAdjustmentRemark;

    /**
     * Its eight ids, in order, share their two-letter prefixes with the eight *DaysUsed fields.
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException, while set still works and would change the list for every
     * user since the field is static.
     */
    public static final List<Long> LEAVE_TYPE_ARRAY_ID = Arrays
            .asList(new Long[]{LeaveType.AL_ID, LeaveType.SL_ID,
                    LeaveType.ML_ID, LeaveType.MA_ID, LeaveType.CL_ID,
                    LeaveType.CO_ID, LeaveType.NP_ID, LeaveType.PL_ID});

    @Inject
    public AnnualPolicy() {
        this.initAlDays = BigDecimal.ZERO;
        this.initSlDays = BigDecimal.ZERO;
        this.initClDays = BigDecimal.ZERO;
        this.initMlDays = BigDecimal.ZERO;
        this.initMaDays = BigDecimal.ZERO;
        this.initCoDays = BigDecimal.ZERO;
        this.initPlDays = BigDecimal.ZERO;
        this.initHlHours = BigDecimal.ZERO;

        this.clDays = BigDecimal.ZERO;
        this.alTaken = BigDecimal.ZERO;
        this.slTaken = BigDecimal.ZERO;
        this.alDaysUsed = BigDecimal.ZERO;
        this.slDaysUsed = BigDecimal.ZERO;
        this.mlDaysUsed = BigDecimal.ZERO;
        this.maDaysUsed = BigDecimal.ZERO;
        this.clDaysUsed = BigDecimal.ZERO;
        this.coDaysUsed = BigDecimal.ZERO;
        this.npDaysUsed = BigDecimal.ZERO;
        this.plDaysUsed = BigDecimal.ZERO;
        this.tfLeave = BigDecimal.ZERO;
        this.tfcl = BigDecimal.ZERO;

        // Boxed Boolean set explicitly so a new record reads as not manual instead of null.
        this.manual = false;
        this.manually = BigDecimal.ZERO;
        this.alAdjustment = BigDecimal.ZERO;

    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Tapestry forms require a year; the field is boxed, so an instance built by the constructor
     * has none until it is set.
     */
    @Validate("required")
    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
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
        return null == staff ? null : staff.getId();
    }

    /**
     * Replaces the staff with a new Staff holding only the id; a null id clears it.
     */
    public void setStaffId(Long id) {
        setStaff(null == id ? null : new Staff(id));
    }

    @Transient
    public String getStaffInfo() {
        return null == staff ? "" : staff.getStaffInfo();
    }

    @Transient
    public String getStaffNo() {
        return null == staff ? "" : staff.getStaffNo();
    }

    @Transient
    public String getStaffChiName() {
        return null == staff ? "" : staff.getChiName();
    }

    @Transient
    public String getStaffEngName() {
        return null == staff ? "" : staff.getEngName();
    }

    /**
     * Returns the staff's company text rather than a Company entity.
     */
    @Transient
    public String getCompany() {
        return null == staff ? "" : staff.getCompanyText();
    }

    @Transient
    public String getPreferredName() {
        return null == staff ? "" : staff.getPreferredName();
    }

    @Transient
    public String getHireDateText() {
        return null == staff ? "" : staff.getHireDateText();
    }

    /**
     * A new empty Department stands in when no staff is set, so callers can read its properties
     * without a null check.
     */
    @Transient
    public Department getDepartment() {
        return null == staff ? new Department() : staff.getDepartment();
    }

    @Validate("required")
    public BigDecimal getInitAlDays() {
        return initAlDays == null ? BigDecimal.ZERO : initAlDays;
    }

    public void setInitAlDays(BigDecimal initAlDays) {
        this.initAlDays = initAlDays;
    }

    /**
     * Passes the raw initAlDays and alAdjustment fields, not the guarded getters, to
     * MathHelper.sum; an entitlement of 12 with an adjustment of -2 gives a total of 10.
     */
    @Transient
    public BigDecimal getAlDaysTotal() {
        return MathHelper.sum(new BigDecimal[]{initAlDays, alAdjustment});
    }

    /**
     * @return the Sick Leave Entitlement
     */
    @Validate("required")
    public BigDecimal getInitSlDays() {
        return initSlDays == null ? BigDecimal.ZERO : initSlDays;
    }

    public void setInitSlDays(BigDecimal initSlDays) {
        this.initSlDays = initSlDays;
    }

    @Validate("required")
    public BigDecimal getInitMlDays() {
        return initMlDays == null ? BigDecimal.ZERO : initMlDays;
    }

    public void setInitMlDays(BigDecimal initMlDays) {
        this.initMlDays = initMlDays;
    }

    @Validate("required")
    public BigDecimal getInitMaDays() {
        return initMaDays == null ? BigDecimal.ZERO : initMaDays;
    }

    public void setInitMaDays(BigDecimal initMaDays) {
        this.initMaDays = initMaDays;
    }

    @Validate("required")
    public BigDecimal getInitClDays() {
        return initClDays == null ? BigDecimal.ZERO : initClDays;
    }

    public void setInitClDays(BigDecimal initClDays) {
        this.initClDays = initClDays;
    }

    @Validate("required")
    public BigDecimal getInitPlDays() {
        return initPlDays == null ? BigDecimal.ZERO : initPlDays;
    }

    public void setInitPlDays(BigDecimal initPlDays) {
        this.initPlDays = initPlDays;
    }

    @Validate("required")
    public BigDecimal getInitHlHours() {
        return initHlHours;
    }

    public void setInitHlHours(BigDecimal initHlHours) {
        this.initHlHours = initHlHours;
    }

    /**
     * Returns the field as is, so unlike the entitlement getters above it a null value is not
     * turned into zero.
     */
    @Validate("required")
    public BigDecimal getInitCoDays() {
        return initCoDays;
    }

    public void setInitCoDays(BigDecimal initCoDays) {
        this.initCoDays = initCoDays;
    }

    /**
     * @return the Number of Days for Compassionate Leave
     */
    public BigDecimal getClDays() {
        return clDays;
    }

    public void setClDays(BigDecimal clDays) {
        this.clDays = clDays;
    }

    /**
     * @return the Annual Leave Used
     */
    public BigDecimal getAlDaysUsed() {
        // Null reads as zero so totals of used days can be computed without null checks; the other
        // *DaysUsed getters do the same.
        return alDaysUsed == null ? BigDecimal.ZERO : alDaysUsed;
    }

    public void setAlDaysUsed(BigDecimal alDaysUsed) {
        this.alDaysUsed = alDaysUsed;
    }

    public BigDecimal getAlTaken() {
        return alTaken;
    }

    public void setAlTaken(BigDecimal alTaken) {
        this.alTaken = alTaken;
    }

    public BigDecimal getSlTaken() {
        return slTaken;
    }

    public void setSlTaken(BigDecimal slTaken) {
        this.slTaken = slTaken;
    }

    /**
     * @return the Sick Leave Used
     */
    public BigDecimal getSlDaysUsed() {
        return slDaysUsed == null ? BigDecimal.ZERO : slDaysUsed;
    }

    public void setSlDaysUsed(BigDecimal slDaysUsed) {
        this.slDaysUsed = slDaysUsed;
    }

    /**
     * @return the Sick Leave Balance
     */
    @Transient
    public BigDecimal getSlBalance() {
        // Subtracts the raw slDaysUsed field from initSlDays: 14 days entitled with 3.5 used
        // leaves a balance of 10.5.
        return MathHelper.subtract(initSlDays, slDaysUsed);
    }

    // Marriage Leave Days Used
    public BigDecimal getMlDaysUsed() {
        return mlDaysUsed == null ? BigDecimal.ZERO : mlDaysUsed;
    }

    public void setMlDaysUsed(BigDecimal mlDaysUsed) {
        this.mlDaysUsed = mlDaysUsed;
    }

    public BigDecimal getMaDaysUsed() {
        return maDaysUsed == null ? BigDecimal.ZERO : maDaysUsed;
    }

    public void setMaDaysUsed(BigDecimal maDaysUsed) {
        this.maDaysUsed = maDaysUsed;
    }

    public BigDecimal getClDaysUsed() {
        return clDaysUsed == null ? BigDecimal.ZERO : clDaysUsed;
    }

    public void setClDaysUsed(BigDecimal clDaysUsed) {
        this.clDaysUsed = clDaysUsed;
    }

    public BigDecimal getCoDaysUsed() {
        return coDaysUsed == null ? BigDecimal.ZERO : coDaysUsed;
    }

    public void setCoDaysUsed(BigDecimal coDaysUsed) {
        this.coDaysUsed = coDaysUsed;
    }

    public BigDecimal getNpDaysUsed() {
        return npDaysUsed == null ? BigDecimal.ZERO : npDaysUsed;
    }

    public void setNpDaysUsed(BigDecimal npDaysUsed) {
        this.npDaysUsed = npDaysUsed;
    }

    public BigDecimal getPlDaysUsed() {
        return plDaysUsed == null ? BigDecimal.ZERO : plDaysUsed;
    }

    public void setPlDaysUsed(BigDecimal plDaysUsed) {
        this.plDaysUsed = plDaysUsed;
    }

    public BigDecimal getTfLeave() {
        return tfLeave;
    }

    public void setTfLeave(BigDecimal tfLeave) {
        this.tfLeave = tfLeave;
    }

    public BigDecimal getTfcl() {
        return tfcl;
    }

    public void setTfcl(BigDecimal tfcl) {
        this.tfcl = tfcl;
    }

    /**
     * Boxed return: a caller that unboxes it throws NullPointerException if the field was set to
     * null.
     */
    public Boolean getManual() {
        return manual;
    }

    public void setManual(Boolean manual) {
        this.manual = manual;
    }

    public BigDecimal getManually() {
        return manually;
    }

    public void setManually(BigDecimal manually) {
        this.manually = manually;
    }

    public String getManuallyRemark() {
        return manuallyRemark;
    }

    public void setManuallyRemark(String manuallyRemark) {
        this.manuallyRemark = manuallyRemark;
    }

    /**
     * No null guard, unlike the *DaysUsed getters.
     */
    public BigDecimal getAlAdjustment() {
        return alAdjustment;
    }

    public void setAlAdjustment(BigDecimal alAdjustment) {
        this.alAdjustment = alAdjustment;
    }

    public String getAlAdjustmentRemark() {
        return alAdjustmentRemark;
    }

    public void setAlAdjustmentRemark(String alAdjustmentRemark) {
        this.alAdjustmentRemark = alAdjustmentRemark;
    }

}
