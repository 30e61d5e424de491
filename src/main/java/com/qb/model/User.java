package com.qb.model;

/**
 * 用户信息: 用户名, 密码(MD5), 是否已通过服务器验证, 版本类型(0 免费, 1 付费, 2 高级)
 */
public class User {
	private String name;
	private String pwd;
	private boolean authed = false;
	private int versionType = 0;

	public User(String name, String pwd) {
		this.name = name;
		this.pwd = pwd;
	}

	public String getName() {
		return name;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public boolean hasAuthed() {
		return authed;
	}

	public void setAuth(boolean authed) {
		this.authed = authed;
	}

	public int getVersionType() {
		return versionType;
	}

	public void setVersionType(int versionType) {
		this.versionType = versionType;
	}
}
