/*
 * Drives the flow-purchase dialog. As the user types an amount, it asks PriceHelper for a price
 * and shows it, and the OK button checks the amount and hands it to AliPayHelper. Both helpers
 * answer through Callback objects, and each answer with resultCode 9999 becomes a Message for the
 * handler field, which updates the views on the thread that created this object. One Listener
 * class serves every button and picks its action from the event code given at construction. Code
 * 15 serves the preset-amount list, whose pick is written into the amount field and so triggers a
 * new price request.
 */
package com.app.logic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.alipay.AliPayHelper;
import com.qb.connect.Connectivity;
import com.qb.listener.Callback;
import com.qb.util.PriceHelper;
import com.yh.app.CloudeTransferView;
import com.yh.app.R;
import com.yh.dialog.CustomDialog;
import com.yh.util.CommonUtil;

import priradex.netrecorder.vo.VOCenter;

public class BuyFlow {
	CustomDialog customDialog;
	CustomDialog buyFlowList;
	ProgressDialog userLoginPd;
	/**
	 * Bound to the looper of the thread that constructs BuyFlow. What 16 carries a Double price in
	 * obj, and what 17 carries the bought amount in arg1; callback results with other codes never
	 * reach it.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 16:
				// price lookup finished
				changePrice((Double)msg.obj);
				break;
			case 17:
				// flow purchase finished, msg.arg1 holds the bought amount
				CloudeTransferView context=(CloudeTransferView)customDialog.context;
				String prompt=CommonUtil.getStrRes(R.string.str_36);
				// Divides the stored flow by 1024*1024, adds the bought amount and puts the sum in
				// place of the first "x"; a stored flow of 2097152 and a purchase of 100 give 102.
				String newprompt=prompt.replaceFirst("x", String.valueOf(VOCenter.authResVO.flow/(1024*1024)+msg.arg1));
				context.flow_tv.setText(newprompt);
				break;
			}
		};
	};
	public BuyFlow(CustomDialog context){
		this.customDialog=context;
		addListener();
	}
	private void changePrice(double price) {
		// Fills the first "x" of the str_37 template with the price as String.valueOf prints a
		// double, so a price of three shows as 3.0.
		customDialog.flow_price.setText(CommonUtil.getStrRes(R.string.str_37).replaceFirst("x", String.valueOf(price)));
	}
	private void addListener() {
		customDialog.buy_flow_num.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the field sends no request, so the last price shown stays on screen.
				if(s.toString().equals(""))return;
				if(CommonUtil.isNumeric(s.toString())){
					Callback callBack=new Callback(){
						@Override
						public void onResult(Callback.Result result) {
							// The price is posted to handler rather than set here, so the view is
							// updated on handler's thread whatever thread runs the callback.
							if(result.resultCode==9999){
								Message msg=new Message();
								msg.obj=result.data;
								msg.what=16;
								handler.sendMessage(msg);
							}
						}
					};
					// Uses type 2, the same value BUY_FLOW_OK passes to the purchase, so the price
					// shown matches what is bought.
					PriceHelper.getPrice(2, Integer.parseInt(s.toString()),callBack);
				}
			}
		});
		customDialog.show_flow_list.setOnClickListener(new Listener(12));
		customDialog.buy_flow_ok.setOnClickListener(new Listener(13));
		customDialog.buy_flow_cancel.setOnClickListener(new Listener(14));
	}
	class Listener implements View.OnClickListener{
		private int eventCode = -1;
		public Listener(int eventCode) {
			this.eventCode = eventCode;
		}
		public void onClick(View v) {
			switch (eventCode) {
			case 12:
				SHOW_FLOW_LIST();
				break;
			case 13:
				BUY_FLOW_OK();
				break;
			case 14:
				BUY_FLOW_CANCEL();
				break;
			case 15:
				BUY_FLOW_LIST_CLICK(v);
				break;
			default:
				break;
			}
		}
		private void SHOW_FLOW_LIST() {
			// The list gets half the width of the purchase dialog's window; a width of 800 gives
			// 400.
			int ScreenWidth = (int) (customDialog.getWindow().getAttributes().width*0.5);
			buyFlowList = new CustomDialog(customDialog.context,R.layout.buy_flow_num_list_v2, R.style.Theme_dialog);
			WindowManager.LayoutParams params = buyFlowList.getWindow().getAttributes();
			params.width = ScreenWidth;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.CENTER;
			buyFlowList.getWindow().setAttributes(params);
			// All five entries share code 15, and the clicked View itself tells
			// BUY_FLOW_LIST_CLICK which amount was picked.
			buyFlowList.tv1.setOnClickListener(new Listener(15));
			buyFlowList.tv2.setOnClickListener(new Listener(15));
			buyFlowList.tv3.setOnClickListener(new Listener(15));
			buyFlowList.tv4.setOnClickListener(new Listener(15));
			buyFlowList.tv5.setOnClickListener(new Listener(15));
		}
		private void BUY_FLOW_LIST_CLICK(View v) {
			TextView tv = (TextView) v;
			// drop the trailing unit character
			String flowNum = tv.getText().toString().substring(0, tv.getText().toString().length()-1);
			customDialog.buy_flow_num.setText(flowNum);
			if(buyFlowList != null && buyFlowList.isShowing()){
				buyFlowList.cancel();
			}
		}
		private void BUY_FLOW_OK() {
			// Checks run in order. An empty or zero amount shows str_38 in the price field, and an
			// amount above 1000 shows str_39; anything else goes on to payment.
			if(customDialog.buy_flow_num.getText().toString().equals("")||
					Integer.parseInt(customDialog.buy_flow_num.getText().toString())==0){
				customDialog.flow_price.setText(String.valueOf(CommonUtil.getStrRes(R.string.str_38)));
			}else if(Integer.parseInt(customDialog.buy_flow_num.getText().toString())>1000){
				customDialog.flow_price.setText(String.valueOf(CommonUtil.getStrRes(R.string.str_39)));
			}else{
				AliPayHelper mspHelper = new AliPayHelper((Activity)customDialog.context);
				// Network is checked before Alipay presence, so without network nothing is
				// installed or bought.
				if(!Connectivity.isNetworkAvailable(customDialog.context.getApplicationContext())){
					mspHelper.showPrompt(R.string.prompt_nonetwork);
					return;
				}
				else if (mspHelper.isAlipayExist()) {
					// Final so the callback can put the bought amount into arg1 of the 17 message.
					final int flow_num = Integer.parseInt(customDialog.buy_flow_num.getText().toString());
					Callback callBack=new Callback(){
						@Override
						public void onResult(Result result) {
							if(result.resultCode==9999){
								Message msg=new Message();
								msg.what=17;
								msg.arg1=flow_num;
								handler.sendMessage(msg);
							}
						}};
					mspHelper.buy(2,flow_num, callBack);
				}else{
					mspHelper.installAlipayFromAssets();
				}
			}			
		}
		private void BUY_FLOW_CANCEL() {
			customDialog.cancel();
		}
		
	}
}
