/*
 * Persists a punch client device that belongs to a company: its device id, two secret strings,
 * display name, last visit time and IP, and a status. The company link can be read or set through
 * its id, and transient getters return the company's Chinese name, its code and a formatted
 * last-visit time for display. Mapping annotations on the getters give JPA property access.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;
import java.util.Date;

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

import mo.com.widebox.jchr.entities.enums.PunchClientDeviceStatus;
import mo.com.widebox.jchr.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;

@Entity(name="t_PunchClientDevice")
public class PunchClientDevice implements Serializable{
    private static final long serialVersionUID = 1L;
    private Long id;
    private Company company;
    private String deviceId;
    private String deviceSecret;
    private String deviceDisplayName;
    private Date lastVisitTime;
    private String lastVisitIp;
    private PunchClientDeviceStatus status;
    private String base32Secret;
    
    /**
     * With allocationSize=1, each insert takes the next value straight from the database sequence,
     * with no block of ids held in memory.
     */
    @Id
    @GeneratedValue(strategy=GenerationType.SEQUENCE,generator="punch_client_device_generator")
    @SequenceGenerator(name="punch_client_device_generator",sequenceName="punch_client_device_sequence",allocationSize=1)
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    
    @ManyToOne(fetch=FetchType.EAGER)
    public Company getCompany() {
        return company;
    }
    public void setCompany(Company company) {
        this.company = company;
    }
    
    @Transient
    public Long getCompanyId(){
        return company==null?null:company.getId();
    }
    
    /**
     * Replaces the link with a new Company built from the id, and a null id clears it.
     */
    public void setCompanyId(Long id){
        setCompany(id==null?null:new Company(id));
    }
    
    /**
     * Returns an empty string instead of null when no company is linked, as getCompanyCode also
     * does.
     */
    @Transient
    public String getCompanyText() {
        return company==null?"":company.getChiName();
    }
    
    
    @Transient
    public String getCompanyCode() {
        return company==null?"":company.getCode();
    }
    
    /**
     * Only deviceId and status are required in the bean editor; the secrets, display name and
     * visit details may stay null.
     */
    @Validate("required")
    public String getDeviceId() {
        return deviceId;
    }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    public String getDeviceSecret() {
        return deviceSecret;
    }
    public void setDeviceSecret(String deviceSecret) {
        this.deviceSecret = deviceSecret;
    }
    public String getDeviceDisplayName() {
        return deviceDisplayName;
    }
    public void setDeviceDisplayName(String deviceDisplayName) {
        this.deviceDisplayName = deviceDisplayName;
    }
    public Date getLastVisitTime() {
        return lastVisitTime;
    }
    public void setLastVisitTime(Date lastVisitTime) {
        this.lastVisitTime = lastVisitTime;
    }
    
    /**
     * Uses StringHelper.formatLogTime instead of format, since this value is a visit time rather
     * than a plain date.
     */
    @Transient
    public String getLastVisitTimeText() {
        return StringHelper.formatLogTime(lastVisitTime);
    }
    public String getLastVisitIp() {
        return lastVisitIp;
    }
    public void setLastVisitIp(String lastVisitIp) {
        this.lastVisitIp = lastVisitIp;
    }
    
    /**
     * Stored as the enum constant's name, so renaming a constant affects existing rows.
     */
    @Enumerated(EnumType.STRING)
    @Validate("required")
    public PunchClientDeviceStatus getStatus() {
        return status;
    }
    public void setStatus(PunchClientDeviceStatus status) {
        this.status = status;
    }
    public String getBase32Secret() {
        return base32Secret;
    }
    public void setBase32Secret(String base32Secret) {
        this.base32Secret = base32Secret;
    }
    
    
}
