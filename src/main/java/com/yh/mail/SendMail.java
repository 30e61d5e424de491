/*
 * Sends mail through an SMTP server named after the sender's domain, logging in with the sender's
 * account and password. testMail only connects and logs in. sendFiles builds a multipart message
 * with the subject as the body text and each file as an attachment. Both return false on failure
 * instead of throwing.
 */
package com.yh.mail;

import java.io.File;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * 通过发件邮箱的 SMTP 服务器 (smtp.<邮箱域名>) 发送邮件
 */
public class SendMail {
	private final String account;
	private final String password;
	private final String recipient;
	private final String host;

	public SendMail(String account, String password, String recipient) {
		this.account = account;
		this.password = password;
		this.recipient = recipient;
		host = "smtp." + account.substring(account.indexOf('@') + 1);
	}

	private Session getSession() {
		Properties props = new Properties();
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.auth", "true");
		// Values are in milliseconds: 10 s to connect and 20 s for each socket read.
		props.put("mail.smtp.connectiontimeout", "10000");
		props.put("mail.smtp.timeout", "20000");
		return Session.getInstance(props);
	}

	/**
	 * 连接并登录 SMTP 服务器, 成功返回 true
	 */
	public boolean testMail() {
		try {
			Transport transport = getSession().getTransport("smtp");
			transport.connect(host, account, password);
			transport.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 把文件作为附件发送给收件人, 成功返回 true
	 */
	public boolean sendFiles(String subject, List<File> files) {
		try {
			Session session = getSession();
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(account));
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
			message.setSubject(subject, "UTF-8");
			MimeMultipart multipart = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			text.setText(subject, "UTF-8");
			multipart.addBodyPart(text);
			// An empty list still sends a message with only the text part.
			for (File file : files) {
				MimeBodyPart part = new MimeBodyPart();
				part.setDataHandler(new DataHandler(new FileDataSource(file)));
				// The name is encoded so that non-ASCII file names survive in the MIME header.
				part.setFileName(MimeUtility.encodeText(file.getName(), "UTF-8", null));
				multipart.addBodyPart(part);
			}
			message.setContent(multipart);
			Transport transport = session.getTransport("smtp");
			transport.connect(host, account, password);
			transport.sendMessage(message, message.getAllRecipients());
			transport.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
