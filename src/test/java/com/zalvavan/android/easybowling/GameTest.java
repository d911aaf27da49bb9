/*
 * Drives the game screen end to end under Robolectric. startGame builds MainActivity, finds its
 * MainView and calls the surface callbacks itself, as the platform would once the surface exists.
 * Tests then send touches, keys and button clicks, and wait on the static Main.state or on the
 * menu box. They poll because the loop runs on its own thread while views change on the main
 * looper. The @After hook pauses the activity so no loop outlives its test. Other tests call
 * private collision code by reflection, render views to bitmaps, and check the share flow and the
 * sound table.
 */
package com.zalvavan.android.easybowling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvavan.android.easybowling.stats.Stats;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

/**
 * The game screen as Android runs it: the host creates the surface, the loop thread plays the
 * scenes, and touches, keys and buttons reach the screen as a player's would.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * Order matters: the share request must ask for exactly these two in this order, and the grant
	 * results passed back later pair with them by index, so there the first is denied and the
	 * second granted.
	 */
	private static final String[] STORAGE = {
			"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

	/**
	 * Set by startGame or by a test directly; stopLoop reads controller, which stays null in tests
	 * that build no activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/**
	 * The drawing view that touches go to; only startGame sets it.
	 */
	private MainView view;

	/**
	 * Must run before any touch in a test: it fills activity and view and fires surfaceCreated on
	 * every registered callback.
	 */
	private void startGame() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// The game view is the first child of the layout with id main.
		view = (MainView) ((LinearLayout) activity.findViewById(R.id.main)).getChildAt(0);
		// Android の役: サーフェス生成を通知する
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (android.view.SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
	}

	/**
	 * A null controller means the test built no activity, as in the collision and sound tests, so
	 * there is nothing to pause.
	 */
	@After
	public void stopLoop() {
		// onPause stops the loop thread
		if (controller != null) controller.pause();
	}

	/**
	 * Sends one touch with down time and event time both now and no meta state; x and y are view
	 * coordinates, so callers add the top offset from Main.getViewTop.
	 */
	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * True only when the menu box and the given view are both VISIBLE, so a button left visible
	 * inside a hidden box counts as not shown; passing menubox itself just checks the box.
	 */
	private boolean shows(int id) {
		return activity.findViewById(R.id.menubox).getVisibility() == View.VISIBLE
				&& activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Waits, as the player does, until the loop thread has shown the menu. */
	private void awaitMenu() throws InterruptedException {
		// A 30-second deadline; the loop idles the main looper before every check so pending
		// main-thread work is applied before visibility is read.
		long end = System.nanoTime() + 30_000_000_000L;
		for (ShadowLooper.idleMainLooper(); !shows(R.id.menubox); ShadowLooper.idleMainLooper()) {
			if (System.nanoTime() > end) fail("no menu in state " + Main.state);
			Thread.sleep(5);
		}
	}

	/**
	 * Polls the shared static state every 5 ms for up to 10 seconds, then idles the main looper
	 * once so views changed for that state are in place before the caller checks them.
	 */
	private void awaitState(int state) throws InterruptedException {
		long end = System.nanoTime() + 10_000_000_000L;
		while (Main.state != state) {
			if (System.nanoTime() > end) fail("state " + Main.state + " is not " + state);
			Thread.sleep(5);
		}
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Fails unless the latest dialog carries the exit message, so a test pressing Back or End
	 * confirms it got the quit question and not some other dialog.
	 */
	private AlertDialog exitQuestion() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.exit_msg), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void playsAWholeGameThatIsSavedAndRanked() throws Exception {
		startGame();
		// setup alone leaves the game waiting for a ball choice.
		assertEquals(Main.STATE_BALL_SELECT, Main.state);
		// top is where the drawing area starts inside the view, and every y below is offset by it;
		// the first touch lands at a sixth of the width and 0.4h plus w/8 down, e.g. x 80 and y
		// top+380 for a 480 by 800 view.
		int w = view.getWidth(), h = view.getHeight(), top = Main.getViewTop(w);
		// ストリップの一番左のボール
		touch(MotionEvent.ACTION_DOWN, w / 6f, top + h * 0.4f + w * 0.125f);
		awaitState(Main.STATE_THROW);
		// Index 0 confirms the leftmost ball of the strip was the one picked.
		assertEquals(0, Data.HUM_ball);

		// Back pauses the throw; End asks first; Resume goes on
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Idling the main looper lets any posted menu changes apply before the checks.
		ShadowLooper.idleMainLooper();
		assertEquals(Main.STATE_THROW_MENU, Main.state);
		assertTrue(shows(R.id.btnResume) && shows(R.id.btnTitle) && shows(R.id.btnEnd));
		activity.findViewById(R.id.btnEnd).performClick();
		// Answering No must leave the activity running.
		exitQuestion().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.btnResume).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Main.STATE_THROW, Main.state);
		// Resume hides the box as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.menubox).getVisibility());

		// The pool is a private static of Sounds, read by reflection so its shadow can report
		// which raw resources were played.
		SoundPool sounds = (SoundPool) Fixtures.field(Sounds.class, null, "soundPool");
		// Counts the balls thrown; the first one gets extra checks.
		int balls = 0;
		// One pass throws one ball: swipe, wait for the menu the loop shows after the ball, check,
		// then press Next if it is offered; the loop ends once Share is shown, and the game is
		// then expected to be over.
		do {
			// 離しラインのすぐ上からスパットの先まで真っ直ぐスワイプ: the loop rolls the ball by itself
			touch(MotionEvent.ACTION_DOWN, w / 2f, top + h * 0.75f);
			touch(MotionEvent.ACTION_MOVE, w / 2f, top + h * 0.5f);
			touch(MotionEvent.ACTION_MOVE, w / 2f, top + h * 0.3f);
			touch(MotionEvent.ACTION_UP, w / 2f, top + h * 0.1f);
			// Only the first ball waits for the rolling state and the release sound; later balls
			// go straight to waiting for the menu.
			if (balls == 0) {
				awaitState(Main.STATE_PLAY_RUN);
				assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.release));
			}
			awaitMenu();
			// Post-increment: the block runs for the first ball alone, and balls ends equal to the
			// number thrown.
			if (balls++ == 0) {
				assertTrue(shows(R.id.btnNext));
				assertEquals(Main.STATE_PLAY_NEXT, Main.state);
				Bowling first = Main.game.score.frames[0].bowling[0];
				int dead = 0;
				// Counts the pins the simulation marked dead, which the recorded first ball must
				// match.
				for (boolean pin : Data.PIN_dead) if (pin) dead++;
				assertTrue(first.isInput);
				assertEquals(dead, first.pin);
				assertEquals(dead, first.getPin());
				// A straight swipe down the middle must knock at least one pin, so the single-pin
				// sound must have played.
				assertTrue(dead > 0 && shadowOf(sounds).wasResourcePlayed(R.raw.single));
				// Both widgets must hold the very Score of the current game, not a copy.
				assertSame(Main.game.score, Fixtures.field(ScoreWidget.class, activity.findViewById(R.id.score), "score"));
				assertSame(Main.game.score, Fixtures.field(PinViewWidget.class, activity.findViewById(R.id.pinview), "score"));
			}
			// Next is pressed only when the menu offers it.
			if (shows(R.id.btnNext)) activity.findViewById(R.id.btnNext).performClick();
		} while (!shows(R.id.btnShare));

		assertEquals(Main.STATE_PLAY_END, Main.state);
		assertTrue(shows(R.id.btnNewgame) && shows(R.id.btnTitle));
		assertEquals(View.GONE, activity.findViewById(R.id.btnNext).getVisibility());
		// 12 is a perfect game and 21 is nine two-ball frames plus three balls in the 10th, so any
		// finished game falls in this range.
		assertTrue(balls >= 12 && balls <= 21);
		GameData game = Main.game;
		// A negative total would mean the 10th frame was never scored.
		assertTrue(game.score.frames[9].score >= 0);
		// With no other games saved in this test, the played game ranks first.
		assertEquals(1, game.rank);
		Data data = new Data();
		data.loadDatas(activity, 1);
		// The loader returns two entries and the played game is the second; its score text and
		// total must match what was saved.
		assertEquals(2, data.lstGames.size());
		assertEquals(game.score.getScoreText(), data.lstGames.get(1).score.getScoreText());
		assertEquals(game.score.frames[9].score, data.lstGames.get(1).score.frames[9].score);
		// The bowler's stats now hold a Number entry of 1.
		assertEquals("1", Stats.loadBowlerDatas(activity, 1).get("Number"));

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back at the end asks the same quit question; No keeps the game.
		exitQuestion().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// New game returns to ball choice with a fresh score sheet, shown by its first ball not
		// being entered.
		activity.findViewById(R.id.btnNewgame).performClick();
		assertEquals(Main.STATE_BALL_SELECT, Main.state);
		assertFalse(Main.game.score.frames[0].bowling[0].isInput);
		activity.findViewById(R.id.btnTitle).performClick();
		// Title finishes the game screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aTiltedSwipeSpinsByHowFarItBendsFromItsLine() throws Exception {
		startGame();
		int w = view.getWidth(), h = view.getHeight(), top = Main.getViewTop(w);
		touch(MotionEvent.ACTION_DOWN, w / 6f, top + h * 0.4f + w * 0.125f);
		awaitState(Main.STATE_THROW);
		// 始点から終点 (離しライン上の終端) へ斜めの線, 中ほどで w/10 だけ横に曲げる
		float x0 = w * 0.3f, y0 = h * 0.75f, x1 = w * 0.6f, y1 = h * 0.2f - 1;
		// dx and dy run along the straight line, and (-dy, dx)/length is the unit normal to it.
		float dx = x1 - x0, dy = y1 - y0, length = (float) Math.hypot(dx, dy);
		float bend = w * 0.1f;
		touch(MotionEvent.ACTION_DOWN, x0, top + y0);
		// The middle point is the line's midpoint pushed bend pixels along that normal, a bend of
		// w/10, e.g. 48 pixels on a 480-wide view.
		touch(MotionEvent.ACTION_MOVE, x0 + dx / 2 - dy / length * bend, top + y0 + dy / 2 + dx / length * bend);
		// A point back on the straight line at three quarters, so only the middle bends.
		touch(MotionEvent.ACTION_MOVE, x0 + dx * 3 / 4, top + y0 + dy * 3 / 4);
		touch(MotionEvent.ACTION_UP, x1, top + h * 0.1f);
		awaitState(Main.STATE_PLAY_RUN);
		// Spin is expected to scale with the bend as a share of the width: bend/w is 0.1, so a
		// HUM_spinmax of 50 would give 5.
		int spin = (int) (Data.HUM_spinmax * bend / w);
		// The allowed error equals the spin of two pixels of bend, 2 * HUM_spinmax / w.
		assertEquals(spin, Data.BALL_spin_iv, Data.HUM_spinmax * 2f / w);
	}

	@Test
	public void aHitTradesSpeedAlongTheLineOfCentresAndKeepsTheSidewaysSpeed() throws Exception {
		// The private collision routine is fetched by its exact parameter types and called on
		// Main.PlaySC; a receives the ball's output velocity and b the pin's, as the checks below
		// show.
		Method hit = PlayScene.class.getDeclaredMethod("Dump_Calc", float.class, int.class, int.class,
				int.class, int.class, double.class, float.class, float.class, int[].class, int[].class);
		hit.setAccessible(true);
		int[] a = new int[2], b = new int[2];
		// 中心線 30°: ボール (100, 0) が左へ動くピン (-40, 0) に当たる, 同じ重さ, 反発 1
		hit.invoke(Main.PlaySC, 30f, 100, 0, -40, 0, 1.0, 1f, 1f, a, b);
		double cos = Math.cos(Math.toRadians(30)), sin = Math.sin(Math.toRadians(30));
		// Equal weights and restitution 1: total momentum 100 + -40 = 60 in x and 0 in y must
		// survive, within 2 for the integer results.
		assertEquals(60, a[0] + b[0], 2);	// 運動量
		assertEquals(0, a[1] + b[1], 2);
		// Along the centre line (cos, sin) the two swap components: the pin takes the ball's 86.6
		// and the ball gets the pin's -34.6.
		assertEquals(100 * cos, b[0] * cos + b[1] * sin, 2);	// 中心線方向は入れ替わる
		assertEquals(-40 * cos, a[0] * cos + a[1] * sin, 2);
		// Across it, along (sin, -cos), each keeps its own: 50 for the ball and -20 for the pin;
		// solving gives the ball about (-5, -61) and the pin about (65, 61).
		assertEquals(100 * sin, a[0] * sin - a[1] * cos, 2);	// 横方向はそのまま
		assertEquals(-40 * sin, b[0] * sin - b[1] * cos, 2);
	}

	/**
	 * Native graphics mode so draw writes real pixels into the bitmap.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pinStripUnderTheScorePaintsItsWholeView() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		View pins = activity.findViewById(R.id.pinview);
		// A positive top shows the strip is laid out below the score.
		assertTrue(pins.getTop() > 0);
		// 2 回目からの layout では PinViewWidget はもうスコアの下に置かれている
		pins.requestLayout();
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		// The whole view is drawn into a bitmap of its size; every pixel must be opaque, so no
		// part of the view is left unpainted.
		Bitmap image = Bitmap.createBitmap(pins.getWidth(), pins.getHeight(), Bitmap.Config.ARGB_8888);
		pins.draw(new Canvas(image));
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				assertEquals(255, Color.alpha(image.getPixel(x, y)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareAsksForStorageThenSendsTheScoreImage() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// A 190 game of nine 9-and-1 spares, then 9, 1 and 9 in the 10th, set directly with the
		// end state instead of being played.
		Main.game = Fixtures.game(Fixtures.frames(9, 1, 9, 1, 9));
		Main.state = Main.STATE_PLAY_END;

		// Without storage permission the first click only asks for both.
		activity.findViewById(R.id.btnShare).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(STORAGE, request.requestedPermissions);
		// Robolectric records the permission request as a started activity with this action.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
		// One denial is enough to fail: a toast, and no send intent.
		activity.onRequestPermissionsResult(request.requestCode, STORAGE,
				new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
		assertEquals("Permissions\nFailed", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// With both granted beforehand, the click sends at once.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		activity.findViewById(R.id.btnShare).performClick();
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The image goes out through the app's file provider as files/score.png, with read
		// permission granted to the receiver.
		assertEquals("content://com.zalvavan.android.easybowling.fileprovider/files/score.png", stream.toString());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		// The same file is read back from the app's files directory.
		byte[] png = Files.readAllBytes(new File(activity.getFilesDir(), "score.png").toPath());
		Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		assertEquals(width, image.getWidth());
		// The image is as wide as the display and a tenth as high, e.g. 480 by 48.
		assertEquals(width / 10, image.getHeight());
		// 190 と枠線が黒で描かれている
		int dark = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (Color.red(image.getPixel(x, y)) < 64) dark++;
		// Dark means red under 64; more dark pixels than one row's width shows more than a thin
		// line was drawn.
		assertTrue(dark > image.getWidth());
	}

	@Test
	public void soundsLoadTheFourEffectsFromRaw() throws Exception {
		// Loads the pool outside any activity.
		Sounds.init(RuntimeEnvironment.getApplication());
		SoundPool pool = (SoundPool) Fixtures.field(Sounds.class, null, "soundPool");
		// Paired by index with the raw resources: each effect must play its own file, and none
		// plays before its call.
		int[] effects = {Sounds.SE_RELEASE, Sounds.SE_1PIN, Sounds.SE_3PIN, Sounds.SE_10PIN};
		int[] raws = {R.raw.release, R.raw.single, R.raw.middle, R.raw.strike};
		for (int i = 0; i < 4; i++) {
			assertFalse(shadowOf(pool).wasResourcePlayed(raws[i]));
			Sounds.playSE(effects[i]);
			assertTrue(shadowOf(pool).wasResourcePlayed(raws[i]));
		}
		// Releases the pool.
		Sounds.term();
	}
}
