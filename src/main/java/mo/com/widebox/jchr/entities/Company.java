/*
 * Persistent record of a company: its registration, contact, tax and bank details, staff and user
 * quotas, Boolean flags named after modules, and attendance settings. JPA maps it through its
 * getters and takes new ids one at a time from a database sequence. Tapestry's bean editor reads
 * the @Validate rules on the getters when a company is edited in a form. As an AbstractOptionModel
 * it supplies a label and uses its id as the option value, so companies can be listed for
 * selection. The linked CompanyBr row is owned by that entity's company property and cascades with
 * this one.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import mo.com.widebox.jchr.entities.base.AbstractOptionModel;
import mo.com.widebox.jchr.entities.enums.AccountStatus;
import mo.com.widebox.jchr.entities.enums.SysLanguageType;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * The entity name is also the default table name and the name that JPQL queries use for this type.
 */
@Entity(name="t_Company")
public class Company extends AbstractOptionModel implements Serializable{

	/**
	 * Fixed at 1L, so data serialized before fields were added still deserializes, and the added
	 * fields come back null.
	 */
	private static final long serialVersionUID = 1L;
	private Long id;
	private String code;
	private String chiName;
	private String engName;
	private String registrationSSENo;
	private String registrationNo;
	private String addr;
	private String tel;
	private String email;
	private Integer staffQuota;
	private Integer userQuota;
	private String businessTaxNo;
	private String employerNo;
	private String employerChiName;
	private String employerEngName;
	private String employerPorName;
	private Integer cutoffDate;
	private String brNo;
	private CompanyBr br;
	private Integer createYear;
	private AccountStatus status;
	private String bankName;
	private String accountNo;
	private String contactPerson;
	private String phoneNo;
	
	/**
	 * These module switches are boxed and carry no required rule, so any of them can be null; test
	 * them with Boolean.TRUE.equals, because unboxing a null throws NullPointerException.
	 */
	private Boolean openStaff;
	private Boolean openRoster;
	private Boolean openAttendance;
	private Boolean openOT;
	private Boolean openWorkAtHoliday;
	private Boolean openLeave;
	private Boolean openPublicHoliday;
	private Boolean openPunchCard;
	
	private Boolean openSalary;
	private Boolean openAnnualProfessionalTax;
	
	private Boolean openReport;
	private Boolean openA13Report;
	private Boolean openC4Report;
	
	private Boolean advancedPaySlip;
	
	
	private Boolean strictWifiAddress;
	private Integer geoRadius;
	
	/**
	 * A plain nullable Integer; nothing here limits it to CALCULATION_METHOD_1 or
	 * CALCULATION_METHOD_2.
	 */
	private Integer attCalMethod;
	
	private Integer begin1Before;
	private Integer end2Before;
	private Integer end2After;
	
	/**
	 * Ids fixed in code for specific company rows. They are Long objects, so compare them with
	 * equals: Long.valueOf(0) == SUPER_COMPANY_ID holds because of the small-value cache, while a
	 * freshly boxed 1001 need not be == JCHR_COMPANY_ID.
	 */
	public final static Long SUPER_COMPANY_ID = 0L;
	
	public final static Long JCHR_COMPANY_ID = 1001L;
	
	/**
	 * Boxed like attCalMethod, so equals is the reliable way to compare against them.
	 */
	public final static Integer CALCULATION_METHOD_1 = 1;
	
	public final static Integer CALCULATION_METHOD_2 = 2;
	
	

	@Inject
	public Company() {

	}


	/**
	 * Builds a reference that holds only the id, as the setCompanyId methods of the related
	 * entities do. Every other property stays null, so it can stand in for a foreign key but not
	 * for a loaded company.
	 */
	public Company(Long id) {
		this.id = id;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "compnay_generator")
	@SequenceGenerator(name = "compnay_generator", sequenceName = "compnay_sequence", allocationSize = 1)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Required, and must be one or more ASCII letters, digits or underscores: ACME_01 passes,
	 * while acme-01 or an empty value fails. Tapestry form editing applies this check; the mapping
	 * here adds no column constraint for it.
	 */
	@Validate("required,regexp=^[a-zA-Z0-9_]+$")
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

