/*
 * Runs the play phase of a bowling throw: it loads bitmaps and paints, lays out screen rectangles
 * from the surface size, steps a ball-and-pin simulation each tick, and draws the lane, a mini-map
 * and a result board. All simulation state lives in static Data fields, which Move, Dump and
 * Gutter update in that order on every process call while Main.state is STATE_PLAY_RUN. Once the
 * ball is past the lane end and no live pin moves, Score writes the knocked-down pins into
 * Main.game.score, advances the frame and ball counters, and moves Main.state on. In the result
 * states, process ramps stateback_alpha, and draw uses it both for fade-in and for timing the
 * banner reveal. init must precede start, because start writes alpha into paints that init
 * creates.
 */
package com.zalvavan.android.easybowling;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.util.Random;

final class PlayScene implements Scene {
    /**
     * Paint for the result board image; its alpha rises from 0 toward 160 as stateback_alpha
     * grows.
     */
    private Paint stateback_paint;
    private Paint score_paint;
    private Paint lane_paint;
    private Paint imgPaint;
    /**
     * Black full-screen overlay behind the result board; its alpha is kept at half of the board's
     * alpha.
     */
    private Paint nextback_paint;
    private int width;
    private int height;
    private Bitmap back_img;
    private Bitmap pin_img;
    private Bitmap stateback_img;
    private Bitmap remain_img;
    private Bitmap first_img;
    private Bitmap spare_img;
    private Bitmap strike_img;
    private Bitmap str_strike_img;
    private Bitmap str_spare_img;
    /**
     * Indices 0-9 hold digit images loaded by the names "n0".."n9". Index 10 is drawn between the
     * whole digits and the tenths digit of speeds and angles. Index 11 is drawn in front of angles
     * below 90 degrees.
     */
    private Bitmap[] num_img = new Bitmap[12];
    private Bitmap info_img;
    private Rect pin_src;
    private Rect stateback_src;
    private Rect stateback_draw;
    private Rect info_draw;
    private Rect num_draw;
    /**
     * Milliseconds accumulated from process deltas since start. It drives the fade, the banner
     * reveal steps and the final-score alpha. It stops growing once it reaches 1000, but the last
     * delta can carry it a little past 1000.
     */
    private int stateback_alpha;
    /**
     * Ten square screen rectangles, one per pin index, where pin markers are drawn on the result
     * board.
     */
    private Rect[] state_draw;
    /**
     * frame and ball are copies of the score's activeFrame and activeBall taken in start. Score
     * advances the score's own counters, so draw uses these copies to show the throw that just
     * finished.
     */
    private int frame;
    private int ball;
    private int state_margin;
    private int state_width;
    /**
     * Counts the pins touched for the first time in this throw; it is reset in start. While it is
     * 0, Move keeps refreshing the displayed end angle, end speed and end spin.
     */
    private int hit;
    private Random rnd;


    @Override
    public void init(SurfaceView sv) {
        Resources res = sv.getResources();
        Log.v("EasyBowling", "PlayScene:init");

        // Each image is loaded through Utl.getImage, which is also given the field's current
        // value.
        back_img = Utl.getImage(res, R.drawable.play_back, back_img);
        pin_img = Utl.getImage(res, R.drawable.pin, pin_img);
        stateback_img = Utl.getImage(res, R.drawable.pinstate_back, stateback_img);
        remain_img = Utl.getImage(res, R.drawable.remain, remain_img);
        first_img = Utl.getImage(res, R.drawable.first, first_img);
        spare_img = Utl.getImage(res, R.drawable.spare, spare_img);
        strike_img = Utl.getImage(res, R.drawable.strike, strike_img);
        str_strike_img = Utl.getImage(res, R.drawable.str_strike, str_strike_img);
        str_spare_img = Utl.getImage(res, R.drawable.str_spare, str_spare_img);
        info_img = Utl.getImage(res, R.drawable.info, info_img);
        for (int i = 0; i < 10; i++) {
            // The digit resources are resolved by name through Utl.getID, so a missing "n" + i
            // resource fails here rather than at draw time.
            num_img[i] = Utl.getImage(res, Utl.getID(Main.context, "drawable", "n" + i), num_img[i]);
        }
        num_img[10] = Utl.getImage(res, R.drawable.nd, num_img[10]);
        num_img[11] = Utl.getImage(res, R.drawable.nm, num_img[11]);

        pin_src = Utl.getRect(pin_img);
        stateback_src = Utl.getRect(stateback_img);

        // 得点盤用描画設定
        stateback_paint = new Paint();

        // imgPaint is created only once and is shared by every bitmap draw. draw changes its alpha
        // for the ball shadow and sets it back to 255.
        if (imgPaint == null) imgPaint = new Paint();

        nextback_paint = new Paint();
        nextback_paint.setColor(0xff000000);

        // 総得点用描画設定
        score_paint = new Paint();
        score_paint.setTextAlign(Paint.Align.CENTER);
        score_paint.setColor(0xffffffff);
        // Shadow radius 4, offset (6, 6), with a translucent grey colour, under the final score
        // text.
        score_paint.setShadowLayer(4, 6, 6, 0x66555555);

        // レーン
        lane_paint = new Paint();
        lane_paint.setColor(Color.BLACK);
        // Alpha 140 of 255 gives a semi-transparent dark strip for the mini-map lane.
        lane_paint.setAlpha(140);
        lane_paint.setStyle(Paint.Style.FILL);

        rnd = new Random();

        // Setting STATE_PLAY_RUN is what lets process run the simulation step.
        Main.state = Main.STATE_PLAY_RUN;
    }

    @Override
    public void start(SurfaceView sv) {
        width = sv.getWidth();
        height = sv.getHeight();

        // 得点盤サイズセット
        int sx = (int) (width * 0.30);
        int sy = (int) (height * 0.4 - (width * 0.4) / 2);
        // Both perspective objects project onto the whole surface. draw switches between them by
        // ball distance.
        Main.psp.draw_rect = new Rect(0, 0, width, height);
        Main.zoom.draw_rect = new Rect(0, 0, width, height);
        // 得点盤透過パラメータセット
        nextback_paint.setAlpha(0);
        stateback_paint.setAlpha(0);
        stateback_alpha = 0;
        stateback_draw = new Rect(sx, sy, (int) (width * 0.4) + sx, (int) (width * 0.4) + sy);

        // The text size equals the board height, so the final score fills the board square.
        score_paint.setTextSize(stateback_draw.height());

        // The info banner spans the full width, 4 px from the top, and is 0.146*width tall.
        info_draw = new Rect(0, 4, width, (int) (width * 0.146f) + 4);

        // Every digit cell uses this size. For example, width 480 gives 15 x 27 px.
        num_draw = new Rect(0, 0, (int) (width * 0.03125f), (int) (width * 0.05625f));

        // 得点盤の状況のサイズを決定する
        state_margin = (int) (stateback_draw.width() * 0.1);            // 余白
        state_width = (stateback_draw.width() - state_margin * 2) / 4; // ピンの領域(幅*高さ)

        // ピン状況描画領域セット
        state_draw = new Rect[10];
        // Each pin marker is 70% of a cell, centred in its slot. With 80 px cells that is 56 px.
        int pwidth = (int) (state_width * 0.7);
        for (int p = 0; p < 10; p++) {
            int px = 0;
            int py = 0;
            // The markers form the pin triangle. Index 0 sits alone at the bottom centre. Indices
            // 1-2 sit 2.5 cells down at 1.5 and 2.5 cells across. Indices 3-5 sit 1.5 cells down
            // at 1, 2 and 3 cells across. Indices 6-9 form the top row at 0.5 to 3.5 cells across.
            // Each position is a slot centre minus half the marker size.
            switch (p) {
                case 0:
                    px = stateback_draw.left + stateback_draw.width() / 2 - pwidth / 2;
                    // Index 0 is measured up from the bottom edge. On the square board this lands
                    // 3.5 cells below the top margin: for a 400 px board, 400 - 40 - 40 = 320 = 40
                    // + 3.5*80.
                    py = stateback_draw.top + stateback_draw.height() - state_margin - state_width / 2 - pwidth / 2;
                    break;
                case 1:
                    px = stateback_draw.left + state_margin + (int) (state_width * 1.5) - pwidth / 2;
                    py = stateback_draw.top + state_margin + (int) (state_width * 2.5) - pwidth / 2;
                    break;
                case 2:
                    px = stateback_draw.left + state_margin + (int) (state_width * 2.5) - pwidth / 2;
                    py = stateback_draw.top + state_margin + (int) (state_width * 2.5) - pwidth / 2;
                    break;
                case 3:
                    px = stateback_draw.left + state_margin + state_width * 1 - pwidth / 2;
                    py = stateback_draw.top + state_margin + (int) (state_width * 1.5) - pwidth / 2;
                    break;
                case 4:
                    px = stateback_draw.left + state_margin + state_width * 2 - pwidth / 2;
                    py = stateback_draw.top + state_margin + (int) (state_width * 1.5) - pwidth / 2;
                    break;
                case 5:
                    px = stateback_draw.left + state_margin + state_width * 3 - pwidth / 2;
                    py = stateback_draw.top + state_margin + (int) (state_width * 1.5) - pwidth / 2;
                    break;
                case 6:
                    px = stateback_draw.left + state_margin + (int) (state_width * 0.5) - pwidth / 2;
                    py = stateback_draw.top + state_margin + (int) (state_width * 0.5) - pwidth / 2;
                    break;
                case 7:
                    px = stateback_draw.left + state_margin + (int) (state_width * 1.5) - pwidth / 2;
                    py = stateback_draw.top + state_margin + (int) (state_width * 0.5) - pwidth / 2;
                    break;
                case 8:
                    px = stateback_draw.left + state_margin + (int) (state_width * 2.5) - pwidth / 2;
                    py = stateback_draw.top + state_margin + (int) (state_width * 0.5) - pwidth / 2;
                    break;
                case 9:
                    px = stateback_draw.left + state_margin + (int) (state_width * 3.5) - pwidth / 2;
                    py = stateback_draw.top + state_margin + (int) (state_width * 0.5) - pwidth / 2;
                    break;
            }
            state_draw[p] = new Rect(px, py, px + pwidth, py + pwidth);
        }

        // These are the 1-based counters that Score will use for this throw. draw later indexes
        // frames[frame - 1] with them.
        frame = Main.game.score.activeFrame;
        ball = Main.game.score.activeBall;

        hit = 0;

        // Resetting the clock keeps the first process delta small, so the ball does not jump by
        // the time spent before start.
        Main.time = System.currentTimeMillis();

        Main.slow = false;
    }

