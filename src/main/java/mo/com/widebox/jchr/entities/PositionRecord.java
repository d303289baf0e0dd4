/*
 * Persists one staff member's placement as a JPA entity: links to place, division, department,
 * position, grading, role, roster type and move reason, plus the staff category, pay rates,
 * allowances, incentives, leave entitlements, social-security and fund contributions, medical
 * cover, dates and status. Mapping annotations sit on the getters, so JPA uses property access and
 * every getter/setter pair not marked @Transient becomes a column. Each linked entity also has an
 * id getter/setter pair, so forms can bind plain ids instead of objects. The @Transient *Text
 * getters format amounts and dates through StringHelper for display. Records sort by staff number,
 * and within one staff member the newest effective date comes first.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;
import java.math.BigDecimal;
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

import mo.com.widebox.jchr.entities.enums.PositionStatus;
import mo.com.widebox.jchr.entities.enums.StaffCategory;
import mo.com.widebox.jchr.entities.enums.SysLanguageType;
import mo.com.widebox.jchr.internal.StringHelper;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_PositionRecord")
public class PositionRecord implements Serializable, Comparable<PositionRecord> {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until the provider assigns it on insert under the AUTO strategy, unless the
	 * Long-id constructor sets it.
	 */
	private Long id;
	private Staff staff;
	private CompanyPlace companyPlace;
	private Division division;
	private Department department;
	private Position position;
	private Grading grading;
	private Role role;
	private RosterType rosterType;
	private StaffCategory category;
	
	private BigDecimal monthlySalary;
	private BigDecimal dailySalary;
	private BigDecimal hourlySalary;	
	private BigDecimal guaranteedCommission;
	
	/**
	 * Each free-form allowance or incentive amount is paired with a description, and its *Text
	 * getter appends that description in parentheses.
	 */
	private BigDecimal otherAllowance1;
	private String descAllowance1;
	private BigDecimal otherAllowance2;
	private String descAllowance2;
	private BigDecimal otherIncentive1;
	private String descIncentive1;
	private BigDecimal otherIncentive2;
	private String descIncentive2;
	
	private BigDecimal transportation;//交通补助
	private BigDecimal meal;//餐贴
	private BigDecimal housing;//房屋补助
	/**
	 * Held as a whole number, unlike the BigDecimal amounts around it, and set to 0 by the no-arg
	 * constructor.
	 */
	private Integer mealBreak;  //就餐时间

	/**
	 * BigDecimal lets these entitlements hold fractional amounts such as 0.5 as well as whole
	 * ones.
	 */
	private BigDecimal annualLeave;//年假
	private BigDecimal sickLeave;//病假
	private BigDecimal marriageLeave;//婚假
	private BigDecimal maternityLeave;//产假
	private BigDecimal compassionateLeave;//丧假
    private BigDecimal paternityLeave;//陪产假
	
	private BigDecimal ssfEmployee;//社保-员工
	private BigDecimal ssfEmployer;//社保-公司
	private BigDecimal fundEmployee;//公积金-员工
	private BigDecimal fundEmployer;//公积金-公司
	private String medicalPlan;//保险计划
	private BigDecimal medical;//保险费
	
	private Date effectiveDate;  //生效日期
	private MoveReason moveReason;
	private Date endDate;
	private Date resignationDate;
	private Date terminatedDate;
	
	private PositionStatus status;
	
	@Inject
	public PositionRecord(){
		monthlySalary = BigDecimal.ZERO;
		dailySalary = BigDecimal.ZERO;
		hourlySalary = BigDecimal.ZERO;
		guaranteedCommission = BigDecimal.ZERO;
		
        otherAllowance1 = BigDecimal.ZERO;
        otherAllowance2 = BigDecimal.ZERO;
        otherIncentive1 = BigDecimal.ZERO;
        otherIncentive2 = BigDecimal.ZERO;
        transportation = BigDecimal.ZERO;
        meal = BigDecimal.ZERO;
        housing = BigDecimal.ZERO;
        mealBreak = 0;

        annualLeave = BigDecimal.ZERO;
        sickLeave = BigDecimal.ZERO;
        marriageLeave = BigDecimal.ZERO;
        maternityLeave = BigDecimal.ZERO;
        compassionateLeave = BigDecimal.ZERO;
        paternityLeave = BigDecimal.ZERO;
        ssfEmployee = BigDecimal.ZERO;
        ssfEmployer = BigDecimal.ZERO;
        fundEmployee = BigDecimal.ZERO;
        fundEmployer = BigDecimal.ZERO;
        medical = BigDecimal.ZERO;
	}

	/**
	 * Builds a record that holds only an id. Every other field stays null, amounts included,
	 * rather than zero as in the no-arg constructor.
	 */
	public PositionRecord(Long id){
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

	/**
	 * Loaded eagerly, so getStaffNo and getCompanyId can read the linked staff as soon as the
	 * record is fetched.
	 */
	@ManyToOne(fetch=FetchType.EAGER)
	public Staff getStaff() {
		return staff;
	}
	public void setStaff(Staff staff) {
		this.staff = staff;
	}
	
	@Transient
	public Long getStaffId(){
		return staff==null?null:staff.getId();
	}
	
	/**
	 * Replaces the link with a new Staff built from the id, and a null id clears it. Every other
	 * linked entity below follows the same pattern.
	 */
	public void setStaffId(Long id){
		setStaff(id==null?null:new Staff(id));
	}
	

	/**
	 * Returns an empty string instead of null when no staff is linked, so display code can print
	 * it directly. compareTo also reads this value from the other record.
	 */
	@Transient
	public String getStaffNo(){
		return staff==null?"":staff.getStaffNo();
	}
	

	/**
	 * The company comes through the staff link and is not stored on this record; it is null when
	 * no staff is linked.
	 */
	@Transient
	public Long getCompanyId(){
		return staff==null?null:staff.getCompanyId();
	}
	

	@ManyToOne(fetch=FetchType.EAGER)
	public CompanyPlace getCompanyPlace() {
		return companyPlace;
	}
	public void setCompanyPlace(CompanyPlace companyPlace) {
		this.companyPlace = companyPlace;
	}
	
	@Transient
	public Long getCompanyPlaceId(){
		return companyPlace==null?null:companyPlace.getId();
	}
	
	public void setCompanyPlaceId(Long id){
		setCompanyPlace(id==null?null:new CompanyPlace(id));
	}
	
	@ManyToOne(fetch=FetchType.EAGER)
	public Division getDivision() {
		return division;
	}
	public void setDivision(Division division) {
		this.division = division;
	}
	
	@Transient
	public Long getDivisionId(){
		return division==null?null:division.getId();
	}
	
	public void setDivisionId(Long id){
		setDivision(id==null?null:new Division(id));
	}
	
	
	@Validate("required")
	@ManyToOne(fetch=FetchType.EAGER)
	public Department getDepartment() {
		return department;
	}
	public void setDepartment(Department department) {
		this.department = department;
	}
	
	@Transient
	public Long getDepartmentId(){
		return department==null?null:department.getId();
	}
	
	public void setDepartmentId(Long id){
		setDepartment(id==null?null:new Department(id));
	}

	@Validate("required")
	@ManyToOne(fetch=FetchType.EAGER)
	public Position getPosition() {
		return position;
	}
	public void setPosition(Position position) {
		this.position = position;
	}
	
	@Transient
	public Long getPositionId(){
		return position==null?null:position.getId();
	}
	
	public void setPositionId(Long id){
		setPosition(id==null?null:new Position(id));
	}
	
	@ManyToOne(fetch=FetchType.EAGER)
	public MoveReason getMoveReason() {
		return moveReason;
	}
	public void setMoveReason(MoveReason moveReason) {
		this.moveReason = moveReason;
	}
	
	@Transient
	public Long getMoveReasonId(){
		return moveReason==null?null:moveReason.getId();
	}
	
	public void setMoveReasonId(Long id){
		setMoveReason(id==null?null:new MoveReason(id));
	}
	
	@Validate("required")
	@ManyToOne(fetch=FetchType.EAGER)
	public Grading getGrading() {
		return grading;
	}
	public void setGrading(Grading grading) {
		this.grading = grading;
	}
	
	@Transient
	public Long getGradingId(){
		return grading==null?null:grading.getId();
	}
	
	public void setGradingId(Long id){
		setGrading(id==null?null:new Grading(id));
	}
	
	/**
	 * Reads the sequence number of the linked grading, or null when no grading is set.
	 */
	@Transient
	public Integer getGradingSeq() {
		return grading==null?null:grading.getSeq();
	}
	
	@Validate("required")
	@ManyToOne(fetch=FetchType.EAGER)
	public Role getRole() {
		return role;
	}
	public void setRole(Role role) {
		this.role = role;
	}
	
	@Transient
	public Long getRoleId(){
		return role==null?null:role.getId();
	}
	
	public void setRoleId(Long id){
		setRole(id==null?null:new Role(id));
	}
	
	
	@Validate("required")
	@ManyToOne(fetch=FetchType.EAGER)
	public RosterType getRosterType() {
		return rosterType;
	}
	public void setRosterType(RosterType rosterType) {
		this.rosterType = rosterType;
	}
	
	@Transient
	public Long getRosterTypeId(){
		return rosterType==null?null:rosterType.getId();
	}
	
	public void setRosterTypeId(Long id){
		setRosterType(id==null?null:new RosterType(id));
	}
	
	/**
	 * The caller passes the display language so that the roster type can return its label in that
	 * language. Returns an empty string when no roster type is linked.
	 */
	@Transient
	public String getRosterTypeText(SysLanguageType type){
		return rosterType==null?"":rosterType.getLabel(type);
	}
	
	/**
	 * Stored as the enum constant's name, so reordering constants leaves existing rows intact but
	 * renaming one does not.
	 */
	@Validate("required")
	@Enumerated(EnumType.STRING)
	public StaffCategory getCategory() {
		return category;
	}
	public void setCategory(StaffCategory category) {
		this.category = category;
	}
	
	@Validate("required")
	public BigDecimal getGuaranteedCommission() {
		return guaranteedCommission;
	}
	public void setGuaranteedCommission(BigDecimal guaranteedCommission) {
		this.guaranteedCommission = guaranteedCommission;
	}
	
	/**
	 * Transient, so the formatted text is never persisted. Rendering of the number is left
	 * entirely to StringHelper.formatNum.
	 */
	@Transient
	public String getGuaranteedCommissionText(){
		return StringHelper.formatNum(guaranteedCommission);
	}

	@Validate("required")
	public BigDecimal getMonthlySalary() {
		return monthlySalary;
	}
	public void setMonthlySalary(BigDecimal monthlySalary) {
		this.monthlySalary = monthlySalary;
	}
	
	@Transient
	public String getMonthlySalaryText(){
		return StringHelper.formatNum(monthlySalary);
	}
	
	@Validate("required")
	public BigDecimal getDailySalary() {
		return dailySalary;
	}
	public void setDailySalary(BigDecimal dailySalary) {
		this.dailySalary = dailySalary;
	}
	
	@Transient
	public String getDailySalaryText(){
		return StringHelper.formatNum(dailySalary);
	}

	@Validate("required")
	public BigDecimal getHourlySalary() {
		return hourlySalary;
	}
	public void setHourlySalary(BigDecimal hourlySalary) {
		this.hourlySalary = hourlySalary;
	}
	
	@Transient
	public String getHourlySalaryText(){
		return StringHelper.formatNum(hourlySalary);
	}
	
	/**
	 * min=0 makes the bean editor reject negative values here, on the other three free-form
	 * amounts and on medical. Transportation, meal and housing are only required.
	 */
	@Validate("required,min=0")
	public BigDecimal getOtherAllowance1() {
		return otherAllowance1;
	}

	public void setOtherAllowance1(BigDecimal otherAllowance1) {
		this.otherAllowance1 = otherAllowance1;
	}
	
	/**
	 * Formats the amount and appends the description only when it is not blank. With a description
	 * of Shift the result is the formatted amount followed by " (Shift)". With a null or blank
	 * description, the result is the formatted amount alone.
	 */
	@Transient
	public String getOtherAllowance1Text(){
	    return new StringBuilder()
	                .append(StringHelper.formatNum(otherAllowance1))
	                .append(StringHelper.isNotBlank(descAllowance1)?
	                        new StringBuilder(" (").append(descAllowance1).append(")").toString():"")
	                .toString();
	}

    public String getDescAllowance1() {
        return descAllowance1;
    }

    public void setDescAllowance1(String descAllowance1) {
        this.descAllowance1 = descAllowance1;
    }
	
	@Validate("required,min=0")
    public BigDecimal getOtherAllowance2() {
        return otherAllowance2;
    }

    public void setOtherAllowance2(BigDecimal otherAllowance2) {
        this.otherAllowance2 = otherAllowance2;
    }
    
    /**
     * Same layout as getOtherAllowance1Text, applied to the second allowance and its description.
     */
    @Transient
    public String getOtherAllowance2Text(){
        return new StringBuilder()
                    .append(StringHelper.formatNum(otherAllowance2))
                    .append(StringHelper.isNotBlank(descAllowance2)?
                            new StringBuilder(" (").append(descAllowance2).append(")").toString():"")
                    .toString();
    }

    public String getDescAllowance2() {
        return descAllowance2;
    }

    public void setDescAllowance2(String descAllowance2) {
        this.descAllowance2 = descAllowance2;
    }
    
    @Validate("required,min=0")
    public BigDecimal getOtherIncentive1() {
        return otherIncentive1;
    }

    public void setOtherIncentive1(BigDecimal otherIncentive1) {
        this.otherIncentive1 = otherIncentive1;
    }
    
    /**
     * Same layout as getOtherAllowance1Text, applied to the first incentive and its description.
     */
    @Transient
    public String getOtherIncentive1Text(){
        return new StringBuilder()
                    .append(StringHelper.formatNum(otherIncentive1))
                    .append(StringHelper.isNotBlank(descIncentive1)?
                            new StringBuilder(" (").append(descIncentive1).append(")").toString():"")
                    .toString();
    }

    public String getDescIncentive1() {
        return descIncentive1;
    }

    public void setDescIncentive1(String descIncentive1) {
        this.descIncentive1 = descIncentive1;
    }

    @Validate("required,min=0")
    public BigDecimal getOtherIncentive2() {
        return otherIncentive2;
    }

    public void setOtherIncentive2(BigDecimal otherIncentive2) {
        this.otherIncentive2 = otherIncentive2;
    }
    
    /**
     * Same layout as getOtherAllowance1Text, applied to the second incentive and its description.
     */
    @Transient
    public String getOtherIncentive2Text(){
        return new StringBuilder()
                    .append(StringHelper.formatNum(otherIncentive2))
                    .append(StringHelper.isNotBlank(descIncentive2)?
                            new StringBuilder(" (").append(descIncentive2).append(")").toString():"")
                    .toString();
    }

    public String getDescIncentive2() {
        return descIncentive2;
    }

    public void setDescIncentive2(String descIncentive2) {
        this.descIncentive2 = descIncentive2;
    }
	
    @Validate("required")
	public BigDecimal getTransportation() {
		return transportation;
	}

	public void setTransportation(BigDecimal transportation) {
		this.transportation = transportation;
	}
	
	@Transient
	public String getTransportationText(){
		return StringHelper.formatNum(transportation);
	}

	@Validate("required")
	public BigDecimal getMeal() {
		return meal;
	}

	public void setMeal(BigDecimal meal) {
		this.meal = meal;
	}
	
	@Transient
	public String getMealText(){
		return StringHelper.formatNum(meal);
	}

	@Validate("required")
	public BigDecimal getHousing() {
		return housing;
	}

	public void setHousing(BigDecimal housing) {
		this.housing = housing;
	}
	
	@Transient
	public String getHousingText(){
		return StringHelper.formatNum(housing);
	}
	
	@Validate("required")
	public Integer getMealBreak() {
		return mealBreak;
	}
	
	public void setMealBreak(Integer mealBreak) {
		this.mealBreak = mealBreak;
	}
	
	@Validate("required")
	public BigDecimal getAnnualLeave() {
		return annualLeave;
	}
	public void setAnnualLeave(BigDecimal annualLeave) {
		this.annualLeave = annualLeave;
	}

	@Validate("required")
	public BigDecimal getSickLeave() {
		return sickLeave;
	}
	public void setSickLeave(BigDecimal sickLeave) {
		this.sickLeave = sickLeave;
	}

	@Validate("required")
	public BigDecimal getMarriageLeave() {
		return marriageLeave;
	}
	public void setMarriageLeave(BigDecimal marriageLeave) {
		this.marriageLeave = marriageLeave;
	}

	@Validate("required")
	public BigDecimal getMaternityLeave() {
		return maternityLeave;
	}
	public void setMaternityLeave(BigDecimal maternityLeave) {
		this.maternityLeave = maternityLeave;
	}

	@Validate("required")
	public BigDecimal getCompassionateLeave() {
		return compassionateLeave;
	}
	public void setCompassionateLeave(BigDecimal compassionateLeave) {
		this.compassionateLeave = compassionateLeave;
	}

	@Validate("required")
	public BigDecimal getPaternityLeave() {
		return paternityLeave;
	}

	public void setPaternityLeave(BigDecimal paternityLeave) {
		this.paternityLeave = paternityLeave;
	}

	@Validate("required")
	public BigDecimal getSsfEmployee() {
		return ssfEmployee;
	}
	public void setSsfEmployee(BigDecimal ssfEmployee) {
		this.ssfEmployee = ssfEmployee;
	}
	
	@Transient
	public String getSsfEmployeeText(){
		return StringHelper.formatNum(ssfEmployee);
	}

	@Validate("required")
	public BigDecimal getSsfEmployer() {
		return ssfEmployer;
	}
	public void setSsfEmployer(BigDecimal ssfEmployer) {
		this.ssfEmployer = ssfEmployer;
	}
	
	@Transient
	public String getSsfEmployerText(){
		return StringHelper.formatNum(ssfEmployer);
	}

	@Validate("required")
	public BigDecimal getFundEmployee() {
		return fundEmployee;
	}
	public void setFundEmployee(BigDecimal fundEmployee) {
		this.fundEmployee = fundEmployee;
	}
	
	@Transient
	public String getFundEmployeeText(){
		return StringHelper.formatNum(fundEmployee);
	}

	@Validate("required")
	public BigDecimal getFundEmployer() {
		return fundEmployer;
	}
	public void setFundEmployer(BigDecimal fundEmployer) {
		this.fundEmployer = fundEmployer;
	}
	
	@Transient
	public String getFundEmployerText(){
		return StringHelper.formatNum(fundEmployer);
	}
	
	
	/**
	 * Has no validator and is not set by the constructor, so it may stay null, unlike the zeroed
	 * medical amount.
	 */
	public String getMedicalPlan() {
		return medicalPlan;
	}
	public void setMedicalPlan(String medicalPlan) {
		this.medicalPlan = medicalPlan;
	}

	@Validate("required,min=0")
	public BigDecimal getMedical() {
		return medical;
	}
	public void setMedical(BigDecimal medical) {
		this.medical = medical;
	}
	
	@Transient
	public String getMedicalText(){
		return StringHelper.formatNum(medical);
	}

	@Validate("required")
	public Date getEffectiveDate() {
		return effectiveDate;
	}
	public void setEffectiveDate(Date effectiveDate) {
		this.effectiveDate = effectiveDate;
	}
	
	/**
	 * Date fields go through StringHelper.format, while amounts go through formatNum.
	 */
	@Transient
	public String getEffectiveDateText() {
		return StringHelper.format(effectiveDate);
	}
	
	/**
	 * Orders first by staff number, ascending. For the same staff, the effective dates are
	 * appended in swapped order, other record first, which makes the order descending. Example:
	 * two A001 records with effective dates d2 after d1 put the d2 record first, and every A001
	 * record comes before any A002 record.
	 */
	public int compareTo(PositionRecord obj){
		return new CompareToBuilder()
				.append(staff.getStaffNo(), obj.getStaffNo())
				.append(obj.getEffectiveDate(), effectiveDate)
				.toComparison();
	}

	/**
	 * End, resignation and termination dates carry no validator, so they may remain null while the
	 * record is edited.
	 */
	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	
	@Transient
	public String getEndDateText() {
		return StringHelper.format(endDate);
	}
	
	public Date getResignationDate() {
		return resignationDate;
	}

	public void setResignationDate(Date resignationDate) {
		this.resignationDate = resignationDate;
	}
	
	@Transient
	public String getResignationDateText() {
		return StringHelper.format(resignationDate);
	}

	public Date getTerminatedDate() {
		return terminatedDate;
	}

	public void setTerminatedDate(Date terminatedDate) {
		this.terminatedDate = terminatedDate;
	}
	
	@Transient
	public String getTerminatedDateText() {
		return StringHelper.format(terminatedDate);
	}
	
	/**
	 * Stored as the enum constant's name, and required by the bean editor like category.
	 */
	@Enumerated(EnumType.STRING)
	@Validate("required")
	public PositionStatus getStatus() {
		return status;
	}
	public void setStatus(PositionStatus status) {
		this.status = status;
	}
	
	
}