	/**
	 * Unlike chiName, this is not required and may be null; getLabel then shows the text null
	 * inside the brackets.
	 */
	@Override
	public String getEngName() {
		return engName;
	}

	public void setEngName(String engName) {
		this.engName = engName;
	}

	@Validate("required")
	public String getRegistrationSSENo() {
		return registrationSSENo;
	}

	public void setRegistrationSSENo(String registrationSSENo) {
		this.registrationSSENo = registrationSSENo;
	}

	@Validate("required")
	public String getRegistrationNo() {
		return registrationNo;
	}

	public void setRegistrationNo(String registrationNo) {
		this.registrationNo = registrationNo;
	}

	@Validate("required")
	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	@Validate("email")
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * min=1 rejects zero and negative values in the form, so 0 fails and 1 passes. Code that calls
	 * the setter directly can still store any Integer or null.
	 */
	@Validate("required,min=1")
	public Integer getStaffQuota() {
		return staffQuota;
	}

	public void setStaffQuota(Integer staffQuota) {
		this.staffQuota = staffQuota;
	}

	/**
	 * Same limits as staffQuota.
	 */
	@Validate("required,min=1")
	public Integer getUserQuota() {
		return userQuota;
	}

	public void setUserQuota(Integer userQuota) {
		this.userQuota = userQuota;
	}

	@Validate("required")
	public String getBusinessTaxNo() {
		return businessTaxNo;
	}

	public void setBusinessTaxNo(String businessTaxNo) {
		this.businessTaxNo = businessTaxNo;
	}

	@Validate("required")
	public String getEmployerNo() {
		return employerNo;
	}

	public void setEmployerNo(String employerNo) {
		this.employerNo = employerNo;
	}

	public String getEmployerChiName() {
		return employerChiName;
	}

	public void setEmployerChiName(String employerChiName) {
		this.employerChiName = employerChiName;
	}

	public String getEmployerEngName() {
		return employerEngName;
	}

	public void setEmployerEngName(String employerEngName) {
		this.employerEngName = employerEngName;
	}

	public String getEmployerPorName() {
		return employerPorName;
	}

	public void setEmployerPorName(String employerPorName) {
		this.employerPorName = employerPorName;
	}

	/**
	 * Required in forms but has no min or max, so any Integer passes validation.
	 */
	@Validate("required")
	public Integer getCutoffDate() {
		return cutoffDate;
	}


	public void setCutoffDate(Integer cutoffDate) {
		this.cutoffDate = cutoffDate;
	}

	/**
	 * Kept as its own column beside the br association; nothing here keeps the two in step.
	 */
	public String getBrNo() {
		return brNo;
	}

	public void setBrNo(String brNo) {
		this.brNo = brNo;
	}

	/**
	 * mappedBy makes CompanyBr's company property the owner of the foreign key, so setting br here
	 * writes no link unless the CompanyBr also points back at this company. CascadeType.ALL
	 * carries persist, merge, remove and refresh through to that CompanyBr. Because the fetch is
	 * lazy, the first read of br may need an open session.
	 */
	@OneToOne(fetch = FetchType.LAZY, mappedBy = "company",cascade=CascadeType.ALL)
	public CompanyBr getBr() {
		return br;
	}

	public void setBr(CompanyBr br) {
		this.br = br;
	}

	@Validate("required")
	public Integer getCreateYear() {
		return createYear;
	}

	public void setCreateYear(Integer createYear) {
		this.createYear = createYear;
	}

	/**
	 * Stored as the constant's name, so renaming an AccountStatus constant leaves existing rows
	 * unreadable, while reordering the constants does no harm.
	 */
	@Enumerated(EnumType.STRING)
	@Validate("required")
	public AccountStatus getStatus() {
		return status;
	}

