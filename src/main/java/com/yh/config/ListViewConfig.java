/*
 * Static fields shared between screens and SendMailService: the batch-selection marks, and the
 * pending mail attachments with their recipient.
 */
package com.yh.config;

import java.io.File;
import java.util.List;

public class ListViewConfig {
	public static int NOW_RECORDFILETYPE;
	/** 批量操作中选中/未选中的标记, 以 == 比较 */
	public static final String BATCH_CHECKED = "checked";
	public static final String BATCH_UNCHECKED = "unchecked";
	/** 待发送的邮件附件及收件地址, SendMailService 读取 */
	public static List<File> mailFileList;
	public static String receive_email;
}
