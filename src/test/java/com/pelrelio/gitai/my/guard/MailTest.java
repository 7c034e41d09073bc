/*
 * Checks the mail side of the app against a local GreenMail SMTP server. The server is started
 * before and stopped after each test, with one account whose password is "secret". The email setup
 * screen is filled in by fillIn(), while SendMailAsync is run directly for the alert mail. Results
 * are read from the server's received messages, the stored Settings, toasts and the started
 * activities.
 */
package com.pelrelio.gitai.my.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.pelrelio.gitai.my.guard.mail.SendMailAsync;
import com.pelrelio.gitai.my.guard.util.Settings;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** Mail goes to a GreenMail SMTP server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

	private static final String ADDRESS = "guard@example.com";
	private final Application app = RuntimeEnvironment.getApplication();
	private GreenMail server;

	@Before
	public void startServer() {
		server = new GreenMail(new ServerSetup(3025, "localhost", ServerSetup.PROTOCOL_SMTP));
		server.start();
		server.setUser(ADDRESS, ADDRESS, "secret");
		// mail.smtp.host and mail.smtp.port are the JavaMail keys for the SMTP server, so sessions
		// built from the system properties reach the local server.
		System.setProperty("mail.smtp.host", "localhost");
		System.setProperty("mail.smtp.port", "3025");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Types both fields and presses sign-in. The screen is returned so the caller can see what it
	 * started.
	 */
	private OnBoarding1Activity fillIn(String email, String password) {
		OnBoarding1Activity emailSetup = Device.start(OnBoarding1Activity.class);
		((EditText) emailSetup.findViewById(R.id.editText_email)).setText(email);
		((EditText) emailSetup.findViewById(R.id.editText_password)).setText(password);
		emailSetup.findViewById(R.id.onBoarding1_signIn).performClick();
		return emailSetup;
	}

	@Test
	public void theWelcomeMailIsSentAndTheAccountStored() throws Exception {
		OnBoarding1Activity emailSetup = fillIn(ADDRESS, "secret");
		// The login is checked asynchronously, so the test waits for the next screen before
		// reading the server.
		Device.waitFor("the main screen", () -> shadowOf(emailSetup).peekNextStartedActivity() != null);

		MimeMessage[] received = server.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("Welcome TO My Guard", received[0].getSubject());
		assertEquals(ADDRESS, received[0].getAllRecipients()[0].toString());
		assertEquals(ADDRESS, Settings.getEmailAddress(app));
		assertEquals("secret", Settings.getEmailPassword(app));
		assertEquals(WelcomeActivity.class.getName(), shadowOf(emailSetup).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEmptyFieldOrARefusedLoginStoresNothing() {
		fillIn(ADDRESS, "");
		// An empty password is refused at once, before any login attempt.
		assertEquals("Need to fill Email & Password", ShadowToast.getTextOfLatestToast());

		OnBoarding1Activity emailSetup = fillIn(ADDRESS, "wrong");
		// The server rejects the wrong password, and the screen shows this toast instead of moving
		// on.
		Device.waitFor("the refusal", () -> "Email Verification Failed".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, server.getReceivedMessages().length);
		// Neither attempt stored the address, so it still reads as the empty default.
		assertEquals("", Settings.getEmailAddress(app));
		assertTrue(shadowOf(emailSetup).getNextStartedActivity() == null);
	}

	@Test
	public void theAlertMailCarriesThePictureOnlyWhenSendingIsOn() throws Exception {
		File picture = new File(app.getCacheDir(), "out_last.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		Settings.setString(app, Settings.EMAIL_ADDRESS, ADDRESS);
		Settings.setString(app, Settings.EMAIL_PASSWORD, "secret");
		// The task gets the picture's path and the attachment name. With should_send_email not
		// set, nothing reaches the server.
		new SendMailAsync(app).execute(picture.getPath(), "2026_12_16_10_00_00.jpg").get(20, TimeUnit.SECONDS);
		assertEquals("sending is off", 0, server.getReceivedMessages().length);

		Settings.setBoolean(app, "should_send_email", true);
		new SendMailAsync(app).execute(picture.getPath(), "2026_12_16_10_00_00.jpg").get(20, TimeUnit.SECONDS);
		// Index 0 is this alert, since the first run sent nothing.
		MimeMessage alert = server.getReceivedMessages()[0];
		assertEquals("My Guard App - picture of movement", alert.getSubject());
		String raw = GreenMailUtil.getWholeMessage(alert);
		assertTrue(raw, raw.contains("filename=2026_12_16_10_00_00.jpg"));
		// The bytes 1, 2, 3 split into the 6-bit groups 000000 010000 001000 000011, which base64
		// writes as AQID.
		assertTrue("the picture's bytes, in base64", raw.contains("AQID"));
	}
}
