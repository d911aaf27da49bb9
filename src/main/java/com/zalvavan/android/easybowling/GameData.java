/*
 * Holds one game's header fields and its Score, and loads, saves and deletes it in SQLite through
 * Database. A game is built from an id, a cursor row, a context lookup or a parcel; a Date-only
 * instance is a list separator with no score. save writes the GameData row and a StatsData row
 * with the same _id in one transaction, inserting when no row has the id yet and then taking the
 * new id. It sets rank afterwards. Parcels carry the header, score, tag, memo and isEdit, but not
 * isDateSep, isImport or rank.
 */
package com.zalvavan.android.easybowling;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Date;

/**
 * ゲームデータ
 */
public class GameData implements Parcelable {

	public int bowler = 1;		//ボウラー
	public int place = 1;		//プレイス
	public Date gameDate;		//ゲーム実施日
	public int event = 1;		//イベントコード
	public int number = 1;		//試合番号
	public int lane = 1;		//レーン
	public Score score;			//スコア情報
	public String tag = "";		//タグ
	public String memo = "";	//メモ
	public int id;				//ゲーム番号
	public boolean isDateSep = false;	//日付セパレータ
	public boolean isEdit = false;		//編集状態
	public boolean isImport = true;
	public int rank;			//保存時にセット

	/**
	 * コンストラクタ
	 * @param id	GameData.id
	 */
	public GameData( int id ){
		// Starts an empty score dated today, with hours, minutes and seconds set to 0.
		this.id = id;
		score = new Score();
		gameDate = new Date(System.currentTimeMillis());
		gameDate.setHours(0);
		gameDate.setMinutes(0);
		gameDate.setSeconds(0);
	}
	
	public GameData( Context context ){
		loadData( context );
	}
	
	public GameData( Cursor c ){
		setData( c );
	}
	
	/**
	 * Must read in the same order writeToParcel writes.
	 */
	private GameData(Parcel in) {
		id = in.readInt();
		bowler = in.readInt();
		place = in.readInt();
		gameDate = new Date( in.readLong() );
		event = in.readInt();
		number = in.readInt();
		lane = in.readInt();
		score = (Score)in.readValue(Score.class.getClassLoader());
		tag = in.readString();
		memo = in.readString();
		isEdit = in.readInt()==1;
	}
	
	/**
	 * コンストラクタ(日付セパレータ用)
	 * @param setDate	日付
	 */
	public GameData(Date setDate) {
		// score stays null here, so code handling separator entries must not read it.
		this.gameDate = setDate;
		this.isDateSep = true;
	}
	
	private void setData( Cursor c ){
		id = c.getInt( c.getColumnIndex("_id") );
		bowler = c.getInt( c.getColumnIndex("Bowler") );
		place  = c.getInt( c.getColumnIndex("Place") );
		// The column holds seconds, so it is scaled to milliseconds; save divides by 1000 to
		// match.
		gameDate = new Date( c.getLong( c.getColumnIndex( "GameDate" ) ) * 1000 );
		event  = c.getInt( c.getColumnIndex("Event") );
		number = c.getInt( c.getColumnIndex("Number") );
		lane   = c.getInt( c.getColumnIndex("Lane") );
		score  = new Score(c);
		// Slashes are stripped from the stored tag on load.
		tag    = c.getString( c.getColumnIndex("Tag") ).replace("/", "");
		memo   = c.getString( c.getColumnIndex("Memo") );
	}
	
	/**
	 * ゲームデータをデータベースから読み込む
	 * @param context	Application Context
	 */
	public void loadData( Context context ){
		Log.v("EasyBowling", "loadid:"+id);
		Database helper = new Database( context );
		try{
			SQLiteDatabase sdb = helper.getReadableDatabase();
			String sql = "SELECT * FROM GameData WHERE _id = "+id;
			Cursor cursor = sdb.rawQuery( sql, null );
			cursor.moveToFirst();
			boolean isEof = cursor.getCount()==0;
			
			// With no row for id, a fresh Score and the current time are used, and the other
			// fields keep their values.
			if( !isEof ){
				setData( cursor );
			}else{
				score = new Score();
				gameDate = new Date(System.currentTimeMillis());
			}
			cursor.close();
			Log.v("EasyBowling", "loadData" );
		}catch(SQLiteException e){
			Log.v("EasyBowling", "loadDataError" );
		}
        // Runs after the catch, so the helper is closed even when the query throws
        // SQLiteException.
        helper.close();
	}
	
