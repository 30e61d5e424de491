/*
 * Screen for batch operations on a file list. It inflates the batch layout, looks up the list, the
 * select-all image and the action buttons into public fields, and then passes itself to a new
 * BatchList. All fields are assigned before BatchList is constructed.
 */
package com.yh.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.app.logic.BatchList;

public class RecordBatchView extends Activity {

	/**
	 * 批量操作的组件
	 */
	public LinearLayout back, move_file, send_mail, del_file;
	public ImageView checkedall;
	public ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.batch_operate_view);
		initListView();
	}

	/**
	 * 初始化ListView
	 */
	private void initListView() {
		setContentView(R.layout.batch_operate_view);
		listView = (ListView) findViewById(R.id.filelist);
		checkedall = (ImageView) findViewById(R.id.checkedall);
		send_mail = (LinearLayout) findViewById(R.id.send_mail);
		move_file = (LinearLayout) findViewById(R.id.move_file);
		del_file = (LinearLayout) findViewById(R.id.del_file);
		back = (LinearLayout) findViewById(R.id.back);
		// The BatchList object is not stored here; only this activity is handed to its
		// constructor.
		new BatchList(this);

	}

}
