/*
 * Holds the call-recording settings as a Serializable bean: five boolean switches and a list of
 * specific numbers to record. PointNumInf entries are created through getPointNumInf and added to
 * the list by the caller. Nothing here adds entries or checks for duplicates.
 */
package com.yh.util;

import java.io.Serializable;
import java.util.ArrayList;

public class RecordCallConfig implements Serializable {

	/**
	 * A fixed UID keeps stored objects readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private boolean bool_auto_recordcall = false;
	private boolean bool_cloud_recordcall = false;
	private boolean bool_showview_recordcall = false;
	/**
	 * This is the only switch that starts true; all the others start false.
	 */
	private boolean bool_record_allnumb = true;
	private boolean bool_recordcall_pointnumb = false;
	private ArrayList<PointNumInf> list = new ArrayList<PointNumInf>();
	public RecordCallConfig() {
	}
	/**
	 * 获取bool_auto_recordcall
	 * @return the bool_auto_recordcall
	 */
	public boolean isBool_auto_recordcall() {
		return bool_auto_recordcall;
	}
	/**
	 * 设置bool_auto_recordcall
	 * @param bool_auto_recordca the bool_auto_recordcall to set
	 */
	public void setBool_auto_recordcall(boolean bool_auto_recordca) {
		this.bool_auto_recordcall = bool_auto_recordca;
	}
	/**
	 * 获取bool_cloud_recordcall
	 * @return the bool_cloud_recordcall
	 */
	public boolean isBool_cloud_recordcall() {
		return bool_cloud_recordcall;
	}
	/**
	 * 设置bool_cloud_recordcall
	 * @param bool_cloud_recordcall the bool_cloud_recordcall to set
	 */
	public void setBool_cloud_recordcall(boolean bool_cloud_recordcall) {
		this.bool_cloud_recordcall = bool_cloud_recordcall;
	}
	/**
	 * 获取bool_showview_recordcall
	 * @return the bool_showview_recordcall
	 */
	public boolean isBool_showview_recordcall() {
		return bool_showview_recordcall;
	}
	/**
	 * 设置bool_showview_recordcall
	 * @param bool_showview_recordcall the bool_showview_recordcall to set
	 */
	public void setBool_showview_recordcall(boolean bool_showview_recordcall) {
		this.bool_showview_recordcall = bool_showview_recordcall;
	}
	/**
	 * 获取bool_record_allnumb
	 * @return the bool_record_allnumb
	 */
	public boolean isBool_record_allnumb() {
		return bool_record_allnumb;
	}
	/**
	 * 设置bool_record_allnumb
	 * @param bool_record_allnumb the bool_record_allnumb to set
	 */
	public void setBool_record_allnumb(boolean bool_record_allnumb) {
		this.bool_record_allnumb = bool_record_allnumb;
	}
	/**
	 * 获取bool_recordcall_pointnumb
	 * @return the bool_recordcall_pointnumb
	 */
	public boolean isBool_recordcall_pointnumb() {
		return bool_recordcall_pointnumb;
	}
	/**
	 * 设置bool_recordcall_pointnumb
	 * @param bool_recordcall_pointnumb the bool_recordcall_pointnumb to set
	 */
	public void setBool_recordcall_pointnumb(boolean bool_recordcall_pointnumb) {
		this.bool_recordcall_pointnumb = bool_recordcall_pointnumb;
	}
	/**
	 * 获取list
	 * @return the list
	 */
	public ArrayList<PointNumInf> getList() {
		// Returns the live list, so a caller's changes alter this config directly.
		return list;
	}
	/**
	 * 设置list
	 * @param list the list to set
	 */
	public void setList(ArrayList<PointNumInf> list) {
		// Stores the given reference without copying; null is accepted and later returned by
		// getList.
		this.list = list;
	}
 
	public PointNumInf getPointNumInf(){
		// Creates an entry bound to this config but does not add it to list.
		return new PointNumInf();
	}
	
	//指定录音电话号码信息
	public class PointNumInf implements Serializable{
		private static final long serialVersionUID = 1L;
		public String numb = "";
		public String name = "";
		public PointNumInf() {
		}
	}
}