	public void setStatus(AccountStatus status) {
		this.status = status;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
	
	public Boolean getOpenStaff() {
		return openStaff;
	}

	public void setOpenStaff(Boolean openStaff) {
		this.openStaff = openStaff;
	}
	
	

	public Boolean getOpenRoster() {
		return openRoster;
	}

	public void setOpenRoster(Boolean openRoster) {
		this.openRoster = openRoster;
	}

	public Boolean getOpenAttendance() {
		return openAttendance;
	}

	public void setOpenAttendance(Boolean openAttendance) {
		this.openAttendance = openAttendance;
	}
	
	

	public Boolean getOpenOT() {
		return openOT;
	}

	public void setOpenOT(Boolean openOT) {
		this.openOT = openOT;
	}

	public Boolean getOpenWorkAtHoliday() {
		return openWorkAtHoliday;
	}

	public void setOpenWorkAtHoliday(Boolean openWorkAtHoliday) {
		this.openWorkAtHoliday = openWorkAtHoliday;
	}

	public Boolean getOpenLeave() {
		return openLeave;
	}

	public void setOpenLeave(Boolean openLeave) {
		this.openLeave = openLeave;
	}

	
	public Boolean getOpenPublicHoliday() {
		return openPublicHoliday;
	}


	public void setOpenPublicHoliday(Boolean openPublicHoliday) {
		this.openPublicHoliday = openPublicHoliday;
	}


	public Boolean getOpenPunchCard() {
		return openPunchCard;
	}

	public void setOpenPunchCard(Boolean openPunchCard) {
		this.openPunchCard = openPunchCard;
	}

	public Boolean getOpenSalary() {
		return openSalary;
	}

	public void setOpenSalary(Boolean openSalary) {
		this.openSalary = openSalary;
	}

	public Boolean getOpenReport() {
		return openReport;
	}

	public void setOpenReport(Boolean openReport) {
		this.openReport = openReport;
	}



	public Boolean getOpenAnnualProfessionalTax() {
		return openAnnualProfessionalTax;
	}


	public void setOpenAnnualProfessionalTax(Boolean openAnnualProfessionalTax) {
		this.openAnnualProfessionalTax = openAnnualProfessionalTax;
	}


	public Boolean getOpenA13Report() {
		return openA13Report;
	}

	public void setOpenA13Report(Boolean openA13Report) {
		this.openA13Report = openA13Report;
	}
	
	

	public Boolean getOpenC4Report() {
		return openC4Report;
	}


	public void setOpenC4Report(Boolean openC4Report) {
		this.openC4Report = openC4Report;
	}


	public Boolean getAdvancedPaySlip() {
		return advancedPaySlip;
	}


	public void setAdvancedPaySlip(Boolean advancedPaySlip) {
		this.advancedPaySlip = advancedPaySlip;
	}


	public Boolean getStrictWifiAddress() {
		return strictWifiAddress;
	}


	public void setStrictWifiAddress(Boolean strictWifiAddress) {
		this.strictWifiAddress = strictWifiAddress;
	}


	public Integer getGeoRadius() {
		return geoRadius;
	}


	public void setGeoRadius(Integer geoRadius) {
		this.geoRadius = geoRadius;
	}

	
	public Integer getAttCalMethod() {
		return attCalMethod;
	}


	public void setAttCalMethod(Integer attCalMethod) {
		this.attCalMethod = attCalMethod;
	}


	public Integer getBegin1Before() {
		return begin1Before;
	}


	public void setBegin1Before(Integer begin1Before) {
		this.begin1Before = begin1Before;
	}


	public Integer getEnd2Before() {
		return end2Before;
	}


	public void setEnd2Before(Integer end2Before) {
		this.end2Before = end2Before;
	}


	public Integer getEnd2After() {
		return end2After;
	}


	public void setEnd2After(Integer end2After) {
		this.end2After = end2After;
	}


	@Override
	@Transient
	public String getLabel() {
		return new StringBuilder(String.valueOf(code)).append(" (").append(engName).append(")").toString();
	}


	/**
	 * Same shape, but the text in brackets comes from the base class's getLabelByLanguageType for
	 * the given language.
	 */
	@Override
	@Transient
	public String getLabel(SysLanguageType type) {
		return new StringBuilder(String.valueOf(code)).append(" (").append(getLabelByLanguageType(type)).append(")").toString();
	}



	/**
	 * The option value is the primary key, so a company that has not been saved offers null.
	 */
	@Override
	@Transient
	public Object getValue() {
		return id;
	}

	
	
	

}
