/*
 * Reads a bowler's games from the SQLite database through the Database helper and turns them into
 * per-pattern statistics or a map of display strings. The three list loaders work the same way.
 * For each of ten frame columns, each loader groups rows by that frame's ball values and merges
 * equal combined patterns into one FirstData. It then stores each group count in that frame's
 * slot, computes percentages against per-frame sums, and sorts by overall count, largest first.
 * loadBowlerDatas instead runs fixed aggregate queries and stores formatted text under string
 * keys. Each loader opens and closes its own helper, so calls do not depend on one another.
 */
package com.zalvavan.android.easybowling.stats;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.zalvavan.android.easybowling.Database;
import com.zalvavan.android.easybowling.Utl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class Stats {
	
	public static enum unit {
		DAY,
		WEEK,
		MONTH,
		EVENT,
		H3G,
		H4G,
		H5G,
		H6G,
		E3G,
		E6G,
		E15G,
		E30G,
		E60G
	}
	
	/**
	 * Counts first-ball values per frame. Each distinct value becomes one entry whose pattern is
	 * the value followed by ten '0' characters, so a value seen in several frames shares one entry
	 * with a separate count for each frame. If an SQLiteException occurs, the partly built list is
	 * still sorted and returned.
	 */
	public static ArrayList<FirstData> loadFirstDatas(Context context,int bowler) {
		ArrayList<FirstData> lstRet = new ArrayList<FirstData>();

		// Database helper
		Database helper = new Database(context);

		try {
			SQLiteDatabase sdb = helper.getReadableDatabase();

			// total is never put in the list. It only collects per-frame sums, which become the
			// percentage denominators.
			FirstData total = new FirstData();
			
			// Execute Query
			for (int i = 0; i < 10; i++) {
				// The selected column keeps its own name, P plus frame index plus 1 (frame 0 reads
				// P01), so getColumnIndex below finds it by the same built name.
				String sql = "SELECT P" + i + "1, Count(Number) AS Count FROM GameData WHERE Bowler = " + bowler + " GROUP BY P" + i + "1";
				Log.v("EasyBowling",sql);
				Cursor cursor = sdb.rawQuery(sql, null);

				boolean isEof = cursor.moveToFirst();
				Log.v("EasyBowling","count:" + cursor.getCount());
				while (isEof) {
					String p1 = cursor.getString(cursor.getColumnIndex("P"	+ i + "1"));
					// The second half is fixed at ten '0' characters, so patterns here have the
					// same length as the pair-based patterns in the other loaders.
					String p2 = "0000000000";
					FirstData dat = new FirstData(p1 + p2);
					
					// contains and indexOf compare by pattern only. A new object is stored only
					// the first time a pattern is seen; later rows write into the stored entry,
					// and the fresh dat is dropped.
					if (!lstRet.contains(dat)) {
						dat.frame.number = 1;
						dat.frame.bowling[0].isInput = true;
						dat.frame.bowling[0].knockdown = p1;
						// Each ball's pin is read from getPin only after its knockdown string has
						// been assigned.
						dat.frame.bowling[0].pin = dat.frame.bowling[0].getPin();
						dat.frame.bowling[1].isInput = true;
						dat.frame.bowling[1].knockdown = p2;
						dat.frame.bowling[1].pin = dat.frame.bowling[1].getPin();
						lstRet.add(dat);
					}
					int index = lstRet.indexOf(dat);
					// Grouping by one column means a given pattern meets frame i at most once, so
					// this assignment never overwrites an earlier count for that frame.
					lstRet.get(index).count[i] = cursor.getInt(cursor.getColumnIndex("Count"));
					total.count[i] += lstRet.get(index).count[i];
					isEof = cursor.moveToNext();
				}
				cursor.close();
			}
			total.setTotal();
			for (int i = 0;i < lstRet.size();i ++) {
				FirstData dat = lstRet.get(i);
				dat.setTotal();
				// totalrate uses float division: an entry seen 25 times out of 200 gets 12.5.
				dat.totalrate = (dat.total*100.0f)/total.total;
				for(int c =0;c < 10;c++) {
					// rate is divided as int before it is stored, so fractions are lost: 1 of 3 in
					// a frame gives 33, not 33.33. A frame with no rows stays 0 instead of
					// dividing by zero.
					dat.rate[c] = (total.count[c] > 0) ? (dat.count[c]*100)/total.count[c] : 0;
				}
			}
			Log.v("EasyBowling", "loadFirstDatas");
		} catch (SQLiteException e) {
			Log.v("EasyBowling", "loadFirstDatasError");
		}
		helper.close();
		// Sorts with FirstData.compareTo, so the entries with the highest totals come first.
		Collections.sort(lstRet);
		return lstRet;
	}	
	
	/**
	 * Same flow as loadFirstDatas but keyed on the pair of ball values per frame, with the first
	 * value followed by the second. Rows whose first value equals '1111111111' are filtered out in
	 * SQL, so they count toward neither the entries nor the totals.
	 */
	public static ArrayList<FirstData> loadSecondDatas(Context context,int bowler) {
		ArrayList<FirstData> lstRet = new ArrayList<FirstData>();

		// Database helper
		Database helper = new Database(context);

		try {
			SQLiteDatabase sdb = helper.getReadableDatabase();

			FirstData total = new FirstData();
			
			// Execute Query
			for (int i = 0; i < 10; i++) {
				String sql = "SELECT P" + i + "1, P" + i + "2, Count(Number) AS Count FROM GameData WHERE Bowler = " + bowler + " AND P" + i + "1 <> '1111111111' GROUP BY P" + i + "1, P" + i + "2";
				Log.v("EasyBowling",sql);
				Cursor cursor = sdb.rawQuery(sql, null);

				boolean isEof = cursor.moveToFirst();
				Log.v("EasyBowling","count:" + cursor.getCount());
				while (isEof) {
					String p1 = cursor.getString(cursor.getColumnIndex("P"	+ i + "1"));
					String p2 = cursor.getString(cursor.getColumnIndex("P"	+ i + "2"));
					FirstData dat = new FirstData(p1 + p2);
					
					if (!lstRet.contains(dat)) {
						dat.frame.number = 1;
						dat.frame.bowling[0].isInput = true;
						dat.frame.bowling[0].knockdown = p1;
						dat.frame.bowling[0].pin = dat.frame.bowling[0].getPin();
						dat.frame.bowling[1].isInput = true;
						dat.frame.bowling[1].knockdown = p2;
						dat.frame.bowling[1].pin = dat.frame.bowling[1].getPin();
						lstRet.add(dat);
					}
					int index = lstRet.indexOf(dat);
					lstRet.get(index).count[i] = cursor.getInt(cursor.getColumnIndex("Count"));
					total.count[i] += lstRet.get(index).count[i];
					isEof = cursor.moveToNext();
				}
				cursor.close();
			}
			total.setTotal();
			for (int i = 0;i < lstRet.size();i ++) {
				FirstData dat = lstRet.get(i);
				dat.setTotal();
				dat.totalrate = (dat.total*100.0f)/total.total;
				for(int c =0;c < 10;c++) {
					dat.rate[c] = (total.count[c] > 0) ? (dat.count[c]*100)/total.count[c] : 0;
				}
			}
			Log.v("EasyBowling", "loadSecondDatas");
		} catch (SQLiteException e) {
			Log.v("EasyBowling", "loadSecondDatasError");
		}
		helper.close();
		Collections.sort(lstRet);
		return lstRet;
	}	
	
	
	/**
	 * Limits each frame's query to rows whose first-ball column equals p, passed as a bound
	 * argument. The entries are therefore the second-ball outcomes that follow that one first-ball
	 * value, and the percentages are shares within it.
	 */
	public static ArrayList<FirstData> loadSpareDatas(Context context,int bowler,String p) {
		ArrayList<FirstData> lstRet = new ArrayList<FirstData>();

		// Database helper
		Database helper = new Database(context);
		
		try {
			Log.v("EasyBowling","p:" + p);
			SQLiteDatabase sdb = helper.getReadableDatabase();
			
			FirstData total = new FirstData();
			
			// Execute Query
			for (int i = 0; i < 10; i++) {
				String sql = "SELECT P" + i + "1, P" + i + "2, Count(Number) AS Count FROM GameData WHERE Bowler = " + bowler + " AND P" + i + "1 = ? GROUP BY P" + i + "1, P" + i + "2";
				Log.v("EasyBowling",sql);
				Cursor cursor = sdb.rawQuery(sql, new String[] { String.valueOf(p) });

				boolean isEof = cursor.moveToFirst();
				Log.v("EasyBowling","count:" + cursor.getCount());
				while (isEof) {
					String p1 = cursor.getString(cursor.getColumnIndex("P"	+ i + "1"));
					String p2 = cursor.getString(cursor.getColumnIndex("P"	+ i + "2"));
					FirstData dat = new FirstData(p1 + p2);
					
					if (!lstRet.contains(dat)) {
						dat.frame.number = 1;
						dat.frame.bowling[0].isInput = true;
						dat.frame.bowling[0].knockdown = p1;
						dat.frame.bowling[0].pin = dat.frame.bowling[0].getPin();
						dat.frame.bowling[1].isInput = true;
						dat.frame.bowling[1].knockdown = p2;
						dat.frame.bowling[1].pin = dat.frame.bowling[1].getPin();

						lstRet.add(dat);
					}
					int index = lstRet.indexOf(dat);
					lstRet.get(index).count[i] = cursor.getInt(cursor.getColumnIndex("Count"));
					total.count[i] += lstRet.get(index).count[i];
					isEof = cursor.moveToNext();
				}
				cursor.close();
			}
			total.setTotal();
			for (int i = 0;i < lstRet.size();i ++) {
				FirstData dat = lstRet.get(i);
				dat.setTotal();
				dat.totalrate = (dat.total*100.0f)/total.total;
				for(int c =0;c < 10;c++) {
					dat.rate[c] = (total.count[c] > 0) ? (dat.count[c]*100)/total.count[c] : 0;
				}
			}
			Log.v("EasyBowling", "loadSpareDatas");
		} catch (SQLiteException e) {
			Log.v("EasyBowling", "loadSpareDatasError");
		}
		helper.close();
		Collections.sort(lstRet);
		return lstRet;
	}
	
	/**
	 * Builds display strings under fixed keys. If the bowler has no games, Number, Average and the
	 * rate keys are missing, while the high-game and series keys are set to empty strings. After
	 * an SQLiteException the map keeps whatever was added before it.
	 */
	public static HashMap<String,String> loadBowlerDatas(Context context,int bowler) {
		HashMap<String,String> lstRet = new HashMap<String,String>();
		
		// Database helper
		Database helper = new Database(context);
		
		try {
			SQLiteDatabase sdb = helper.getReadableDatabase();

			// Execute Query
			String sql = "SELECT Bowler, Avg(F9) AS Average, Sum(FST) AS First, Sum(SEC) AS Second, Sum(STR) AS Strike, Sum(SPA) AS Spare, Sum(SPL) AS Split, Sum(OPF) AS Openframe, Sum(NOH) AS Nohead, Count(Number) AS Count FROM GameData INNER JOIN StatsData ON GameData._id = StatsData._id WHERE Bowler = " + bowler + " GROUP BY Bowler";
			Log.v("EasyBowling",sql);
			Cursor cursor = sdb.rawQuery(sql, null);
			
			// With no rows, moveToFirst returns false and the getCount check skips every read.
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				lstRet.put("Number",String.valueOf(cursor.getInt(cursor.getColumnIndex("Count"))));
				
				lstRet.put("Average",String.format("%.2f",cursor.getFloat(cursor.getColumnIndex("Average"))));

				// The sums are read as int and widened to float so the ratios below use float
				// division. Numerators are multiplied by 100 first to give percentages.
				float count = cursor.getInt(cursor.getColumnIndex("Count"));
				float first = cursor.getInt(cursor.getColumnIndex("First"));
				float second = cursor.getInt(cursor.getColumnIndex("Second"));
				float strike = cursor.getInt(cursor.getColumnIndex("Strike")) * 100.0f;
				float spare = cursor.getInt(cursor.getColumnIndex("Spare")) * 100.0f;
				float split = cursor.getInt(cursor.getColumnIndex("Split")) * 100.0f;
				float openframe = cursor.getInt(cursor.getColumnIndex("Openframe")) * 100.0f;
				float nohead = cursor.getInt(cursor.getColumnIndex("Nohead")) * 100.0f;
				// Strike, Split and Nohead are shares of Sum(FST); Spare is a share of Sum(SEC).
				// For example, 30 strikes over 120 gives "25.00%". A zero denominator gives NaN or
				// Infinity as a float, which String.format prints as text instead of throwing.
				lstRet.put("Strike",String.format("%.2f",strike/first)+"%");
				lstRet.put("Spare",String.format("%.2f",spare/second)+"%");
				// Openframe divides by ten times the game count: 12 over 3 games is 1200/30,
				// printed "40.00%".
				lstRet.put("Openframe",String.format("%.2f",openframe/(10.0f * count))+"%");
				lstRet.put("Split",String.format("%.2f",split/first)+"%");
				lstRet.put("Nohead",String.format("%.2f",nohead/first)+"%");
			}
			cursor.close();
			
			// Picks the single highest F9. GameDate holds seconds, so it is multiplied by 1000
			// into the milliseconds Date expects, then formatted with the fixed yyyy-MM-dd
			// pattern.
			sql = "SELECT GameDate, F9 FROM GameData INNER JOIN StatsData ON GameData._id = StatsData._id WHERE Bowler = " + bowler + " ORDER BY F9 DESC LIMIT 1";
			Log.v("EasyBowling",sql);
			cursor = sdb.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				lstRet.put("Highgame",String.valueOf(cursor.getInt(cursor.getColumnIndex("F9"))));
				lstRet.put("HighgameDate",Utl.getFormatDate(new Date(cursor.getLong(cursor.getColumnIndex("GameDate")) * 1000)));
			}
			else {
				lstRet.put("Highgame","");
				lstRet.put("HighgameDate","");
			}
			cursor.close();

			// Finds the best three-game series. Games on the same UTC day and event are split into
			// blocks by integer Number: the expression maps 1 to 3 to block 1 and 4 to 6 to block
			// 2, for example (5+(2-1))/3 = 2. HAVING keeps only full blocks, the largest F9 sum
			// wins, and GameDate comes from a row in that group.
			sql = "SELECT Date(GameDate,'unixepoch') AS GDate, GameDate, Event,((Number+(2-(Number-1)%3))/3) AS H3G, Sum(F9) AS HS3, Count(Number) AS Count FROM GameData INNER JOIN StatsData ON GameData._id = StatsData._id WHERE Bowler = " + bowler + " GROUP BY Date(GameDate,'unixepoch'),Event,((Number+(2-(Number-1)%3))/3) HAVING Count(Number) = 3 ORDER BY Sum(F9) DESC LIMIT 1";
			Log.v("EasyBowling",sql);
			cursor = sdb.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				lstRet.put("Highseries3",String.valueOf(cursor.getInt(cursor.getColumnIndex("HS3"))));
				lstRet.put("Highseries3Date",Utl.getFormatDate(new Date(cursor.getLong(cursor.getColumnIndex("GameDate")) * 1000)));
			}
			else {
				lstRet.put("Highseries3","");
				lstRet.put("Highseries3Date","");
			}
			cursor.close();
			
			// Blocks of four: Number 4 gives (4+0)/4 = 1 and Number 5 gives (5+3)/4 = 2. Only
			// groups of exactly four games qualify.
			sql = "SELECT Date(GameDate,'unixepoch') AS GDate, GameDate, Event,((Number+(3-(Number-1)%4))/4) AS H4G, Sum(F9) AS HS4, Count(Number) AS Count FROM GameData INNER JOIN StatsData ON GameData._id = StatsData._id WHERE Bowler = " + bowler + " GROUP BY Date(GameDate,'unixepoch'),Event,((Number+(3-(Number-1)%4))/4) HAVING Count(Number) = 4 ORDER BY Sum(F9) DESC LIMIT 1";
			Log.v("EasyBowling",sql);
			cursor = sdb.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				lstRet.put("Highseries4",String.valueOf(cursor.getInt(cursor.getColumnIndex("HS4"))));
				lstRet.put("Highseries4Date",Utl.getFormatDate(new Date(cursor.getLong(cursor.getColumnIndex("GameDate")) * 1000)));
			}
			else {
				lstRet.put("Highseries4","");
				lstRet.put("Highseries4Date","");
			}
			cursor.close();
			
			// Blocks of five, built the same way: Number 1 to 5 map to 1 and 6 to 10 map to 2.
			// Only complete groups of five are kept.
			sql = "SELECT Date(GameDate,'unixepoch') AS GDate, GameDate, Event,((Number+(4-(Number-1)%5))/5) AS H5G, Sum(F9) AS HS5, Count(Number) AS Count FROM GameData INNER JOIN StatsData ON GameData._id = StatsData._id WHERE Bowler = " + bowler + " GROUP BY Date(GameDate,'unixepoch'),Event,((Number+(4-(Number-1)%5))/5) HAVING Count(Number) = 5 ORDER BY Sum(F9) DESC LIMIT 1";
			Log.v("EasyBowling",sql);
			cursor = sdb.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				lstRet.put("Highseries5",String.valueOf(cursor.getInt(cursor.getColumnIndex("HS5"))));
				lstRet.put("Highseries5Date",Utl.getFormatDate(new Date(cursor.getLong(cursor.getColumnIndex("GameDate")) * 1000)));
			}
			else {
				lstRet.put("Highseries5","");
				lstRet.put("Highseries5Date","");
			}
			cursor.close();
			
			// Blocks of six: Number 1 to 6 map to 1 and 7 to 12 map to 2. Only complete groups of
			// six are kept.
			sql = "SELECT Date(GameDate,'unixepoch') AS GDate, GameDate, Event,((Number+(5-(Number-1)%6))/6) AS H6G, Sum(F9) AS HS6, Count(Number) AS Count FROM GameData INNER JOIN StatsData ON GameData._id = StatsData._id WHERE Bowler = " + bowler + " GROUP BY Date(GameDate,'unixepoch'),Event,((Number+(5-(Number-1)%6))/6) HAVING Count(Number) = 6 ORDER BY Sum(F9) DESC LIMIT 1";
			Log.v("EasyBowling",sql);
			cursor = sdb.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				lstRet.put("Highseries6",String.valueOf(cursor.getInt(cursor.getColumnIndex("HS6"))));
				lstRet.put("Highseries6Date",Utl.getFormatDate(new Date(cursor.getLong(cursor.getColumnIndex("GameDate")) * 1000)));
			}
			else {
				lstRet.put("Highseries6","");
				lstRet.put("Highseries6Date","");
			}
			cursor.close();

			Log.v("EasyBowling", "loadBowlerDatas");
		} catch (SQLiteException e) {
			Log.v("EasyBowling", "loadBowlerDatasError:" + e.toString());
		}

		// The helper is closed whether or not a query failed, because the catch only logs.
		helper.close();
		return lstRet;
	}
}
