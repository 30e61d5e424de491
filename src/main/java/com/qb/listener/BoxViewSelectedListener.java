package com.qb.listener;

import android.view.View;

public interface BoxViewSelectedListener {
	

	
	/**
	 * Receives the view of the box the user selected.
	 */
	public void onBoxViewSelected(View selectedBox);
	
}
