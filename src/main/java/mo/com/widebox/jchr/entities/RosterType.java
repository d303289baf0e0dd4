/*
 * Models a company's shift type as stored in the t_RosterType table: up to two duty segments, each
 * with a start and an end time, plus ignore flags, next-day flags, an effective period and an
 * optional appended shift of the same type. Transient getters derive everything else from these
 * fields. getHour sums segment minutes through calculateMin; getStartTime, getEndTime and their
 * next-day checks pick the outermost times; the label, getRosterTypeText and getTypeInfo methods
 * format code, name and times for display. Several of these methods unbox the Boolean next-day
 * flags, so those flags must be set before the methods are called.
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

import mo.com.widebox.jchr.entities.base.AbstractOptionModel;
import mo.com.widebox.jchr.entities.enums.SysLanguageType;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.ApplicationConstants;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.internal.TimeHelper;

import org.apache.tapestry5.beaneditor.Validate;

/**
 * 更班类型
 * 
 */
@Entity(name = "t_RosterType")
public class RosterType extends AbstractOptionModel implements Serializable {

    private Long id;// 编号
    private Company company;// 公司
    private String code;// 代码
    private String engName;// 英文名称
    private String chiName;// 中文名称
    private Date dutyTimeBegin1;// 上班时间1
    private Date dutyTimeEnd1;// 下班时间1
    private Date dutyTimeBegin2;// 上班时间2
    private Date dutyTimeEnd2;// 下班时间2
    private Boolean startIgnore;// 忽略上班时间1
    private Boolean endIgnore;// 忽略下班时间1
    private Boolean startIgnore2;// 忽略上班时间2
    private Boolean endIgnore2;// 忽略下班时间2
    private Boolean endNextDate;// 上下班时间不在同一天1
    private Boolean startNextDate2;// 上班时间2在次日
    private Boolean endNextDate2;// 上下班时间不在同一天2
    private Date effectiveDate;// 生效日期
    private Date invalidDate;// 失效日期
    /**
     * Many-to-one link back to this same entity, loaded eagerly together with this row.
     */
    private RosterType appendType;// 追加班
    private YesOrNo showCompleted;// 显示完整信息

    public static final String DAY_OFF_CHAR = "O";// 休假缩写
    /**
     * Id of the day-off type. Text methods compare it with equals, so a type with a null id never
     * counts as the day-off type.
     */
    public static final Long DAY_OFF_ID = new Long(0);

    public RosterType() {

    }

