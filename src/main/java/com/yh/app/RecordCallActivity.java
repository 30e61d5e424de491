/*
 * Shows and edits the call-recording settings held in a RecordCallConfig taken from the shared
 * RecordFileMap. Clicks go through one Listener, which lets back through for anyone but only shows
 * a toast when getUser_2 is null or its version type is not 2. Edits change the in-memory config,
 * and for auto-record also RecordListView.switch_state. The selected-number list lives twice: in
 * the config's list and in pointNumb_list, which feeds the adapter. onStop puts the config back
 * into the file map and saves it.
 */
package com.yh.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yh.recorder.RecordFileMap;
import com.yh.util.RecordCallConfig;
import com.yh.util.RecordCallConfig.PointNumInf;
import com.yh.util.RecordFileMapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordCallActivity extends Activity {
	ImageView auto_recordcall, cloud_recordcall, showview_recordcall,
			iv_record_allnumb, iv_recordcall_pointnumb, back, contact, add;
	ListView point_numb_list;
	PointNumAdapter adapter;
	EditText numb;
	LinearLayout point_num_list_layout, ll;
	RelativeLayout record_allnumb, recordcall_pointnumb, rl_autorecord,
			rl_showview, rl_clouderecord;
	/**
	 * Read when the activity object is constructed, before onCreate; onStop saves this same map
	 * after storing the edited config in it.
	 */
	RecordFileMap rfm = RecordFileMapUtil.getRecordFileMap();
	/**
	 * This can be null when nothing has been saved yet. initViewState replaces null with a
	 * default config.
	 */
	RecordCallConfig recordCallConfig=rfm.getRecordCallConfig();
	/**
	 * Rows for the adapter, each a map with keys "numb" and "name". It mirrors
	 * recordCallConfig.getList() but is held separately, so every add or delete has to update
	 * both.
	 */
	List<Map<String, String>> pointNumb_list = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recordcall);
		
		// initViewState needs the views found by initView, and addListener comes last so no click
		// arrives before the views show the saved state.
		initView();
		initViewState();
		addListener();
	}

	private void initView() {
		auto_recordcall = (ImageView) findViewById(R.id.auto_recordcall);
		cloud_recordcall = (ImageView) findViewById(R.id.cloud_recordcall);
		showview_recordcall = (ImageView) findViewById(R.id.showview_recordcall);
		iv_record_allnumb = (ImageView) findViewById(R.id.iv_record_allnumb);
		iv_recordcall_pointnumb = (ImageView) findViewById(R.id.iv_recordcall_pointnumb);
		contact = (ImageView) findViewById(R.id.contact);
		add = (ImageView) findViewById(R.id.add);
		back = (ImageView) findViewById(R.id.back);
		point_numb_list = (ListView) findViewById(R.id.point_numb_list);
		numb = (EditText) findViewById(R.id.numb);
		point_num_list_layout = (LinearLayout) findViewById(R.id.point_num_list_layout);
		ll = (LinearLayout) findViewById(R.id.ll);
		record_allnumb = (RelativeLayout) findViewById(R.id.rl_recordcallall);
		recordcall_pointnumb = (RelativeLayout) findViewById(R.id.rl_recordpointnum);
		rl_autorecord = (RelativeLayout) findViewById(R.id.rl_autorecordcall);
		rl_showview = (RelativeLayout) findViewById(R.id.rl_recordcallview);
		rl_clouderecord = (RelativeLayout) findViewById(R.id.rl_clouderecordcall);
	}
	/**
	 * 初始化控件状态
	 */
	private void initViewState() {
		// With no saved config, both branches read a fresh default.
		if(recordCallConfig==null){
			recordCallConfig=new RecordCallConfig();
		}
		// Only users whose version type is 2 see the saved switches; everyone else sees all
		// switches off and the all-numbers radio, and the config itself is left unchanged.
		if(RecordApplication.getUser_2()!=null&&RecordApplication.getUser_2().getVersionType()==2){
			if (recordCallConfig.isBool_auto_recordcall()) {
				auto_recordcall.setImageDrawable(RecordCallActivity.this
						.getResources().getDrawable(R.drawable.switch_on));
			} else {
				auto_recordcall.setImageDrawable(RecordCallActivity.this
						.getResources().getDrawable(R.drawable.switch_off));
			}
			if(recordCallConfig.isBool_cloud_recordcall()){
				cloud_recordcall.setImageDrawable(RecordCallActivity.this
						.getResources().getDrawable(R.drawable.switch_on));
			}else{
				cloud_recordcall.setImageDrawable(RecordCallActivity.this
						.getResources().getDrawable(R.drawable.switch_off));
			}
			if(recordCallConfig.isBool_showview_recordcall()){
				showview_recordcall.setImageDrawable(RecordCallActivity.this
						.getResources().getDrawable(R.drawable.switch_on));
			}else{
				showview_recordcall.setImageDrawable(RecordCallActivity.this
						.getResources().getDrawable(R.drawable.switch_off));
			}
			// Both radio branches load the list and differ only in its visibility, so switching
			// the radio later needs no reload.
			if (recordCallConfig.isBool_record_allnumb()) {
				iv_record_allnumb.setImageDrawable(RecordCallActivity.this
						.getResources().getDrawable(R.drawable.icon_radio_checked));
				iv_recordcall_pointnumb.setImageDrawable(RecordCallActivity.this
						.getResources().getDrawable(R.drawable.icon_radio));
				point_num_list_layout.setVisibility(View.GONE);
				addDatatoList();
			} else {
				iv_record_allnumb.setImageDrawable(RecordCallActivity.this
						.getResources().getDrawable(R.drawable.icon_radio));
				iv_recordcall_pointnumb.setImageDrawable(RecordCallActivity.this
						.getResources().getDrawable(R.drawable.icon_radio_checked));
				point_num_list_layout.setVisibility(View.VISIBLE);
				addDatatoList();
			}
			// The ll row is shown only while auto-record is on; here INVISIBLE keeps its space,
			// while switchViewState hides it with GONE.
			if(recordCallConfig.isBool_auto_recordcall()){
				ll.setVisibility(View.VISIBLE);
			}else{
				ll.setVisibility(View.INVISIBLE);
			}
		}else{
			auto_recordcall.setImageDrawable(RecordCallActivity.this
					.getResources().getDrawable(R.drawable.switch_off));
			cloud_recordcall.setImageDrawable(RecordCallActivity.this
					.getResources().getDrawable(R.drawable.switch_off));
			showview_recordcall.setImageDrawable(RecordCallActivity.this
					.getResources().getDrawable(R.drawable.switch_off));
			iv_record_allnumb.setImageDrawable(RecordCallActivity.this
					.getResources().getDrawable(R.drawable.icon_radio_checked));
			iv_recordcall_pointnumb.setImageDrawable(RecordCallActivity.this
					.getResources().getDrawable(R.drawable.icon_radio));
			point_num_list_layout.setVisibility(View.GONE);
			addDatatoList();
		}
		
		
	}

	private void addListener() {
		Listener listener = new Listener();
		auto_recordcall.setOnClickListener(listener);
		cloud_recordcall.setOnClickListener(listener);
		showview_recordcall.setOnClickListener(listener);
		record_allnumb.setOnClickListener(listener);
		recordcall_pointnumb.setOnClickListener(listener);
		back.setOnClickListener(listener);
		contact.setOnClickListener(listener);
		add.setOnClickListener(listener);
	}

	/**
	 * 点录列表数据
	 */
	private void initPointNumList() {
		// Appends without clearing, so it relies on running once per onCreate; initViewState calls
		// addDatatoList exactly once in each branch.
		ArrayList<RecordCallConfig.PointNumInf> list = recordCallConfig.getList();
		for (PointNumInf pointNumInf : list) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("numb", pointNumInf.numb);
			map.put("name", pointNumInf.name);
			pointNumb_list.add(map);
		}

	}

	/**
	 * 给list赋值
	 */
	private void addDatatoList() {

		initPointNumList();
		// The adapter reads pointNumb_list directly on each getCount and getView rather than
		// holding a copy.
		adapter = new PointNumAdapter(this);
		point_numb_list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 切换开关状态
	 */
	private void switchViewState(ImageView iv, boolean isOn) {
		// isOn is the state before the click, so icon and flag both take its opposite: a switch
		// showing on (isOn true) gets switch_off and its flag becomes false.
		if (isOn) {
			iv.setImageDrawable(this.getResources().getDrawable(
					R.drawable.switch_off));
		} else {
			iv.setImageDrawable(this.getResources().getDrawable(
					R.drawable.switch_on));
		}
		switch (iv.getId()) {
		case R.id.auto_recordcall:
			recordCallConfig.setBool_auto_recordcall(!isOn);
			// The list screen shows this static in its onResume, so its auto-record label updates
			// without reloading the config.
			RecordListView.switch_state=isOn?false:true;
			if(isOn){
				ll.setVisibility(View.GONE);
			}else{
				ll.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.cloud_recordcall:
			recordCallConfig.setBool_cloud_recordcall(isOn?false:true);
			break;
		case R.id.showview_recordcall:
			recordCallConfig.setBool_showview_recordcall(isOn?false:true);
			break;
		default:
			break;
		}
	}

	/**
	 * 切换录音全部号码/指定号码状态
	 */
	private void switchRadioViewState(int view_id) {
		// Only the flag, the radio icons and the list's visibility change; the number list stays
		// loaded either way.
		switch (view_id) {
		case R.id.rl_recordcallall:
			recordCallConfig.setBool_record_allnumb(true);
			iv_record_allnumb.setImageDrawable(RecordCallActivity.this.getResources().getDrawable(R.drawable.icon_radio_checked));
			iv_recordcall_pointnumb.setImageDrawable(RecordCallActivity.this.getResources().getDrawable(R.drawable.icon_radio));
			point_num_list_layout.setVisibility(View.GONE);
			break;
		case R.id.rl_recordpointnum:
			recordCallConfig.setBool_record_allnumb(false);
			iv_recordcall_pointnumb.setImageDrawable(RecordCallActivity.this.getResources().getDrawable(R.drawable.icon_radio_checked));
			iv_record_allnumb.setImageDrawable(RecordCallActivity.this.getResources().getDrawable(R.drawable.icon_radio));
			point_num_list_layout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 在点录号码列表中添加电话号码
	 */
	private void add(String numb) {
		
		// Input is "number,name", the form onActivityResult writes: "13800,Tom" adds number 13800
		// with name Tom, "13800" adds it with an empty name, and parts after a second comma are
		// dropped. A lone "," splits into an empty array, so nothing is added.
		if (!numb.trim().equals("")) {
			String[] name_numb = numb.split(",");
			if (name_numb.length > 1) {
				addPointNum(name_numb[0], name_numb[1]);
			} else if (name_numb.length == 1) {
				addPointNum(name_numb[0],"");
			}
		}
	}

	private void addPointNum(String numb, String name) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("numb", numb);
		map.put("name", name);
		// The new row goes to the top of the shown list but to the end of the stored list, so
		// after the screen is reopened it appears last.
		pointNumb_list.add(0, map);

		// 添加到文件中--------------------------------------------------------------------------------
		PointNumInf pointNumInf = recordCallConfig.getPointNumInf();
		pointNumInf.name=name;
		pointNumInf.numb=numb;
		recordCallConfig.getList().add(pointNumInf);
		adapter.notifyDataSetChanged();
	}

	class Listener implements OnClickListener {

		public void onClick(View v) {
			// Back is tested before the user check so it closes the screen for every user.
			if(v.getId()==R.id.back){
				finish();
			}else if(RecordApplication.getUser_2() == null){
				Toast.makeText(RecordCallActivity.this, RecordCallActivity.this.getResources().getString(R.string.str_14),Toast.LENGTH_SHORT).show();
			} else {
				if(RecordApplication.getUser_2().getVersionType()==2){
					switch (v.getId()) {
					case R.id.back:
						finish();
						break;
					case R.id.auto_recordcall:
						switchViewState((ImageView) v, recordCallConfig.isBool_auto_recordcall());
						break;
					case R.id.cloud_recordcall:
						switchViewState((ImageView) v, recordCallConfig.isBool_cloud_recordcall());
						break;
					case R.id.showview_recordcall:
						switchViewState((ImageView) v, recordCallConfig.isBool_showview_recordcall());
						break;
					case R.id.rl_recordcallall:
						switchRadioViewState(R.id.rl_recordcallall);
						break;
					case R.id.rl_recordpointnum:
						switchRadioViewState(R.id.rl_recordpointnum);
						break;
					case R.id.contact:
						// The picked contact comes back in onActivityResult; request code 0 is the
						// only one this screen starts.
						Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
						startActivityForResult(intent, 0);
						break;
					case R.id.add:
						add(numb.getText().toString().trim());
						break;
					default:
						break;
					}
				}else{
					Toast.makeText(RecordCallActivity.this, RecordCallActivity.this.getResources().getString(R.string.str_123), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	String usernumber, username;
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		// Only resultCode is checked, so a RESULT_OK reply is read as a contact pick and a
		// cancelled pick does nothing.
		if (resultCode == RESULT_OK) {
			ContentResolver resolver = getContentResolver();
			Uri contactData = data.getData();
			// managedQuery ties this cursor to the activity's lifecycle, which is why only the
			// phone cursor below is closed by hand.
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			username = cursor.getString(cursor
					.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor phone = resolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
					new String[] { contactId }, null);
			// Only the contact's first phone row is used. A contact with no phone row adds nothing.
			if (phone != null && phone.moveToNext()) {
				usernumber = phone
						.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				// The field gets the number,name form that add parses, while addPointNum already
				// stores the entry.
				numb.setText(usernumber + "," + username);
				addPointNum(usernumber, username);
			}
			if (phone != null) phone.close();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Edits on this screen live only in memory until here; the config must be put into the map
		// before the map is saved.
		rfm.setRecordCallConfig(recordCallConfig);
		RecordFileMapUtil.saveRecordFileMap(rfm);
		super.onStop();
	}

	public class PointNumAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		/**
		 * One holder field is shared by all rows and is only used inside getView, so it just holds
		 * the row bound last.
		 */
		ViewHolder holder = null;

		public PointNumAdapter(Context context) {
			// 加载布局打气筒
			mInflater = LayoutInflater.from(RecordCallActivity.this);
		}

		public int getCount() {
			return pointNumb_list.size();// ListView的条目数
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			// 返回ListView的条目ID
			return 0;
		}

		/**
		 * 返回一个View对象，这个对象将作为ListView的一个条目展示出来 converView:移动出界面之后的View对象，
		 * 此时可以用来再次展示。如果它为空的话就需要新建一个View对象
		 * parent：是条目的父对象。我们需要为自己的View对象设置一个父类。
		 * 让父类对象充气转换成一个自己所提供的布局
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A non-null convertView is a recycled row whose tag holds its ViewHolder, so the
			// three child views are looked up once per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.auto_recordcall_numb_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.point_name);
				holder.numb = (TextView) convertView.findViewById(R.id.point_phone);
				holder.del = (TextView) convertView.findViewById(R.id.point_del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.name.setText(pointNumb_list.get(position).get("name")
					.toString());
			holder.numb.setText(pointNumb_list.get(position).get("numb")
					.toString());
			// The listener is set again on every bind, so it uses the position of the row shown
			// now. Removing by that position here and by number from the config keeps both lists
			// matching.
			holder.del.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// 从文件中去除------------------------------------------------------------------------------------
					String numb =pointNumb_list.get(position).get("numb").toString();
					// Only the first entry with that number is removed; the break leaves the
					// for-each right after the removal, before its iterator moves on over the
					// changed list.
					for(PointNumInf numbinf:recordCallConfig.getList()){
						if(numbinf.numb.equals(numb)){
							recordCallConfig.getList().remove(numbinf);
							break;
						}
					}
					// ----------------------------------------------------------------------------------------
					pointNumb_list.remove(position);
					adapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
		

	}

	class ViewHolder {
		public TextView name, numb, del;
	}
}
