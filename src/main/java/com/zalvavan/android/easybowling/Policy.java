/*
 * Shows the bundled privacy policy page in a WebView and closes on any click routed to this
 * listener.
 */
package com.zalvavan.android.easybowling;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

public class Policy  extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.v("EasyBowling", "onCreate:Policy");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.policy);

		//HTML表示
		WebView wvPP = (WebView)findViewById(R.id.webView); 
		wvPP.loadUrl("file:///android_asset/privacy_policy.html");	
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
