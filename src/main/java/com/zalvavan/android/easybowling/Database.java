/*
 * Opens and creates the app's SQLite database through SQLiteOpenHelper and provides small static
 * helpers used with it. onCreate runs only when the database file does not yet exist. Inside a
 * single transaction it builds five tables and seeds one default bowler and one place.
 * getLastInsertId reads a table's AUTOINCREMENT counter, and the two blob methods convert between
 * Bitmap and PNG bytes.
 */
package com.zalvavan.android.easybowling;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * データベース初期化
 */
public class Database extends SQLiteOpenHelper {

    // データベース名
    private static final String DB_NAME = "ESB";

    // データベースバージョン
    private static final int DB_VERSION = 1;

    // Activityのコンテキスト
    private Context context = null;

    /**
     * コンストラクタ
     * SQLiteOpenHelper#getWritableDatabase()かSQLiteOpenHelper#getReadableDatabase()
     * を呼ぶまでデータベースは開かれない。
     *
     * @param context Activityのコンテキスト
     */
    public Database(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * 初回起動時
     * データベース自動生成
     * @param db データベースデバイス
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // All tables and seed rows are created in one transaction, so a failure at any step leaves
        // no partial schema behind.
        db.beginTransaction();	// トランザクション開始
        try {
            StringBuilder sql;
            // ゲームデータテーブル
            sql = new StringBuilder();
            sql.append("CREATE TABLE GameData (");
            // GameData keeps one row per game. It has ten integer frame columns, F0 to F9, and
            // Data ranks games by F9. It also has 21 text columns, P01 to P93: two for each of the
            // first nine frames and three for the tenth.
            sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
            sql.append("Bowler INTEGER,");
            sql.append("Place INTEGER,");
            sql.append("Lane INTEGER,");
            sql.append("GameDate INTEGER,");
            sql.append("Event INTEGER,");
            sql.append("Number INTEGER,");
            sql.append("Score TEXT,");
            sql.append("F0 INTEGER,");
            sql.append("F1 INTEGER,");
            sql.append("F2 INTEGER,");
            sql.append("F3 INTEGER,");
            sql.append("F4 INTEGER,");
            sql.append("F5 INTEGER,");
            sql.append("F6 INTEGER,");
            sql.append("F7 INTEGER,");
            sql.append("F8 INTEGER,");
            sql.append("F9 INTEGER,");
            sql.append("P01 TEXT,");
            sql.append("P02 TEXT,");
            sql.append("P11 TEXT,");
            sql.append("P12 TEXT,");
            sql.append("P21 TEXT,");
            sql.append("P22 TEXT,");
            sql.append("P31 TEXT,");
            sql.append("P32 TEXT,");
            sql.append("P41 TEXT,");
            sql.append("P42 TEXT,");
            sql.append("P51 TEXT,");
            sql.append("P52 TEXT,");
            sql.append("P61 TEXT,");
            sql.append("P62 TEXT,");
            sql.append("P71 TEXT,");
            sql.append("P72 TEXT,");
            sql.append("P81 TEXT,");
            sql.append("P82 TEXT,");
            sql.append("P91 TEXT,");
            sql.append("P92 TEXT,");
            sql.append("P93 TEXT,");
            sql.append("Memo TEXT,");
            sql.append("Tag TEXT");
            sql.append(")");
            db.execSQL(sql.toString());
            Log.v(Data.TITLE, "CreateTable:GameData");

            // ボウラーテーブル
            sql = new StringBuilder();
            sql.append("CREATE TABLE BowlerData (");
            sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
            sql.append("Number INTEGER,");
            sql.append("Name TEXT");
            sql.append(")");
            db.execSQL(sql.toString());
            Log.v(Data.TITLE, "CreateTable:BowlerData");

            // プレイステーブル
            sql = new StringBuilder();
            sql.append("CREATE TABLE PlaceData (");
            sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
            sql.append("Number INTEGER,");
            sql.append("Name TEXT");
            sql.append(")");
            db.execSQL(sql.toString());
            Log.v(Data.TITLE, "CreateTable:PlaceData");

            // タグテーブル
            sql = new StringBuilder();
            sql.append("CREATE TABLE TagData (");
            sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
            sql.append("Number INTEGER,");
            sql.append("Name TEXT");
            sql.append(")");
            db.execSQL(sql.toString());
            Log.v(Data.TITLE, "CreateTable:TagData");

            // 統計テーブル
            sql = new StringBuilder();
            sql.append("CREATE TABLE StatsData (");
            // No AUTOINCREMENT here: Data.deleteDatas matches StatsData._id against GameData._id,
            // so each stats row takes its game's id.
            sql.append("_id INTEGER PRIMARY KEY,");
            sql.append("FST INTEGER,");
            sql.append("SEC INTEGER,");
            sql.append("STR INTEGER,");
            sql.append("SPA INTEGER,");
            sql.append("SPL INTEGER,");
            sql.append("NOH INTEGER,");
            sql.append("OPF INTEGER");
            sql.append(")");
            db.execSQL(sql.toString());
            Log.v(Data.TITLE, "CreateTable:StatsData");

            // ボウラーテーブル
            ContentValues values = new ContentValues();
            // The seed rows are given _id 1 explicitly, so in a new database the default bowler
            // and the Unknown place always have id 1.
            values.put("_id", 1);
            values.put("Number", 1);
            values.put("Name", "DefaultBowler");
            db.insert("BowlerData", null, values);

            // プレイステーブル
            values = new ContentValues();
            values.put("_id", 1);
            values.put("Number", 1);
            values.put("Name", "Unknown");
            db.insert("PlaceData", null, values);

            // If any statement throws SQLException, this line is skipped and endTransaction in
            // finally rolls everything back. The early return still runs finally first.
            db.setTransactionSuccessful();
        }
        catch (SQLException e) {
            Log.v(Data.TITLE, "DatabaseCreateError");
            return;
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * アップデート時
     * @param db データベースデバイス
     * @param oldVersion 旧バージョン
     * @param newVersion 新バージョン
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs and changes no schema. With DB_VERSION at 1, it is called only once that
        // constant is raised.
        Log.v(Data.TITLE, "oldVersion=" + oldVersion + " to newVersion=" + newVersion);
    }

    /**
     * 最後のインサートID
     * @param db データベースデバイス
     * @param tablename テーブル名
     * @return インサートID
     */
    public static int getLastInsertId(SQLiteDatabase db, String tablename) {
        int index = 0;
        // sqlite_sequence has a row only for AUTOINCREMENT tables that have had an insert, so
        // StatsData or a table with no inserts yields 0. The value is the largest _id ever used in
        // that table, including explicit ids such as the seeded 1.
        Cursor cursor = db.query(
                "sqlite_sequence",
                new String[] {"seq"},
                "name = ?",
                new String[] {tablename},
                null,
                null,
                null,
                null);
        if (cursor.moveToFirst()) {
            index = cursor.getInt(cursor.getColumnIndex("seq"));
        }
        cursor.close();

        return index;
    }

    /**
     * BLOBデータ変換
     * @param bitmap ビットマップ
     * @return BLOBデータバイト列
     */
    public static synchronized byte[] getBitmapAsBlob(Bitmap bitmap) {
        // Both static converters are synchronized on the Database class, so neither ever runs at
        // the same time as the other. Quality 100 is ignored for PNG, and the result is null when
        // compress reports failure.
        byte[] bytes = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
            bytes = stream.toByteArray();
        }
        return bytes;
    }

    /**
     * BLOBデータ変換
     * @param bytes BLOBデータバイト列
     * @return ビットマップ
     */
    public static synchronized Bitmap getBlobAsBitmap(byte[] bytes) {
        Bitmap bitmap = null;
        if (bytes != null) {
            // decodeByteArray returns null for bytes it cannot decode, so callers get null both
            // for null input and for unreadable data.
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return bitmap;
    }
}
