/*
 * Static holder for the app's sound effects: init() loads four clips into a SoundPool, playSE()
 * plays one by the ID load() returned, and term() releases the pool.
 */
package com.zalvavan.android.easybowling;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * 効果音を扱うクラス
 */
final class Sounds{
	private static Context context;

	private static SoundPool soundPool;
	
	public static int SE_RELEASE;
	public static int SE_1PIN;
	public static int SE_3PIN;
	public static int SE_10PIN;
	
	public static void init(Context context){
		Sounds.context = context;
		// Up to three sounds can play at once.
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		SE_RELEASE = Sounds.soundPool.load(context, R.raw.release, 1);
		SE_1PIN =  Sounds.soundPool.load(context, R.raw.single, 1);
		SE_3PIN =  Sounds.soundPool.load(context, R.raw.middle, 1);
		SE_10PIN =  Sounds.soundPool.load(context, R.raw.strike, 1);
	}
	
	public static void term(){
		soundPool.release();
	}
	
	public static void playSE(int type){
		// type must be one of the SE_ IDs set by init(); plays once at full volume and normal
		// rate.
		soundPool.play(type, 1.0f, 1.0f, 0, 0, 1.0f);
	}

	public static void playBgmTitle() {
	}
	
	public static void playBgmPlay() {
	}
	
	public static void pauseBgm(){
	}
	
	public static void resumeBgm(){
	}
	
	public static void stopBgm(){
	}
	
	private static synchronized void playBgm(int resourceid){
	}
}
