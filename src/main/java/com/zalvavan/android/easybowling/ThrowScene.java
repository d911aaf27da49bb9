/*
 * Lets the player pick a ball, then drag a path up the lane, and turns that path into the ball's
 * speed, angle, start position and spin in the shared Data fields before switching to the play
 * scene. init resets the path, timer and pin data, and start lays out every rectangle from the
 * view size, so start must follow init. process drains queued touch events into lstPlot and calls
 * setNext once the path crosses endLine or the timer runs out. draw renders the lane, the
 * remaining pins, the path and the shrinking speed gauge. setNext derives its values through
 * GetAngle, GetSpin and GetLine2Pnt.
 */
package com.zalvavan.android.easybowling;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.util.ArrayList;

/**
 * ThrowScene
 * ボール投げ方を入力するシーンです
 */
public final class ThrowScene implements Scene
{
	/** 投げ方を決めようとする時間 */
	private static final long INPUT_TIME = 5000;

	/** 軌道の頂点 */
	private ArrayList<Plot> lstPlot;

	private Paint imgPaint;
	private Paint linePaint;
	private Paint darkPaint;
	private Paint stateback_paint;

	/** 画像 */
	private Bitmap back_img;
	private Bitmap arrow_img;
	private Bitmap circle_img;
	private Bitmap spback_img;
	private Bitmap spbar_img;
	private Bitmap stateback_img;
	private Bitmap remain_img;
	private Bitmap selectback_img;

	/** 画像描画矩形 */
	private Rect arrow_draw;
	private Rect circle_draw;
	private Rect spback_draw;
	private Rect spbar_draw;
	private Rect stateback_draw;
	private Rect[] state_draw;
	private Rect selectback_draw;

	/** ピンステータス描画用変数 */
	private int state_margin;
	private int state_width;

	/** スローテーブル */
	private float startLine;	// 描画開始のY座標
	private float startArea;	// 入力開始可能のY座標
	private float endLine;		// 描画終端のY座標
	private float laneLeft;		// 描画左端のX座標
	private float laneRight;	// 描画右端のX座標

	/** スローシーン領域 */
	private int top;			// スローシーン上端
	private int width;			// スローシーン幅
	private int height;			// スローシーン高さ

	/** スロー方法入力残り時間 */
	private long remain;

	/** 入力開始フラグ */
	private boolean isStart = false;

	/** 入力終了フラグ */
	private boolean isEnd = false;


	@Override
	public void init(final SurfaceView view)
	{
		Log.v("EasyBowling", "ThrowScene:init");

		back_img = Utl.getImage(view.getResources(), R.drawable.throw_back, back_img);
		arrow_img = Utl.getImage(view.getResources(),R.drawable.spat_arrow, arrow_img);
		circle_img = Utl.getImage(view.getResources(),R.drawable.spat_circle, circle_img);
		spback_img = Utl.getImage(view.getResources(),R.drawable.speed_back, spback_img);
		spbar_img = Utl.getImage(view.getResources(),R.drawable.speed_bar, spbar_img);
		stateback_img = Utl.getImage(view.getResources(),R.drawable.pinstate_back, stateback_img);
		selectback_img = Utl.getImage(view.getResources(),R.drawable.select_back, selectback_img);
		remain_img = Utl.getImage(view.getResources(),R.drawable.remain, remain_img);

		stateback_paint = new Paint();
		// imgPaint is kept across repeated init calls, while the other paints are rebuilt each
		// time.
		if (imgPaint == null) {
			imgPaint = new Paint();
		}

		// スロー方法用初期化
		lstPlot = new ArrayList<Plot>();

		// ペイントオブジェクト生成
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.argb(200, 0, 0, 0));
		linePaint.setStrokeWidth(3);

		darkPaint = new Paint();
		darkPaint.setColor(Color.argb(126, 0, 0, 0));

		// 変数初期化
		remain = INPUT_TIME;
		isStart = false;
		isEnd = false;

