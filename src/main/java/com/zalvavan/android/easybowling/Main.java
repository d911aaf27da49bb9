/*
 * Drives the lane animation from static state. startThread runs runLoop on a worker thread that,
 * about 40 times a second, lets the current Scene process input and draw on the SurfaceView's
 * canvas. Touch events reach scenes through a queue guarded by the Main.class lock. startScene
 * swaps the current scene, dropping pending events and refreshing the score widgets, while setMenu
 * and setScore post their view changes to guiHandler instead of touching views from the loop
 * thread. context, view and guiHandler must be set before the first startThread, which builds
 * perspectives and ball images and starts the throw scene.
 */
package com.zalvavan.android.easybowling;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.LinkedList;
import java.util.Queue;

/**
 * <P>名称: メインロジック
 * <P>処理: レーンのオブジェクトを操作するメインロジックを担う
 * 
 */
final class Main {

	public static final int FRAMES_PER_SECOND = 40;
	/**
	 * 1000/40 gives a budget of 25 ms per frame.
	 */
	public static final int MILLIS_PER_FRAME = 1000/FRAMES_PER_SECOND;
	public static Context context;
	public static boolean slow=false;
	public static long time;
	private static Thread thread;
	/**
	 * Holds one of the STATE_ values below; setMenu picks the menu layout from it.
	 */
	public	static int state = 0;
	public	static final int STATE_THROW		= 0;					//投球準備
	public	static final int STATE_THROW_MENU	= 1;					//投球準備
	public	static final int STATE_THROW_NEXT	= 2;					//投球準備
	public	static final int STATE_PLAY_RUN		= 3;					//随時更新
	public	static final int STATE_PLAY_MENU	= 4;					//随時更新
	public	static final int STATE_PLAY_NEXT	= 5;					//随時更新
	public	static final int STATE_PLAY_END		= 6;					//随時更新
	public	static final int STATE_NEXT_MENU	= 7;					//随時更新
	public	static final int STATE_BALL_SELECT	= 8;					//ボール選択
	public static final Scene ThrowSC = new ThrowScene();				//入力シーン
	public static final Scene PlaySC = new PlayScene();					//再生シーン

	/**
	 * Filled by queue and drained by event, both synchronized on Main.class, the same lock
	 * startScene takes to clear it.
	 */
	private static final Queue<MotionEvent> events = new LinkedList<MotionEvent>();

    public static Perspective psp;						//投げシーン用パースペクティブ
    public static Perspective zoom;					//再生シーン用パースペクティブ

    private static Scene current;
    
    public static boolean first = true;
    public static SurfaceView view = null;
    public static Bitmap [] ball_img = new Bitmap[5];
    public static Handler guiHandler;
    public static boolean reset = true;
    
	public static GameData game;

	public static void startThread(){
		// Scenes and the game are set up only on the first call; later calls just restart the loop
		// with the current scene.
		if( first ){
			initScenes();
			resetGame();
			startScene( ThrowSC );
			first = false;
		}
		// A Thread can be started only once, so a new one is made when none exists or the last has
		// ended. Starting a running thread throws IllegalThreadStateException, which is logged and
		// ignored.
		if( thread==null || thread.getState()==Thread.State.TERMINATED ){
	    	thread = new Thread(){
	    		@Override
	    		public void run() {
	    			runLoop();
	    		}
	    	};
		}
		try{
			thread.start();
		}catch( IllegalThreadStateException e ){
			Log.v("EasyBowling", "IllegalThreadStateException");
		}
	}
	
	public static void interruptThread(){
		Log.v("EasyBowling", "interruptThread");
		// The loop sees the interrupt either at its top check or as InterruptedException from
		// sleep. Waiting for it to end lets the next startThread build a new thread. Sounds are
		// stopped in either case.
		Thread old = thread;
		if( old!=null && old.getState()!=Thread.State.TERMINATED ){
			old.interrupt();
			try{ old.join(); }catch( InterruptedException e ){ Log.v("EasyBowling", "InterruptedException",e); }
		}
		Sounds.term();
	}
	
