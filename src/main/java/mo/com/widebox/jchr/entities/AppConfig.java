/*
 * Maps the settings row: outgoing mail server and sender details, switches for a hidden function
 * and an update prompt, the prompt text, and an API key field. The id has no generator, so whoever
 * inserts a row must set it.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/** The application settings: a single row, AppConfig.DEFAULT_ID. */
@Entity(name = "t_AppConfig")
public class AppConfig implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private String mailHost;
	/**
	 * Kept as Integer, so an unset port is null rather than 0.
	 */
	private Integer mailPort;
	private String mailFromEmail;
	private String mailFromName;
	private String mailUsername;
	private String mailPassword;
	/**
	 * The Boolean switches are wrapper types and may be null; unboxing a null one into a boolean
	 * throws NullPointerException.
	 */
	private Boolean mailDebug;
	private Boolean openHiddenFunction;
	private Boolean showUpdatePrompt;
	private String updatePrompt;
	private String smartimeApiKey;

	/* the id of the only row (shipped in the seed SQL) */
	public static final Long DEFAULT_ID = 1L;

	@Id
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMailHost() {
		return mailHost;
	}

	public void setMailHost(String mailHost) {
		this.mailHost = mailHost;
	}

	public Integer getMailPort() {
		return mailPort;
	}

	public void setMailPort(Integer mailPort) {
		this.mailPort = mailPort;
	}

	public String getMailFromEmail() {
		return mailFromEmail;
	}

	public void setMailFromEmail(String mailFromEmail) {
		this.mailFromEmail = mailFromEmail;
	}

	public String getMailFromName() {
		return mailFromName;
	}

	public void setMailFromName(String mailFromName) {
		this.mailFromName = mailFromName;
	}

	public String getMailUsername() {
		return mailUsername;
	}

	public void setMailUsername(String mailUsername) {
		this.mailUsername = mailUsername;
	}

	public String getMailPassword() {
		return mailPassword;
	}

	public void setMailPassword(String mailPassword) {
		this.mailPassword = mailPassword;
	}

	public Boolean getMailDebug() {
		return mailDebug;
	}

	public void setMailDebug(Boolean mailDebug) {
		this.mailDebug = mailDebug;
	}

	public Boolean getOpenHiddenFunction() {
		return openHiddenFunction;
	}

	public void setOpenHiddenFunction(Boolean openHiddenFunction) {
		this.openHiddenFunction = openHiddenFunction;
	}

	public Boolean getShowUpdatePrompt() {
		return showUpdatePrompt;
	}

	public void setShowUpdatePrompt(Boolean showUpdatePrompt) {
		this.showUpdatePrompt = showUpdatePrompt;
	}

	/**
	 * Mapped to a text column, so the prompt length is not bounded by a varchar size.
	 */
	@Column(columnDefinition = "text")
	public String getUpdatePrompt() {
		return updatePrompt;
	}

	public void setUpdatePrompt(String updatePrompt) {
		this.updatePrompt = updatePrompt;
	}

	public String getSmartimeApiKey() {
		return smartimeApiKey;
	}

	public void setSmartimeApiKey(String smartimeApiKey) {
		this.smartimeApiKey = smartimeApiKey;
	}

}
