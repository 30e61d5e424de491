/*
 * Builds and at once shows dialogs, using fallback texts for any null argument: a two-button
 * confirm dialog, a one-button notice and an indeterminate progress dialog. The Builder is
 * returned, but the dialog is already on screen by then.
 */
package com.yh.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 生成一个可用的对话框提示信息的工具类
 *
 */
public class DialogUtil {
	/**
	 * @param cont 操作上下文
	 * @param title 对话框标题
	 * @param msg 对话框内容
	 * @param postStr 对话框确定按钮
	 * @param NegativeStr 取消按钮
	 * @param poslistener 确定按钮监听事件
	 * @param negListener 取消按钮监听事件
	 * @return 提示对话框
	 */
	public static AlertDialog.Builder showAlertDialog(
			Context cont,
			String title,
			String msg,
			String postStr,
			String NegativeStr,
			DialogInterface.OnClickListener poslistener,
			DialogInterface.OnClickListener negListener){
		// Each null argument falls back to a built-in text, so callers may pass null to get the
		// defaults.
		String temp_msg 	= msg == null ? "确定执行该操作?" : msg;
		String temp_title 	= title == null ? "提示" : title;
		String temp_postStr = postStr == null ? "确定" : postStr;
		String negativeText = NegativeStr == null ? "取消" : NegativeStr;
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(cont);
		alertDialog.setMessage(temp_msg);
		alertDialog.setTitle(temp_title);
		// Not cancelable, so neither the back key nor a touch outside dismisses it; the user must
		// press a button.
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton(temp_postStr,poslistener).
			setNegativeButton(negativeText, negListener);
		// Calling show() again on the returned Builder would create a second dialog.
		alertDialog.create().show();
		return alertDialog;
	} 
	
	/**
	 * @param cont 操作上下文
	 * @param title 对话框标题
	 * @param msg 对话框内容
	 * @param NegativeStr 取消按钮
	 * @param negListener 取消按钮监听事件
	 * @return 提示对话框
	 */
	public static AlertDialog.Builder showAlertDialog(
			Context cont,
			String title,
			String msg,
			String NegativeStr,
			DialogInterface.OnClickListener negListener){
		String temp_msg 	= msg == null ? "确定执行该操作?" : msg;
		String temp_title 	= title == null ? "提示" : title;
		// The only button sits in the negative slot but defaults to the confirm label.
		String negativeText = NegativeStr == null ? "确定" : NegativeStr;
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(cont);
		alertDialog.setMessage(temp_msg);
		alertDialog.setTitle(temp_title);
		alertDialog.setCancelable(false);
		alertDialog.setNegativeButton(negativeText, negListener);
		alertDialog.create().show();
		return alertDialog;
	} 
	
	/**
	 * 生成一个ProgressDialog
	 * @param cont Context
	 * @param conentId 显示的文本信息
	 * @return ProgressDialog
	 */
	public static ProgressDialog showProgressDialog(Context cont,int conentId) {
		// Has no title, is indeterminate and is not cancelable, so the caller must dismiss it,
		// e.g. with CommonUtil.cancelProgressDialog.
		return ProgressDialog.show(cont, null, cont.getResources().getString(conentId), true, false);
	}
}
