/*
 * Keeps the metadata of a file attached to a leave application as a JPA entity named t_LeaveFile.
 * It holds the owning Leave, the file's name and stored path, the submission time and a
 * description. The file content itself is not held here. The company id is reached through the
 * leave and its staff.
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
import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_LeaveFile")
public class LeaveFile implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private Leave leave;
    private String fileName;
    private String filePath;
    private Date submittedTime;
    private String description;

    /**
     * Constructor marked for Tapestry IoC; JPA also uses it.
     */
    @Inject
    public LeaveFile() {
    }

    public LeaveFile(Long id) {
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
     * Required on bean-editor forms and fetched eagerly, so loading a file also loads its leave
     * and, through Leave's eager staff link, the staff member.
     */
    @Validate("required")
    @ManyToOne(fetch = FetchType.EAGER)
    public Leave getLeave() {
        return leave;
    }

    public void setLeave(Leave leave) {
        this.leave = leave;
    }

    @Transient
    public Long getLeaveId() {
        return leave == null ? null : leave.getId();
    }

    public void setLeaveId(Long id) {
        // Installs a Leave shell that carries only the id. getCompanyId on this object then
        // returns null, because the shell has no staff.
        setLeave(id == null ? null : new Leave(id));
    }

    @Transient
    public Long getCompanyId() {
        // Null when no leave is set or the leave has no staff; otherwise the staff member's
        // company id.
        return leave == null ? null : leave.getCompanyId();
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Date getSubmittedTime() {
        return submittedTime;
    }

    public void setSubmittedTime(Date submittedTime) {
        this.submittedTime = submittedTime;
    }

    @Transient
    public String getSubmittedTimeText() {
        // Empty string when there is no submission time; otherwise the date plus the time.
        return submittedTime == null ? "" : StringHelper.formatDateAndTime(submittedTime);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
