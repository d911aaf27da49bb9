/*
 * Lists second-ball statistics for one bowler, one row per item from Stats.loadSecondDatas. It
 * uses the FirstData row type and the same first_row layout as the first-ball screen. updateList
 * creates and binds a new adapter on each call, so after a confirmed delete the list is rebuilt
 * from whatever data remains. Rows have no tap action; only the buttons handled in onClick lead
 * elsewhere, each starting its screen and finishing this one.
 */
package com.zalvavan.android.easybowling;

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
 * No code here changes bowler, so the loaded list and any delete both use bowler ID 1.
 */
public class StatsSecond extends ListActivity implements View.OnClickListener {
	
	/** 選択中のボウラーID */
	private int bowler = 1;
	
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        android.util.Log.v("EasyBowling", "onCreate:StatsSecond");
        
        setContentView(R.layout.stats_second);
        
        updateList();
	}
	
	/** データ更新 */
	private void updateList(){
		android.util.Log.v("EasyBowling", "updateList:StatsSecond");
		
		// 登録されたデータを取得
		ArrayList<FirstData> lstDatas = Stats.loadSecondDatas(this, bowler);
		
        // アダプタ作成ーー＞バインドー＞更新
		listAdapter adp = new listAdapter(getApplicationContext(), lstDatas);
		setListAdapter(adp);
		// The list is invalidated so it redraws from the newly bound adapter.
		getListView().invalidate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		android.util.Log.v("EasyBowling", "onResume:StatsSecond");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Starting the target and then calling finish means this screen is not left behind in the
		// back stack.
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
            
		// データ削除
		case R.id.btnDelete:
			new AlertDialog.Builder(this)
				.setTitle("EasyBowling")
				.setMessage(Utl.getString(this, R.string.delete_msg))
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					// Reloading after the delete makes the list show only what Data.deleteDatas
					// left for this bowler; the toast confirms once both have returned.
					public void onClick(DialogInterface dialog, int which) {
						// 削除
						Data.deleteDatas(StatsSecond.this, bowler);
						
						// 更新
						updateList();
						
						ToastEx.makeText(StatsSecond.this, "Delete completed", Toast.LENGTH_SHORT).show();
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
         * Every row uses the one first_row layout, so any recycled view can be refilled as it is,
         * and only a null convertView needs inflating. Every field below is set on each call, so
         * no value from the row's previous item stays on screen.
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
            // For i from 0 to 9, the views "txtR0".."txtR9" and "txtC0".."txtC9" are found by name
            // through Utl.getID, so first_row must define all twenty ids. A rate such as 33.3
            // prints as "33", and a count prints as a whole number.
            for(int i=0; i<10; i++){
            	((TextView)convertView.findViewById(Utl.getID(StatsSecond.this, "txtR" + i))).setText(String.format("%.0f", item.rate[i]));
            	((TextView)convertView.findViewById(Utl.getID(StatsSecond.this, "txtC" + i))).setText(String.valueOf(item.count[i]));
            }
            
            return convertView;
        }
    }

}
