/*
 * Maps one audit log row to t_Log through JPA property access. The mapping annotations sit on the
 * getters, so the provider reads and writes each field through its getter and setter. Each row
 * holds the entry's time, category, description and data, plus copies of the acting user's id,
 * names and level and of the request's session, address, port and browser and device details. None
 * of these are associations, so a row keeps the values it was written with even if the user or
 * company changes later.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;

import mo.com.widebox.jchr.entities.enums.UserLevel;

/** An audit log entry; companyId is null for system entries. */
@Entity(name = "t_Log")
public class Log implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	/**
	 * A plain id column rather than a Company association, so reading a log row makes no join and
	 * this mapping declares no foreign key.
	 */
	private Long companyId;
	private Date time;
	private String category;
	private String description;
	private String data;
	/**
	 * The user fields are copied into the row when it is written; userId is a plain Long, not a
	 * link to a user entity.
	 */
	private Long userId;
	private String username;
	private String userChiName;
	private UserLevel userLevel;
	private String sessionId;
	private String ip;
	private String host;
	private Integer port;
	private String userAgent;
	/**
	 * The device, operating system and browser details are free strings with no enum mapping, so
	 * whatever the caller sets is stored unchanged.
	 */
	private String deviceType;
	private String osGroup;
	private String osName;
	private String browserType;
	private String browserGroup;
	private String browserName;
	private String browserFullVersion;

	/**
	 * Each insert draws one value from log_sequence. With allocationSize 1 no block of ids is
	 * reserved in memory, so every new row costs one sequence call and a restart wastes no
	 * reserved block.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "log_generator")
	@SequenceGenerator(name = "log_generator", sequenceName = "log_sequence", allocationSize = 1)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * The text column type lifts the default 255-character length that the other String properties
	 * here get, so long descriptions fit.
	 */
	@Column(columnDefinition = "text")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * data also uses text, so it can hold payloads of any length.
	 */
	@Column(columnDefinition = "text")
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserChiName() {
		return userChiName;
	}

	public void setUserChiName(String userChiName) {
		this.userChiName = userChiName;
	}

	/**
	 * Stored as the constant's name, so renaming a UserLevel constant leaves older rows unmapped,
	 * while reordering the constants does no harm.
	 */
	@Enumerated(EnumType.STRING)
	public UserLevel getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(UserLevel userLevel) {
		this.userLevel = userLevel;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	/**
	 * The raw user agent string uses text as well, since such strings can run past 255 characters.
	 */
	@Column(columnDefinition = "text")
	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getOsGroup() {
		return osGroup;
	}

	public void setOsGroup(String osGroup) {
		this.osGroup = osGroup;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public String getBrowserType() {
		return browserType;
	}

	public void setBrowserType(String browserType) {
		this.browserType = browserType;
	}

	public String getBrowserGroup() {
		return browserGroup;
	}

	public void setBrowserGroup(String browserGroup) {
		this.browserGroup = browserGroup;
	}

	public String getBrowserName() {
		return browserName;
	}

	public void setBrowserName(String browserName) {
		this.browserName = browserName;
	}

	public String getBrowserFullVersion() {
		return browserFullVersion;
	}

	public void setBrowserFullVersion(String browserFullVersion) {
		this.browserFullVersion = browserFullVersion;
	}

}
