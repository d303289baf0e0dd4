package one.widebox.foggyland.notification;

import java.util.List;

/**
 * Contract for sending a mail to one recipient now, or to several on a background thread.
 */
public interface MailSender {

	void send(String subject, String content, String recipient);

	void sendInBackground(String subject, String content, List<String> toList);
}
