/*
 * Shows a paged guide in a ViewFlipper with a row of page indicators. A tap on the flipper moves
 * one page forward and updates the indicators. The start button then opens the registration screen
 * or the main screen, depending on the checkbox, and closes the guide.
 */
package com.yh.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

/**
 * 向导: 点击翻到下一页; 最后一页的开始按钮进入主界面, 勾选注册时进入注册界面
 */
public class GuideActivity extends Activity {
	private ViewFlipper flipper;
	private LinearLayout page_ind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features that are
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		page_ind = (LinearLayout) findViewById(R.id.page_ind);
		flipper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops on the last page instead of wrapping: with 3 pages, taps move 0→1→2 and
				// further taps do nothing.
				if (flipper.getDisplayedChild() < flipper.getChildCount() - 1) {
					flipper.showNext();
					showIndicator();
				}
			}
		});
		findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start(((CheckBox) findViewById(R.id.register_checkbox)).isChecked());
			}
		});
		showIndicator();
	}

	private void showIndicator() {
		for (int i = 0; i < page_ind.getChildCount(); i++) {
			// Only the indicator at the shown index is enabled; on page 1 of 3, child 1 is enabled
			// and children 0 and 2 are disabled.
			page_ind.getChildAt(i).setEnabled(i == flipper.getDisplayedChild());
		}
	}

	private void start(boolean register) {
		Intent intent;
		if (register) {
			intent = new Intent(this, UserRegisterActivity.class);
			intent.putExtra(UserRegisterActivity.BACKMODE, UserRegisterActivity.BACKMODE_MAIN);
		} else {
			intent = new Intent(this, BoxActivity.class);
		}
		startActivity(intent);
		// Closing the guide means Back on the next screen does not return here.
		finish();
	}
}
