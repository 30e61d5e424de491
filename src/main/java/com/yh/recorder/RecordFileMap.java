/*
 * Everything here is persisted together as one serialized object. Callers load it, change it in
 * place and save the whole object again, as AppRecorder and SendMailService do through
 * RecordFileMapUtil.
 */
package com.yh.recorder;

import com.qb.model.User;
import com.yh.util.RecordCallConfig;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 录音文件信息(文件名 -> RecorderInf)及用户、隐私密码、邮箱和通话录音设置, 整体序列化保存
 */
public class RecordFileMap implements Serializable {
	/**
	 * A fixed value lets saved copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private HashMap<String, RecorderInf> filemap = new HashMap<String, RecorderInf>();
	private String userName;
	private String userPassWord;
	private int nowVersion = 0;
	private String privacyFilePassword;
	private String mail_address;
	private String mail_pwd;
	private String receive_email;
	private RecordCallConfig recordCallConfig;

	@SuppressWarnings("rawtypes")
	public Map getFilemap() {
		return filemap;
	}

	public User getUser() {
		// No stored name means no signed-in user. Otherwise a new User is built on every call,
		// carrying nowVersion as its version type.
		if (userName == null) return null;
		User user = new User(userName, userPassWord);
		user.setVersionType(nowVersion);
		return user;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassWord() {
		return userPassWord;
	}

	public void setUserPassWord(String userPassWord) {
		this.userPassWord = userPassWord;
	}

	public int getNowVersion() {
		return nowVersion;
	}

	public void setNowVersion(int nowVersion) {
		this.nowVersion = nowVersion;
	}

	public String getPrivacyFilePassword() {
		return privacyFilePassword;
	}

	public void setPrivacyFilePassword(String privacyFilePassword) {
		this.privacyFilePassword = privacyFilePassword;
	}

	public String getMail_address() {
		return mail_address;
	}

	public void setMail_address(String mail_address) {
		this.mail_address = mail_address;
	}

	public String getMail_pwd() {
		return mail_pwd;
	}

	public void setMail_pwd(String mail_pwd) {
		this.mail_pwd = mail_pwd;
	}

	public String getReceive_email() {
		return receive_email;
	}

	public void setReceive_email(String receive_email) {
		this.receive_email = receive_email;
	}

	public RecordCallConfig getRecordCallConfig() {
		return recordCallConfig;
	}

	public void setRecordCallConfig(RecordCallConfig recordCallConfig) {
		this.recordCallConfig = recordCallConfig;
	}
}
