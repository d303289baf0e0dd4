/*
 * Records a leave application by a staff member as a JPA entity named t_Leave. It holds an apply
 * timestamp, a begin date and an end date each with an AmOrPm marker, a leave type, a status, a
 * day count, year and month fields, and descriptions including a reject reason. Revisions are kept
 * in a lazily loaded child list that this entity saves and deletes along with itself. Staff and
 * type details are read through eagerly fetched many-to-one associations, and the id setters swap
 * in shells that hold only an id.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Transient;

import mo.com.widebox.jchr.entities.enums.AmOrPm;
import mo.com.widebox.jchr.entities.enums.DataStatus;
import mo.com.widebox.jchr.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;

@Entity(name = "t_Leave")
public class Leave implements Serializable {
  private static final long serialVersionUID = 1L;
  private Long id;
  private Staff staff;
  private Date applyDate;
  private Integer calculateYear;
  private Integer calculateMonth;
  private Date beginDate;
  private Date endDate;
  private AmOrPm beginAmOrPM;
  private AmOrPm endAmOrPM;
  private LeaveType type;
  private DataStatus status;
  private String description;
  private String rejectReason;
  private BigDecimal days;
  private List<LeaveRevision> revisions;

  /**
   * Constructor marked for Tapestry IoC; it is also the no-argument constructor that JPA
   * instantiates.
   */
  @Inject
  public Leave() {
  }

  /**
   * Shell holding only the id; LeaveFile.setLeaveId uses it to reference a saved leave without
   * loading it.
   */
  public Leave(Long id) {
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
   * Replaces staff with a shell that carries only the id, so getStaffInfo, getCompany and
   * getCompanyId read from that shell until the entity is reloaded.
   */
  public void setStaffId(Long id) {
    setStaff(id == null ? null : new Staff(id));
  }

  @Transient
  public String getStaffNo() {
    return staff == null ? "" : staff.getStaffNo();
  }


  @Transient
  public String getStaffChiName() {
    return staff == null ? "" : staff.getChiName();
  }

  @Transient
  public String getStaffEngName() {
    return staff == null ? "" : staff.getEngName();
  }

  @Transient
  public String getStaffInfo() {
    return staff == null ? "" : staff.getStaffInfo();
  }

  @Transient
  public String getCompany(){
    // Returns null when no staff is set, unlike the other staff getters, which return an empty
    // string.
    return staff==null?null:staff.getCompanyText();
  }

  @Transient
  public Long getCompanyId() {
    // The company id is taken from the staff member and is not stored on the leave itself.
    return staff == null ? null : staff.getCompanyId();
  }

  @Validate("required")
  public Date getApplyDate() {
    return applyDate;
  }

  public void setApplyDate(Date applyDate) {
    this.applyDate = applyDate;
  }

  @Transient
  public String getApplyDateText() {
    return StringHelper.formatDateAndTime(applyDate);
  }

  /**
   * Stored as given; this class never derives the year or month from the begin or end date.
   */
  public Integer getCalculateYear() {
    return calculateYear;
  }

  public void setCalculateYear(Integer calculateYear) {
    this.calculateYear = calculateYear;
  }

  public Integer getCalculateMonth() {
    return calculateMonth;
  }

  public void setCalculateMonth(Integer calculateMonth) {
    this.calculateMonth = calculateMonth;
  }

  @Validate("required")
  public Date getBeginDate() {
    return beginDate;
  }

  public void setBeginDate(Date beginDate) {
    this.beginDate = beginDate;
  }

  @Transient
  public String getBeginDateText() {
    return StringHelper.format(beginDate);
  }

  @Validate("required")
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

  /**
   * Half-day marker for the begin date, stored by enum constant name.
   */
  @Validate("required")
  @Enumerated(EnumType.STRING)
  public AmOrPm getBeginAmOrPM() {
    return beginAmOrPM;
  }

  public void setBeginAmOrPM(AmOrPm beginAmOrPM) {
    this.beginAmOrPM = beginAmOrPM;
  }

  @Validate("required")
  @Enumerated(EnumType.STRING)
  public AmOrPm getEndAmOrPM() {
    return endAmOrPM;
  }

  public void setEndAmOrPM(AmOrPm endAmOrPM) {
    this.endAmOrPM = endAmOrPM;
  }

  @ManyToOne(fetch = FetchType.EAGER)
  public LeaveType getType() {
    return type;
  }

  public void setType(LeaveType type) {
    this.type = type;
  }

  @Transient
  public Long getTypeId() {
    return type == null ? null : type.getId();
  }

  /**
   * Installs a LeaveType shell that carries only the id; getTypeCode then reads the shell's unset
   * code until the entity is reloaded.
   */
  public void setTypeId(Long id) {
    setType(id == null ? null : new LeaveType(id));
  }

  @Transient
  public String getTypeCode() {
    return type == null ? "" : type.getCode();
  }

  @Validate("required")
  @Enumerated(EnumType.STRING)
  public DataStatus getStatus() {
    return status;
  }

  public void setStatus(DataStatus status) {
    this.status = status;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getRejectReason() {
    return rejectReason;
  }

  public void setRejectReason(String rejectReason) {
    this.rejectReason = rejectReason;
  }

  /**
   * Day count stored as given; nothing here computes it from the dates or the half-day markers.
   */
  public BigDecimal getDays() {
    return days;
  }

  public void setDays(BigDecimal days) {
    this.days = days;
  }

  /**
   * Each revision's own leave property holds the foreign key. The list loads on first access, so
   * reading it after the Hibernate session closes raises LazyInitializationException. Cascade ALL
   * saves and deletes revisions together with the leave, orphanRemoval deletes any revision
   * removed from the list, and entries come back sorted by their date.
   */
  @OneToMany(mappedBy = "leave", fetch = FetchType.LAZY, orphanRemoval = true)
  @OrderBy("date")
  @Cascade(CascadeType.ALL)
  public List<LeaveRevision> getRevisions() {
    return revisions;
  }

  /**
   * Because of orphanRemoval, Hibernate needs the collection it manages. Assigning a new list in
   * place of a loaded one can make the flush fail, so change the existing list instead.
   */
  public void setRevisions(List<LeaveRevision> revisions) {
    this.revisions = revisions;
  }
}
