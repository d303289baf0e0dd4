/*
 * Records one sent mail as a t_MailLog row, mapped through its getters: the send time, the
 * recipient, the subject and the content.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;

/** A mail sent. */
@Entity(name = "t_MailLog")
public class MailLog implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private Date sendTime;
	private String recipient;
	private String mailSubject;
	private String mailContent;

	/**
	 * Ids come one at a time from mail_log_sequence, because allocationSize is 1.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "mail_log_generator")
	@SequenceGenerator(name = "mail_log_generator", sequenceName = "mail_log_sequence", allocationSize = 1)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	@Column(columnDefinition = "text")
	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public String getMailSubject() {
		return mailSubject;
	}

	public void setMailSubject(String mailSubject) {
		this.mailSubject = mailSubject;
	}

	@Column(columnDefinition = "text")
	public String getMailContent() {
		return mailContent;
	}

	public void setMailContent(String mailContent) {
		this.mailContent = mailContent;
	}

}
