/*
 * Keeps the app's physical constants and shared simulation state in static fields, and runs the
 * SQLite queries over saved games. Each query method opens its own Database helper, builds SQL by
 * joining in the given numbers, and logs it. It then reads or changes rows and closes the helper,
 * logging and swallowing any SQLiteException. Top-ten lists and ranks order games by the F9
 * column. saveAsImage draws a GameData score with ScoreWidget into a PNG and passes it to a share
 * intent.
 */
package com.zalvavan.android.easybowling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * ゲームデータ
 */
public class Data {
    /** アプリタイトル */
    public static final String TITLE = "EasyBowling";

    /** レーン幅 [mm] */
    public static final int LANE_width = 1070;
    /** スパット位置 [mm] */
    public static final int LANE_spat = 7312;
    /** レーンの長さ [mm] */
    public static final int LANE_length = 19812;

    /** レーンオイルの長さ [mm] */
    public static final int LANE_length_oil = 10000;

    /** 摩擦係数(レーン/ボール) 非オイル*/
    public static final float LANE_uf_dry = 0.3f;

    /** 摩擦係数(レーン/ボール) オイル */
    public static final float LANE_uf_oil = 0.02f;

    /** 摩擦(レーン/ボール) 非オイル*/
    public static final int LANE_rfr_dry = 140;

    /** 摩擦(レーン/ボール) オイル */
    public static final int LANE_rfr_oil = 14;

    /** 摩擦係数(レーン/ピン) */
    public static final float LANE_uf_pin = 0.8f;

    /** 摩擦抵抗(レーン/ピン) 非オイル*/
    public static final int LANE_rfm_dry = 500;

    /** 摩擦抵抗(レーン/ピン) オイル */
    public static final int LANE_rfm_oil = 100;

    /** 摩擦 非オイル*/
    public static final int LANE_sf_dry = 980;

    /** 摩擦 オイル */
    public static final int LANE_sf_oil = 49;

    /** 摩擦(ピン) */
    public static final int LANE_sf_pin = 28000;

    /** ボール重量 [kg] */
    public static final float[] BALL_weight = {3.5f, 5.9f, 6.3f, 6.8f, 7.2f};

    /** ボール毎のゲームタグ (BALL_weight と同じ順) */
    public static final String[] GAME_tag = {"3.5kg", "5.9kg", "6.3kg", "6.8kg", "7.2kg"};

    /** 重力加速度 */
    public static final float BALL_g = 9.800f;

    /** ボール半径 */
    public static final int BALL_r = 110;

    /** ピン平均重量 [kg] */
    public static final float PIN_weight = 1.6f;

    /** ピン半径 */
    public static final int PIN_r = 60;

    /** ピンの高さ */
    public static final int PIN_l = 381;

    /** ボール毎の最大速度 */
    public static final int HUM_speedmax[] = {22222, 12222, 11666, 11111, 10555};

    /** ボール毎の最小速度 */
    public static final int HUM_speedmin[] = {16666, 6666, 6111, 5555, 5000};

    /** 最大回転量 220 x 1800度をラジアンに変換したもの */
    public static final int HUM_spinmax = (int)(220.0 * Math.toRadians(1800.0));

    /** ピン数 */
    public static final int PIN_count = 10;

    /**
     * Per-pin arrays with one slot for each pin index from 0 to PIN_count-1. Being static, they
     * are shared by all code in the process rather than belonging to one Data instance.
     */
    public static int PIN_x[] = new int[PIN_count];
    public static int PIN_y[] = new int[PIN_count];
    public static int PIN_v[] = new int[PIN_count];
    public static int PIN_vx[] = new int[PIN_count];
    public static int PIN_vy[] = new int[PIN_count];
    public static int PIN_mr[] = new int[PIN_count];
    public static int PIN_mh[] = new int[PIN_count];
    public static int PIN_mf[] = new int[PIN_count];
    public static float PIN_ma[] = new float[PIN_count];
    public static boolean PIN_hit[] = new boolean[PIN_count];
    public static boolean PIN_dead[] = new boolean[PIN_count];

