/*
 * Maps a staff member to t_Staff, holding personal, address, employment, tax, bank and login data,
 * with eager links to the company, place, division, department, position, grading, role, roster
 * type and bank. Each link has a transient id getter and setter, and some also have code or name
 * getters that return an empty string when the link is null. Two read-only field-mapped columns
 * hold the company and department ids so that queries can filter on them. Staff also serves as an
 * option model: its label comes from staffInfo or from the staff number plus a name, its value is
 * the id, and staff sort by staff number.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import mo.com.widebox.jchr.entities.base.AbstractOptionModel;
import mo.com.widebox.jchr.entities.enums.AccountStatus;
import mo.com.widebox.jchr.entities.enums.AddrArea;
import mo.com.widebox.jchr.entities.enums.Gender;
import mo.com.widebox.jchr.entities.enums.IdType;
import mo.com.widebox.jchr.entities.enums.LanguageType;
import mo.com.widebox.jchr.entities.enums.MaritalStatus;
import mo.com.widebox.jchr.entities.enums.ProbationDayType;
import mo.com.widebox.jchr.entities.enums.SettlementMethod;
import mo.com.widebox.jchr.entities.enums.StaffCategory;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.StaffType;
import mo.com.widebox.jchr.entities.enums.SysLanguageType;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.StringHelper;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_Staff")
public class Staff extends AbstractOptionModel implements Serializable, Comparable<Staff> {

	private static final long serialVersionUID = 1L;
	private Long id;
	private String staffNo;
	/**
	 * The three card numbers are independent columns; nothing in this class keeps them distinct or
	 * ordered.
	 */
	private String cardNo;
	private String cardNo2;
	private String cardNo3;
	private String chiLastName;
	private String chiFirstName;
	/**
	 * chiName is stored on its own and is not built from chiLastName and chiFirstName, so setting
	 * the parts leaves it unchanged; the same holds for engName.
	 */
	private String chiName;
	private String engLastName;
	private String engFirstName;
	private String engName;
	private String preferredName;
	/**
	 * Returned as is by getLabel().
	 */
	private String staffInfo;
	private Company company;
	private CompanyPlace companyPlace;
	private Division division;
	private Department department;
	private Position position;
	private Grading grading;
	private Role role;
	private RosterType rosterType;
	private Gender gender;
	private Date birthdate;
	private IdType idType;
	private String idNo;
	private Date issueDate;
	private Date expiryDate;
	private String nationality;
	private MaritalStatus maritalStatus;
	private YesOrNo local;
	private AddrArea addrArea;
	private String street;
	private String streetNo;
	private String building;
	private String block;
	private String floor;
	private String unit;
	private String permanentAddr;
	private String tel;
	private String mobile;
	private String email;
	/**
	 * These Boolean flags have no default in the constructor, so a new Staff holds null in them
	 * rather than false.
	 */
	private Boolean mobileReceive;
	private Boolean emailReceive;
	private LanguageType language;
	private Date hireDate;
	private ProbationDayType probationDayType;
	private Date probationEndDate;
	private StaffStatus staffStatus;
	private AccountStatus status;
	private StaffCategory category;
	private StaffType type;
	private Date resignationDate;
	private Date terminatedDate;
	private Date lastDay;
	private Date workPermitEffective;
	private Date workPermitExpiry;
	private String ssfNo;
	private String taxNo;
	private YesOrNo m2;
	private YesOrNo m2a;
	private YesOrNo hasSsf;
	private YesOrNo disabledPerson;
	private Date planEffectiveDate;
	private Date fundEffectiveDate;
	private SettlementMethod settlementMethod;
	private Bank bank;
	private String bankName;
	private String bankAccount;
	private YesOrNo selfLeaveApproval;
	private YesOrNo smartimeHrManager;
	private String remark;
	private String digest;
	/**
	 * digest and initDigest are plain strings set only through their setters; nothing in this
	 * class computes them.
	 */
	private String initDigest;
	private Date lastUpdateTime;
	private Date lastResetPassword;
	private String password;
	private StaffPhoto photo;
	private StaffFinger finger;

	/* read-only copies of the foreign keys, so that criteria can name "staff.companyId" and "staff.departmentId" */
	@Access(AccessType.FIELD)
	@Column(name = "company_id", insertable = false, updatable = false)
	private Long companyId;
	/**
	 * The transient getCompanyId() and getDepartmentId() below do not read these fields. They
	 * derive the ids from the associations, so after setCompanyId on a loaded Staff this field
	 * keeps the loaded value until the entity is read again.
	 */
	@Access(AccessType.FIELD)
	@Column(name = "department_id", insertable = false, updatable = false)
	private Long departmentId;

	@Inject
	public Staff() {
	}

	/**
	 * Sets only the id. PunchCard.setStaffId and SpecialShift.setStaffId use it to build a
	 * reference whose other fields are null, which is enough to write the foreign key.
	 */
	public Staff(Long id) {
		this.id = id;
	}

	/**
	 * Ids come one at a time from staff_sequence, because allocationSize is 1.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "staff_generator")
	@SequenceGenerator(name = "staff_generator", sequenceName = "staff_sequence", allocationSize = 1)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Required on the Tapestry form only; nothing in the mapping makes staffNo unique, although
	 * compareTo orders by it.
	 */
	@Validate("required")
	public String getStaffNo() {
		return staffNo;
	}

	public void setStaffNo(String staffNo) {
		this.staffNo = staffNo;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardNo2() {
		return cardNo2;
	}

	public void setCardNo2(String cardNo2) {
		this.cardNo2 = cardNo2;
	}

	public String getCardNo3() {
		return cardNo3;
	}

	public void setCardNo3(String cardNo3) {
		this.cardNo3 = cardNo3;
	}

	@Validate("required")
	public String getChiLastName() {
		return chiLastName;
	}

	public void setChiLastName(String chiLastName) {
		this.chiLastName = chiLastName;
	}

	@Validate("required")
	public String getChiFirstName() {
		return chiFirstName;
	}

	public void setChiFirstName(String chiFirstName) {
		this.chiFirstName = chiFirstName;
	}

	/**
	 * Overrides the AbstractOptionModel accessor, so the option label code reads this stored
	 * field.
	 */
	@Override
	public String getChiName() {
		return chiName;
	}

	public void setChiName(String chiName) {
		this.chiName = chiName;
	}

	@Validate("required")
	public String getEngLastName() {
		return engLastName;
	}

	public void setEngLastName(String engLastName) {
		this.engLastName = engLastName;
	}

	@Validate("required")
	public String getEngFirstName() {
		return engFirstName;
	}

	public void setEngFirstName(String engFirstName) {
		this.engFirstName = engFirstName;
	}

	@Override
	public String getEngName() {
		return engName;
	}

	public void setEngName(String engName) {
		this.engName = engName;
	}

	public String getPreferredName() {
		return preferredName;
	}

	public void setPreferredName(String preferredName) {
		this.preferredName = preferredName;
	}

	public String getStaffInfo() {
		return staffInfo;
	}

	public void setStaffInfo(String staffInfo) {
		this.staffInfo = staffInfo;
	}

	/**
	 * Each association below is fetched eagerly, so loading one Staff also loads all nine linked
	 * rows.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	public Company getCompany() {
		return company;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	/**
	 * Derived from the company association, not from the companyId field, so it is null when no
	 * company is set.
	 */
	@Transient
	public Long getCompanyId() {
		return company == null ? null : company.getId();
	}

	/**
	 * Swaps in a new Company built from the id alone. getCompanyCode and getCompanyText then read
	 * from that instance rather than from the stored company.
	 */
	public void setCompanyId(Long id) {
		setCompany(id == null ? null : new Company(id));
	}

	/**
	 * Returns an empty string, not null, when no company is set.
	 */
	@Transient
	public String getCompanyCode() {
		return company == null ? "" : company.getCode();
	}

	/**
	 * Returns the company's Chinese name, or an empty string when no company is set.
	 */
	@Transient
	public String getCompanyText() {
		return company == null ? "" : company.getChiName();
	}

	@ManyToOne(fetch = FetchType.EAGER)
	public CompanyPlace getCompanyPlace() {
		return companyPlace;
	}

	public void setCompanyPlace(CompanyPlace companyPlace) {
		this.companyPlace = companyPlace;
	}

	@Transient
	public Long getCompanyPlaceId() {
		return companyPlace == null ? null : companyPlace.getId();
	}

	/**
	 * Like the other id setters, null clears the link and any other id replaces it with a bare
	 * instance.
	 */
	public void setCompanyPlaceId(Long id) {
		setCompanyPlace(id == null ? null : new CompanyPlace(id));
	}

	@ManyToOne(fetch = FetchType.EAGER)
	public Division getDivision() {
		return division;
	}

	public void setDivision(Division division) {
		this.division = division;
	}

	@Transient
	public Long getDivisionId() {
		return division == null ? null : division.getId();
	}

	public void setDivisionId(Long id) {
		setDivision(id == null ? null : new Division(id));
	}

	@Transient
	public String getDivisionCode() {
		return division == null ? "" : division.getCode();
	}

	@ManyToOne(fetch = FetchType.EAGER)
	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	/**
	 * Derived from the association, so it can differ from the read-only departmentId field until
	 * the entity is reloaded.
	 */
	@Transient
	public Long getDepartmentId() {
		return department == null ? null : department.getId();
	}

	public void setDepartmentId(Long id) {
		setDepartment(id == null ? null : new Department(id));
	}

	@Transient
	public String getDepartmentCode() {
		return department == null ? "" : department.getCode();
	}

	/**
	 * Both department name getters return an empty string when no department is set.
	 */
	@Transient
	public String getDepartmentChiName() {
		return department == null ? "" : department.getChiName();
	}

	@Transient
	public String getDepartmentEngName() {
		return department == null ? "" : department.getEngName();
	}

	@ManyToOne(fetch = FetchType.EAGER)
	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	@Transient
	public Long getPositionId() {
		return position == null ? null : position.getId();
	}

	public void setPositionId(Long id) {
		setPosition(id == null ? null : new Position(id));
	}

	@Transient
	public String getPositionCode() {
		return position == null ? "" : position.getCode();
	}

	@ManyToOne(fetch = FetchType.EAGER)
	public Grading getGrading() {
		return grading;
	}

	public void setGrading(Grading grading) {
		this.grading = grading;
	}

	@Transient
	public Long getGradingId() {
		return grading == null ? null : grading.getId();
	}

	public void setGradingId(Long id) {
		setGrading(id == null ? null : new Grading(id));
	}

	/**
	 * Unlike the code getters, this returns null rather than an empty string when no grading is
	 * set, since the result is an Integer.
	 */
	@Transient
	public Integer getGradingSeq() {
		return grading == null ? null : grading.getSeq();
	}

	@ManyToOne(fetch = FetchType.EAGER)
	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	@Transient
	public Long getRoleId() {
		return role == null ? null : role.getId();
	}

	public void setRoleId(Long id) {
		setRole(id == null ? null : new Role(id));
	}

	@ManyToOne(fetch = FetchType.EAGER)
	public RosterType getRosterType() {
		return rosterType;
	}

	public void setRosterType(RosterType rosterType) {
		this.rosterType = rosterType;
	}

	@Transient
	public Long getRosterTypeId() {
		return rosterType == null ? null : rosterType.getId();
	}

	public void setRosterTypeId(Long id) {
		setRosterType(id == null ? null : new RosterType(id));
	}

	/**
	 * The enum-typed fields in this class are stored by constant name, so renaming a constant
	 * leaves older rows unmapped, while reordering does no harm.
	 */
	@Enumerated(EnumType.STRING)
	@Validate("required")
	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	@Validate("required")
	public Date getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(Date birthdate) {
		this.birthdate = birthdate;
	}

	/**
	 * Transient and recomputed from birthdate through StringHelper.format on each call; the other
	 * Text getters work the same way for their dates.
	 */
	@Transient
	public String getBirthdateText() {
		return StringHelper.format(birthdate);
	}

	@Enumerated(EnumType.STRING)
	@Validate("required")
	public IdType getIdType() {
		return idType;
	}

	public void setIdType(IdType idType) {
		this.idType = idType;
	}

	/**
	 * idType and idNo are both required on the form, but no unique constraint is declared on them.
	 */
	@Validate("required")
	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	@Transient
	public String getIssueDateText() {
		return StringHelper.format(issueDate);
	}

	public Date getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}

	@Transient
	public String getExpiryDateText() {
		return StringHelper.format(expiryDate);
	}

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	@Enumerated(EnumType.STRING)
	public MaritalStatus getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(MaritalStatus maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	@Enumerated(EnumType.STRING)
	public YesOrNo getLocal() {
		return local;
	}

	public void setLocal(YesOrNo local) {
		this.local = local;
	}

	@Enumerated(EnumType.STRING)
	public AddrArea getAddrArea() {
		return addrArea;
	}

	public void setAddrArea(AddrArea addrArea) {
		this.addrArea = addrArea;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreetNo() {
		return streetNo;
	}

	public void setStreetNo(String streetNo) {
		this.streetNo = streetNo;
	}

	public String getBuilding() {
		return building;
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	public String getBlock() {
		return block;
	}

	public void setBlock(String block) {
		this.block = block;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getPermanentAddr() {
		return permanentAddr;
	}

	public void setPermanentAddr(String permanentAddr) {
		this.permanentAddr = permanentAddr;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Tapestry checks only the email format here; an empty value passes because the field is not
	 * also marked required.
	 */
	@Validate("email")
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Boolean getMobileReceive() {
		return mobileReceive;
	}

	public void setMobileReceive(Boolean mobileReceive) {
		this.mobileReceive = mobileReceive;
	}

	public Boolean getEmailReceive() {
		return emailReceive;
	}

	public void setEmailReceive(Boolean emailReceive) {
		this.emailReceive = emailReceive;
	}

	@Enumerated(EnumType.STRING)
	public LanguageType getLanguage() {
		return language;
	}

	public void setLanguage(LanguageType language) {
		this.language = language;
	}

	@Validate("required")
	public Date getHireDate() {
		return hireDate;
	}

	public void setHireDate(Date hireDate) {
		this.hireDate = hireDate;
	}

	@Transient
	public String getHireDateText() {
		return StringHelper.format(hireDate);
	}

	@Enumerated(EnumType.STRING)
	public ProbationDayType getProbationDayType() {
		return probationDayType;
	}

	public void setProbationDayType(ProbationDayType probationDayType) {
		this.probationDayType = probationDayType;
	}

	public Date getProbationEndDate() {
		return probationEndDate;
	}

	public void setProbationEndDate(Date probationEndDate) {
		this.probationEndDate = probationEndDate;
	}

	@Transient
	public String getProbationEndDateText() {
		return StringHelper.format(probationEndDate);
	}

	@Enumerated(EnumType.STRING)
	public StaffStatus getStaffStatus() {
		return staffStatus;
	}

	public void setStaffStatus(StaffStatus staffStatus) {
		this.staffStatus = staffStatus;
	}

	/**
	 * AccountStatus is a separate column from staffStatus above; setting one leaves the other
	 * unchanged.
	 */
	@Enumerated(EnumType.STRING)
	public AccountStatus getStatus() {
		return status;
	}

	public void setStatus(AccountStatus status) {
		this.status = status;
	}

	@Enumerated(EnumType.STRING)
	public StaffCategory getCategory() {
		return category;
	}

	public void setCategory(StaffCategory category) {
		this.category = category;
	}

	/**
	 * type and settlementMethod are the only enum fields besides gender and idType that the form
	 * requires.
	 */
	@Enumerated(EnumType.STRING)
	@Validate("required")
	public StaffType getType() {
		return type;
	}

	public void setType(StaffType type) {
		this.type = type;
	}

	/**
	 * resignationDate, terminatedDate and lastDay are independent columns; nothing here orders
	 * them or sets one from another.
	 */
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

	public Date getLastDay() {
		return lastDay;
	}

	public void setLastDay(Date lastDay) {
		this.lastDay = lastDay;
	}

	@Transient
	public String getLastDayText() {
		return StringHelper.format(lastDay);
	}

	public Date getWorkPermitEffective() {
		return workPermitEffective;
	}

	public void setWorkPermitEffective(Date workPermitEffective) {
		this.workPermitEffective = workPermitEffective;
	}

	public Date getWorkPermitExpiry() {
		return workPermitExpiry;
	}

	public void setWorkPermitExpiry(Date workPermitExpiry) {
		this.workPermitExpiry = workPermitExpiry;
	}

	public String getSsfNo() {
		return ssfNo;
	}

	public void setSsfNo(String ssfNo) {
		this.ssfNo = ssfNo;
	}

	public String getTaxNo() {
		return taxNo;
	}

	public void setTaxNo(String taxNo) {
		this.taxNo = taxNo;
	}

	@Enumerated(EnumType.STRING)
	public YesOrNo getM2() {
		return m2;
	}

	public void setM2(YesOrNo m2) {
		this.m2 = m2;
	}

	@Enumerated(EnumType.STRING)
	public YesOrNo getM2a() {
		return m2a;
	}

	public void setM2a(YesOrNo m2a) {
		this.m2a = m2a;
	}

	@Enumerated(EnumType.STRING)
	public YesOrNo getHasSsf() {
		return hasSsf;
	}

	public void setHasSsf(YesOrNo hasSsf) {
		this.hasSsf = hasSsf;
	}

	@Enumerated(EnumType.STRING)
	public YesOrNo getDisabledPerson() {
		return disabledPerson;
	}

	public void setDisabledPerson(YesOrNo disabledPerson) {
		this.disabledPerson = disabledPerson;
	}

	public Date getPlanEffectiveDate() {
		return planEffectiveDate;
	}

	public void setPlanEffectiveDate(Date planEffectiveDate) {
		this.planEffectiveDate = planEffectiveDate;
	}

	@Transient
	public String getPlanEffectiveDateText() {
		return StringHelper.format(planEffectiveDate);
	}

	public Date getFundEffectiveDate() {
		return fundEffectiveDate;
	}

	public void setFundEffectiveDate(Date fundEffectiveDate) {
		this.fundEffectiveDate = fundEffectiveDate;
	}

	@Transient
	public String getFundEffectiveDateText() {
		return StringHelper.format(fundEffectiveDate);
	}

	@Enumerated(EnumType.STRING)
	@Validate("required")
	public SettlementMethod getSettlementMethod() {
		return settlementMethod;
	}

	public void setSettlementMethod(SettlementMethod settlementMethod) {
		this.settlementMethod = settlementMethod;
	}

	/**
	 * The bank link and the free-text bankName are kept apart, so setBankId leaves bankName as it
	 * was.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	public Bank getBank() {
		return bank;
	}

	public void setBank(Bank bank) {
		this.bank = bank;
	}

	@Transient
	public Long getBankId() {
		return bank == null ? null : bank.getId();
	}

	public void setBankId(Long id) {
		setBank(id == null ? null : new Bank(id));
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	@Enumerated(EnumType.STRING)
	public YesOrNo getSelfLeaveApproval() {
		return selfLeaveApproval;
	}

	public void setSelfLeaveApproval(YesOrNo selfLeaveApproval) {
		this.selfLeaveApproval = selfLeaveApproval;
	}

	@Enumerated(EnumType.STRING)
	public YesOrNo getSmartimeHrManager() {
		return smartimeHrManager;
	}

	public void setSmartimeHrManager(YesOrNo smartimeHrManager) {
		this.smartimeHrManager = smartimeHrManager;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getInitDigest() {
		return initDigest;
	}

	public void setInitDigest(String initDigest) {
		this.initDigest = initDigest;
	}

	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public Date getLastResetPassword() {
		return lastResetPassword;
	}

	public void setLastResetPassword(Date lastResetPassword) {
		this.lastResetPassword = lastResetPassword;
	}

	/**
	 * Transient, so the password has no column and is lost when the entity is reloaded; only
	 * digest and initDigest are stored.
	 */
	@Transient
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Transient, so JPA neither loads nor saves the photo; it is null until a caller sets it, and
	 * the same holds for finger.
	 */
	@Transient
	public StaffPhoto getPhoto() {
		return photo;
	}

	public void setPhoto(StaffPhoto photo) {
		this.photo = photo;
	}

	@Transient
	public StaffFinger getFinger() {
		return finger;
	}

	public void setFinger(StaffFinger finger) {
		this.finger = finger;
	}

	/**
	 * The single label is the stored staffInfo, which may be null.
	 */
	@Override
	@Transient
	public String getLabel() {
		return staffInfo;
	}

	/**
	 * Prefixes the staff number to the name chosen by getLabelByLanguageType; for staffNo "A001"
	 * the result is "A001 " followed by that name, and a null staffNo gives the prefix "null ".
	 */
	@Override
	@Transient
	public String getLabel(SysLanguageType type) {
		return staffNo + " " + getLabelByLanguageType(type);
	}

	/**
	 * The option value is the entity id, so a new, unsaved Staff has a null value.
	 */
	@Override
	@Transient
	public Object getValue() {
		return id;
	}

	/**
	 * Orders by staffNo alone through CompareToBuilder: a null number sorts first, and numbers
	 * compare as strings, so "S10" sorts before "S9".
	 */
	@Override
	public int compareTo(Staff obj) {
		return new CompareToBuilder().append(staffNo, obj.getStaffNo()).toComparison();
	}

}