	public static void runLoop(){
		Log.v("EasyBowling", "Loop in thread will start.");
		for(;;){
    		// Reads the static thread field, so the loop stops once that thread has been
    		// interrupted.
    		if( thread.isInterrupted() ){
    			Log.v("EasyBowling", "Thread is interrupted");
    			break;
    		}
			long start = System.currentTimeMillis();
			// current is read once per pass, so a scene swap takes effect on the next pass.
			Scene scene = current;
			if( view!=null ){
				scene.process( view );
	    		SurfaceHolder holder = view.getHolder();
	    		Canvas canvas = holder.lockCanvas();
	    		// lockCanvas can return null while the surface is not ready, and drawing is
	    		// skipped then; the finally posts the canvas even if draw throws.
	    		if( canvas!=null )
		    		try{
		    			scene.draw( canvas );
		    		}finally{
		    			holder.unlockCanvasAndPost(canvas);
		    		}
			}
			long elapsed = System.currentTimeMillis() - start;
			// Sleeps for the rest of the 25 ms: a pass taking 10 ms waits 15 ms, and one taking 25
			// ms or more starts the next pass at once.
			long towait = MILLIS_PER_FRAME - elapsed;

			if( 0 >= towait )
				continue;
			
			try {
				Thread.sleep( towait );
			} catch (InterruptedException e) {
				Log.v("EasyBowling", "InterruptedException",e);
				break;
			}
		}
		Log.v("EasyBowling", "runLoop End");
		// Cleared so that startThread creates a fresh thread next time.
		thread = null;
	}
	
	public static void initScenes(){
		Log.v("EasyBowling", "initScenes");
		psp = new Perspective();
		psp.eye_pnt = new Point( 535, -3200, 2005 );
		psp.draw_pnt[0] = new Point( 200, -1000, 2400 );
		psp.draw_pnt[1] = new Point( 870, -1000, 2200 );
		psp.draw_pnt[2] = new Point( 870, -1000,  400 );
		psp.draw_pnt[3] = new Point( 200, -1000,  200 );
		zoom = new Perspective();
		zoom.eye_pnt = new Point( 535, 8000, 2200 );
		zoom.draw_pnt[0] = new Point( 100, 10000, 2200 );
		zoom.draw_pnt[1] = new Point( 970, 10000, 2200 );
		zoom.draw_pnt[2] = new Point( 970, 10000,  400 );
		zoom.draw_pnt[3] = new Point( 100, 10000,  400 );
		// Loads ball1 to ball5 by resource name; view and context must already be set.
		for( int i=0; i<5; i++ )
			ball_img[i] = Utl.getImage( view.getResources(), Utl.getID(context, "drawable", "ball"+(i+1)), ball_img[i] );
	}
	
	public static void resetGame(){
		// save looks up id -1 and inserts a new row when no row has that id.
		game = new GameData( -1 );
		game.number = Data.getNextNumber( context, game.gameDate, 1, 1 );

		game.score.activeFrame = 1;
		game.score.activeBall = 1;
		game.tag = Data.GAME_tag[Data.HUM_ball];
		
		// Clears the hit and dead flags for all Data.PIN_count pins before the first throw.
		for( int i=0; i<Data.PIN_count; i++ ){
			Data.PIN_dead[i] = false;
			Data.PIN_hit[i] = false;
		}
		state = STATE_BALL_SELECT;
	}

	public static void startScene(Scene scene ){
		Log.v("EasyBowling","startScene: scene = "+scene);
		// Score widgets are refreshed and stale touches from the previous scene are dropped before
		// the new scene starts.
		setScore();
		synchronized( Main.class ){ events.clear(); }
		// No lock covers this, so the loop thread may call the new scene's process and draw before
		// init and start finish.
		current = scene;
		current.init( view );
		current.start( view );
	}
	
