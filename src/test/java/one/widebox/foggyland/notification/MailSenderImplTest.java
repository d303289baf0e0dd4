/*
 * Sends mail through the sender to a GreenMail SMTP server that is started before each test and
 * stopped after it. A recording logger adds one line per begin, sent or failed callback to a
 * shared list, so assertions can check the order of the callbacks. The executor runs each task on
 * the calling thread before it returns the future, so a background send has finished before the
 * next assertion runs.
 */
package one.widebox.foggyland.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import one.widebox.foggyland.notification.loggers.MailSenderLogger;

import org.apache.tapestry5.ioc.Invokable;
import org.apache.tapestry5.ioc.services.ParallelExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public class MailSenderImplTest {

	private GreenMail greenMail;
	/**
	 * Holds the callback log. The anonymous logger writes to it and the assertions read it. The
	 * test clears it before the failure case so that only that case's callbacks are compared.
	 */
	private final List<String> events = new ArrayList<String>();

	private final MailSenderLogger logger = new MailSenderLogger() {
		public void beginSending(String subject, String content, List<String> to, List<String> cc, List<String> bcc) {
			events.add("begin " + to);
		}

		public void afterSending(String subject, String content, List<String> to, List<String> cc, List<String> bcc) {
			events.add("sent " + to);
		}

		public void afterSending(String subject, String content, List<String> to, List<String> cc, List<String> bcc, Throwable t) {
			events.add("failed " + to);
		}
	};

	private final ParallelExecutor executor = new ParallelExecutor() {
		public <T> Future<T> invoke(final Invokable<T> invokable) {
			// run() executes the invokable at once, so the returned future is already done. Any
			// exception the invokable throws is captured in the future rather than thrown here.
			FutureTask<T> task = new FutureTask<T>(() -> invokable.invoke());
			task.run();
			return task;
		}

		public <T> T invoke(Class<T> proxyType, Invokable<T> invokable) {
			throw new UnsupportedOperationException();
		}
	};

	@Before
	public void startServer() {
		// Port 0 lets the server choose a free port. The senders are therefore built with the port
		// read back from getSmtp().
		greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
	}

	@After
	public void stopServer() {
		greenMail.stop();
	}

	private MailSender sender(int port) {
		// Builds a new sender for the given port each time. Every sender shares the recording
		// logger and the synchronous executor.
		return new MailSenderImpl(executor, new SmtpClientImpl("127.0.0.1", port, "hr@company.example", "人事部", null, null, false), logger);
	}

	@Test
	public void mailReachesTheSmtpServer() throws Exception {
		MailSender sender = sender(greenMail.getSmtp().getPort());
		sender.send("測試 Test", "Hello<br/>World", "a@mail.example");
		// The server stores one received message per recipient. That is why one background send to
		// two addresses later raises the count from 1 to 3.
		MimeMessage message = greenMail.getReceivedMessages()[0];
		assertEquals("測試 Test", message.getSubject());
		// toUnicodeString gives the display name unencoded, so the configured non-ASCII name is
		// compared exactly as it was written.
		assertEquals("\"人事部\" <hr@company.example>", ((InternetAddress) message.getFrom()[0]).toUnicodeString());
		assertTrue(message.getContentType().startsWith("text/html"));
		assertEquals("Hello<br/>World", GreenMailUtil.getBody(message));
		assertEquals(Arrays.asList("begin [a@mail.example]", "sent [a@mail.example]"), events);

		sender.sendInBackground("Alert", "text", Arrays.asList("b@mail.example", "c@mail.example"));
		assertEquals(3, greenMail.getReceivedMessages().length);
		// Each stored copy carries the full recipient list, so the message at index 1 shows both
		// addresses.
		assertEquals("[b@mail.example, c@mail.example]", Arrays.toString(greenMail.getReceivedMessages()[1].getAllRecipients()));

		// The port is read before the server stops. The sender then connects to that now-closed
		// port to force a failure.
		int port = greenMail.getSmtp().getPort();
		greenMail.stop();
		events.clear();
		try {
			sender(port).send("Down", "text", "a@mail.example");
			fail();
		} catch (RuntimeException expected) {
			// On failure the logger receives begin and then the throwable form of afterSending,
			// and the exception still reaches the caller.
			assertEquals(Arrays.asList("begin [a@mail.example]", "failed [a@mail.example]"), events);
		}
	}
}
