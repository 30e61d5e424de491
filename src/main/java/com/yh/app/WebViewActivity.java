/*
 * Shows a web page whose title and address are chosen by the int extra "type". Page start and
 * finish callbacks send messages to a main-thread Handler, which shows or cancels one reused
 * progress dialog. A load error replaces the page with a bundled asset page, and the OK button
 * finishes the activity.
 */
package com.yh.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.yh.util.DialogUtil;

/**
 * 用来显示信息的WebView Activity
 * 
 *
 */
public class WebViewActivity extends Activity{
	public static final String KEY_EXTRA_STRING = "type";
	public static final int USER_AGREEMENT = 103;//用户协议
	public static final int ABOUT_US = 102;//关于我们
	public static final int COMMON_PROBLEM = 104;//常见问题
	private WebView webView;
	private int activityType;
	private TextView title;
	public static final int ACTION_SHOW_WAITING_DIALOG = 106,ACTION_CANCEL_WAITING_DIALOG = 107;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// A missing extra falls back to USER_AGREEMENT. ABOUT_US and COMMON_PROBLEM reach the
		// default branch, so no page loads and the title is not set.
		activityType = getIntent().getIntExtra(KEY_EXTRA_STRING, USER_AGREEMENT);
		initView(activityType);
	}
	
	private void initView(int type) {
		Listener listener = new Listener();
		webView = (WebView) findViewById(R.id.web_view);
		// LOAD_NO_CACHE makes each visit fetch the page again instead of using cached content.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false); // 取消水平滚动条
		webView.getSettings().setSupportZoom(true); //支持缩放
		webView.getSettings().setBuiltInZoomControls(true); //设置内置的缩放控件
		webView.setInitialScale(0); //设置默认缩放比例
		webView.setHorizontalScrollbarOverlay(true);
		title = (TextView)findViewById(R.id.title);
		findViewById(R.id.ok).setOnClickListener(listener);
		switch (type) {
		case USER_AGREEMENT:
			AddData(R.string.str_55,"http://www.appvendor.example/protocol_justrecord.html");
			break;
		default:
			break;
		}
	}

	
	class Listener implements View.OnClickListener {
		@Override
		public void onClick(View v){
			switch (v.getId()) {
			case R.id.ok:
				back();
				break;

			default:
				break;
			}
		}
	}
	
	private void AddData(int id,String url){
		title.setText(id);
		// The client is set before loadUrl so that the first page's start already shows the
		// waiting dialog.
		webView.setWebViewClient(new SubWebViewClient());
		webView.loadUrl(url); 
	}
	
	public void back() {
		finish();
	}
	
	/**  
	 * WebViewClient 处理页面的各个过程  
	 *  
	 */
	class SubWebViewClient extends WebViewClient {
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Posts through the handler so the dialog is only touched from the main thread.
			handler.sendEmptyMessage(ACTION_CANCEL_WAITING_DIALOG);
		}
		
		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			handler.sendEmptyMessage(ACTION_SHOW_WAITING_DIALOG);
		}

		//添加加载失败提示页面，当加载有错误的时候可以显示
		@Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    	// Loading the error page starts a new page load, so the dialog is shown and cancelled
	    	// again around it.
	    	webView.loadUrl("file:///android_asset/loaderror.htm");
	    }
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_SHOW_WAITING_DIALOG:
				showWaitingDialog(R.string.str_08);
				break;
			case ACTION_CANCEL_WAITING_DIALOG:
				cancelWaitingDialog();
				break;

			default:
				break;
			}
		}
	};
	
	ProgressDialog waitingDialog;
	/**
	 * Creates the dialog on first use and afterwards only re-shows the same instance when it is
	 * hidden, so repeated page starts do not stack dialogs.
	 */
	private void showWaitingDialog(int sstr_id){
		if(waitingDialog == null){
			waitingDialog =  DialogUtil.showProgressDialog(this,sstr_id);
		}else{
			if(!waitingDialog.isShowing()){
				waitingDialog.show();
			}
		}
	}
	
	private void cancelWaitingDialog(){
		// Does nothing when no dialog was ever created or it is already closed, for example when a
		// finish arrives twice.
		if(waitingDialog != null && waitingDialog.isShowing()){
			waitingDialog.cancel();
		}
	}
}
