/*
 * Runs the title menu: onCreate sizes the four text buttons to one twentieth of the screen width,
 * passed through Utl.getPxToDp, and onClick starts the game, how-to, history or policy screen.
 * Three further buttons send ACTION_VIEW intents with market: URIs to open store listings. The
 * menu never calls finish, so it stays under each screen it opens and back returns to it.
 */
package com.zalvavan.android.easybowling;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

public class Menu extends Activity implements View.OnClickListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.v("EasyBowling", "onCreate:Menu");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		
		//ボタンサイズ調整
		WindowManager wm = getWindowManager();
		Display disp = wm.getDefaultDisplay();
		// For a 1080-pixel-wide display this gives 54 pixels before conversion.
		float txtsz = Utl.getPxToDp(getResources(),(int) (disp.getWidth() / 20f));
		((Button) findViewById(R.id.btnStart)).setTextSize(txtsz);
		((Button) findViewById(R.id.btnHowto)).setTextSize(txtsz);
		((Button) findViewById(R.id.btnHistory)).setTextSize(txtsz);
		((Button) findViewById(R.id.btnPolicy)).setTextSize(txtsz);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnStart:
			Intent intentGame = new Intent(this,MainActivity.class);
			startActivity(intentGame);
			break;
		case R.id.btnHowto:
			Intent intentHowto = new Intent(this,Howto.class);
			startActivity(intentHowto);
			break;
		case R.id.btnHistory:
			Intent intentList = new Intent(this,MainList.class);
			startActivity(intentList);
			break;
		case R.id.btnPolicy:
			Intent intentPolicy = new Intent(this,Policy.class);
			startActivity(intentPolicy);
			break;
		// These cases hand a store-listing URI to whichever installed app handles ACTION_VIEW for
		// it.
		case R.id.app_otama:
			Uri uriOtama = Uri.parse("market://details?id=otamars.android.zalvavan.com.otamars");
			Intent viewOtama = new Intent(Intent.ACTION_VIEW,uriOtama);
			startActivity(viewOtama);
			break;
		case R.id.app_ebasketball:
			Uri uriBasketball = Uri.parse("market://details?id=com.zalvavan.android.oneminbasketball");
			Intent viewBasketball = new Intent(Intent.ACTION_VIEW,uriBasketball);
			startActivity(viewBasketball);
			break;
		case R.id.app_bsb:
			Uri uriBsb = Uri.parse("market://details?id=com.zalvavan.android.bowlingscorebook");
			Intent viewBsb = new Intent(Intent.ACTION_VIEW,uriBsb);
			startActivity(viewBsb);
			break;
		default:
			break;
		}
	}
}