    /**
     * Holds only the id, so a caller can reference an existing row by key; setAppendTypeId and
     * RosterView.setTypeId use it this way.
     */
    public RosterType(Long id) {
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
    @Validate("required")
    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    @Transient
    public Long getCompanyId() {
        return company == null ? null : company.getId();
    }

    public void setCompanyId(Long id) {
        // A null id clears the company; any other id is wrapped in a Company built from that id
        // alone.
        this.setCompany(id == null ? null : new Company(id));
    }

    @Transient
    public String getCompanyText() {
        return company == null ? "" : company.getChiName();
    }

    /**
     * Code must be one or more ASCII letters or digits; every label starts with it.
     */
    @Validate("required,regexp=^[A-Za-z0-9]+$")
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Validate("required")
    @Override
    public String getEngName() {
        return engName;
    }

    public void setEngName(String engName) {
        this.engName = engName;
    }

    @Validate("required")
    @Override
    public String getChiName() {
        return chiName;
    }

    public void setChiName(String chiName) {
        this.chiName = chiName;
    }

    // getter and setter for fields in database
    public Date getDutyTimeBegin1() {
        return dutyTimeBegin1;
    }

    public void setDutyTimeBegin1(Date dutyTimeBegin1) {
        this.dutyTimeBegin1 = dutyTimeBegin1;
    }

    @Transient
    public String getDutyTimeBegin1Text() {
        return StringHelper.formatTime(dutyTimeBegin1);
    }

    public Date getDutyTimeEnd1() {
        return dutyTimeEnd1;
    }

    public void setDutyTimeEnd1(Date dutyTimeEnd1) {
        this.dutyTimeEnd1 = dutyTimeEnd1;
    }

    @Transient
    public String getDutyTimeEnd1Text() {
        // Adds the cross-day marker when endNextDate is true; endNextDate must be non-null because
        // the condition unboxes it.
        return StringHelper.formatTime(dutyTimeEnd1)
                + (endNextDate ? "(跨日)" : "");
    }

    public Date getDutyTimeBegin2() {
        return dutyTimeBegin2;
    }

    public void setDutyTimeBegin2(Date dutyTimeBegin2) {
        this.dutyTimeBegin2 = dutyTimeBegin2;
    }

    @Transient
    public String getDutyTimeBegin2Text() {
        // Marks the second start as next-day from startNextDate2, which is unboxed and so must be
        // non-null.
        return StringHelper.formatTime(dutyTimeBegin2)
                + (startNextDate2 ? "(跨日)" : "");
    }

    public Date getDutyTimeEnd2() {
        return dutyTimeEnd2;
    }

    public void setDutyTimeEnd2(Date dutyTimeEnd2) {
        this.dutyTimeEnd2 = dutyTimeEnd2;
    }

    @Transient
    public String getDutyTimeEnd2Text() {
        return StringHelper.formatTime(dutyTimeEnd2)
                + (endNextDate2 ? "(跨日)" : "");
    }

    /**
     * 班次时数，计算上下班时间差来得到时数
     * 
     * @return
     */
    @Transient
    public BigDecimal getHour() {
        // Minutes for each segment; a segment with either time missing contributes 0.
        int time1 = 0;
        int time2 = 0;
        // The else-if branch runs only when begin1 is set and end1 is null, and it returns at
        // once. It measures one span from begin1 to end2 using endNextDate2 and skips the
        // second-segment sum below.
        if (dutyTimeBegin1 != null && dutyTimeEnd1 != null) {
            time1 = calculateMin(dutyTimeEnd1, dutyTimeBegin1, endNextDate);
        } else if (dutyTimeBegin1 != null && dutyTimeEnd2 != null) {
            // 只有上班时间1与下班时间2
            return TimeHelper.formatHour(calculateMin(dutyTimeEnd2,
                    dutyTimeBegin1, endNextDate2));// 以至第二次的下班时间为结束时间
        }
        // For the second segment a day is added only when the end is next-day but the start is
        // not. When both startNextDate2 and endNextDate2 are true the flag is false, because both
        // times lie on the same later day.
        if (dutyTimeBegin2 != null && dutyTimeEnd2 != null) {
            time2 = calculateMin(dutyTimeEnd2, dutyTimeBegin2, !startNextDate2
                    && endNextDate2);
        }
        // The total minutes of both segments go to TimeHelper.formatHour for the BigDecimal
        // result.
        int time = time1 + time2;
        return TimeHelper.formatHour(time);
    }

    /**
     * 计算下班时间与上班时间差，单位为mins
     * 
     * @param endTime
     *            下班时间
     * @param startTime
     *            上班时间
     * @param busEndNextDate
     *            是否跨天
     * @return
     */
    private int calculateMin(Date endTime, Date startTime, boolean busEndNextDate) {
        // Raw difference from TimeHelper.minusMinutes.
        int min = TimeHelper.minusMinutes(endTime, startTime);
        // A cross-day end adds DEFAULT_HOUR_OF_DAY * 60 minutes. For example, a raw difference of
        // -120 with the flag set becomes -120 + DEFAULT_HOUR_OF_DAY * 60.
        min += busEndNextDate ? (ApplicationConstants.DEFAULT_HOUR_OF_DAY * 60)
                : 0;
        return min;
    }

    public Boolean getStartIgnore() {
        return startIgnore;
    }

    public void setStartIgnore(Boolean startIgnore) {
        this.startIgnore = startIgnore;
    }

    public Boolean getEndIgnore() {
        return endIgnore;
    }

    public void setEndIgnore(Boolean endIgnore) {
        this.endIgnore = endIgnore;
    }

    public Boolean getStartIgnore2() {
        return startIgnore2;
    }

    public void setStartIgnore2(Boolean startIgnore2) {
        this.startIgnore2 = startIgnore2;
    }

    public Boolean getEndIgnore2() {
        return endIgnore2;
    }

    public void setEndIgnore2(Boolean endIgnore2) {
        this.endIgnore2 = endIgnore2;
    }

    public Boolean getEndNextDate() {
        return endNextDate;
    }

    public void setEndNextDate(Boolean endNextDate) {
        this.endNextDate = endNextDate;
    }

    public Boolean getStartNextDate2() {
        return startNextDate2;
    }

    public void setStartNextDate2(Boolean startNextDate2) {
        this.startNextDate2 = startNextDate2;
    }

    public Boolean getEndNextDate2() {
        return endNextDate2;
    }

    public void setEndNextDate2(Boolean endNextDate2) {
        this.endNextDate2 = endNextDate2;
    }

    @Validate("required")
    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    @Transient
    public String getEffectiveDateText() {
        return StringHelper.format(effectiveDate);
    }

    public Date getInvalidDate() {
        return invalidDate;
    }

    public void setInvalidDate(Date invalidDate) {
        this.invalidDate = invalidDate;
    }

    @Transient
    public String getInvalidDateText() {
        return StringHelper.format(invalidDate);
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public RosterType getAppendType() {
        return appendType;
    }

    public void setAppendType(RosterType appendType) {
        this.appendType = appendType;
    }

    @Transient
    public Long getAppendTypeId() {
        return appendType == null ? null : appendType.getId();
    }

    public void setAppendTypeId(Long id) {
        this.setAppendType(id == null ? null : new RosterType(id));
    }

    @Transient
    public String getAppendTypeText() {
        return appendType == null ? "" : appendType.getLabel();
    }

    @Transient
    public Date getStartTime() {
        // Earliest start: begin1 when present, otherwise begin2, which may also be null.
        return dutyTimeBegin1 == null ? dutyTimeBegin2 : dutyTimeBegin1;
    }

    /**
     * 开始时间是否次日
     * 
     * @return
     */
    @Transient
    public boolean isNextDateOfStartTime() {
        // Only the second start can be next-day, so the result is false whenever begin1 exists.
        // startNextDate2 is unboxed when begin1 is null.
        return dutyTimeBegin1 == null ? startNextDate2 : false;
    }

    @Transient
    public Date getEndTime() {
        // Latest end: end2 when present, otherwise end1.
        return dutyTimeEnd2 == null ? dutyTimeEnd1 : dutyTimeEnd2;
    }

    /**
     * 结束时间是否次日
     * 
     * @return
     */
    @Transient
    public boolean isNextDateOfEndTime() {
        // Uses the next-day flag that belongs to whichever end getEndTime returned; that flag must
        // be non-null.
        return dutyTimeEnd2 == null ? endNextDate : endNextDate2;
    }

    /**
     * 是否上夜班
     * 
     * @return
     */
    @Transient
    public boolean getWorkOnMidnight() {
        // True if any of the three next-day flags is set; all three must be non-null, since each
        // is unboxed.
        return (getStartNextDate2() || getEndNextDate() || getEndNextDate2()) ? true
                : false;
    }

    /**
     * 是否显示全部班次信息
     * 
     * @return
     */
    @Enumerated(EnumType.STRING)
    public YesOrNo getShowCompleted() {
        return showCompleted;
    }

    public void setShowCompleted(YesOrNo showCompleted) {
        this.showCompleted = showCompleted;
    }

    @Transient
    @Override
    public String getLabel() {
        // Code alone, or code and English name joined by "-" when the name is not blank; for
        // example code A1 with name Morning gives "A1-Morning".
        return code
                + (StringHelper.isNotBlank(engName) ? "-" + engName : "");
    }

    @Transient
    @Override
    public String getLabel(SysLanguageType type) {
        // Same pattern as getLabel, but the name comes from getLabelByLanguageType for the
        // requested language.
        String name = getLabelByLanguageType(type);
        return code
                + (StringHelper.isNotBlank(name) ? "-" + name : "");
    }

    @Transient
    @Override
    public Object getValue() {
        // The option value is the id, so selections map back to rows by key.
        return id;
    }

    @Transient
    public String getRosterTypeText(SysLanguageType type, String acrossTwoDaysStr) {
        String name = getLabelByLanguageType(type);
        // The day-off type shows only its localized name, with no times.
        if (DAY_OFF_ID.equals(getId())) {
            return name;
        }
        name = StringHelper.isNotBlank(name) ? name + ": " : "";
        // Full mode lists both segments. A set startIgnore drops begin1 and its " ~ ", and a set
        // startIgnore2 drops the "   " separator, begin2 and its " ~ ". The caller's cross-day
        // string is appended after each next-day time. The joined text is trimmed before it is
        // returned.
        if (YesOrNo.YES.equals(showCompleted)) {
            String addInfo = (Boolean.TRUE.equals(startIgnore) ? "" : StringHelper.formatTime(dutyTimeBegin1) + " ~ ")
                    + StringHelper.formatTime(dutyTimeEnd1)
                    + (endNextDate ? acrossTwoDaysStr : "")
                    + (Boolean.TRUE.equals(startIgnore2) ? "" : "   " + getDutyTimeBegin2Text()
                            + (startNextDate2 ? acrossTwoDaysStr : "")
                            + " ~ ")
                    + StringHelper.formatTime(dutyTimeEnd2)
                    + (endNextDate2 ? acrossTwoDaysStr : "");
            return name + StringHelper.trim(addInfo);
        } else {
            // Compact mode shows only the outermost span, built from getStartTime and getEndTime
            // and their next-day checks.
            return name + StringHelper.formatTime(getStartTime()) + (isNextDateOfStartTime() ? acrossTwoDaysStr : "")
                    + (DAY_OFF_ID.equals(getId()) ? "" : " ~ ") + StringHelper.formatTime(getEndTime())
                    + (isNextDateOfEndTime() ? acrossTwoDaysStr : "");
        }
    }

    /**
     * 信息格式如：code：dutyTimeBegin1~dutyTimeEnd1 dutyTimeBegin2~dutyTimeEnd2
     */
    @Transient
    public String getTypeInfo() {
        // Begins with the code and a full-width colon even when no times are set.
        String text = code + "：";
        String part1 = "", part2 = "";
        if (getDutyTimeBegin1() != null) {
            // Each " ~ " is added only when that segment's start exists. End texts carry the
            // cross-day marker, so endNextDate and endNextDate2 must be non-null.
            part1 += getDutyTimeBegin1Text() + " ~ ";
        }
        if (getDutyTimeEnd1() != null) {
            part1 += getDutyTimeEnd1Text();
        }
        if (getDutyTimeBegin2() != null) {
            part2 += getDutyTimeBegin2Text() + " ~ ";
        }
        if (getDutyTimeEnd2() != null) {
            part2 += getDutyTimeEnd2Text();
        }
        // A space separates the segments only when the second segment has text; with just segment
        // one the result ends right after end1's text.
        text += part1 + (StringHelper.isNotBlank(part2) ? " " : "") + part2;
        return text;
    }

    /**
     * 信息格式如：code：dutyTimeBegin1~dutyTimeEnd2
     */
    @Transient
    public String getTypeInfo2() {
        String text = code + "：";
        // Takes the earliest start and the latest end; begin2's text is used whenever begin1 is
        // null.
        String part1 = getDutyTimeBegin1() != null ? getDutyTimeBegin1Text()
                : getDutyTimeBegin2Text();
        String part2 = getDutyTimeEnd2() != null ? getDutyTimeEnd2Text()
                : getDutyTimeEnd1Text();

        // The " ~ " joiner appears only when the end text is not blank.
        text += part1 + (StringHelper.isNotBlank(part2) ? " ~ " : "") + part2;
        return text;
    }

    /**
     * 取得中文班次的完整信息，信息格式如：dutyTimeBegin1~dutyTimeEnd1 dutyTimeBegin2~dutyTimeEnd2
     * 
     * @return
     */
    @Transient
    public String getTypeInfo3() {
        // Same layout as getRosterTypeText but with the Chinese name and the fixed cross-day
        // marker. The day-off type returns only its Chinese name.
        if (DAY_OFF_ID.equals(getId())) {
            return getChiName();
        }
        String name = StringHelper.isNotBlank(getChiName()) ? getChiName() + ": " : "";
        if (YesOrNo.YES.equals(showCompleted)) {
            // The *Text getters already append the marker to each next-day time, so no extra
            // marker is added here.
            String addInfo = (Boolean.TRUE.equals(startIgnore) ? "" : getDutyTimeBegin1Text() + " ~ ")
                    + getDutyTimeEnd1Text()
                    + (Boolean.TRUE.equals(startIgnore2) ? "" : "   " + getDutyTimeBegin2Text() + " ~ ")
                    + getDutyTimeEnd2Text();
            return name + StringHelper.trim(addInfo);
        } else {
            return name + StringHelper.formatTime(getStartTime()) + (isNextDateOfStartTime() ? "(跨日)" : "")
                    + (DAY_OFF_ID.equals(getId()) ? "" : " ~ ") + StringHelper.formatTime(getEndTime())
                    + (isNextDateOfEndTime() ? "(跨日)" : "");
        }
    }

    private static final long serialVersionUID = 1L;
}