		// データ初期化
		Data.PIN_v = new int[Data.PIN_count];
		Data.PIN_vx = new int[Data.PIN_count];
		Data.PIN_vy = new int[Data.PIN_count];
		Data.PIN_x = new int[] {535,383,687,231,535,839,79,383,687,991};
		Data.PIN_y = new int[] {18280,18584,18584,18888,18888,18888,19192,19192,19192,19192};
		// The per-pin motion fields are cleared for every throw, but the dead and hit flags are
		// cleared only when Main.reset is set, so pins knocked down by an earlier ball in the
		// frame stay down; the flag is cleared at the end of this method.
		for (int i = 0; i < Data.PIN_count; i++)
		{
			Data.PIN_mr[i] = Data.PIN_r;
			Data.PIN_mh[i] = 0;
			Data.PIN_mf[i] = 0;
			Data.PIN_ma[i] = 0;
			if (Main.reset) {
				Data.PIN_dead[i] = false;
				Data.PIN_hit[i] = false;
			}
		}
		Data.BALL_gutter = false;
		Main.reset = false;	
	}

	@Override
	public void start(final SurfaceView view)
	{
		// サイズ取得
		width = view.getWidth();
		height = view.getHeight();
		top = Main.getViewTop(width);

		// スローテーブル計算
		laneLeft = width * 0.2f;
		laneRight = width * 0.8f;
		startLine = height * 0.8f;	// Y座標直接で指定しているのでのでカメラ位置変更時に注意
		startArea = height * 0.7f;	// Y座標直接で指定しているのでのでカメラ位置変更時に注意
		endLine = height * 0.2f;	// Y座標直接で指定しているのでのでカメラ位置変更時に注意

		arrow_draw = new Rect(0, (int)endLine, width, (int)(endLine + width * 0.148f));
		circle_draw = new Rect(0, (int)startLine, width, (int)(startLine + width * 0.067f));
		spback_draw = new Rect(0, (int)(width * 0.075f * 0.5f), width, (int)(width * 0.075f * 1.5f));
		spbar_draw = new Rect(0, (int)(width * 0.075f * 0.5f), width, (int)(width * 0.075f * 1.5f));
		selectback_draw = new Rect(0, (int)(height * 0.4), width, (int)(height * 0.4 + width * 0.25f));

		stateback_paint.setAlpha(200);
		// The pin panel is a square of side 0.2 * width in the bottom-left corner, inset by 0.03 *
		// width.
		stateback_draw = new Rect((int)(width * 0.03), height - (int)(width * 0.23), (int)(width * 0.23), height - (int)(width * 0.03));
		// Ten percent of the side is a margin and the rest is split into four columns, e.g. side
		// 200 gives margin 20, state_width 45 and pwidth 31.
		state_margin = (int)(stateback_draw.width() * 0.1);
		state_width = (stateback_draw.width() - (state_margin * 2)) / 4;
		state_draw = new Rect[10];
		int pwidth = (int)(state_width * 0.7);
		// Places the pins as a triangle: pin 0 alone at the front centre, pins 1–2 at columns 1.5
		// and 2.5, pins 3–5 at columns 1–3, and pins 6–9 in the back row at columns 0.5–3.5, each
		// centred on its grid point.
		for (int p = 0; p < 10; p++)
		{
			int pleft = 0;
			int ptop = 0;
			switch(p)
			{
				case 0:
					pleft = stateback_draw.left + (stateback_draw.width() / 2) - (pwidth / 2);
					ptop = stateback_draw.top + stateback_draw.height() - state_margin - (state_width / 2) - (pwidth / 2);
					break;
				case 1:
					pleft = stateback_draw.left + state_margin + (int)(state_width * 1.5) - (pwidth / 2);
					ptop = stateback_draw.top + state_margin + (int)(state_width * 2.5) - (pwidth / 2);
					break;
				case 2:
					pleft = stateback_draw.left + state_margin + (int)(state_width * 2.5) - (pwidth / 2);
					ptop = stateback_draw.top + state_margin + (int)(state_width * 2.5) - (pwidth / 2);
					break;
				case 3:
					pleft = stateback_draw.left + state_margin + (state_width * 1) - (pwidth / 2);
					ptop = stateback_draw.top + state_margin + (int)(state_width * 1.5) - (pwidth / 2);
					break;
				case 4:
					pleft = stateback_draw.left + state_margin + (state_width * 2) - (pwidth / 2);
					ptop = stateback_draw.top + state_margin + (int)(state_width * 1.5) - (pwidth / 2);
					break;
				case 5:
					pleft = stateback_draw.left + state_margin + (state_width * 3) - (pwidth / 2);
					ptop = stateback_draw.top + state_margin + (int)(state_width * 1.5) - (pwidth / 2);
					break;
				case 6:
					pleft = stateback_draw.left + state_margin + (int)(state_width * 0.5) - (pwidth / 2);
					ptop = stateback_draw.top + state_margin + (int)(state_width * 0.5) - (pwidth / 2);
					break;
				case 7:
					pleft = stateback_draw.left + state_margin + (int)(state_width * 1.5) - (pwidth / 2);
					ptop = stateback_draw.top + state_margin + (int)(state_width * 0.5) - (pwidth / 2);
					break;
				case 8:
					pleft = stateback_draw.left + state_margin + (int)(state_width * 2.5) - (pwidth / 2);
					ptop = stateback_draw.top + state_margin + (int)(state_width * 0.5) - (pwidth / 2);
					break;
				case 9:
					pleft = stateback_draw.left + state_margin + (int)(state_width * 3.5) - (pwidth / 2);
					ptop = stateback_draw.top + state_margin + (int)(state_width * 0.5) - (pwidth / 2);
					break;
			}
			state_draw[p] = new Rect(pleft, ptop, pleft + pwidth, ptop + pwidth);
		}

		Sounds.stopBgm();
	}

	@Override
	public void process(final SurfaceView view)
	{
		// 経過時間計算
		long interval;
		// Main.time is updated here as well, so interval is the time since the previous update of
		// that shared value.
		interval = System.currentTimeMillis() - Main.time;
		Main.time = System.currentTimeMillis();

		// Once setNext has run, the state is no longer one of these two, and further calls leave
		// the timer and path alone.
		if (Main.state == Main.STATE_THROW || Main.state == Main.STATE_BALL_SELECT)
		{
			// 残り時間計算
			if (isStart) {
				remain -= interval;
			}

			// Consumes every queued event in one call, stopping only when Main.event returns null.
			for (;;) {
				// User入力イベントを取得
				final MotionEvent event = Main.event();
				// null返却時は、入力イベント無し。
				if (event == null) {
					break;
				}
				// 座標取得
				int getX = (int)(event.getRawX());
				// Raw coordinates are screen-relative, so top is subtracted to match the scene's
				// drawing coordinates.
				int getY = (int)(event.getRawY() - top);

				// ボール選択中
				if (Main.state == Main.STATE_BALL_SELECT)
				{
					// Splits the width into twelve columns, with five slots two columns wide from
					// column 1 to 11, e.g. width 1200 gives bw 100, and x 450 falls below 500 and
					// selects ball 1; these slots match the icon centres in draw.
					int bw = width / 12;
					if (getY > height * 0.4 && getY < height * 0.4 + selectback_draw.height())
					{
						if (getX > bw && getX < bw * 11)
						{
							if (getX < bw * 3) Data.HUM_ball = 0;
							else if (getX < bw * 5) Data.HUM_ball = 1;
							else if (getX < bw * 7) Data.HUM_ball = 2;
							else if (getX < bw * 9) Data.HUM_ball = 3;
							else Data.HUM_ball = 4;
							Main.state = Main.STATE_THROW;
						}
					}
				}
				else
				{
					// 一つ前の頂点座標と異なる場合のみ

					// 入力範囲内(ゲージより下・離し位置の上)
					// 初回は入力範囲内(開始可能位置より手前)場合のみ
					if (lstPlot.size() == 0 || (lstPlot.get(lstPlot.size() - 1).x != getX || lstPlot.get(lstPlot.size() - 1).y != getY)) {
						if (getY <= startLine && getY >= endLine) {
							if (lstPlot.size() > 0 || getY > startArea) {
								// 入力開始フラグON
								if (lstPlot.size() == 0) {
									isStart = true;
								}
								lstPlot.add(new Plot(getX, getY));
							}
						}
					}

					// 終了レーンに到達した場合は終了
					if (lstPlot.size() > 2 && getY < endLine) {

						// 頂点座標追加
						lstPlot.add(new Plot(getX, getY));

						// 次ステータスへ
						Main.state = Main.STATE_THROW_NEXT;

						// 入力終了フラグON
						isEnd = true;

						// 次シーンの設定
						setNext();
					}
				}
			}

			// 時間切れ
			if (remain < 0 && !isEnd) {

				// 次シーンの設定
				setNext();
			}
		}
	}

	/**
	 * setNext
	 * 次シーンの設定を行う
	 */
	private void setNext()
	{
		// 頂点座標が2つ以下(ホールド状態など)の場合は手前のデータを使用して最低限の設定を行う
		if (lstPlot.size() <= 2)
		{
			// 座標がない場合は離しの座標を追加
			if (lstPlot.size() == 0) lstPlot.add(new Plot(width / 2, startLine));

			// 1つしかない場合は中心の座標を追加
			if (lstPlot.size() == 1) lstPlot.add(new Plot(lstPlot.get(0).x, height / 2));

			// ２つしかない場合は終端に到達位置を拡張
			if (lstPlot.size() == 2) lstPlot.add(new Plot(lstPlot.get(1).x, endLine - 1));
		}

		// 終端に到達位置を設定
		lstPlot.add(new Plot(lstPlot.get(lstPlot.size() - 1).x, endLine - 1));

		// スロー入力に応じてボール軌道を設定(必要なデータはスピードと角度、回転量)
		// スピードを求める(残り時間の割合で最低～最高スピード)
		int speedkm = Data.HUM_speedmin[Data.HUM_ball] + (int)((Data.HUM_speedmax[Data.HUM_ball] - Data.HUM_speedmin[Data.HUM_ball]) * remain / INPUT_TIME);
		// Speed is linear in the time left, min + (max − min) * remain / INPUT_TIME, e.g. min 20,
		// max 40 and remain 2500 give 30; remain never exceeds INPUT_TIME, so the maximum is never
		// passed.
		Data.BALL_v = speedkm;
		Data.BALL_ev = Data.BALL_v;
		Data.BALL_iv = Data.BALL_v;
		Log.v("EasyBowling", "speed:" + Data.BALL_v);

		// 一旦画面外まで飛ばす
		float outx = (laneRight - laneLeft) * Data.LANE_spat / Data.LANE_width;

		// 角度を求める(右直角より右にいくと右回転、左直角より左にいくと左回転なので強制調整)
		float angle = this.GetAngle(lstPlot.get(0).x, (startLine - lstPlot.get(0).y), lstPlot.get(lstPlot.size() - 1).x, outx);
		Data.BALL_angle = angle;	// とりあえずいれとく
		// Keeps the launch angle between 80 and 100 degrees, 90 being straight down the lane, e.g.
		// 75 becomes 80.
		if (angle < 80) angle = 80;
		if (angle > 100) angle = 100;
		Log.v("EasyBowling", "angle:" + angle);
		Data.BALL_angle = angle;
		Data.BALL_eangle = angle;
		Data.BALL_iangle = angle;

		// 初期位置を求める(離し地点で割合計算)
		int x = 0;
		// Maps the release x linearly from the lane lines to 0..LANE_width, e.g. width 1000 puts
		// the lines at 200 and 800, so x 500 lands at half of LANE_width; touches outside the
		// lines snap to fixed positions.
		if (lstPlot.get(0).x < laneLeft) x = 50;
		else if (lstPlot.get(0).x > laneRight) x = 1020;
		else x = (int)((lstPlot.get(0).x - laneLeft) * Data.LANE_width / (laneRight - laneLeft));
		Data.BALL_x = x;
		Data.BALL_y = 0;
		// Splits the speed by the clamped angle, truncating to int; at 90 degrees vx is 0 and vy
		// equals the speed.
		Data.BALL_vx = (int)(Data.BALL_v * Math.cos(Math.toRadians(angle)));
		Data.BALL_vy = (int)(Data.BALL_v * Math.sin(Math.toRadians(angle)));
		Log.v("EasyBowling", "angle:" + angle);
		Log.v("EasyBowling", "ball_x:" + Data.BALL_x);
		Log.v("EasyBowling", "ball_y:" + Data.BALL_y);
		Log.v("EasyBowling", "speed_x:" + Data.BALL_vx);
		Log.v("EasyBowling", "speed_y:" + Data.BALL_vy);

		// スピン量を求める(画面横幅を限界スピン量として割合計算)
		int spin_v = GetSpin(lstPlot.get(0).x, lstPlot.get(0).y, lstPlot.get(lstPlot.size() - 1).x, lstPlot.get(lstPlot.size() - 1).y);

		// スピン加速度を計算
		angle += (spin_v < 0 ? 90 : -90);
		// The angle was turned 90 degrees toward the spin's sign so the spin vector lies across
		// the direction of travel, and the sign is then dropped from the magnitude, e.g. angle 90
		// with spin −30 gives angle 180, spin_vx −30 and spin_vy 0.
		spin_v = Math.abs(spin_v);
		Data.BALL_spin_v = spin_v;
		Data.BALL_spin_ev = spin_v;
		Data.BALL_spin_iv = spin_v;
		Data.BALL_spin_vx = (int)(Data.BALL_spin_v * Math.cos(Math.toRadians(angle)));
		Data.BALL_spin_vy = (int)(Data.BALL_spin_v * Math.sin(Math.toRadians(angle)));
		Log.v("EasyBowling", "spin:" + Data.BALL_spin_v);
		Log.v("EasyBowling", "spin_x:" + Data.BALL_spin_vx);
		Log.v("EasyBowling", "spin_y:" + Data.BALL_spin_vy);

		// スローサウンドを鳴らす
		Sounds.playSE(Sounds.SE_RELEASE);

		// プレイシーンへ
		Main.startScene(Main.PlaySC);
	}


	@Override
	public void draw(final Canvas canvas)
	{
		// ball and frame count from 1, hence frame − 1 when indexing frames and cases 1 to 3
		// below.
		int ball = Main.game.score.activeBall;
		int frame = Main.game.score.activeFrame;

		// 背景
		canvas.drawBitmap(back_img, Utl.getRect(back_img), new Rect(0, 0, width, height), imgPaint);

		// スパット描画
		canvas.drawBitmap(arrow_img, Utl.getRect(arrow_img), arrow_draw, imgPaint);
		canvas.drawBitmap(circle_img, Utl.getRect(circle_img), circle_draw, imgPaint);

		// スロー開始表示ライン描画
		canvas.drawLine(0, startLine, width, startLine, linePaint);


		// 左右端表示ライン描画
		canvas.drawLine(laneLeft, startLine, laneLeft, 0, linePaint);
		canvas.drawLine(laneRight, startLine, laneRight, 0, linePaint);

		if (Main.state == Main.STATE_BALL_SELECT)
		{
			canvas.drawRect(0, 0, width, height, darkPaint);
			canvas.drawBitmap(selectback_img, Utl.getRect(selectback_img), selectback_draw,  imgPaint);

			// Icons are half the panel height and centred on columns 2, 4, 6, 8 and 10 of twelve,
			// which are the same slots process tests for touches.
			int bw = (int)(selectback_draw.height() * 0.5);
			int bt = (int)(selectback_draw.top + (selectback_draw.height() * 0.1));
			int sw = (int)(selectback_draw.width() / 12);
			Rect select = new Rect(sw * 2 - (bw / 2), bt, sw * 2 + (bw / 2), bt + bw);
			canvas.drawBitmap(Main.ball_img[0], Utl.getRect(Main.ball_img[0]), select, imgPaint);
			Rect select1 = new Rect(sw * 4 - (bw / 2), bt, sw * 4 + (bw / 2), bt + bw);
			canvas.drawBitmap(Main.ball_img[1], Utl.getRect(Main.ball_img[0]), select1, imgPaint);
			Rect select2 = new Rect(sw * 6 - (bw / 2), bt, sw * 6 + (bw / 2), bt + bw);
			canvas.drawBitmap(Main.ball_img[2], Utl.getRect(Main.ball_img[0]), select2, imgPaint);
			Rect select3 = new Rect(sw * 8 - (bw / 2), bt, sw * 8 + (bw / 2), bt + bw);
			canvas.drawBitmap(Main.ball_img[3], Utl.getRect(Main.ball_img[0]), select3, imgPaint);
			Rect select4 = new Rect(sw * 10 - (bw / 2), bt, sw * 10 + (bw / 2), bt + bw);
			canvas.drawBitmap(Main.ball_img[4], Utl.getRect(Main.ball_img[0]), select4, imgPaint);
		}
		else
		{
			// ゲージ上部ボタンエリアを暗く表示
			canvas.drawRect(0, 0, width, endLine, darkPaint);

			// ゲージ下部ボタンエリアを暗く表示
			canvas.drawRect(0, startLine, width, height, darkPaint);

			// ピンステータス描画
			canvas.drawBitmap(stateback_img, Utl.getRect(stateback_img), stateback_draw, stateback_paint);

			// 残りピンをセット
			switch (ball) {
				// Any other ball value draws no pins.
				case 1:	// １投目ならピンを全部表示
					for(int p = 0; p < 10; p++) {
						canvas.drawBitmap(remain_img, Utl.getRect(remain_img), state_draw[p], imgPaint);
					}
					break;
				case 2:	// ２投目は取っていたピン以外残っているので表示

					// 1投目で10ピンの時は全部表示
					if (Main.game.score.frames[frame - 1].bowling[0].pin == 10)
					{
						for(int p = 0; p < 10; p++) {
							canvas.drawBitmap(remain_img, Utl.getRect(remain_img), state_draw[p], imgPaint);
						}
					}

					else
					{
						for(int p = 0; p < 10; p++) {
							// A non-zero state entry is treated as a standing pin.
							if (Main.game.score.frames[frame - 1].bowling[0].state[p] != 0) canvas.drawBitmap(remain_img, Utl.getRect(remain_img), state_draw[p], imgPaint);
						}
					}
					break;
				case 3:	// ３投目は１,２投で取ったピン以外が残っているので表示
					// 全ピンを倒している時は全部表示
					if (Main.game.score.frames[frame - 1].bowling[0].pin == 10 && Main.game.score.frames[frame - 1].bowling[1].pin == 10 || Main.game.score.frames[frame - 1].getPin() == 10) {
						for(int p = 0; p < 10; p++) {
							canvas.drawBitmap(remain_img, Utl.getRect(remain_img), state_draw[p], imgPaint);
						}
					}
					else for(int p = 0; p < 10; p++) {
						if (Main.game.score.frames[frame - 1].bowling[1].state[p] != 0) canvas.drawBitmap(remain_img, Utl.getRect(remain_img), state_draw[p], imgPaint);
					}
					break;
			}

			// ゲージ描画
			canvas.drawBitmap(spback_img, Utl.getRect(spback_img), spback_draw, imgPaint);

			// スロー軌道描画
			for (int i = 0; i < lstPlot.size() - 1; i++) {
				canvas.drawLine(lstPlot.get(i).x, lstPlot.get(i).y, lstPlot.get(i + 1).x, lstPlot.get(i + 1).y, linePaint);
			}

			// Source and destination are both cut to remain / INPUT_TIME, e.g. remain 2500 shows
			// the left half of the bar without stretching it.
			Rect bar_src = new Rect(0, 0, (int)(Utl.getRect(spbar_img).width() * remain / INPUT_TIME), Utl.getRect(spbar_img).height());
			Rect bar_draw = new Rect(0, spbar_draw.top, (int)(spbar_draw.width() * remain / INPUT_TIME), spbar_draw.bottom);
			canvas.drawBitmap(spbar_img, bar_src, bar_draw, imgPaint);
		}
	}

	/**
	 * GetAngle
	 * 引数は座標を受け取って２点の座標間の角度を返す
	 */
	private float GetAngle(float x1, float y1, float x2, float y2) {
		// 座標の差
		float width = x2 - x1;
		float height = y2 - y1;

		float ret = 0.0f;
		try {

			// atan2 gives radians in (−π, π], turned into degrees with y as passed, e.g. (0,0) to
			// (0,10) gives 90.
			ret = (float) Math.atan2(height, width);

			// NaN回避
			if (Float.isNaN(ret)) {
				// The fallback is already in degrees, so it skips the conversion.
				ret = 90;
			} else {
				ret = (float) Math.toDegrees(ret);
			}

		} catch (Exception e) {
		}

		return ret;
	}

	/**
	 * GetSpin
	 * 引数は４座標(始点終点)を受け取ってその中の点か始点－中点－終点の中でもっとも大きいズレの値を返す
	 */
	private int GetSpin(float x1, float y1, float x2, float y2)
	{
		float max = 0;
		// index stays −1 when no point lies off the start–end line, and then the sign is never
		// flipped.
		int index = -1;

		// 始点以外で始点終点の直線との距離を求め一番大きい距離を設定点として使う
		for (int i = 1; i < lstPlot.size(); i++)
		{
			// Starts at 1 because the start point lies on the line; a strictly greater distance is
			// needed, so the first of equally distant points wins.
			if (max < GetLine2Pnt(x1, y1, x2, y2, lstPlot.get(i).x, lstPlot.get(i).y))
			{
				index = i;
				max = GetLine2Pnt(x1, y1, x2, y2, lstPlot.get(i).x, lstPlot.get(i).y);
			}
		}

		// スピンの向きから力計算
		float ret = Data.HUM_spinmax * (Math.abs(max) / width) ;

		// 求めた開始座標からの角度が始点終点の線よりも小さいと時計回転
		if (index > 0)
		{
			// Compares the angle of the start–end chord with the angle to the farthest point; if
			// the chord angle is smaller the spin is negated, and the magnitude is HUM_spinmax *
			// max / width, e.g. a 100 px deviation on a 1000 px view gives a tenth of HUM_spinmax.
			float[] angle = new float[2];

			angle[0] = GetAngle(x1, y1, x2, y2);
			angle[1] = GetAngle(x1, y1, lstPlot.get(index).x, lstPlot.get(index).y);

			// 始点－終点の線の角度が始点－中点の線の角度より小さい場合逆回転
			if (angle[0] < angle[1])
			{
				ret *= -1;
			}
		}

		// The cast truncates toward zero, so small deviations give zero spin.
		return (int)ret;
	}

	/**
	 * GetLine2Pnt
	 * 引数は４つの点を受け取って始点－終点を結んだ直線と点の距離を求める
	 */
	private int GetLine2Pnt(float x1, float y1, float x2, float y2, float x, float y)
	{
		double length = 0;
		double dx = x;
		double dy = y;

		// a,b,cの算出
		double a = y2 - y1;
		double b = x1 - x2;
		double c = -(x1 * a + y1 * b);

		// L(点－点距離)の算出
		double L = this.GetPnt2Pnt(x1, y1, x2, y2);

		if (L != 0)
		{
			// (vx, vy) is the unit normal, so the denominator below equals L and length is the
			// signed distance, e.g. a line from (0,0) to (0,10) with point (3,5) gives 30 / 10 =
			// 3.
			double vy = (x1 - x2) / L;
			double vx = (y2 - y1) / L;

			// 0の場合分母が0なので計算しない
			if (a * vx + b * vy != 0)
			{
				length = (a * dx + b * dy + c) / (a * vx + b * vy);
			}
		}

		// A zero-length line gives 0; the distance is truncated before the sign is dropped.
		return Math.abs((int)length);
	}

	/**
	 * GetPnt2Pnt
	 * 引数は４つの点を受け取ってそれぞれの距離を算出
	 */
	private double GetPnt2Pnt(float x1, float y1, float x2, float y2)
	{
		return Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
	}
}
