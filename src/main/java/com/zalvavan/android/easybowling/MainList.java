/*
 * Shows the saved-game history for one bowler as a list that mixes two row kinds: date separators
 * with a rank and date, and game rows with a ScoreWidget and a PinViewWidget. updateList loads the
 * games through Data.loadDatas into mData.lstGames and wraps them in a fresh listAdapter, which
 * builds each row by kind and disables separators. Buttons open the stats screens and close this
 * one, or confirm a delete that removes the bowler's data and reloads the list.
 */
package com.zalvavan.android.easybowling;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class MainList extends ListActivity implements View.OnClickListener{

	private Data mData;
	/**
	 * One gradient drawable, loaded once in onCreate and set as the image of every score row.
	 */
	private Drawable back;
	/**
	 * Bowler number passed to both load and delete; nothing in this class changes it from 1.
	 */
	private int bowler=1;
	
	class listAdapter extends ArrayAdapter<GameData> {
		
		private LayoutInflater mInflater;

		public listAdapter(Context context, List<GameData> objects){
			super(context, 0, objects);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ListView listView = MainList.this.getListView();
			ListAdapter adapter = listView.getAdapter();
			GameData item = (GameData) adapter.getItem(position);

			//表示ビュー
			View view = convertView;
			// The view tag records which layout a view was inflated from, so a recycled view can
			// be checked against the kind of the current item.
			if (view == null) {
				if(item.isDateSep){
					view = mInflater.inflate(R.layout.mainlist_sep, null);
				}else{
					view = mInflater.inflate(R.layout.mainlist_row, null);
				}
				view.setTag(item.isDateSep);
			}else{
				// A recycled view of the wrong kind is replaced with a new inflation rather than
				// reused; the tag is read back through toString and parseBoolean.
				if(item.isDateSep==false && Boolean.parseBoolean(view.getTag().toString())){
					view = mInflater.inflate(R.layout.mainlist_row, null);
				}else if(item.isDateSep==true && !Boolean.parseBoolean(view.getTag().toString())){
					view = mInflater.inflate(R.layout.mainlist_sep, null);
				}
				view.setTag(item.isDateSep);
			}
			// Game rows get the game's score on both widgets and are invalidated so they redraw
			// with the new data.
			if(!item.isDateSep){
				ScoreWidget score = (ScoreWidget)view.findViewById(R.id.score);
				score.setImage(back);
				score.setScore(item.score);
				score.invalidate();
				PinViewWidget pinview = (PinViewWidget)view.findViewById(R.id.pinview);
				pinview.setScore(item.score);
				pinview.invalidate();
			}else{
				TextView rank = ((TextView) view.findViewById(R.id.txtRank));
				rank.setText("Rank:"+item.rank);
				TextView date = ((TextView) view.findViewById(R.id.txtDate));
				date.setText(Utl.getFormatDate(item.gameDate));
			}
			return view;
		}
		@Override
		public boolean isEnabled(int position) {
			ListView listView = MainList.this.getListView();
			ListAdapter adapter = listView.getAdapter();
			GameData item = (GameData) adapter.getItem(position);
			return !item.isDateSep;
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.v("EasyBowling", "onCreate:MainList");
		
        setContentView(R.layout.mainlist);
        
		back=getResources().getDrawable(R.drawable.back_gradient);
        
		mData=new Data();
        updateList();
	}

	private void updateList() {
		
		Log.v("EasyBowling", "updateList");
		
		//データ取得
		mData.loadDatas(this, bowler);
		
		// A new adapter is built on every reload over the list that loadDatas has just filled.
		listAdapter adp=new listAdapter(getApplicationContext(), mData.lstGames);
		
        setListAdapter(adp);
		final ListView listView = getListView();
		listView.invalidate();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.v("EasyBowling", "onResume:MainList");
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.btnBowler:
			Intent intentBowler = new Intent(this,StatsBowler.class);
			startActivity(intentBowler);
			finish();
			break;
		case R.id.btnFirst:
			Intent intentFirst = new Intent(this,StatsFirst.class);
			startActivity(intentFirst);
			finish();
			break;
		case R.id.btnSecond:
			Intent intentSecond = new Intent(this,StatsSecond.class);
			startActivity(intentSecond);
			finish();
			break;
		// On Yes the data is deleted, the list reloaded and a short notice shown; No does nothing.
		case R.id.btnDelete:
			new AlertDialog.Builder(this)
				.setTitle("EasyBowling")
				.setMessage(Utl.getString(this, R.string.delete_msg))
				.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
						Data.deleteDatas(MainList.this, bowler);
						updateList();
						ToastEx.makeText(MainList.this, "Delete completed", Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
					}
					
				})
				.show();
			break;
		default:
			break;
		}
	}
}
