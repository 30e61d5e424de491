/*
 * Builds the help list from a fixed table. Each row of ITEMS becomes a map of icon, title and
 * description, and a SimpleAdapter binds those maps to the item layout in table order.
 */
package com.yh.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 帮助: 每个功能的图标, 名称和说明
 */
public class HelpActivity extends Activity {
	/**
	 * Each row is {drawable id, title string id, description string id}, and onCreate reads the
	 * columns as item[0], item[1] and item[2], so the column order matters.
	 */
	private static final int[][] ITEMS = {
			{ R.drawable.icon_helper_callrecord, R.string.call_record, R.string.callrecord_des },
			{ R.drawable.icon_helper_record, R.string.normal_record, R.string.app_des },
			{ R.drawable.icon_helper_bgrecord, R.string.bg_record, R.string.bgrecord_des },
			{ R.drawable.icon_helper_cloudtransfer, R.string.cloud_transfer, R.string.cloud_transfer_des },
			{ R.drawable.icon_helper_privacylist, R.string.privacy_folder, R.string.privacylist_des },
			{ R.drawable.icon_helper_list, R.string.list_normal, R.string.list_des },
			{ R.drawable.icon_helper_buy, R.string.buy, R.string.buy_des },
			{ R.drawable.icon_helper_newfeature, R.string.new_feature, R.string.newfeature_des } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_helper);
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int[] item : ITEMS) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Kept as an Integer resource id, which SimpleAdapter shows as the image of item_icon;
			// the two strings are resolved to text here.
			map.put("icon", item[0]);
			map.put("title", getString(item[1]));
			map.put("des", getString(item[2]));
			data.add(map);
		}
		((ListView) findViewById(R.id.list)).setAdapter(new SimpleAdapter(this, data, R.layout.view_helper_item,
				new String[] { "icon", "title", "des" }, new int[] { R.id.item_icon, R.id.item_title, R.id.item_des }));
	}
}
