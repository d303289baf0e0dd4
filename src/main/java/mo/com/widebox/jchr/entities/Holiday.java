/*
 * Persists one holiday date for a company as a JPA entity named t_Holiday, with its pay multiple,
 * clDays count, statutory flag, staff type and whole-day or half-day marker. Tapestry's bean
 * editor enforces the @Validate("required") getters on form input. The @Transient getters derive
 * display text and are not mapped to columns. Enums are stored by constant name, so renaming a
 * constant leaves existing rows unreadable.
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

import mo.com.widebox.jchr.entities.enums.DayOrAmOrPm;
import mo.com.widebox.jchr.entities.enums.StaffType;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;

@Entity(name = "t_Holiday")
public class Holiday implements Serializable {
  private static final long serialVersionUID = 1L;
  private Long id;
  private Date date;
  private BigDecimal multiple;
  private BigDecimal clDays;
  private YesOrNo statutory;
  private String description;
  private StaffType staffType;
  private DayOrAmOrPm dayOrAmOrPm;
  private Company company;

  /**
   * No-argument constructor that JPA needs in order to instantiate loaded rows.
   */
  public Holiday() {
  }

  /**
   * Builds a shell that holds only the id, the form the id setters in these entities use to
   * reference a saved row.
   */
  public Holiday(Long id) {
    this.id = id;
  }

  /**
   * The id stays null until the persistence provider assigns one on save; AUTO lets the provider
   * choose the generation strategy.
   */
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

  @Transient
  public String getDateText() {
    // Returns an empty string for a missing date, so views can render it without a null check.
    return date == null ? "" : StringHelper.format(date);
  }

  @Transient
  public String getDayOfWeekText(boolean isChineseLocale) {
    return isChineseLocale ? StringHelper.formatDayOfWeekForChi(date) : StringHelper.formatDayOfWeekForEng(date);
  }

  @Validate("required")
  public BigDecimal getMultiple() {
    return multiple;
  }

  public void setMultiple(BigDecimal multiple) {
    this.multiple = multiple;
  }

  @Validate("required")
  public BigDecimal getClDays() {
    return clDays;
  }

  public void setClDays(BigDecimal clDays) {
    this.clDays = clDays;
  }

  @Validate("required")
  @Enumerated(EnumType.STRING)
  public YesOrNo getStatutory() {
    return statutory;
  }

  public void setStatutory(YesOrNo statutory) {
    this.statutory = statutory;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  @Validate("required")
  @Enumerated(EnumType.STRING)
  public StaffType getStaffType() {
    return staffType;
  }

  public void setStaffType(StaffType staffType) {
    this.staffType = staffType;
  }

  @Validate("required")
  @Enumerated(EnumType.STRING)
  public DayOrAmOrPm getDayOrAmOrPm() {
    return dayOrAmOrPm;
  }

  public void setDayOrAmOrPm(DayOrAmOrPm dayOrAmOrPm) {
    this.dayOrAmOrPm = dayOrAmOrPm;
  }

  @ManyToOne(fetch = FetchType.EAGER)
  public Company getCompany() {
    return company;
  }

  public void setCompany(Company company) {
    this.company = company;
  }

  @Transient
  public Long getCompanyId() {
    // Reads the id from the eagerly loaded company, or returns null when no company is set.
    return company == null ? null : company.getId();
  }

  public void setCompanyId(Long id) {
    // Replaces the association with a new Company that carries only the id, which is enough for
    // JPA to write the foreign key. The other Company fields stay unset until the entity is
    // reloaded, so getCompanyText reads from this shell.
    setCompany(id == null ? null : new Company(id));
  }

  @Transient
  public String getCompanyText(){
    // Chinese name of the company, or an empty string when there is none.
    return company==null?"":company.getChiName();
  }
}