    @Override
    public void process(SurfaceView sv) {
        // delta is the wall-clock time in ms between process calls. It drives the physics step and
        // the fade.
        long delta = System.currentTimeMillis() - Main.time;     // 前回時刻との差を取得する
        Main.time = System.currentTimeMillis();					// 前回時刻を更新

        if (Main.state == Main.STATE_PLAY_RUN) {
            MotionEvent event = null;
            // Events are pulled until Main.event() returns null. Every case is empty, so touches
            // are consumed and have no effect while the ball rolls.
            while ((event = Main.event()) != null) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
            }

            // Order matters. Dump rebuilds each object's start-of-tick position by subtracting
            // velocity*time from the position Move just wrote, so it must run after Move with the
            // same delta. Gutter then checks the final x.
            Move(delta);
            Dump(delta);

            Gutter();

            // Scoring waits until the ball is past y 19812 and every live pin has stopped. Score()
            // then moves state off 3, so this block runs it only once per throw.
            if (Data.BALL_y > Data.LANE_length) {
                // Any live pin with positive speed holds scoring back, so the count settles before
                // pins are marked dead.
                boolean pin_move = false;
                for (int i = 0; i < Data.PIN_count; i++) {
                    if (!Data.PIN_dead[i] && Data.PIN_v[i] > 0) {
                        pin_move = true;
                    }
                }
                if (pin_move == false) {
                    // スコア
                    Score();
                }
            }
        }

