/*
 * Mid tab of the sentence list: sets LEVEL to "mid" and currentView to 1 before the base class
 * runs, on create and resume.
 */
package com.obretia.app.dailyspeech;

import android.os.Bundle;

import com.obretia.app.dailyspeech.util.AppConstant;

public class MidActivity extends BaseListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppConstant.LEVEL="mid";
		AppConstant.currentView=1;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		AppConstant.LEVEL="mid";
		AppConstant.currentView=1;
		super.onResume();
	}
	
}
