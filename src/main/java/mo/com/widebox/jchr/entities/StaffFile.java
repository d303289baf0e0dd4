/*
 * Stores a staff member's attached file in t_StaffFile: the raw bytes, the file name, the
 * submission time and a description. Staff is required and loaded eagerly. setStaffId swaps in an
 * id-only Staff, and getStaffCompanyId reads the company id through that staff.
 * getSubmittedTimeText returns "" when no time is set.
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

import mo.com.widebox.jchr.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;

/**
 * 员工附件（附录）
 * 
 */
@Entity(name = "t_StaffFile")
public class StaffFile implements Serializable {

    private Long id;// ID
    private Staff staff;// 所属员工
    /**
     * The whole file content is held in memory as one byte array.
     */
    private byte[] data;// 文件数据
    private String fileName;// 文件名称
    private Date submittedTime;// 提交时间
    private String description;// 档案说明

    /**
     * No-argument constructor for persistence and bean editing.
     */
    public StaffFile() {
    }

    /**
     * Holds only the id, for referencing an existing row by key.
     */
    public StaffFile(Long id) {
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

    @Validate("required")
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
        // A null id clears the staff; any other id is wrapped in a new Staff built from it.
        setStaff(id == null ? null : new Staff(id));
    }

    @Transient
    public Long getStaffCompanyId() {
        // Null when no staff is set; otherwise whatever the staff reports as its company id.
        return staff == null ? null : staff.getCompanyId();
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Date getSubmittedTime() {
        return submittedTime;
    }

    public void setSubmittedTime(Date submittedTime) {
        this.submittedTime = submittedTime;
    }

    @Transient
    public String getSubmittedTimeText() {
        // The null check keeps formatDateAndTime from ever being called with a missing time.
        return submittedTime == null ? "" : StringHelper
                .formatDateAndTime(submittedTime);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private static final long serialVersionUID = 1L;
}
