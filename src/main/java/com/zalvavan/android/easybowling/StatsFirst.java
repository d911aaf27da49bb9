/*
 * Lists first-ball statistics for one bowler, one row per item returned by Stats.loadFirstDatas,
 * and leads from a row to the matching spare statistics. updateList builds and binds a new
 * listAdapter on every call, so a reload after a delete replaces all rows. The adapter picks one
 * of two row layouts per item by comparing the first ball's knockdown string with "1111111111".
 * onListItemClick uses the same test to decide whether a tap opens StatsSpare. The buttons either
 * start another statistics screen and finish this one, or delete after confirmation and reload.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvavan.android.easybowling.stats.FirstData;
import com.zalvavan.android.easybowling.stats.Stats;

import java.util.ArrayList;
import java.util.List;

/**
 * No code here reassigns bowler, so loading and deleting both work on bowler ID 1.
 */
public class StatsFirst extends ListActivity implements View.OnClickListener {
	
	/** 選択中のボウラーID */
	private int bowler = 1;
	
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        android.util.Log.v("EasyBowling", "onCreate:StatsFirst");
        
        setContentView(R.layout.stats_first);
        
        updateList();
	}
	
	/** データ更新 */
	private void updateList(){
		android.util.Log.v("EasyBowling", "updateList:StatsFirst");
		
		// 登録されたデータを取得
		ArrayList<FirstData> lstDatas = Stats.loadFirstDatas(this, bowler);
		
        // アダプタ作成ーー＞バインドー＞更新
		listAdapter adp = new listAdapter(getApplicationContext(), lstDatas);
		setListAdapter(adp);
		// The list is invalidated so it redraws with the rows of the adapter just set.
		getListView().invalidate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		android.util.Log.v("EasyBowling", "onResume:StatsFirst");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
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
					public void onClick(DialogInterface dialog, int which) {
						// 削除
						Data.deleteDatas(StatsFirst.this, bowler);
						
						// 更新
						updateList();
						
						ToastEx.makeText(StatsFirst.this, "Delete completed", Toast.LENGTH_SHORT).show();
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
	 * 列タップ
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The tapped item is read back through the list's adapter by position, which indexes the
		// list bound in updateList.
		super.onListItemClick(l, v, position, id);

		// タップした列の情報を取得
		FirstData item = (FirstData) getListView().getAdapter().getItem(position);
		// スペアでなければ
		if(!item.frame.bowling[0].knockdown.equals("1111111111")){
			// スペアへ遷移
			Intent intent = new Intent(this, StatsSpare.class);
			// The first ball's knockdown string goes out as the "pattern" extra, which StatsSpare
			// reads in onCreate to choose what to load. A row whose string equals "1111111111"
			// opens nothing.
			intent.putExtra("pattern", item.frame.bowling[0].knockdown);
			startActivity(intent);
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
         * The tag on each inflated row holds whether spare_row was used, so a recycled view is
         * reused only when the new item needs the same layout. For example, a view tagged true
         * that is offered for an item whose knockdown is not "1111111111" is dropped, and
         * first_row is inflated in its place.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	// リストデータ
        	FirstData item = (FirstData) getListView().getAdapter().getItem(position);
        	
        	// 投球種類が変わったら作り直す
        	if(convertView == null || Boolean.parseBoolean(convertView.getTag().toString()) != item.frame.bowling[0].knockdown.equals("1111111111")){
	            // レイアウトファイルから新しくビューを生成
        		
				// 次の投球種別
				boolean bSpare = item.frame.bowling[0].knockdown.equals("1111111111");
				
				if(bSpare){
					// スペア
		            convertView = mInflater.inflate(R.layout.spare_row, null);
				}
				else{
					// 一投
		            convertView = mInflater.inflate(R.layout.first_row, null);
				}
				
				// The check above parses this tag's text back into a boolean to compare a recycled
				// view's layout kind.
				convertView.setTag(bSpare);
        	}
        	
            // データを設定
            ((PinViewWidget)convertView.findViewById(R.id.pinview)).setFrame(item.frame);
            ((TextView)convertView.findViewById(R.id.txtTotalRate)).setText(String.format("%.2f", item.totalrate));
            ((TextView)convertView.findViewById(R.id.txtTotal)).setText(String.valueOf(item.total));
            // For i from 0 to 9, the views "txtR0".."txtR9" and "txtC0".."txtC9" are found by name
            // through Utl.getID, so both row layouts must define all twenty ids. Rates print with
            // no decimals (66.6 becomes "67") and counts as whole numbers, while totalrate above
            // keeps two decimals (0.5 becomes "0.50").
            for(int i=0; i<10; i++){
            	((TextView)convertView.findViewById(Utl.getID(StatsFirst.this, "txtR" + i))).setText(String.format("%.0f", item.rate[i]));
            	((TextView)convertView.findViewById(Utl.getID(StatsFirst.this, "txtC" + i))).setText(String.valueOf(item.count[i]));
            }
            
            return convertView;
        }
    }

}