    /**
     * Ball position and motion are held in static fields, so every reader sees the last value
     * written anywhere in the process.
     */
    public static int BALL_x = 0;
    public static int BALL_y = 0;
    public static int BALL_v = 0;
    /** 初速度 */
    public static int BALL_iv = 0;
    /** 終速度 */
    public static int BALL_ev = 0;
    public static float BALL_angle = 0.0f;
    public static float BALL_iangle = 0.0f;
    public static float BALL_eangle = 0;
    public static int BALL_vx = 0;
    public static int BALL_vy = 0;
    public static int BALL_spin_v;
    public static int BALL_spin_iv;
    public static int BALL_spin_ev;
    public static int BALL_spin_vx;
    public static int BALL_spin_vy;
    public static boolean BALL_gutter = false;

    public static int HUM_ball = 4;
    public static int HUM_power = 0;

    /**
     * loadDatas fills this with two entries per game: a header built from the game date that
     * carries the rank, then the game itself. Index 2k+1 therefore holds the game ranked k+1.
     */
    public ArrayList<GameData> lstGames;

    /**
     * 最高スコア 10件 取得
     * @param context コンテキスト
     * @param bowler ボウラー
     */
    public void loadDatas(Context context, int bowler) {
        // A new list is made on every call, so earlier results are dropped even if the query then
        // fails.
        lstGames = new ArrayList<>();

        Database helper = new Database(context);
        try {
            SQLiteDatabase sdb = helper.getReadableDatabase();
            // Selects up to ten of the bowler's games, highest F9 first. Games with equal F9 come
            // back in an order SQLite does not fix.
            String sql =
                    "SELECT * FROM GameData" +
                    " WHERE Bowler = " + bowler +
                    " ORDER BY F9 DESC" +
                    " LIMIT 10";

            Log.v(TITLE, sql);
            Cursor cursor = sdb.rawQuery(sql, null);
            boolean isEof = cursor.moveToFirst();
            int games = cursor.getCount();

            Log.v(TITLE, "count:" + games);
            int rank = 0;
            while (isEof) {
                GameData data = new GameData(cursor);
                rank++;

                // Rankを設定
                lstGames.add(new GameData(data.gameDate));
                lstGames.get(lstGames.size() - 1).rank = rank;
                lstGames.add(data);
                isEof = cursor.moveToNext();
            }
            cursor.close();
            Log.v(TITLE, "loadDatas");
        } catch (SQLiteException e) {
            Log.v(TITLE, "loadDatasError");
        }
        helper.close();
    }

    /**
     * ゲーム番号を取得する
     * @param context Activityのコンテキスト
     * @param day ゲームの日にち
     * @param bowler ボウラーID
     * @return ゲーム番号
     */
    public static int getNextNumber(Context context, Date day, int bowler, int event) {
        // Stays 1 when no matching game exists or the query fails.
        int ret = 1;

        Database helper = new Database(context);
        try {
            SQLiteDatabase sdb = helper.getReadableDatabase();
            // GameDate is matched in whole seconds (day.getTime() / 1000), so the stored value
            // must be that same second count. Example: existing Numbers 1, 2 and 3 for that day,
            // bowler and event return 4.
            String sql =
                    "SELECT Number FROM GameData" +
                            " WHERE GameDate = " + day.getTime() / 1000 +
                            " AND Bowler = " + bowler +
                            " AND Event = " + event +
                            " ORDER BY Number DESC" +
                            " LIMIT 1";

            Log.v(TITLE, sql);
            Cursor cursor = sdb.rawQuery(sql, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                ret = cursor.getInt(cursor.getColumnIndex("Number")) + 1;
            }
            cursor.close();
            Log.v(TITLE, "getNextNumber:" + ret);
        } catch (SQLiteException e) {
            Log.v(TITLE, "getNextNumberError");
        }
        helper.close();

        return ret;
    }

    /**
     * ゲーム順位を取得する
     * @param context Activityのコンテキスト
     * @param bowler ボウラーID
     * @param score ゲームスコア
     * @return ゲーム順位
     */
    public static int getRank(Context context, int bowler, int score) {
        int ret = 1;

        Database helper = new Database(context);
        try {
            SQLiteDatabase sdb = helper.getReadableDatabase();
            // Counts the bowler's games with a strictly higher F9. GROUP BY Bowler returns no row
            // at all when that count is zero, which leaves ret at 1. Example: three higher games
            // give rank 4, and games with equal scores share a rank.
            String sql =
                    "SELECT Count(Number) AS Rank FROM GameData" +
                            " WHERE Bowler = " + bowler +
                            " AND F9 > " + score +
                            " GROUP BY Bowler";

            Log.v(TITLE, sql);
            Cursor cursor = sdb.rawQuery(sql, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                ret = cursor.getInt(cursor.getColumnIndex("Rank")) + 1;
            }
            cursor.close();
            Log.v(TITLE, "getRank:" + ret);
        } catch (SQLiteException e) {
            Log.v(TITLE, "getRankError");
        }
        helper.close();

        return ret;
    }

