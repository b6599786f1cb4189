/*
 * Simple tab of the sentence list: sets LEVEL to "simple" and currentView to 0 before the base
 * class runs, on create and resume.
 */
package com.obretia.app.dailyspeech;

import android.os.Bundle;

import com.obretia.app.dailyspeech.util.AppConstant;

public class LowActivity extends BaseListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppConstant.LEVEL="simple";
		AppConstant.currentView=0;
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onResume() {
		AppConstant.LEVEL="simple";
		AppConstant.currentView=0;
		super.onResume();
	}
}