	/**
	 * ゲームデータ、スタッツデータを保存する
	 * @param context	Application Context
	 */
	public void save( Context context ){
		Database helper = new Database( context );
		SQLiteDatabase sdb = helper.getReadableDatabase();
		// Whether this row exists decides between insert and update below, for both tables.
		String sql = "SELECT _id FROM GameData WHERE _id = "+id+" LIMIT 1";
		Cursor cursor = sdb.rawQuery( sql, null );
		cursor.moveToFirst();
		boolean isEof = cursor.getCount()==0;
		cursor.close();
		
		SQLiteDatabase wdb = helper.getWritableDatabase();
		wdb.beginTransaction();
		try{

			ContentValues values;
			
			/* 未入力の投球を0本として入力済みにする */
			for( int f=0; f<10; f++ ){
				// Any throw never entered is stored as zero pins and marked as input: two throws
				// in frames 1 to 9 and three in the tenth. This happens before score.update() is
				// called and before any score value is read.
				int max = (f<9) ? 2 : 3;
				for( int b=0; b<max; b++ ){
					if( !score.frames[f].bowling[b].isInput ){
						score.frames[f].bowling[b].knockdown = "0000000000";
						score.frames[f].bowling[b].pin = 0;
					}
					score.frames[f].bowling[b].isInput=true;
				}
			}
			score.update();
			
			/* GameData */
			values = new ContentValues();
			values.put( "Bowler", 		bowler );
			values.put( "Place",		place );
			values.put( "GameDate", 	gameDate.getTime()/1000 );
			values.put( "Event",  		event );
			values.put( "Number", 		number );
			values.put( "Lane", 		lane );
		    values.put( "Score", 		score.getScoreText() );
		    
			// Columns are F0 to F9 for frame scores, and P plus the frame index plus the throw
			// number for knockdown strings, so the tenth frame's third throw goes to P93.
			for( int i=0; i<10; i++ ){
				values.put( "F"+i, 		score.frames[i].score );
				int max = (i<9) ? 2 : 3;
				
				for( int b=0; b<max; b++ )
					values.put( "P"+i+(b+1), score.frames[i].bowling[b].knockdown );
			}
		    values.put( "Tag", 			Data.getTagvalue( tag ) );
		    values.put( "Memo", 		memo );
			if( isEof ){
				wdb.insert( "GameData", null, values );
				// The new row's id replaces the old value, so the StatsData insert and later saves
				// use it.
				id = Database.getLastInsertId( wdb, "GameData" );
				Log.v("EasyBowling", "GameInsert:"+id);
			}else{
				wdb.update( "GameData", values, "_id=?", new String[]{ String.valueOf(id) } );
				Log.v("EasyBowling", "GameUpdate:"+id);
			}
			
			/*** Stats Data ***/
			ContentValues values2 = new ContentValues();
			values2.put( "_id",		id );
			values2.put( "FST",		score.first );
			values2.put( "SEC",		score.second );
			values2.put( "STR",		score.strike );
			values2.put( "SPA",		score.spare );
			values2.put( "SPL",		score.split );
			values2.put( "NOH",		score.nohead );
			values2.put( "OPF",		score.openframe );
			if( isEof ){
				wdb.insert( "StatsData", null, values2 );
				Log.v("EasyBowling", "StatsInsert:"+id);
			}else{
				wdb.update( "StatsData", values2, "_id=?", new String[]{ String.valueOf(id) } );
				Log.v("EasyBowling", "StatsUpdate:"+id);
			}
			// Without this call, endTransaction rolls back both tables; a SQLiteException skips it
			// and is only logged.
			wdb.setTransactionSuccessful();
		}catch(SQLiteException e){
			Log.v("EasyBowling", "GameSaveError" );
		}finally{
			wdb.endTransaction();
		}
		// After closing, rank is looked up from the bowler and the tenth frame's score value; this
		// runs even when the save failed.
		helper.close();
		/* 保存に続いてランクを求める */
		rank = Data.getRank( context, bowler, score.frames[9].score );
	}
	
	/**
	 * ゲームデータ、スタッツデータを削除する
	 * @param context	Application Context
	 */
	public void delete( Context context ){
		Database helper = new Database( context );
		helper.getReadableDatabase();

		SQLiteDatabase wdb = helper.getWritableDatabase();
		wdb.beginTransaction();
		try{
			// Both deletes share one transaction, so a SQLiteException in either leaves both
			// tables unchanged.
			wdb.delete( "GameData", "_id=?", new String[] { String.valueOf(id)} );
			Log.v("EasyBowling", "GameDelete");
			wdb.delete( "StatsData", "_id=?", new String[] { String.valueOf(id)} );
			Log.v("EasyBowling", "StatsDelete");
			wdb.setTransactionSuccessful();
		}catch(SQLiteException e){
			Log.v("EasyBowling", "GameDeleteError" );
		}finally{
			wdb.endTransaction();
		}
		helper.close();
	}

	public static final Parcelable.Creator<GameData> CREATOR = new Parcelable.Creator<GameData>() {
		
		public GameData createFromParcel(Parcel in) {
			return new GameData(in);
		}
		
		public GameData[] newArray(int size) {
			return new GameData[size];
		}
		
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * The order must match the Parcel constructor; score goes through writeValue, so Score must be
	 * a type that Parcel.writeValue accepts.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeInt(bowler);
		out.writeInt(place);
		out.writeLong(gameDate.getTime());
		out.writeInt(event);
		out.writeInt(number);
		out.writeInt(lane);
		out.writeValue(score);
		out.writeString( tag );
		out.writeString( memo );
		out.writeInt( isEdit ? 1 : 0 );
	}

}
