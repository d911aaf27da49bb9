/*
 * Shows one bowler's summary statistics on a single screen and leads to the other statistics
 * screens. onCreate sets the layout and then calls updateList, which asks Stats.loadBowlerDatas
 * for a map of labelled values and copies each value into its TextView. onClick either starts
 * another screen and finishes this one, or, after a confirming dialog, deletes the bowler's data
 * and calls updateList again so the shown figures match what is left.
 */
package com.zalvavan.android.easybowling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvavan.android.easybowling.stats.Stats;

import java.util.HashMap;

/**
 * No code here changes bowler, so every load and delete on this screen works on bowler ID 1.
 */
public class StatsBowler extends Activity implements View.OnClickListener {
	
	/** 選択中のボウラーID */
	private int bowler = 1;
	
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        android.util.Log.v("EasyBowling", "onCreate:StatsBowler");
        
        setContentView(R.layout.stats_bowler);
        
        // updateList has to run after setContentView, because it finds each TextView by id in the
        // content view.
        updateList();
	}
	
	/** データ更新 */
	private void updateList(){
		// Each value is read from the map by a fixed key, so the keys here must match the ones
		// Stats.loadBowlerDatas fills in.
		android.util.Log.v("EasyBowling", "updateList:StatsBowler");
		
		// 登録されたデータを取得
		HashMap<String,String> lstDatas = Stats.loadBowlerDatas(this, bowler);
		
		((TextView)findViewById(R.id.txtGame)).setText(lstDatas.get("Number"));
		((TextView)findViewById(R.id.txtAvg)).setText(lstDatas.get("Average"));
		((TextView)findViewById(R.id.txtHG)).setText(lstDatas.get("Highgame"));
		((TextView)findViewById(R.id.txtHGDate)).setText(lstDatas.get("HighgameDate"));
		((TextView)findViewById(R.id.txtHS3)).setText(lstDatas.get("Highseries3"));
		((TextView)findViewById(R.id.txtHS3Date)).setText(lstDatas.get("Highseries3Date"));
		((TextView)findViewById(R.id.txtHS4)).setText(lstDatas.get("Highseries4"));
		((TextView)findViewById(R.id.txtHS4Date)).setText(lstDatas.get("Highseries4Date"));
		((TextView)findViewById(R.id.txtHS5)).setText(lstDatas.get("Highseries5"));
		((TextView)findViewById(R.id.txtHS5Date)).setText(lstDatas.get("Highseries5Date"));
		((TextView)findViewById(R.id.txtHS6)).setText(lstDatas.get("Highseries6"));
		((TextView)findViewById(R.id.txtHS6Date)).setText(lstDatas.get("Highseries6Date"));
		((TextView)findViewById(R.id.txtStr)).setText(lstDatas.get("Strike"));
		((TextView)findViewById(R.id.txtSpa)).setText(lstDatas.get("Spare"));
		((TextView)findViewById(R.id.txtOF)).setText(lstDatas.get("Openframe"));
		((TextView)findViewById(R.id.txtSP)).setText(lstDatas.get("Split"));
		((TextView)findViewById(R.id.txtNH)).setText(lstDatas.get("Nohead"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		android.util.Log.v("EasyBowling", "onResume:StatsBowler");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Each navigation case finishes this activity after starting the next one, so moving
		// between statistics screens replaces this screen instead of stacking it under the new
		// one.
		switch(v.getId()){
		
		// スコア一覧へ戻る
		case R.id.btnScore:
			intent = new Intent(this, MainList.class);
			startActivity(intent);
            finish();
            break;
		
		// 一投目へ
		case R.id.btnFirst:
			intent = new Intent(this, StatsFirst.class);
			startActivity(intent);
            finish();
            break;
			
		// 二投目へ
		case R.id.btnSecond:
			intent = new Intent(this, StatsSecond.class);
			startActivity(intent);
            finish();
            break;
            
		// データ削除
		case R.id.btnDelete:
			new AlertDialog.Builder(this)
				.setTitle("EasyBowling")
				.setMessage(Utl.getString(this, R.string.delete_msg))
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					// The data is deleted first and then reloaded, so the display follows the
					// stored data; the toast comes last and shows only after both calls return.
					public void onClick(DialogInterface dialog, int which) {
						// 削除
						Data.deleteDatas(StatsBowler.this, bowler);
						
						// 更新
						updateList();
						
						ToastEx.makeText(StatsBowler.this, "Delete completed", Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					// "No" does nothing beyond the dialog's own dismissal, so data and display
					// stay as they were.
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
			break;
		}
		
	}

}
