/*
 * Starts the title menu from the launch intent the package manager resolves, checks its button
 * text size, and clicks each button. Screen buttons must start the matching activity, and store
 * buttons must send a VIEW intent with the exact market link. The how-to and policy screens are
 * built alone and must finish when their close control is clicked.
 */
package com.zalvavan.android.easybowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zalvavan.android.easybowling.Fixtures.assertOpens;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The title menu, as Android starts it from the manifest's launcher entry, and the two screens
 * that only show text: how to play and the privacy policy.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void launcherMenuOpensEachScreenAndLink() {
		Context app = RuntimeEnvironment.getApplication();
		// Resolved as the launcher would, so the manifest must name Menu as the launch entry.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Menu.class.getName(), launch.getComponent().getClassName());
		Menu menu = Robolectric.buildActivity(Menu.class, launch).setup().get();

		// 画面幅の 1/20 の文字サイズ
		float expected = Utl.getPxToDp(menu.getResources(), menu.getWindowManager().getDefaultDisplay().getWidth() / 20)
				* menu.getResources().getDisplayMetrics().scaledDensity;
		// The expected size is a twentieth of the display width converted to dp, then scaled back
		// to pixels by scaledDensity; a 480-pixel display starts from 24.
		assertEquals(expected, ((Button) menu.findViewById(R.id.btnStart)).getTextSize(), 0.01f);

		assertOpens(menu, R.id.btnStart, MainActivity.class);
		assertOpens(menu, R.id.btnHowto, Howto.class);
		assertOpens(menu, R.id.btnHistory, MainList.class);
		assertOpens(menu, R.id.btnPolicy, Policy.class);
		assertViews(menu, R.id.app_otama, "market://details?id=otamars.android.zalvavan.com.otamars");
		assertViews(menu, R.id.app_ebasketball, "market://details?id=com.zalvavan.android.oneminbasketball");
		assertViews(menu, R.id.app_bsb, "market://details?id=com.zalvavan.android.bowlingscorebook");
	}

	/**
	 * The click must start an ACTION_VIEW intent whose data is exactly this URI.
	 */
	private static void assertViews(Activity activity, int button, String uri) {
		activity.findViewById(button).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(uri, view.getDataString());
	}

	@Test
	public void howtoTellsHowToPlayAndClosesOnClick() {
		Howto howto = Robolectric.buildActivity(Howto.class).setup().get();
		// The layout root is the content frame's first child; its first child is a ScrollView
		// around the text, and its second is the control that closes the screen.
		ViewGroup root = (ViewGroup) ((ViewGroup) howto.findViewById(android.R.id.content)).getChildAt(0);
		TextView text = (TextView) ((ScrollView) root.getChildAt(0)).getChildAt(0);
		assertTrue(text.getText().toString().contains("swipe up"));
		root.getChildAt(1).performClick();
		assertTrue(howto.isFinishing());
	}

	@Test
	public void policyLoadsTheBundledPageAndClosesOnClick() throws Exception {
		Policy policy = Robolectric.buildActivity(Policy.class).setup().get();
		WebView web = policy.findViewById(R.id.webView);
		// The page is loaded from the bundled assets, and the asset must exist and be non-empty.
		assertEquals("file:///android_asset/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(policy.getAssets().open("privacy_policy.html").available() > 0);
		((ViewGroup) web.getParent()).getChildAt(1).performClick();
		// The web view's sibling at index 1 is the close control.
		assertTrue(policy.isFinishing());
	}
}
