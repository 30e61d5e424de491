/*
 * Runs an in-app purchase off the UI thread. It asks the server for a signed order string, passes
 * that string to AliPayer, and after a successful payment authenticates the user again so the
 * purchase takes effect. Every step reports back through mHandler using the AlixId codes, and
 * mHandler drives the shared progress dialog and the prompts. The Callback given to buy is kept in
 * a field and answered only when the user refresh finishes. The class can also check whether the
 * plugin package is installed, and install it from a bundled asset.
 */
package com.app.alipay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.qb.connect.Connectivity;
import com.qb.listener.Callback;
import com.qb.util.AuthHelper;
import com.qb.util.PromptUtil;
import com.qb.util.SystemUtil;
import com.yh.app.R;
import com.yh.app.RecordApplication;
import com.yh.config.VersionsConfig;
import com.yh.dialog.PromptDialog;
import com.yh.recorder.RecordFileMap;
import com.yh.util.RecordCallConfig;
import com.yh.util.RecordFileMapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayHelper {
	
    private static final String TAG = "MobileSecurePayHelper";
    
	private PromptDialog mProgress = null;
	private Activity mContext = null;
	private String alipay_path;
	
	public AliPayHelper(Activity context){
		this.mContext = context;
		File cacheDir = mContext.getCacheDir();
		alipay_path = cacheDir.getAbsolutePath()+"/temp.apk";
	}
	
	
	public void installAlipayFromAssets(){
		retrieveApkFromAssets(mContext,"alipay_plugin_20120428msp.apk",alipay_path,mHandler);
		// The cache directory is private to the app, so the copy's permissions are widened before
		// the installer, which runs in another process, opens it.
		SystemUtil.chmod("777", alipay_path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + alipay_path), "application/vnd.android.package-archive");
        // The installer's outcome goes to the activity's onActivityResult with request code 888;
        // this helper never reads it.
        mContext.startActivityForResult(intent, 888);
	}
	 /**
	  * 判断支付宝插件是否安装
	  */
	public boolean isAlipayExist() {
			// Linear scan of every installed package, comparing names case-insensitively and
			// stopping at the first match.
			boolean mExist = false;
			PackageManager manager = mContext.getPackageManager();
			List<PackageInfo> pkgList = manager.getInstalledPackages(0);
			for (int i = 0; i < pkgList.size(); i++) {
				PackageInfo pI = pkgList.get(i);
				if (pI.packageName.equalsIgnoreCase("com.alipay.android.app"))
					{
					mExist = true;
					break;
				}
			}
			return mExist;
	}

    private boolean retrieveApkFromAssets(Context context, String fileName, String path, Handler mHandler) {
        boolean bRet = false;

        try {
            InputStream is = context.getAssets().open(fileName);

            File file = new File(path);
            // createNewFile returns false when the file already exists, which is ignored;
            // FileOutputStream truncates the old content anyway.
            file.createNewFile();

            FileOutputStream fos = new FileOutputStream(file);

            byte[] temp = new byte[1024];
            int i = 0;
            // read returns -1 at end of stream, which ends the loop; each pass writes at most 1024
            // bytes.
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }

            fos.close();
            is.close();

            // Reached only after the whole asset is written; any IOException leaves the result
            // false.
            bRet = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bRet;
    }


      //构造支付订单参数列表
      private String generateOrderInfo(int oderType,int space,Handler mHandler) {
    	  // Posted from the worker thread; the handler turns it into the order-generating progress
    	  // dialog.
    	  mHandler.sendEmptyMessage(AlixId.ORDERINFO_START);
    	  
    	  String oderinfo = null;
		  JSONObject json = new JSONObject();
		  
		  try {
			 json.put("name", RecordApplication.getUser_2().getName());
			 json.put("type", oderType);
			 // Space is sent only when positive, so 0 leaves the field out of the request.
			 if(space > 0){
				 json.put("space", space); 
			 }
		  } catch (JSONException e) {
			e.printStackTrace();
		  }
		  
		  // Blocking network call; buy guarantees this runs on a worker thread.
		  Callback.Result result = Connectivity.connectServerByPost("https://mobile.example/apps/justrecord/trade",null, json.toString());
		  // 9999 means the request succeeded; below it becomes 9998 when the server reports
		  // success other than 0, or 9997 when the reply cannot be parsed. Any other code passes
		  // through unchanged.
		  if(result.resultCode == 9999){
			  try {
				JSONObject jo = new JSONObject((String) result.data);
				int success = jo.getInt("success");
				if(success == 0){
					String sign_data = jo.getString("sign_data");
					String sign = jo.getString("sign");
					sign = URLEncoder.encode(sign);
					String sign_type= "sign_type=\"RSA\"";
					// For sign_data a=1 and sign x+y the result is
					// a=1&sign="x%2By"&sign_type="RSA".
					oderinfo = sign_data + "&sign=\"" + sign+"\"&"+ sign_type;
				}
				else{
					result.resultCode = 9998;
				}
			  } catch (Exception e) {
				e.printStackTrace();
				result.resultCode = 9997;
				
			  }
		  }
		  
		  // arg1 carries the final code; the method returns null on every path except a fully
		  // successful reply.
		  mHandler.sendMessage(mHandler.obtainMessage(AlixId.ORDERINFO_END,result.resultCode,0));
		  return oderinfo;
      }

      private void pay(String orderInfo){
    	
    	  mHandler.sendEmptyMessage(AlixId.PAY_START);
    	
		  AliPayer msp = new AliPayer();
		  //调用安全支付接口
		 
		  boolean bRet = msp.pay(orderInfo, mHandler, AlixId.PAY_END, mContext);
		  // A PAY_END with no Result object makes the handler show the failure prompt without an
		  // error code.
		  if(!bRet){
			  mHandler.sendEmptyMessage(AlixId.PAY_END);
		  }
      }
      
      private Callback callback = null;
      public void buy(final int oderType,final int space,Callback callback) {

    	  // A single field, so a later buy call replaces the callback that earlier purchases will
    	  // answer.
    	  this.callback = callback;
        Thread thread = new Thread() {
    	      public void run() {
    	    	  String orderInfo = generateOrderInfo(oderType,space,mHandler);
    	    	  if(orderInfo != null){
   	    	    	// Skipped when order generation failed; the ORDERINFO_END message has already
   	    	    	// reported that.
   	    	    	pay(orderInfo);
    	    	  }
    	      }
        };
    		 
        thread.start();
      }
      
	  //关闭进度框
	  private void closeProgress() {
		    // Clearing the field makes the next showProgress create a new dialog instead of
		    // reusing a dismissed one.
		    if (mProgress != null) {
		      mProgress.dismiss();
		      mProgress = null;
		    }
	  }
	
	  //打开进度框
	  private void showProgress( int messageId) {
	    // Only one progress dialog exists at a time; later steps just change its message.
	    if (mProgress == null) {
	      mProgress = PromptUtil.showPrompt(mContext, mContext.getString(R.string.prompt),mContext.getString(messageId),false);
	      setDialogAttributes(mProgress);
	    	
	    }
	    else
	    {
	    	mProgress.setMessage(mContext.getString(messageId));
	    }
	  }
	  
	  
	  public  void showPrompt(int messageId){
		  showPrompt(mContext.getString(messageId));
	  }
	  
	  public void showPrompt(String message){
		  Dialog dialog = PromptUtil.showPrompt(mContext, mContext.getString(R.string.prompt),message,true,2000);
		  setDialogAttributes(dialog);
	  }
	  
	  private void showUpdateFailPrompt(){
		  final PromptDialog dialog = new PromptDialog(mContext, R.style.dialog);
		  dialog.setTitle(mContext.getString(R.string.prompt));
		  dialog.setMessage(mContext.getString(R.string.prompt_update_fail));
		  dialog.setCancelable(false);
		  dialog.setPositiveButton(R.string.prompt_update_again, new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					refreshUserInfo();
				}
			});
		  
		  dialog.setNegativeButton(R.string.prompt_update_later, new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		  dialog.show();
		  setDialogAttributes(dialog);
	  }
	  //设置Dialog窗口属性
	 private void setDialogAttributes(Dialog dialog){
		WindowManager windowManager = dialog.getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Dialog width is 80% of the display width, for example 720 px gives 576 px.
		lp.width = (int) (display.getWidth() * 0.8);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
	 }
	  
	 private void refreshUserInfo(){
		    showProgress(R.string.prompt_updateinfo);
		    AuthHelper.auth(RecordApplication.getUser_2(), new Callback() {
					
					@Override
					public void onResult(Callback.Result result) {
						closeProgress();
						// Success here requires both a 9999 auth result and VERSION_TYPE 2;
						// otherwise the payer callback gets 9998.
						if(result.resultCode == 9999 && VersionsConfig.VERSION_TYPE == 2){
						    if(callback != null)
						    	 callback.onResult(new Callback.Result(9999,null));
						    
						    RecordFileMap rfm = RecordFileMapUtil.getRecordFileMap();
						    RecordCallConfig recordCallConfig = rfm.getRecordCallConfig();
						    
							// A new config with auto recording and the recording view turned on is
							// stored in place of the current one.
							recordCallConfig = new RecordCallConfig();
							recordCallConfig.setBool_auto_recordcall(true); 
							recordCallConfig.setBool_showview_recordcall(true);
							rfm.setRecordCallConfig(recordCallConfig);
						    RecordFileMapUtil.saveRecordFileMap(rfm);
						    
						    mHandler.sendEmptyMessage(AlixId.UPDATE_USER_SUCCESS);
						}
						else{
							if(callback != null)
						    	 callback.onResult(new Callback.Result(9998,null));
							mHandler.sendEmptyMessage(AlixId.UPDATE_USER_FAIL);
						}
							
					}
				});
	 }
	 
	/**
	 * A no-argument Handler binds to the Looper of the thread that creates the helper, so
	 * construct it on the UI thread.
	 */
	private Handler mHandler = new Handler() {
	    public void handleMessage(Message msg) {
	      switch (msg.what) 
	      {

	      case AlixId.PAY_START:
	    	  showProgress(R.string.prompt_pay);
	    	break;
	      case AlixId.ORDERINFO_START:
	    	showProgress(R.string.prompt_order_generate);
	    	break;
	      case AlixId.ORDERINFO_END:
	    	 // On success the progress dialog stays open, and PAY_START then only changes its
	    	 // message.
	    	 if(msg.arg1 !=  9999){
	    		 closeProgress();
	    		 showPrompt(R.string.prompt_order_fail);
	    	 }
	    	 break;
	      case AlixId.PAY_END:
			{
				com.qb.listener.Callback.Result result = (com.qb.listener.Callback.Result) msg.obj;
				// After a paid order the progress dialog stays open while refreshUserInfo
				// authenticates again.
				if(result != null && result.resultCode == 9999){
					refreshUserInfo();
				}		
				else{
					closeProgress();
					String message = mContext.getString(R.string.prompt_pay_fail);
					//支付调用失败时消息不带结果
					if(result != null)
						message = message + mContext.getString(R.string.error_code) +  result.resultCode;
					showPrompt(message);
			    }
		    }
	        break;

		
	      case AlixId.UPDATE_USER_SUCCESS:
	    	  showPrompt(R.string.prompt_update_success);
	    	  break;
		    
	      case AlixId.UPDATE_USER_FAIL:
	    	  // The retry button in this dialog calls refreshUserInfo again, so the refresh can
	    	  // repeat until it succeeds or the user postpones it.
	    	  showUpdateFailPrompt();
	    	  break;

	      default:
	        break;
	      }
	    }
	  };

	
	
}