	public synchronized static MotionEvent event() {
		// Returns null when no event is queued.
		return events.size() > 0 ? events.poll() : null;
	}
	
	public synchronized static void queue( MotionEvent event ) {
		events.add( event );
	}
	
	public static void setMenu(){
        // context must be the Activity that holds the menu views.
        final Activity activity = (Activity)context;
		switch( state ){
		// Pause states show Resume, Title and End; the next-frame state shows only Next; the end
		// state shows New game, Share and Title; any other state hides the menu box.
		case STATE_THROW_MENU:
		case STATE_PLAY_MENU:
		case STATE_NEXT_MENU:
	        guiHandler.post( new Runnable(){
				public void run() {
					activity.findViewById(R.id.menubox).setVisibility( View.VISIBLE );
					activity.findViewById(R.id.btnNewgame).setVisibility( View.INVISIBLE );
					activity.findViewById(R.id.btnResume).setVisibility( View.VISIBLE );
					activity.findViewById(R.id.btnShare).setVisibility( View.GONE );
					activity.findViewById(R.id.btnTitle).setVisibility( View.VISIBLE );
					activity.findViewById(R.id.btnNext).setVisibility( View.GONE );
					activity.findViewById(R.id.btnEnd).setVisibility( View.VISIBLE );
				}
	        });
			break;
		case STATE_PLAY_NEXT:
	        guiHandler.post( new Runnable(){
				public void run() {
					activity.findViewById(R.id.menubox).setVisibility( View.VISIBLE );
					activity.findViewById(R.id.btnNewgame).setVisibility( View.INVISIBLE );
					activity.findViewById(R.id.btnResume).setVisibility( View.INVISIBLE );
					activity.findViewById(R.id.btnShare).setVisibility( View.GONE );
					activity.findViewById(R.id.btnTitle).setVisibility( View.INVISIBLE );
					activity.findViewById(R.id.btnNext).setVisibility( View.VISIBLE );
					activity.findViewById(R.id.btnEnd).setVisibility( View.GONE );
				}
	        });
			break;
		case STATE_PLAY_END:
	        guiHandler.post( new Runnable(){
				public void run() {
					activity.findViewById(R.id.menubox).setVisibility( View.VISIBLE );
					activity.findViewById(R.id.btnNewgame).setVisibility( View.VISIBLE );
					activity.findViewById(R.id.btnResume).setVisibility( View.GONE );
					activity.findViewById(R.id.btnShare).setVisibility( View.VISIBLE );
					activity.findViewById(R.id.btnTitle).setVisibility( View.VISIBLE );
					activity.findViewById(R.id.btnNext).setVisibility( View.GONE );
					activity.findViewById(R.id.btnEnd).setVisibility( View.GONE );
				}
	        });
			break;
		default:
	        guiHandler.post( new Runnable(){
				public void run() {
					activity.findViewById(R.id.menubox).setVisibility( View.INVISIBLE );
				}
	        });
		}
	}	
	
	public static int getViewTop( int width ){
		int [] location = new int[2];
		if( view!=null )
			view.getLocationOnScreen( location );
		// Falls back to a fifth of width when the view is missing or its top is at 0, so a width
		// of 1080 gives 216.
		return (location[1]==0) ? width/5 : location[1];
	}
	
	public static void setScore(){
        final Activity activity = (Activity)context;
        // game is read when the Runnable runs, so the widgets show whichever game is current then,
        // not at the time of the call.
        guiHandler.post( new Runnable(){
			public void run() {
		        Drawable d = activity.getResources().getDrawable(R.drawable.back_gradient);
				((ScoreWidget)activity.findViewById(R.id.score)).setImage(d);
				((ScoreWidget)activity.findViewById(R.id.score)).setScore(game.score);
				((ScoreWidget)activity.findViewById(R.id.score)).invalidate();
				((PinViewWidget)activity.findViewById(R.id.pinview)).setScore(game.score);
				((PinViewWidget)activity.findViewById(R.id.pinview)).invalidate();
			}
        });
	}
}
