/*
 * The game's drawing surface: surfaceCreated publishes it as Main.view and starts the game thread,
 * surfaceDestroyed stops the thread and clears Main.view, and every touch event is queued to Main.
 */
package com.zalvavan.android.easybowling;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class MainView extends SurfaceView implements SurfaceHolder.Callback {

	public MainView(Context context) {
		super(context);
		
		//フォーカス
		setFocusable(true);	
		getHolder().addCallback(this);
		// Setting Main.first and Main.context when the view is built.
		Main.first=true;
		Main.context=context;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.v("EasyBowling", "surfaceCreated");
		Main.view=this;
		Main.startThread();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.v("EasyBowling", "surfaceChanged");
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.v("EasyBowling", "surfaceDestroyed");
		// The thread is interrupted before Main.view is cleared.
		Main.interruptThread();
		Main.view=null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        Main.queue(event);
		return true;
	}
}
