/*
 * Shows the how-to-play layout when created and, as its own click listener, finishes the screen on
 * any click it receives.
 */
package com.zalvavan.android.easybowling;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class Howto extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.v("EasyBowling", "onCreate:Howto");
		
		super.onCreate(savedInstanceState);
		//遊び方表示
		setContentView(R.layout.howto);
	}

	@Override
	public void onClick(View v) {
		// Any click closes the screen.
		finish();
	}
}