        // スコア表示中
        if (Main.state == Main.STATE_PLAY_NEXT || Main.state == Main.STATE_NEXT_MENU || Main.state == Main.STATE_PLAY_END) {
            // The alpha maps 0-1000 ms onto 0-160, and the overlay uses half of that. For example,
            // at 500 ms the board alpha is 80 and the overlay alpha is 40. A final step such as
            // 990 + 30 ms ends at 1020, which gives alpha 163.
            if (stateback_alpha < 1000) {
                stateback_alpha += delta;
                int alpha = stateback_alpha * 160 / 1000;
                stateback_paint.setAlpha(alpha);
                nextback_paint.setAlpha(alpha / 2);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // 背景描画
        canvas.drawBitmap(back_img, Utl.getRect(back_img), new Rect(0, 0, width, height), imgPaint);

        // 各種情報表示
        canvas.drawBitmap(info_img, Utl.getRect(info_img), info_draw, imgPaint);

        Paint text = new Paint();
        text.setColor(0xffffffff);

        float infoscale = (float) info_draw.width() / info_img.getWidth();

        // top is the y of the first info row (speeds). It is moved down for the spin row and again
        // for the angle row.
        int top = 1;


        float num;
        String str;
        Rect rect;

        // speed
        num = Data.BALL_iv * 60 * 60 / 1000000f;
        // The format pads to at least three characters with leading spaces, and the substring
        // keeps only the last three. Blank positions are skipped, but the final digit is always
        // drawn. Every digit uses num_img[0]'s bounds as its source rect.
        str = String.format("%1$3d", Math.round(num * 10));
        str = str.substring(str.length() - 3, str.length());

        if (!str.substring(0, 1).equals(" ")) {
            rect = new Rect((int) (width * 0.10625f), top, (int) (width * 0.10625f) + num_draw.width(), top + num_draw.height());
            canvas.drawBitmap(num_img[Integer.parseInt(str.substring(0, 1))], Utl.getRect(num_img[0]), rect, imgPaint);
        }
        if (!str.substring(1, 2).equals(" ")) {
            rect = new Rect((int) (width * 0.13125f), top, (int) (width * 0.13125f) + num_draw.width(), top + num_draw.height());
            canvas.drawBitmap(num_img[Integer.parseInt(str.substring(1, 2))], Utl.getRect(num_img[0]), rect, imgPaint);
        }
        rect = new Rect((int) (width * 0.15625f), top, (int) (width * 0.15625f) + num_draw.width(), top + num_draw.height());
        canvas.drawBitmap(num_img[10], Utl.getRect(num_img[0]), rect, imgPaint);
        rect = new Rect((int) (width * 0.16875f), top, (int) (width * 0.16875f) + num_draw.width(), top + num_draw.height());
        canvas.drawBitmap(num_img[Integer.parseInt(str.substring(2, 3))], Utl.getRect(num_img[0]), rect, imgPaint);

        // speed (end)
        num = Data.BALL_ev * 60 * 60 / 1000000f;
        str = String.format("%1$3d", Math.round(num * 10));
        str = str.substring(str.length() - 3, str.length());

        if (!str.substring(0, 1).equals(" ")) {
            rect = new Rect((int) (width * 0.32917f), top, (int) (width * 0.32917f) + num_draw.width(), top + num_draw.height());
            canvas.drawBitmap(num_img[Integer.parseInt(str.substring(0, 1))], Utl.getRect(num_img[0]), rect, imgPaint);
        }
        if (!str.substring(1, 2).equals(" ")) {
            rect = new Rect((int) (width * 0.35417f), top, (int) (width * 0.35417f) + num_draw.width(), top + num_draw.height());
            canvas.drawBitmap(num_img[Integer.parseInt(str.substring(1, 2))], Utl.getRect(num_img[0]), rect, imgPaint);
        }
        rect = new Rect((int) (width * 0.37917f), top, (int) (width * 0.37917f) + num_draw.width(), top + num_draw.height());
        canvas.drawBitmap(num_img[10], Utl.getRect(num_img[0]), rect, imgPaint);
        rect = new Rect((int) (width * 0.3917f), top, (int) (width * 0.3917f) + num_draw.width(), top + num_draw.height());
        canvas.drawBitmap(num_img[Integer.parseInt(str.substring(2, 3))], Utl.getRect(num_img[0]), rect, imgPaint);


        // The second info row starts 0.04792*width down, for the spin values.
        top = (int) (width * 0.04792f) + 1;

        // spin
        num = Data.BALL_spin_iv * 60 / 691.1504f;
        str = String.format("%1$4d", Math.round(num));
        str = str.substring(str.length() - 4, str.length());

        if (!str.substring(0, 1).equals(" ")) {
            rect = new Rect((int) (width * 0.08960f), top, (int) (width * 0.08960f) + num_draw.width(), top + num_draw.height());
            canvas.drawBitmap(num_img[Integer.parseInt(str.substring(0, 1))], Utl.getRect(num_img[0]), rect, imgPaint);
        }
        if (!str.substring(1, 2).equals(" ")) {
            rect = new Rect((int) (width * 0.11460f), top, (int) (width * 0.11460f) + num_draw.width(), top + num_draw.height());
            canvas.drawBitmap(num_img[Integer.parseInt(str.substring(1, 2))], Utl.getRect(num_img[0]), rect, imgPaint);
        }
        if (!str.substring(2, 3).equals(" ")) {
            rect = new Rect((int) (width * 0.13960f), top, (int) (width * 0.13960f) + num_draw.width(), top + num_draw.height());
            canvas.drawBitmap(num_img[Integer.parseInt(str.substring(2, 3))], Utl.getRect(num_img[0]), rect, imgPaint);
        }
        if (!str.substring(3, 4).equals(" ")) {
            rect = new Rect((int) (79.0f * infoscale), top, (int) (79.0f * infoscale + num_img[0].getWidth() * infoscale), top + (int) (num_img[0].getHeight() * infoscale));
            rect = new Rect((int) (width * 0.16460f), top, (int) (width * 0.16460f) + num_draw.width(), top + num_draw.height());
            canvas.drawBitmap(num_img[Integer.parseInt(str.substring(3, 4))], Utl.getRect(num_img[0]), rect, imgPaint);
        }
        // spin (end)
        num = Data.BALL_spin_ev * 60 / 691.1504f;
        str = String.format("%1$4d", Math.round(num));
        str = str.substring(str.length() - 4, str.length());

        if (!str.substring(0, 1).equals(" ")) {
            rect = new Rect((int) (width * 0.31250f), top, (int) (width * 0.31250f) + num_draw.width(), top + num_draw.height());
            canvas.drawBitmap(num_img[Integer.parseInt(str.substring(0, 1))], Utl.getRect(num_img[0]), rect, imgPaint);
        }
        if (!str.substring(1, 2).equals(" ")) {
            rect = new Rect((int) (width * 0.33750f), top, (int) (width * 0.33750f) + num_draw.width(), top + num_draw.height());
            canvas.drawBitmap(num_img[Integer.parseInt(str.substring(1, 2))], Utl.getRect(num_img[0]), rect, imgPaint);
        }
        if (!str.substring(2, 3).equals(" ")) {
            rect = new Rect((int) (width * 0.36250f), top, (int) (width * 0.36250f) + num_draw.width(), top + num_draw.height());
            canvas.drawBitmap(num_img[Integer.parseInt(str.substring(2, 3))], Utl.getRect(num_img[0]), rect, imgPaint);
        }
        if (!str.substring(3, 4).equals(" ")) {
            rect = new Rect((int) (width * 0.38750f), top, (int) (width * 0.38750f) + num_draw.width(), top + num_draw.height());
            canvas.drawBitmap(num_img[Integer.parseInt(str.substring(3, 4))], Utl.getRect(num_img[0]), rect, imgPaint);
        }


        // The third info row holds the release and end angles.
        top = (int) (width * 0.09583f) + 1;

        // angle
        num = Math.abs(Data.BALL_iangle - 90);
        str = String.format("%1$3d", Math.round(num * 10));
        str = str.substring(str.length() - 3, str.length());

        if (Data.BALL_iangle - 90 < 0) {
            rect = new Rect((int) (width * 0.10420f), top, (int) (width * 0.10420f) + num_draw.width(), top + num_draw.height());
            canvas.drawBitmap(num_img[11], Utl.getRect(num_img[0]), rect, imgPaint);
        }
        if (!str.substring(0, 1).equals(" ")) {
            rect = new Rect((int) (width * 0.10630f), top, (int) (width * 0.10630f) + num_draw.width(), top + num_draw.height());
            canvas.drawBitmap(num_img[Integer.parseInt(str.substring(0, 1))], Utl.getRect(num_img[0]), rect, imgPaint);
        }
        rect = new Rect((int) (width * 0.13125f), top, (int) (width * 0.13125f) + num_draw.width(), top + num_draw.height());
        // A blank tens-of-tenths position is drawn as 0, so values under 1 degree still show a
        // leading digit. For example, 90.4 gives "  4" and is drawn as "0", separator, "4".
        if (!str.substring(1, 2).equals(" ")) {
            canvas.drawBitmap(num_img[Integer.parseInt(str.substring(1, 2))], Utl.getRect(num_img[0]), rect, imgPaint);
        } else {
            canvas.drawBitmap(num_img[0], Utl.getRect(num_img[0]), rect, imgPaint);
        }
        rect = new Rect((int) (width * 0.16670f), top, (int) (width * 0.16670f) + num_draw.width(), top + num_draw.height());
        canvas.drawBitmap(num_img[10], Utl.getRect(num_img[0]), rect, imgPaint);
        rect = new Rect((int) (width * 0.16880f), top, (int) (width * 0.16880f) + num_draw.width(), top + num_draw.height());
        canvas.drawBitmap(num_img[Integer.parseInt(str.substring(2, 3))], Utl.getRect(num_img[0]), rect, imgPaint);


        // angle (end)
        num = Math.abs(Data.BALL_eangle - 90);
        str = String.format("%1$3d", Math.round(num * 10));
        str = str.substring(str.length() - 3, str.length());


        if (Data.BALL_eangle - 90 < 0) {
            rect = new Rect((int) (width * 0.32710f), top, (int) (width * 0.32710f) + num_draw.width(), top + num_draw.height());
            canvas.drawBitmap(num_img[11], Utl.getRect(num_img[0]), rect, imgPaint);
        }
        if (!str.substring(0, 1).equals(" ")) {
            rect = new Rect((int) (width * 0.32920f), top, (int) (width * 0.32920f) + num_draw.width(), top + num_draw.height());
            canvas.drawBitmap(num_img[Integer.parseInt(str.substring(0, 1))], Utl.getRect(num_img[0]), rect, imgPaint);
        }
        rect = new Rect((int) (width * 0.35420f), top, (int) (width * 0.35420f) + num_draw.width(), top + num_draw.height());
        if (!str.substring(1, 2).equals(" ")) {
            canvas.drawBitmap(num_img[Integer.parseInt(str.substring(1, 2))], Utl.getRect(num_img[0]), rect, imgPaint);
        } else {
            canvas.drawBitmap(num_img[0], Utl.getRect(num_img[0]), rect, imgPaint);
        }
        rect = new Rect((int) (width * 0.37920f), top, (int) (width * 0.37920f) + num_draw.width(), top + num_draw.height());
        canvas.drawBitmap(num_img[10], Utl.getRect(num_img[0]), rect, imgPaint);
        rect = new Rect((int) (width * 0.39170f), top, (int) (width * 0.39170f) + num_draw.width(), top + num_draw.height());
        canvas.drawBitmap(num_img[Integer.parseInt(str.substring(2, 3))], Utl.getRect(num_img[0]), rect, imgPaint);


        // ピン
        Perspective psp;
        // Until BALL_y reaches 30000 the normal perspective is used, and after that the zoom
        // perspective. Move keeps increasing BALL_y after the lane end, so the view switches
        // during the pin phase.
        if (Data.BALL_y < 30000) psp = Main.psp;
        else psp = Main.zoom;
        // Pins at or beyond the ball's y are drawn before the ball, so the ball paints over them.
        // Pins with y below the ball's y are drawn after it. Pins at y 21812 or more, and dead
        // pins, are not drawn.
        for (int p = 9; p >= 0; p--) {
            if (!Data.PIN_dead[p]) {
                if (Data.PIN_y[p] < 21812 && Data.PIN_y[p] >= Data.BALL_y) {
                    // The two projected corners of the pin footprint give its on-screen width.
                    // That width sets the bitmap scale.
                    Point pnt1 = psp.getDrawPnt(new Point(Data.PIN_x[p] - Data.PIN_r, Data.PIN_y[p] - Data.PIN_r, Data.PIN_mh[p]));
                    Point pnt2 = psp.getDrawPnt(new Point(Data.PIN_x[p] + Data.PIN_r, Data.PIN_y[p] + Data.PIN_r, Data.PIN_mh[p]));

                    Matrix mat = new Matrix();
                    float scale = (float) (pnt2.x - pnt1.x) / pin_src.width();
                    // A hit pin is rotated by PIN_ma degrees about the bitmap centre, tilting in
                    // the direction of the sign of its x velocity, before scaling. Upright pins
                    // are only scaled.
                    if (Data.PIN_hit[p]) {
                        if (Data.PIN_vx[p] > 0) {
                            mat.postRotate(Data.PIN_ma[p], pin_src.centerX(), pin_src.centerY());
                        } else {
                            mat.postRotate(-Data.PIN_ma[p], pin_src.centerX(), pin_src.centerY());
                        }
                        mat.postScale(scale, scale);
                        // The scaled bitmap is shifted up by its own height, so its bottom-left
                        // corner sits on pnt1.
                        mat.postTranslate(pnt1.x, pnt1.y - pin_src.height() * scale);
                    } else {
                        mat.postScale(scale, scale);
                        mat.postTranslate(pnt1.x, pnt1.y - pin_src.height() * scale);
                    }
                    canvas.drawBitmap(pin_img, mat, imgPaint);
                }
            }
        }

        // ボール
        if (Data.BALL_y < Data.LANE_length) {
            Point pnt1 = psp.getDrawPnt(new Point(Data.BALL_x - Data.BALL_r, Data.BALL_y, 0));
            Point pnt2 = psp.getDrawPnt(new Point(Data.BALL_x + Data.BALL_r, Data.BALL_y, 0));
            // The shadow is the ball bitmap at alpha 48, in a box from 0.2 to 0.8 of the ball's
            // width around the ground point. Alpha goes back to 255 before the ball itself is
            // drawn, because imgPaint is shared by every other bitmap.
            imgPaint.setAlpha(48);
            canvas.drawBitmap(Main.ball_img[Data.HUM_ball], Utl.getRect(Main.ball_img[Data.HUM_ball]), new Rect(pnt1.x, (int) (pnt1.y - (pnt2.x - pnt1.x) * 0.2), pnt2.x, (int) (pnt1.y + (pnt2.x - pnt1.x) * 0.8)), imgPaint);
            imgPaint.setAlpha(255);
            canvas.drawBitmap(Main.ball_img[Data.HUM_ball], Utl.getRect(Main.ball_img[Data.HUM_ball]), new Rect(pnt1.x, pnt1.y - (pnt2.x - pnt1.x), pnt2.x, pnt1.y), imgPaint);
        }

        for (int p = 9; p >= 0; p--) {
            if (!Data.PIN_dead[p]) {
                if (Data.PIN_y[p] < 21812 && Data.PIN_y[p] < Data.BALL_y) {
                    Point pnt1 = psp.getDrawPnt(new Point(Data.PIN_x[p] - Data.PIN_r, Data.PIN_y[p] - Data.PIN_r, Data.PIN_mh[p]));
                    Point pnt2 = psp.getDrawPnt(new Point(Data.PIN_x[p] + Data.PIN_r, Data.PIN_y[p] + Data.PIN_r, Data.PIN_mh[p]));

                    Matrix mat = new Matrix();
                    float scale = (float) (pnt2.x - pnt1.x) / pin_src.width();
                    if (Data.PIN_hit[p]) {
                        if (Data.PIN_vx[p] > 0) {
                            mat.postRotate(Data.PIN_ma[p], pin_src.centerX(), pin_src.centerY());
                        } else {
                            mat.postRotate(-Data.PIN_ma[p], pin_src.centerX(), pin_src.centerY());
                        }
                        mat.postScale(scale, scale);
                        mat.postTranslate(pnt1.x, pnt1.y - pin_src.height() * scale);
                    } else {
                        mat.postScale(scale, scale);
                        mat.postTranslate(pnt1.x, pnt1.y - pin_src.height() * scale);
                    }
                    canvas.drawBitmap(pin_img, mat, imgPaint);
                }
            }
        }

        // The mini-map maps the full lane length onto the screen height. lw keeps the lane's
        // width-to-length ratio, and pw is 120 lane units in pixels for pin icons.
        int lw = height * Data.LANE_width / Data.LANE_length;
        int pw = height * 120 / Data.LANE_length;
        float sw = (float) pw / pin_src.width();
        float st = (float) pw / pin_src.height();

        // The strip is placed flush with the right edge. The white text paint draws its two border
        // lines.
        int left = width - lw;
        canvas.drawRect(new Rect(left, 0, width, height), lane_paint);
        canvas.drawLine(left, 0, left, height, text);
        canvas.drawLine(width, 0, width, height, text);

        // ボール
        canvas.drawBitmap(Main.ball_img[Data.HUM_ball == 0 ? 4 : Data.HUM_ball], Utl.getRect(Main.ball_img[Data.HUM_ball]), getRect(left, 0, lw, height, Data.BALL_x, Data.BALL_y, 220, 220), imgPaint);

        // ピン
        for (int p = 0; p < Data.PIN_count; p++) {
            if (!Data.PIN_dead[p]) {
                Rect dr = getRect(left, 0, lw, height, Data.PIN_x[p], Data.PIN_y[p], 120, 120);
                Matrix mat = new Matrix();
                if (Data.PIN_hit[p]) {
                    if (Data.PIN_vx[p] > 0) {
                        mat.postRotate(Data.PIN_ma[p], pin_src.centerX(), pin_src.centerY());
                    } else {
                        mat.postRotate(-Data.PIN_ma[p], pin_src.centerX(), pin_src.centerY());
                    }
                    mat.postScale(sw, sw);
                } else {
                    mat.postScale(sw, st);
                }
                mat.postTranslate(dr.centerX(), dr.centerY());
                canvas.drawBitmap(pin_img, mat, imgPaint);
            }
        }

        // ゲーム  スコア表示
        if (Main.state == Main.STATE_PLAY_NEXT || Main.state == Main.STATE_NEXT_MENU) {
            canvas.drawRect(0, 0, width, height, nextback_paint);

            // ball is the 1-based number of the throw just scored.
            switch (ball) {
                case 1:
                    // A ten-pin first ball shows the strike board plus a banner. The banner is
                    // cropped from the left, and its source and destination grow by sixths about
                    // every 167 ms of stateback_alpha. For example, at 400 ms the third branch
                    // shows 3/6 of its width.
                    if (Main.game.score.frames[frame - 1].bowling[0].pin == 10) {
                        // strike
                        canvas.drawBitmap(strike_img, Utl.getRect(strike_img), stateback_draw, stateback_paint);
                        Rect str_src;
                        Rect str_draw;
                        if (stateback_alpha < 167) {
                            str_src = new Rect(0, 0, Utl.getRect(str_strike_img).width() / 6, Utl.getRect(str_strike_img).height());
                            str_draw = new Rect(stateback_draw.left, stateback_draw.bottom + 10, stateback_draw.left + stateback_draw.width() / 6, stateback_draw.bottom + Utl.getRect(str_strike_img).height() * stateback_draw.width() / Utl.getRect(str_strike_img).width());
                        } else if (stateback_alpha < 334) {
                            str_src = new Rect(0, 0, Utl.getRect(str_strike_img).width() * 2 / 6, Utl.getRect(str_strike_img).height());
                            str_draw = new Rect(stateback_draw.left, stateback_draw.bottom + 10, stateback_draw.left + stateback_draw.width() * 2 / 6, stateback_draw.bottom + Utl.getRect(str_strike_img).height() * stateback_draw.width() / Utl.getRect(str_strike_img).width());
                        } else if (stateback_alpha < 501) {
                            str_src = new Rect(0, 0, Utl.getRect(str_strike_img).width() * 3 / 6, Utl.getRect(str_strike_img).height());
                            str_draw = new Rect(stateback_draw.left, stateback_draw.bottom + 10, stateback_draw.left + stateback_draw.width() * 3 / 6, stateback_draw.bottom + Utl.getRect(str_strike_img).height() * stateback_draw.width() / Utl.getRect(str_strike_img).width());
                        } else if (stateback_alpha < 668) {
                            str_src = new Rect(0, 0, Utl.getRect(str_strike_img).width() * 4 / 6, Utl.getRect(str_strike_img).height());
                            str_draw = new Rect(stateback_draw.left, stateback_draw.bottom + 10, stateback_draw.left + stateback_draw.width() * 4 / 6, stateback_draw.bottom + Utl.getRect(str_strike_img).height() * stateback_draw.width() / Utl.getRect(str_strike_img).width());
                        } else if (stateback_alpha < 835) {
                            str_src = new Rect(0, 0, Utl.getRect(str_strike_img).width() * 5 / 6, Utl.getRect(str_strike_img).height());
                            str_draw = new Rect(stateback_draw.left, stateback_draw.bottom + 10, stateback_draw.left + stateback_draw.width() * 5 / 6, stateback_draw.bottom + Utl.getRect(str_strike_img).height() * stateback_draw.width() / Utl.getRect(str_strike_img).width());
                        } else {
                            str_src = new Rect(0, 0, Utl.getRect(str_strike_img).width() * 6 / 6, Utl.getRect(str_strike_img).height());
                            str_draw = new Rect(stateback_draw.left, stateback_draw.bottom + 10, stateback_draw.left + stateback_draw.width() * 6 / 6, stateback_draw.bottom + Utl.getRect(str_strike_img).height() * stateback_draw.width() / Utl.getRect(str_strike_img).width());
                        }
                        canvas.drawBitmap(str_strike_img, str_src, str_draw, imgPaint);

                    } else {
                        // normal
                        canvas.drawBitmap(stateback_img, stateback_src, stateback_draw, stateback_paint);
                        for (int p = 0; p < 10; p++) {
                            // After a non-strike first ball, every pin whose stored state is
                            // non-zero gets the remain marker.
                            if (Main.game.score.frames[frame - 1].bowling[0].state[p] != 0) {
                                canvas.drawBitmap(remain_img, Utl.getRect(remain_img), state_draw[p], imgPaint);
                            }
                        }
                    }
                    break;

                case 2:
                    // Score leaves activeBall at 2 after a ten-pin first ball only in the tenth
                    // frame, so this branch is the tenth frame's second ball after a strike.
                    if (Main.game.score.frames[frame - 1].bowling[0].pin == 10) {
                        if (Main.game.score.frames[frame - 1].bowling[1].pin == 10) {
                            // strike
                            canvas.drawBitmap(strike_img, Utl.getRect(strike_img), stateback_draw, stateback_paint);
                            Rect str_src;
                            Rect str_draw;
                            if (stateback_alpha < 167) {
                                str_src = new Rect(0, 0, Utl.getRect(str_strike_img).width() / 6, Utl.getRect(str_strike_img).height());
                                str_draw = new Rect(stateback_draw.left, stateback_draw.bottom + 10, stateback_draw.left + stateback_draw.width() / 6, stateback_draw.bottom + Utl.getRect(str_strike_img).height() * stateback_draw.width() / Utl.getRect(str_strike_img).width());
                            } else if (stateback_alpha < 334) {
                                str_src = new Rect(0, 0, Utl.getRect(str_strike_img).width() * 2 / 6, Utl.getRect(str_strike_img).height());
                                str_draw = new Rect(stateback_draw.left, stateback_draw.bottom + 10, stateback_draw.left + stateback_draw.width() * 2 / 6, stateback_draw.bottom + Utl.getRect(str_strike_img).height() * stateback_draw.width() / Utl.getRect(str_strike_img).width());
                            } else if (stateback_alpha < 501) {
                                str_src = new Rect(0, 0, Utl.getRect(str_strike_img).width() * 3 / 6, Utl.getRect(str_strike_img).height());
                                str_draw = new Rect(stateback_draw.left, stateback_draw.bottom + 10, stateback_draw.left + stateback_draw.width() * 3 / 6, stateback_draw.bottom + Utl.getRect(str_strike_img).height() * stateback_draw.width() / Utl.getRect(str_strike_img).width());
                            } else if (stateback_alpha < 668) {
                                str_src = new Rect(0, 0, Utl.getRect(str_strike_img).width() * 4 / 6, Utl.getRect(str_strike_img).height());
                                str_draw = new Rect(stateback_draw.left, stateback_draw.bottom + 10, stateback_draw.left + stateback_draw.width() * 4 / 6, stateback_draw.bottom + Utl.getRect(str_strike_img).height() * stateback_draw.width() / Utl.getRect(str_strike_img).width());
                            } else if (stateback_alpha < 835) {
                                str_src = new Rect(0, 0, Utl.getRect(str_strike_img).width() * 5 / 6, Utl.getRect(str_strike_img).height());
                                str_draw = new Rect(stateback_draw.left, stateback_draw.bottom + 10, stateback_draw.left + stateback_draw.width() * 5 / 6, stateback_draw.bottom + Utl.getRect(str_strike_img).height() * stateback_draw.width() / Utl.getRect(str_strike_img).width());
                            } else {
                                str_src = new Rect(0, 0, Utl.getRect(str_strike_img).width() * 6 / 6, Utl.getRect(str_strike_img).height());
                                str_draw = new Rect(stateback_draw.left, stateback_draw.bottom + 10, stateback_draw.left + stateback_draw.width() * 6 / 6, stateback_draw.bottom + Utl.getRect(str_strike_img).height() * stateback_draw.width() / Utl.getRect(str_strike_img).width());
                            }
                            canvas.drawBitmap(str_strike_img, str_src, str_draw, imgPaint);
                        } else {
                            // normal
                            canvas.drawBitmap(stateback_img, stateback_src, stateback_draw, stateback_paint);
                            for (int p = 0; p < 10; p++) {
                                // After a first-ball strike the rack was reset, so the markers
                                // come from the second ball's own state.
                                if (Main.game.score.frames[frame - 1].bowling[1].state[p] != 0) {
                                    canvas.drawBitmap(remain_img, Utl.getRect(remain_img), state_draw[p], imgPaint);
                                }
                            }
                        }
                    } else {
                        // A frame total of 10 over two balls shows the spare board. Its banner
                        // grows in fifths, one step every 200 ms.
                        if (Main.game.score.frames[frame - 1].getPin() == 10) {
                            // spare
                            canvas.drawBitmap(spare_img, Utl.getRect(spare_img), stateback_draw, stateback_paint);
                            Rect str_src;
                            Rect str_draw;
                            if (stateback_alpha < 200) {
                                str_src = new Rect(0, 0, Utl.getRect(str_spare_img).width() / 5, Utl.getRect(str_spare_img).height());
                                str_draw = new Rect(stateback_draw.left, stateback_draw.bottom + 10, stateback_draw.left + stateback_draw.width() / 5, stateback_draw.bottom + Utl.getRect(str_spare_img).height() * stateback_draw.width() / Utl.getRect(str_spare_img).width());
                            } else if (stateback_alpha < 400) {
                                str_src = new Rect(0, 0, Utl.getRect(str_spare_img).width() * 2 / 5, Utl.getRect(str_spare_img).height());
                                str_draw = new Rect(stateback_draw.left, stateback_draw.bottom + 10, stateback_draw.left + stateback_draw.width() * 2 / 5, stateback_draw.bottom + Utl.getRect(str_spare_img).height() * stateback_draw.width() / Utl.getRect(str_spare_img).width());
                            } else if (stateback_alpha < 600) {
                                str_src = new Rect(0, 0, Utl.getRect(str_spare_img).width() * 3 / 5, Utl.getRect(str_spare_img).height());
                                str_draw = new Rect(stateback_draw.left, stateback_draw.bottom + 10, stateback_draw.left + stateback_draw.width() * 3 / 5, stateback_draw.bottom + Utl.getRect(str_spare_img).height() * stateback_draw.width() / Utl.getRect(str_spare_img).width());
                            } else if (stateback_alpha < 800) {
                                str_src = new Rect(0, 0, Utl.getRect(str_spare_img).width() * 4 / 5, Utl.getRect(str_spare_img).height());
                                str_draw = new Rect(stateback_draw.left, stateback_draw.bottom + 10, stateback_draw.left + stateback_draw.width() * 4 / 5, stateback_draw.bottom + Utl.getRect(str_spare_img).height() * stateback_draw.width() / Utl.getRect(str_spare_img).width());
                            } else {
                                str_src = new Rect(0, 0, Utl.getRect(str_spare_img).width() * 5 / 5, Utl.getRect(str_spare_img).height());
                                str_draw = new Rect(stateback_draw.left, stateback_draw.bottom + 10, stateback_draw.left + stateback_draw.width() * 5 / 5, stateback_draw.bottom + Utl.getRect(str_spare_img).height() * stateback_draw.width() / Utl.getRect(str_spare_img).width());
                            }
                            canvas.drawBitmap(str_spare_img, str_src, str_draw, imgPaint);
                        } else {
                            // normal
                            canvas.drawBitmap(stateback_img, stateback_src, stateback_draw, stateback_paint);
                            for (int p = 0; p < 10; p++) {
                                // The markers come from the first ball's state. State 1 draws
                                // first_img and state 2 draws remain_img, and any other value
                                // draws nothing.
                                if (Main.game.score.frames[frame - 1].bowling[0].state[p] == 1) {
                                    canvas.drawBitmap(first_img, Utl.getRect(first_img), state_draw[p], imgPaint);
                                }
                                if (Main.game.score.frames[frame - 1].bowling[0].state[p] == 2) {
                                    canvas.drawBitmap(remain_img, Utl.getRect(remain_img), state_draw[p], imgPaint);
                                }
                            }
                        }
                    }
                    break;
            }
        }

        // ゲーム  最終得点
        if (Main.state == Main.STATE_PLAY_END) {
            // The score text fades from 0 to 220 alpha over the same 1000 ms as the board.
            score_paint.setAlpha(stateback_alpha * 220 / 1000);   // 得点盤用
            Paint.FontMetrics fm = score_paint.getFontMetrics();
            // ascent is negative and descent positive, so this offset centres the glyphs
            // vertically on the baseline. For example, ascent -80 and descent 20 give center 30,
            // which puts the baseline 30 px below the board's centre.
            float center = -1 * (fm.ascent + fm.descent) / 2;
            // frames[9].score is the running total that the whole-game update leaves in the last
            // frame.
            canvas.drawText(Main.game.score.frames[9].score + "", stateback_draw.centerX(), stateback_draw.centerY() + center, score_paint);

            // The rank line is 20% of the board height, with its baseline on the board's bottom
            // edge.
            text.setTextSize((float) (stateback_draw.height() * 0.2));   // 得点盤用
            text.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("Rank:" + Main.game.rank, stateback_draw.centerX(), stateback_draw.bottom, text);
        }
    }

    // ------------------------------------------
    private Rect getRect(int x, int y, int lw, int ll, int gx, int gy, int w, int h) {
        int dx = x + lw * gx / Data.LANE_width;
        int dy = y + ll - ll * gy / Data.LANE_length;
        int dw = lw * w / Data.LANE_width;
        int dh = ll * h / Data.LANE_length;
        return new Rect(dx - dw / 2, dy - dh / 2, dx + dw / 2, dy + dh / 2);
    }

    // ------------------------------------------
    // スコア
    // ------------------------------------------
    private void Score() {
        String knockdown = "";
        // Builds a ten-character string in pin-index order: '1' for a live pin touched this throw,
        // '0' otherwise. Touched pins become dead and have their hit flag cleared, so the next
        // ball on the same rack neither sees nor draws them. For example, hits on pins 0, 1 and 2
        // give "1110000000".
        for (int i = 0; i < Data.PIN_count; i++) {
            if (!Data.PIN_dead[i]) {
                if (Data.PIN_hit[i]) {
                    Data.PIN_hit[i] = false;
                    Data.PIN_dead[i] = true;
                    knockdown += "1";
                } else {
                    knockdown += "0";
                }
            } else {
                knockdown += "0";
            }
        }

        // スコアセット等
        Score score = Main.game.score;
        // activeFrame and activeBall are 1-based, hence the -1 on each index. pin caches getPin()
        // from the string just stored, and updatePinState runs only after the record is marked as
        // input.
        score.frames[score.activeFrame - 1].bowling[score.activeBall - 1].knockdown = knockdown;
        score.frames[score.activeFrame - 1].bowling[score.activeBall - 1].pin = score.frames[score.activeFrame - 1].bowling[score.activeBall - 1].getPin();
        score.frames[score.activeFrame - 1].bowling[score.activeBall - 1].isInput = true;
        score.frames[score.activeFrame - 1].updatePinState();

        // In frames 1-9, a strike fills the second ball with an all-zero record marked as input
        // and jumps to the next frame. Otherwise ball 1 moves on to ball 2, and ball 2 moves on to
        // the next frame. Each move to a new frame sets Main.reset.
        if (score.activeFrame < 10) {
            if (score.activeBall == 1) {
                if (score.frames[score.activeFrame - 1].bowling[0].getPin() == 10) {
                    score.frames[score.activeFrame - 1].bowling[1].knockdown = "0000000000";
                    score.frames[score.activeFrame - 1].bowling[1].isInput = true;
                    score.activeBall = 1;
                    score.activeFrame++;
                    Main.reset = true;
                } else {
                    score.activeBall++;
                }
            } else {
                score.activeBall = 1;
                score.activeFrame++;
                Main.reset = true;
            }
        } else {
            // 10flame
            if (score.activeBall == 1) {
                score.activeBall = 2;
                if (score.frames[9].bowling[0].pin == 10) Main.reset = true;
            } else if (score.activeBall == 2) {
                // Tenth frame, second ball: a strike on the first ball, or a spare over both
                // balls, earns a third ball. The rack resets for a spare or a double strike, but
                // not for strike-then-open. For example, 10 then 7 gives a third ball at the
                // remaining 3 pins. Any other result ends the game.
                if (score.frames[9].bowling[0].pin == 10 || score.frames[9].bowling[0].pin + score.frames[9].bowling[1].pin == 10) {
                    score.activeBall = 3;
                    if (score.frames[9].bowling[0].pin != 10 || (score.frames[9].bowling[0].pin == 10 && score.frames[9].bowling[1].pin == 10)) Main.reset = true;
                } else {
                    Main.state = Main.STATE_PLAY_END;
                }
            } else {
                Main.state = Main.STATE_PLAY_END;
            }
        }

        // Every path that does not end the game moves to STATE_PLAY_NEXT. The game is saved before
        // the total is recomputed.
        if (Main.state != Main.STATE_PLAY_END) {
            Main.state = Main.STATE_PLAY_NEXT;
        } else {
            Main.game.save(Main.context);
        }

        // 総スコアの更新
        Main.game.score.update();

        Main.setScore();
        Main.setMenu();
    }

    // ------------------------------------------
    // 移動
    // ------------------------------------------
    private void Move(long time) {

        // Slow mode divides the elapsed time by 20, so a 33 ms tick advances only 1 ms of
        // simulated time. Dump applies the same division so their steps agree.
        if (Main.slow) time = time / 20;

        float angle_v = (float) Math.atan2(Data.BALL_vy, Data.BALL_vx);
        Data.BALL_angle = angle_v;
        // The end angle and end speed track the ball only until the first pin contact raises hit
        // above 0.
        if (hit == 0) Data.BALL_eangle = (float) Math.toDegrees(Data.BALL_angle);
        float angle_r = (float) Math.atan2(Data.BALL_spin_vy, Data.BALL_spin_vx);
        // Velocities are per second, so the displacement is v*ms/1000, truncated to int.
        int mx = (int) (Data.BALL_vx * time / 1000);
        int my = (int) (Data.BALL_vy * time / 1000);
        // A zero or backward step is replaced by 20 units forward, so the ball always reaches the
        // lane end and scoring is never stalled.
        if (my <= 0) my = 20;       // 最低限前進させる
        Data.BALL_v = (int) GetPnt2Pnt(0, 0, Data.BALL_vx, Data.BALL_vy);
        if (hit == 0) Data.BALL_ev = Data.BALL_v;

        // ボール
        if (!Data.BALL_gutter && Data.BALL_y < Data.LANE_length) {
            Data.BALL_x += mx;
            Data.BALL_y += my;

            int rfm;
            float uf;
            // Friction constants switch from the oil pair to the dry pair once the ball passes
            // LANE_length_oil.
            if (Data.BALL_y < Data.LANE_length_oil) {
                rfm = Data.LANE_rfm_oil;
                uf = Data.LANE_uf_oil;
            } else {
                rfm = Data.LANE_rfm_dry;
                uf = Data.LANE_uf_dry;
            }

            if (Data.BALL_spin_v > 0) {

                if (hit == 0) Data.BALL_spin_ev = Data.BALL_spin_v;
                // While spin remains, a friction impulse of g*uf*1000*seconds, halved and five
                // times larger for ball 0, moves the velocity toward the spin direction. The same
                // impulse moves the spin vector toward the velocity and lowers the spin magnitude.
                // This is what curves the ball.
                float ugt = Data.BALL_g * uf * 1000 * ((float) time / 1000);
                if (Data.HUM_ball == 0) ugt *= 5;
                ugt = ugt / 2;

                Data.BALL_vx += ugt * Math.cos(angle_r);
                Data.BALL_vy += ugt * Math.sin(angle_r);
                Data.BALL_vx += -ugt * Math.cos(angle_v);
                Data.BALL_vy += -ugt * Math.sin(angle_v);
                Data.BALL_spin_vx += -ugt * Math.cos(angle_r);
                Data.BALL_spin_vy += -ugt * Math.sin(angle_r);
                Data.BALL_spin_vx += ugt * Math.cos(angle_v);
                Data.BALL_spin_vy += ugt * Math.sin(angle_v);
                Data.BALL_spin_v += -ugt;

                // Spin is clamped at zero, with its vector cleared. After that, the
                // rolling-friction branch below applies instead.
                if (Data.BALL_spin_v <= 0) {
                    Data.BALL_spin_v = 0;
                    Data.BALL_spin_vx = 0;
                    Data.BALL_spin_vy = 0;
                    if (hit == 0) Data.BALL_spin_ev = 0;
                }

            } else {
                // With no spin, the speed falls by rfm per second along the current heading.
                Data.BALL_vx += -rfm * Math.cos(angle_v) * time / 1000;
                Data.BALL_vy += -rfm * Math.sin(angle_v) * time / 1000;
            }
        } else {
            // The ball keeps moving down the lane when off the steering path, adding 10 units each
            // tick. This carries BALL_y past LANE_length, which triggers scoring, and past 30000,
            // which switches the view.
            my += 10;
            Data.BALL_y += my;
        }

        // ピン
        for (int p = 0; p < Data.PIN_count; p++) {
            // Only live pins with positive speed move. A stopped pin only moves again when Dump
            // gives it a new speed.
            if (!Data.PIN_dead[p]) {
                if (Data.PIN_v[p] > 0) {
                    mx = (int) (Data.PIN_vx[p] * time / 1000);
                    my = (int) (Data.PIN_vy[p] * time / 1000);
                    Data.PIN_x[p] += mx;
                    Data.PIN_y[p] += my;
                    float angle_p = (float) Math.atan2(Data.PIN_vy[p], Data.PIN_vx[p]);

                    // The speed loss is at least 1 per tick, so a sliding pin always comes to
                    // rest.
                    int uv = (int) (Data.LANE_sf_pin * time) / 1000;
                    if (uv < 1) uv = 1;
                    // A raised pin loses 9800*t*t/2 of height this tick, and it does not slide
                    // while airborne. On landing its collision radius becomes 66. rnd.nextInt(1)
                    // always returns 0, so the tilt is set to 75.
                    if (Data.PIN_mh[p] > 0) {
                        Data.PIN_mh[p] -= 9800.0f * ((float) time / 1000 * ((float) time / 1000)) * 0.5;
                        if (Data.PIN_mh[p] <= 0) {
                            Data.PIN_mr[p] = 66;
                            Data.PIN_ma[p] = 75 + rnd.nextInt(1) * -1 * rnd.nextInt(8);
                        }
                    } else {
                        Data.PIN_v[p] += -uv;
                        Data.PIN_vx[p] += -Data.LANE_sf_pin * Math.cos(angle_p) * time / 1000;
                        Data.PIN_vy[p] += -Data.LANE_sf_pin * Math.sin(angle_p) * time / 1000;
                    }
                    if (Data.PIN_v[p] <= 0) {
                        Data.PIN_v[p] = 0;
                        Data.PIN_vx[p] = 0;
                        Data.PIN_vy[p] = 0;
                    }
                    // The tilt grows by 3 degrees after each 100 ms accumulated. It stops once it
                    // is 95 or more, so the most it can reach is 97.
                    if (Data.PIN_ma[p] > 0) {
                        Data.PIN_mf[p] += time;
                        if (Data.PIN_mf[p] > 100) {
                            if (Data.PIN_ma[p] < 95) Data.PIN_ma[p] += 3;
                            Data.PIN_mf[p] = 0;
                        }
                    }
                }
            }
        }
    }

    // ピンとボールの跳ね返り処理
    private void Dump(long time) {
        // av2 and bv2 are output buffers that Dump_Calc fills. They are reused for every collision
        // this tick.
        int av2[] = new int[2];
        int bv2[] = new int[2];

        if (Main.slow) time = time / 20;

        for (int i = 0; i < Data.PIN_count; i++) {
            if (!Data.PIN_dead[i]) {
                float te;
                // ボールとピン
                if (!Data.BALL_gutter) {
                    // The start-of-tick positions are rebuilt from the current position minus
                    // velocity*time. The sweep then runs along that segment.
                    int ax0 = Data.BALL_x - (int) (Data.BALL_vx * time / 1000);
                    int ay0 = Data.BALL_y - (int) (Data.BALL_vy * time / 1000);
                    int ax1 = Data.BALL_x;
                    int ay1 = Data.BALL_y;

                    int bx0 = Data.PIN_x[i] - (int) (Data.PIN_vx[i] * time / 1000);
                    int by0 = Data.PIN_y[i] - (int) (Data.PIN_vy[i] * time / 1000);
                    int bx1 = Data.PIN_x[i];
                    int by1 = Data.PIN_y[i];

                    // The contact distance is the ball radius plus the pin's current PIN_mr.
                    // Because that radius grows to 66-90 after a hit, a struck pin's reach grows
                    // with it.
                    te = Dump_Judge(ax0, ay0, ax1, ay1, bx0, by0, bx1, by1, Data.BALL_r + Data.PIN_mr[i]);

                    if (te != 0) {
                        // Both bodies are rewound to the moment of contact, te of the way through
                        // the tick, before velocities are exchanged.
                        Data.BALL_x = ax0 + (int) (Data.BALL_vx * time * te / 1000);
                        Data.BALL_y = ay0 + (int) (Data.BALL_vy * time * te / 1000);
                        Data.PIN_x[i] = bx0 + (int) (Data.PIN_vx[i] * time * te / 1000);
                        Data.PIN_y[i] = by0 + (int) (Data.PIN_vy[i] * time * te / 1000);

                        float angle_g = Utl.getDegrees(Data.BALL_x, Data.BALL_y, Data.PIN_x[i], Data.PIN_y[i]);   //ボールとピンの中心を結んだ角度

                        float am = Data.BALL_weight[Data.HUM_ball];
                        float bm = Data.PIN_weight;  //ピンの重量
                        // The restitution coefficient is 0.99. The ball's mass depends on the
                        // chosen ball, and all pins share one mass.
                        Dump_Calc(angle_g, Data.BALL_vx, Data.BALL_vy, Data.PIN_vx[i], Data.PIN_vy[i], 0.99, am, bm, av2, bv2);
                        // The ball's velocity changes only on the first contact with a given pin.
                        // Later contacts within a throw push only the pin.
                        if (!Data.PIN_hit[i]) {
                            Data.BALL_vx = av2[0];
                            Data.BALL_vy = av2[1];
                        }
                        Data.PIN_vx[i] = bv2[0];
                        Data.PIN_vy[i] = bv2[1];
                        Data.PIN_v[i] = (int) GetPnt2Pnt(0, 0, Data.PIN_vx[i], Data.PIN_vy[i]);

                        // The rest of the tick, 1 - te, is played out with the new velocities, so
                        // the tick's total time is conserved.
                        te = 1 - te;
                        Data.BALL_x += (int) (Data.BALL_vx * time * te / 1000);
                        Data.BALL_y += (int) (Data.BALL_vy * time * te / 1000);
                        Data.PIN_x[i] += (int) (Data.PIN_vx[i] * time * te / 1000);
                        Data.PIN_y[i] += (int) (Data.PIN_vy[i] * time * te / 1000);

                        // Sounds play when the count of first-touched pins reaches 1, 3 and 7.
                        if (!Data.PIN_hit[i]) {
                            Data.PIN_hit[i] = true;
                            hit++;
                            if (hit == 1) Sounds.playSE(Sounds.SE_1PIN);
                            if (hit == 3) Sounds.playSE(Sounds.SE_3PIN);
                            if (hit == 7) Sounds.playSE(Sounds.SE_10PIN);
                        }
                        // A struck pin gets a larger collision radius when the ball still spins,
                        // 90 against 66. It also gets a tilt of 70 or 20 (nextInt(1) is always 0)
                        // and a height of 60, which Move then lets fall.
                        Data.PIN_mr[i] = (Data.BALL_spin_v > 0) ? 90 : 66;
                        Data.PIN_mf[i] = 0;

                        Data.PIN_ma[i] = ((Data.BALL_spin_v > 0) ? 70 : 20) + rnd.nextInt(1) * -1 * rnd.nextInt(8);
                        Data.PIN_mh[i] = 60;
                    }
                }
                // ピンとピン
                if (Data.PIN_v[i] > 0) {
                    for (int j = 0; j < Data.PIN_count; j++) {
                        if (!Data.PIN_dead[j]) {
                            if (Data.PIN_v[j] <= 0) {
                                int ax0 = Data.PIN_x[i] - (int) (Data.PIN_vx[i] * time / 1000);
                                int ay0 = Data.PIN_y[i] - (int) (Data.PIN_vy[i] * time / 1000);
                                int ax1 = Data.PIN_x[i];
                                int ay1 = Data.PIN_y[i];

                                int bx0 = Data.PIN_x[j] - (int) (Data.PIN_vx[j] * time / 1000);
                                int by0 = Data.PIN_y[j] - (int) (Data.PIN_vy[j] * time / 1000);
                                int bx1 = Data.PIN_x[j];
                                int by1 = Data.PIN_y[j];

                                te = Dump_Judge(ax0, ay0, ax1, ay1, bx0, by0, bx1, by1, Data.PIN_mr[i] + Data.PIN_mr[j]);

                                if (te != 0) {
                                    Data.PIN_x[i] = ax0 + (int) (Data.PIN_vx[i] * time * te / 1000);
                                    Data.PIN_y[i] = ay0 + (int) (Data.PIN_vy[i] * time * te / 1000);
                                    Data.PIN_x[j] = bx0 + (int) (Data.PIN_vx[j] * time * te / 1000);
                                    Data.PIN_y[j] = by0 + (int) (Data.PIN_vy[j] * time * te / 1000);

                                    float angle_g = Utl.getDegrees(Data.PIN_x[i], Data.PIN_y[i], Data.PIN_x[j], Data.PIN_y[j]);   //ピン同士の中心を結んだ角度

                                    float bm = Data.PIN_weight;  //ピンの重量
                                    float am = bm;
                                    Dump_Calc(angle_g, Data.PIN_vx[i], Data.PIN_vy[i], Data.PIN_vx[j], Data.PIN_vy[j], 0.85, am, bm, av2, bv2);
                                    Data.PIN_vx[i] = av2[0];
                                    Data.PIN_vy[i] = av2[1];
                                    Data.PIN_vx[j] = bv2[0];
                                    Data.PIN_vy[j] = bv2[1];

                                    Data.PIN_v[i] = (int) GetPnt2Pnt(0, 0, Data.PIN_vx[i], Data.PIN_vy[i]);
                                    Data.PIN_v[j] = (int) GetPnt2Pnt(0, 0, Data.PIN_vx[j], Data.PIN_vy[j]);
                                    te = 1 - te;
                                    Data.PIN_x[i] += (int) (Data.PIN_vx[i] * time * te / 1000);
                                    Data.PIN_y[i] += (int) (Data.PIN_vy[i] * time * te / 1000);
                                    Data.PIN_x[j] += (int) (Data.PIN_vx[j] * time * te / 1000);
                                    Data.PIN_y[j] += (int) (Data.PIN_vy[j] * time * te / 1000);
                                    if (!Data.PIN_hit[j]) {
                                        Data.PIN_hit[j] = true;
                                        hit++;
                                        if (hit == 3) Sounds.playSE(Sounds.SE_3PIN);
                                        if (hit == 7) Sounds.playSE(Sounds.SE_10PIN);
                                    }
                                    // After contact the hitter gets radius 90 and tilt 75, and the
                                    // struck pin gets radius 78 or 66 depending on ball spin, tilt
                                    // 20 and height 60.
                                    Data.PIN_mr[i] = 90;
                                    Data.PIN_mf[i] = 0;
                                    Data.PIN_ma[i] = 75 + rnd.nextInt(1) * -1 * rnd.nextInt(8);
                                    Data.PIN_mr[j] = (Data.BALL_spin_v > 0) ? 78 : 66;
                                    Data.PIN_mf[j] = 0;
                                    Data.PIN_ma[j] = 20 + rnd.nextInt(1) * -1 * rnd.nextInt(8);
                                    Data.PIN_mh[j] = 60;
                                }
                            }
                        }
                    }
                    // ピンと壁の跳ね返り
                    if (Data.PIN_x[i] < -220) {
                        Data.PIN_x[i] = -220 - Data.PIN_x[i] - 220;
                        Data.PIN_vx[i] = (int) (Data.PIN_vx[i] * -0.8);
                        Data.PIN_mr[i] = 90;
                    }
                    if (Data.PIN_x[i] > 1290) {
                        Data.PIN_x[i] = 1290 - (Data.PIN_x[i] - 1290);
                        Data.PIN_vx[i] = (int) (Data.PIN_vx[i] * -0.8);
                        Data.PIN_mr[i] = 90;
                    }
                    //ピンとdeadLineの跳ね返り
                    if (Data.PIN_y[i] > Data.LANE_length) {
                        Data.PIN_v[i] = (int) (Data.PIN_v[i] * 0.8);
                        Data.PIN_vx[i] = (int) (Data.PIN_vx[i] * 0.8);
                        Data.PIN_vy[i] = (int) (Data.PIN_vy[i] * 0.8);
                    }
                    // A pin moving back up the lane faster than 1000 loses 10% of vy each tick.
                    if (Data.PIN_vy[i] < -1000) {
                        Data.PIN_vy[i] = (int) (Data.PIN_vy[i] * 0.9);
                    }
                }
            }
        }
    }

    // ------------------------------------------
    // ガター処理
    // ------------------------------------------
    private void Gutter() {
        if (!Data.BALL_gutter) {
            if (Data.BALL_x < -110) {
                Data.BALL_gutter = true;
                Data.BALL_x = -110;
                Sounds.playSE(Sounds.SE_RELEASE);
            }
            if (Data.BALL_x > 1180) {
                Data.BALL_gutter = true;
                Data.BALL_x = 1180;
                Sounds.playSE(Sounds.SE_RELEASE);
            }
        }
    }

    // ------------------------------------------
    // 跳ね返り計算
    // ------------------------------------------
    private float Dump_Judge(int ax0, int ay0, int ax1, int ay1, int bx0, int by0, int bx1, int by1, int rr) {
        long cx0, cy0, cx1, cy1;
        long R, P, Q, J;
        float time = 0;

        cx0 = bx0 - ax0;
        cy0 = by0 - ay0;
        cx1 = bx1 - ax1;
        cy1 = by1 - ay1;
        P = (cx1 - cx0) * (cx1 - cx0) + (cy1 - cy0) * (cy1 - cy0);
        Q = (cx1 - cx0) * cx0 + (cy1 - cy0) * cy0;
        R = cx0 * cx0 + cy0 * cy0;
        long RR = rr * rr;

        //オーバーフロー防止
        P = P / 10;
        Q = Q / 10;
        R = R / 10;
        RR = RR / 10;

        // No relative motion (P=0), or Q=0, yields 0. A pair already overlapping at the start
        // gives a negative root, which is rejected, so it does not count as a new contact.
        if (Q != 0 && P > 0) {
            J = Q * Q - (R - RR) * P;
            if (J < 0) {
                time = 0;
            } else {
                time = (float) ((-Q - Math.sqrt(J)) / P);
                if (!(0 < time && time <= 1)) time = 0;
            }
        }
        return time;
    }

    /**
     * angle is the line of centres in degrees. Each velocity is split into a component along it
     * and a component perpendicular to it. The perpendicular direction is picked as angle ±90 on
     * the velocity's side, so its part is non-negative. A stopped b borrows angle as its heading.
     */
    private void Dump_Calc(float angle, int avx, int avy, int bvx, int bvy, double e, float am, float bm, int av2[], int bv2[]) {
        float angle_a = Utl.getDegrees(0, 0, avx, avy);
        float angle_b = (bvx != 0 || bvy != 0) ? Utl.getDegrees(0, 0, bvx, bvy) : angle;
        double av = GetPnt2Pnt(0, 0, avx, avy);
        double bv = GetPnt2Pnt(0, 0, bvx, bvy);
        float angle_ah, angle_bh;

        if (Math.sin(Math.toRadians(angle_a - angle)) > 0) angle_ah = angle + 90;
        else angle_ah = angle - 90;
        if (Math.sin(Math.toRadians(angle_b - angle)) > 0) angle_bh = angle + 90;
        else angle_bh = angle - 90;

        double avv1 = av * Math.cos(Math.toRadians((angle_a - angle)));
        double avh = av * Math.cos(Math.toRadians((angle_a - angle_ah)));
        double bvv1 = bv * Math.cos(Math.toRadians((angle_b - angle)));
        double bvh = bv * Math.cos(Math.toRadians((angle_b - angle_bh)));

        // This is the one-dimensional restitution formula on the normal parts only; the
        // perpendicular parts carry through unchanged. For example, with equal masses, e 0.85,
        // avv1 1000 and bvv1 0, the result is avv2 = 1000 - 925 = 75 and bvv2 = 925.
        double avv2 = avv1 + (-avv1 + bvv1) * (1 + e) / (am / bm + 1);
        double bvv2 = bvv1 + (-bvv1 + avv1) * (1 + e) / (bm / am + 1);

        // The normal and perpendicular parts are recombined into x/y components and truncated to
        // int in the caller's arrays.
        av2[0] = (int) (avv2 * Math.cos(Math.toRadians(angle)) + avh * Math.cos(Math.toRadians(angle_ah)));
        av2[1] = (int) (avv2 * Math.sin(Math.toRadians(angle)) + avh * Math.sin(Math.toRadians(angle_ah)));
        bv2[0] = (int) (bvv2 * Math.cos(Math.toRadians(angle)) + bvh * Math.cos(Math.toRadians(angle_bh)));
        bv2[1] = (int) (bvv2 * Math.sin(Math.toRadians(angle)) + bvh * Math.sin(Math.toRadians(angle_bh)));
    }

    // ------------------------------------------
    // 計算
    // ------------------------------------------
    private double GetPnt2Pnt(int x1, int y1, int x2, int y2) {
        return Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }
}
