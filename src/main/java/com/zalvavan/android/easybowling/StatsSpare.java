/*
 * Lists spare statistics for one bowler, limited to one knockdown pattern that StatsFirst passes
 * as the "pattern" extra. onCreate reads the pattern before the first updateList, because
 * updateList hands it to Stats.loadSpareDatas. The pattern then stays fixed for the life of this
 * activity. Rows use first_row and are filled like the other statistics lists. Buttons either
 * replace this screen with another statistics screen or, after confirmation, delete the bowler's
 * data and reload with the same pattern; onActivityResult also reloads on RESULT_OK.
 */
package com.zalvavan.android.easybowling;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvavan.android.easybowling.stats.FirstData;
import com.zalvavan.android.easybowling.stats.Stats;

import java.util.ArrayList;
import java.util.List;

/**
 * bowler stays 1 here, and pattern keeps its empty default unless onCreate finds extras.
 */
public class StatsSpare extends ListActivity implements View.OnClickListener {
	
	/** 選択中のボウラーID */
	private int bowler = 1;
	/** スペアパターン */
	private String pattern = "";
	
	
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        android.util.Log.v("EasyBowling", "onCreate:StatsSpare");
        
        setContentView(R.layout.stats_spare);
        
        // 引数からスペアパターンを取得
		Bundle extras = getIntent().getExtras(); 
		if(extras != null){
			// With extras present but no "pattern" key, Bundle.getString gives null, and
			// updateList passes that null on to Stats.loadSpareDatas.
			pattern = extras.getString("pattern");
		}
        
        updateList();
	}
	
	/** データ更新 */
	private void updateList(){
		android.util.Log.v("EasyBowling", "updateList:StatsSpare");
		
		// 登録されたデータを取得
		ArrayList<FirstData> lstDatas = Stats.loadSpareDatas(this, bowler, pattern);
		
        // アダプタ作成ーー＞バインドー＞更新
		listAdapter adp = new listAdapter(getApplicationContext(), lstDatas);
		setListAdapter(adp);
		// The list is invalidated so it redraws with the rows for the current pattern.
		getListView().invalidate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		android.util.Log.v("EasyBowling", "onResume:StatsSpare");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// No case here opens StatsSpare; the only way to this screen shown is a row tap in
		// StatsFirst, which supplies the pattern.
		switch(v.getId()){
		
		// スコア一覧へ戻る
		case R.id.btnScore:
			intent = new Intent(this, MainList.class);
			startActivity(intent);
            finish();
            break;
		
		// プロフィールへ
		case R.id.btnBowler:
			intent = new Intent(this, StatsBowler.class);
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
					// The reload after the delete reuses the pattern read in onCreate, so the same
					// pattern's rows are loaded again from what remains.
					public void onClick(DialogInterface dialog, int which) {
						// 削除
						Data.deleteDatas(StatsSpare.this, bowler);
						
						// 更新
						updateList();
						
						ToastEx.makeText(StatsSpare.this, "Delete completed", Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
			break;
		}
	}
    
    /**
     * アダプタ
     */
    class listAdapter extends ArrayAdapter<FirstData> {

        private LayoutInflater mInflater;
        public listAdapter(Context context, List<FirstData> objects) {
            super(context, 0, objects);
            
            // レイアウトインフレーターを取得
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        /**
         * All rows share first_row, so a non-null convertView is reused directly, and every field
         * is rewritten so nothing from its previous item remains.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	// リストデータ
        	FirstData item = (FirstData) getListView().getAdapter().getItem(position);
        	
            // 列ごとのビューが未生成の場合
            if (convertView == null) {
	            // レイアウトファイルから新しくビューを生成
	            convertView = mInflater.inflate(R.layout.first_row, null);
        	}
        	
            // データを設定
            ((PinViewWidget)convertView.findViewById(R.id.pinview)).setFrame(item.frame);
            ((TextView)convertView.findViewById(R.id.txtTotalRate)).setText(String.format("%.2f", item.totalrate));
            ((TextView)convertView.findViewById(R.id.txtTotal)).setText(String.valueOf(item.total));
            // Ten rate and count pairs are filled through ids built from "txtR" and "txtC" plus i.
            // A rate of 12.5 prints as "12" under the default half-even rounding of %.0f, and a
            // count prints as a whole number.
            for(int i=0; i<10; i++){
            	((TextView)convertView.findViewById(Utl.getID(StatsSpare.this, "txtR" + i))).setText(String.format("%.0f", item.rate[i]));
            	((TextView)convertView.findViewById(Utl.getID(StatsSpare.this, "txtC" + i))).setText(String.valueOf(item.count[i]));
            }
            
            return convertView;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any other result code leaves the current rows as they are.
		if (resultCode == Activity.RESULT_OK) {
			updateList();
		}
		
	}
}
