/*
 * Runs the game screen: it puts a MainView into the main layout, sizes the six menu buttons from
 * the screen width, and turns back-key releases and button clicks into changes of the shared
 * static Main.state, calling Main.setMenu after each change. Lifecycle callbacks pause and resume
 * the background music through Sounds and stop or restart the game thread through Main. The thread
 * is restarted in onResume only when Main.view is set; on first launch MainView.surfaceCreated
 * starts it instead. Sharing a game image needs both storage permissions, so a missing grant sends
 * the request first and saves the image in onRequestPermissionsResult.
 */
package com.zalvavan.android.easybowling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Game screen: hosts the game surface and the menu buttons; the back key and the buttons move
 * Main.state between states and call Main.setMenu after each change.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Tags the storage permission request so onRequestPermissionsResult can tell its result apart
	 * from others.
	 */
	private final int REQUEST_CODE = 1;
	
	public void onCreate(Bundle savedInstanceState) {
		
		Log.v("EasyBowling", "onCreate:MainActivity");
		
		super.onCreate(savedInstanceState);
		// Hardware volume keys change the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Cleared before the surface exists, so an onResume that runs before surfaceCreated does
		// not start the thread.
		Main.view=null;
		setContentView(R.layout.main);

		LinearLayout mainView = (LinearLayout) findViewById(R.id.main);
		MainView view = new MainView(this);
		mainView.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		//ボタン文字サイズ調整
		WindowManager wm = getWindowManager();
		Display disp = wm.getDefaultDisplay();
		// Button text is one seventeenth of the screen width in pixels, passed through
		// Utl.getPxToDp; a 1080-pixel-wide display gives 63 pixels before conversion.
		float txtsz = Utl.getPxToDp(getResources(),(int) (disp.getWidth() / 17f));
		((TextView) findViewById(R.id.btnNewgame)).setTextSize(txtsz);
		((TextView) findViewById(R.id.btnResume)).setTextSize(txtsz);
		((TextView) findViewById(R.id.btnShare)).setTextSize(txtsz);
		((TextView) findViewById(R.id.btnTitle)).setTextSize(txtsz);
		((TextView) findViewById(R.id.btnNext)).setTextSize(txtsz);
		((TextView) findViewById(R.id.btnEnd)).setTextSize(txtsz);

		// The no-argument Handler binds to the looper of the thread that creates it, here the UI
		// thread.
		Main.guiHandler=new Handler();
		
    }
    
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// A back key-down is not passed on and still returns true, so only the key-up below acts.
		boolean result=true;
		
		//キーコード、アクション判定
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			// Playing states move to their menu state, menu and end states ask before quitting,
			// and ball select closes the screen.
			if(event.getAction() == KeyEvent.ACTION_UP){
				switch(Main.state){
					case Main.STATE_THROW:
					case Main.STATE_THROW_NEXT:
						Main.state=Main.STATE_THROW_MENU;
						break;
					case Main.STATE_THROW_MENU:
					case Main.STATE_PLAY_MENU:
					case Main.STATE_PLAY_END:
					// Music is paused before the dialog opens, so both No and cancel (back key or
					// outside tap) must resume it.
					case Main.STATE_NEXT_MENU:
						//音停止
						Sounds.pauseBgm();
						//終了確認
						new AlertDialog.Builder(this)
							.setTitle("EasyBowling")
							.setMessage(Utl.getString(this, R.string.exit_msg))
							.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog,int which){
									Main.interruptThread();
									finish();
									MainActivity.this.moveTaskToBack(true);
								}
							})
							.setNegativeButton("No", new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog,int which){
									//音再開
									Sounds.resumeBgm();
								}
	    						
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener(){
								public void onCancel(DialogInterface dialog){
									//音再開
									Sounds.resumeBgm();
								}
							})
							.show();
						break;
					case Main.STATE_PLAY_RUN:
						Main.state=Main.STATE_PLAY_MENU;
						break;
					case Main.STATE_PLAY_NEXT:
						Main.state=Main.STATE_NEXT_MENU;
						break;
					case Main.STATE_BALL_SELECT:
						finish();
						break;
				}
				// Runs for every back release, including states no case handles, so the menu
				// always matches Main.state.
				Main.setMenu();
				// Returns false once the back release has been handled here.
				result=false;
			}
		}else{
			// Keys other than back get the default handling.
			result=super.dispatchKeyEvent(event);
		}
        return result;
    }
    
    /**
     * The music is paused and the game thread stopped before the Activity is paused.
     */
    protected void onPause() {
    	Log.v("EasyBowling", "onPause:MainActivity");
    	//音停止
    	Sounds.pauseBgm();
    	//スレッド終了待ち
    	Main.interruptThread();
		super.onPause();
    }
    
    protected void onResume() {
    	Log.v("EasyBowling", "onResume:MainActivity");
    	//音再開
    	Sounds.init(getApplicationContext());
    	// Sounds.init runs on every resume, before the music is resumed.
    	Sounds.resumeBgm();
    	// Resets Main.time to the current clock, as the Resume button also does.
    	Main.time=System.currentTimeMillis();
    	if(Main.view!=null) Main.startThread();
		super.onResume();
    }
    
    protected void onDestroy(){
    	Log.v("EasyBowling", "onDestroy:MainActivity");
    	Sounds.term();
    	super.onDestroy();
    }
    
	@Override
	public void onClick(View v) {
		Log.v("EasyBowling", "onClick:MainActivity");
		switch(v.getId()){
		// The state and menu change first, then the game is reset and the throw scene started.
		case R.id.btnNewgame:
			Main.state=Main.STATE_THROW;
			Main.setMenu();
			Main.resetGame();
    		Main.startScene(Main.ThrowSC);
    		break;
		case R.id.btnResume:
			// Each menu state returns to the state it was opened from; any other state is left as
			// is, and the menu is refreshed either way.
			switch(Main.state){
				case Main.STATE_THROW_MENU:
					Main.state=Main.STATE_THROW;
					break;
				case Main.STATE_PLAY_MENU:
					Main.state=Main.STATE_PLAY_RUN;
					break;
				case Main.STATE_NEXT_MENU:
					Main.state=Main.STATE_PLAY_NEXT;
					break;
			}
			Main.setMenu();
            Main.time = System.currentTimeMillis();
			break;
		case R.id.btnShare:
			// Saving needs both storage permissions; if either is missing, both are requested and
			// the save happens in onRequestPermissionsResult.
			if(ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED &&
			   ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
				WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
				Display disp = wm.getDefaultDisplay();
				Data.saveAsImage(this,Main.game,disp.getWidth());
			}else{
				// パーミッションがなかったらパーミッション要求ダイアログ表示
				String[] permissions = new String[] {
						"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"
				};
				ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
			}
			break;
		case R.id.btnTitle:
			// Sets the state to throw before closing.
			Main.state=Main.STATE_THROW;
			finish();
			break;
		case R.id.btnNext:
			// Acts only in the next-frame state; in any other state the click does nothing.
			if(Main.state==Main.STATE_PLAY_NEXT){
        		Main.state=Main.STATE_THROW;
    			Main.setMenu();
    			Main.startScene(Main.ThrowSC);
			}
			break;
		// Same quit confirmation as the back key in menu states.
		case R.id.btnEnd:
			//音停止
			Sounds.pauseBgm();
			//終了確認
			new AlertDialog.Builder(this)
				.setTitle("EasyBowling")
				.setMessage(Utl.getString(this, R.string.exit_msg))
				.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
						Main.interruptThread();
						finish();
						MainActivity.this.moveTaskToBack(true);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
						//音再開
						Sounds.resumeBgm();
					}
					
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener(){
					public void onCancel(DialogInterface dialog){
						//音再開
						Sounds.resumeBgm();
					}
				})
				.show();
			break;
		default:
			break;
		}
	}

    //パーミッション取得の結果を受け取る
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){

    	Log.v("Rpsa","onRequestPermissionsResult");
        switch(requestCode){
	        case REQUEST_CODE:
            // An empty result array does nothing, with neither toast nor save.
            if(grantResults.length > 0){
		            boolean result = true;
		            for(int count = 0; count < grantResults.length; count++){
		                // One denied entry is enough to show the failure toast instead of saving.
		                if(grantResults[count] != PackageManager.PERMISSION_GRANTED){
		                    result = false;
		                    break;
		                }
		            }
		            //どれか一つでもパーミッションが拒否された場合
		            if(result != true){
		                //エラーメッセージ発行
		                Toast t = Toast.makeText(this,"Permissions\nFailed",Toast.LENGTH_LONG);
		                t.show();
		            }else{
						WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
						Display disp = wm.getDefaultDisplay();
						Data.saveAsImage(this,Main.game,disp.getWidth());
		            }
		        }
	        break;
        }
    }
}
