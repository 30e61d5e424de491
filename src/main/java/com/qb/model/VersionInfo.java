package com.qb.model;

import com.yh.config.VersionsConfig;

import java.io.Serializable;

public class VersionInfo implements Serializable {

	/**
	 * Changing this makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1001L;
	
	private int ver;
	private String url;
	private String remark;	
	private String description;
	
	public VersionInfo() {
		super();
	}



	public VersionInfo(int ver, String url, String remark, String description) {
		super();
		this.ver = ver;
		this.url = url;
		this.remark = remark;
		this.description = description;
	}



	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}



	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}



	public String getUrl() {
		return url;
	}



	public void setUrl(String url) {
		this.url = url;
	}

	
	
	/**
	 * True only when ver is strictly above the installed version number, so an equal version is
	 * not new. For example, local 12 and ver 13 give true.
	 */
	public boolean isNewVer(){
		int localVersion = VersionsConfig.getIntVersionNo();
		return localVersion < this.ver;
	}
	
	public String toString(){
		return getClass().getName() + "[" +
				"ver: " + ver + 
				" url: " + url + 
				" remark: " + remark + 
				" description: " + description + "]";
	}
	
	
	
}
