package com.pelrelio.gitai.my.guard.mail;

import android.text.TextUtils;
import android.util.Log;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends mail through SMTP, signed in as the given account. The server is Gmail's unless the Java
 * system properties mail.smtp.host and mail.smtp.port name another.
 */
public class GMailSender {

	private static final String TAG = "GMailSender";
	private final String m_user;
	private final String m_password;

	public GMailSender(String user, String password) {
		m_user = user;
		m_password = password;
	}

	/**
	 * recipients is a comma-separated list. When filePath isn't empty, that file is attached under
	 * fileName. Returns false when the mail could not be sent, whatever the reason.
	 */
	public boolean sendMail(String subject, String body, String sender, String recipients, String filePath,
			String fileName) {
		try {
			Properties props = new Properties();
			props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
			props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "587"));
			props.put("mail.smtp.auth", "true");
			props.put("mail.smtp.starttls.enable", "true");
			Session session = Session.getInstance(props, new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(m_user, m_password);
				}
			});

			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(sender));
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
			message.setSubject(subject);
			if (TextUtils.isEmpty(filePath)) {
				message.setText(body);
			} else {
				MimeBodyPart text = new MimeBodyPart();
				text.setText(body);
				MimeBodyPart attachment = new MimeBodyPart();
				attachment.attachFile(filePath);
				attachment.setFileName(fileName);
				Multipart multipart = new MimeMultipart();
				multipart.addBodyPart(text);
				multipart.addBodyPart(attachment);
				message.setContent(multipart);
			}
			Transport.send(message);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "sendMail failed", e);
			return false;
		}
	}
}