    /**
     * 連結タグの生成
     * @param tag タグ文字列
     * @return 連結用タグ文字列
     */
    public static String getTagvalue(String tag) {
        String tagValue = "";
        if (!tag.isEmpty()) {
            // Wraps each comma-separated tag in slashes, so "a,b" becomes "/a/,/b/" and an empty
            // tag gives an empty string. split drops trailing empty pieces, so "a," gives "/a/".
            // The first-pass check works because tagValue is still the same empty literal it was
            // set to.
            String[] tags = tag.split(",");
            for(int i = 0; i < tags.length; i++)
                tagValue += (tagValue == "" ? "/" + tags[i] + "/" : ",/" + tags[i] + "/");
        }
        return tagValue;
    }

    /**
     * ゲームデータの削除
     * @param context Activityのコンテキスト
     * @param bowler ボウラーID
     */
    public static void deleteDatas(Context context, int bowler) {

        Database helper = new Database(context);
        helper.getReadableDatabase();
        SQLiteDatabase sdb = helper.getWritableDatabase();

        // Stats rows go first because their subquery looks up the bowler's GameData ids, which
        // would already be gone if GameData were deleted first. Each StatsData._id equals the _id
        // of its GameData row.
        sdb.beginTransaction();
        try {
            // 統計データの削除
            String sql =
                    "DELETE FROM StatsData" +
                    " WHERE StatsData._id IN (" +
                        "SELECT GameData._id FROM GameData" +
                        " WHERE GameData.Bowler = " + bowler + ")";
            sdb.execSQL(sql);
            Log.v(TITLE, "StatsDelete");

            // ゲームデータの削除
            sdb.delete("GameData", "Bowler=?", new String[]{String.valueOf(bowler)});
            Log.v(TITLE, "GameDelete");

            // Reached only when both deletes succeed. After a logged SQLiteException the
            // transaction ends without this call, and both deletes are rolled back.
            sdb.setTransactionSuccessful();
        } catch(SQLiteException e) {
            Log.v(TITLE, "deleteDatasError");
        }
        finally {
            sdb.endTransaction();
        }

        helper.close();
    }

    /**
     * スコアを画像として保存し、共有する
     * @param context Activityのコンテキスト
     * @param game ゲームデータ
     * @param width 取得画像幅
     */
    public static void saveAsImage(Context context, final GameData game, int width) {
        Log.v("EasyBowling", "saveAsImage");

        // The file is overwritten on each call and shared through this FileProvider authority.
        // getUriForFile throws if no provider with that authority covers the file.
        String path = context.getFilesDir().getPath() + "/score.png";
        final File file = new File(path);
        final Uri contentUri = FileProvider.getUriForFile(context, "com.zalvavan.android.easybowling.fileprovider", file);

        // Makes a strip ten times wider than it is tall: width 1080 gives a height of 108 pixels
        // on a white ARGB_8888 bitmap.
        int height = width / 10;
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(0xFFFFFFFF);

        // スコアウィジェット表示
        int frame = game.score.activeFrame;
        game.score.activeFrame = 0;

        ScoreWidget score = new ScoreWidget(context, null);
        score.setImage(context.getResources().getDrawable(R.drawable.back_gradient));
        score.setScore(game.score);
        score.drawScore(canvas, 0, 0, width, height);

        game.score.activeFrame = frame;

        // 画像保存
        Log.v("EasyBowling", "save:" + path);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 80 has no effect on the output.
            image.compress(Bitmap.CompressFormat.PNG, 80, fos);
            try {
                fos.close();
            }
            catch(IOException e) {
                e.printStackTrace();
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // インテントの作成
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, "#EasyBowling");
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        ((Activity)context).startActivity(intent);
    }
}
