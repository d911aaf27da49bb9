/*
 * Models one bowling frame: up to three throws, each a Bowling with a ten-character knockdown
 * string and a per-pin state array, plus links to the neighbouring frames. setPinState edits the
 * knockdown strings from pin taps and recomputes pin counts. updatePinState turns those strings
 * back into state codes: 0 down on this throw, 1 down on the next, 2 neither. getText and isSplit
 * read the result for display. In the tenth frame, setPinState seeds a follow-up throw from the
 * state array that updatePinState last filled, and frames travel as Parcelables without their next
 * and prev links.
 */
package com.zalvavan.android.easybowling;

import android.os.Parcel;
import android.os.Parcelable;

public class Frame implements Parcelable {

	public int number;			//フレーム番号
	/**
	 * Stays -1 until a score is assigned elsewhere; writeToParcel carries it unchanged.
	 */
	public int score=-1;		//フレームスコア
	/**
	 * Frames 1 to 9 use only the first two entries; the tenth frame uses all three.
	 */
	public Bowling[] bowling = new Bowling[3];
	public Frame next;
	public Frame prev;
	public Frame(){
		for( int i=0; i<3; i++ )
			bowling[i] = new Bowling();
	}

	/**
	 * Reads fields in the same order writeToParcel writes them; next and prev are not in the
	 * parcel, so they stay null.
	 */
	private Frame(Parcel in) {
		number = in.readInt();
		score  = in.readInt();
		// readArray は Object[] を返すため要素ごとに変換する
		Object[] items = in.readArray(Bowling.class.getClassLoader());
		if( items!=null ){
			bowling = new Bowling[items.length];
			for( int i=0; i<items.length; i++ )
				bowling[i] = (Bowling)items[i];
		}else{
			bowling = null;
		}
	}
	
	/**
	 * Returns the score-sheet mark for throw n, counted from 1: "F" for a foul, "G" for a gutter
	 * with no pins, "S" for a strike, "/" for a spare, "-" for zero, otherwise the pin count, and
	 * "" when the throw has no input. Pins 7 then 3 in frame 4 give "7" for n=1 and "/" for n=2.
	 */
	public String getText( int n ){
		String ret="";
		if( bowling[n-1].isInput ){
			if( bowling[n-1].isFoul ){
				ret = "F";
			}else{
				if( bowling[n-1].isGutter && bowling[n-1].pin==0 ){
					ret = "G";
				}else{
					if( number<10 ){
						if( n==1 ){
							if( bowling[0].pin==10 )	//Strike
								ret = "S";
							else
								ret = String.valueOf( bowling[0].pin );
						}else{
							if( bowling[0].pin!=10 && getPin()==10 )
								ret = "/";
							else{
								if( bowling[1].pin==0 )
									ret = "-";
								else
									ret = String.valueOf( bowling[1].pin );
							}
						}
					}else{
						/* 10Frame */
						if( n==1 ){
							if( bowling[0].pin==10 )
								ret = "S";
							else
								ret = String.valueOf( bowling[0].pin );
						}else
						if( n==2 ){
							if( bowling[0].pin!=10 && getPin()==10 )
								ret = "/";
							else
							if( bowling[0].pin==10 && bowling[1].pin==10 )
								ret = "S";
							else{
								if( bowling[1].pin==0 )
									ret = "-";
								else
									ret = String.valueOf( bowling[1].pin );
							}
						}else
						if( n!=2 ){
							// The third throw of the tenth frame counts as a spare only after a
							// strike and then a non-strike that the third throw clears: 10, 4, 6
							// shows S, 4, /.
							if( getText(1).equals("S") && !getText(2).equals("S") && bowling[1].pin+bowling[2].pin==10 )
								ret = "/";
							else
							if( bowling[2].pin==10 )	//Strike
								ret = "S";
							else
							if( bowling[2].pin==0 )
								ret = "-";
							else
								ret = String.valueOf( bowling[2].pin );
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Frames 1 to 9 report the first throw's split for either n. In the tenth frame, n=2 is
	 * checked only after a first-throw strike and n=3 only after two strikes; every other case
	 * returns false.
	 */
	public boolean isSplit( int n ){
		boolean ret = false;
		
		if( bowling[n-1].isInput ){
			if( number<10 ){
				ret = bowling[0].isSplit();
			}else{
				if( n==1 )
					ret = bowling[0].isSplit();
				else
				if( n==2 ){
					if( bowling[0].pin==10 )
						ret = bowling[1].isSplit();
				}else
				if( bowling[0].pin==10 && bowling[1].pin==10 )
						ret = bowling[2].isSplit();
			}
		}
		return ret;
	}
	
	/**
	 * Sum of the first two throws; getText treats 10 here, with a first throw under 10, as a
	 * spare.
	 */
	public int getPin(){
		return bowling[0].pin + bowling[1].pin;
	}
	
	
	/**
	 * フレーム状態を設定する
	 * @param b		投球番号 
	 * @param p		ピン配列インデックス
	 * @param s		設定ステータス(0:ダウン, 1:アップ, 2:ブランク)
	 */
	public void setPinState(int b, int p, int s){
		// Frames 1 to 9 ignore b: s picks which of the two strings gets '1' at pin p (0 first, 1
		// second, 2 neither), so a pin is never marked down on both throws. The tenth frame edits
		// only throw b and then rebuilds the throws after it.
		char [] p1 = bowling[0].knockdown.toCharArray();
		char [] p2 = bowling[1].knockdown.toCharArray();
		char [] p3 = bowling[2].knockdown.toCharArray();
		if( number<10 ){
			switch( s ){
				case 0: p1[p]='1'; p2[p]='0';  break;
				case 1: p1[p]='0'; p2[p]='1';  break;
				case 2: p1[p]='0'; p2[p]='0';  break;
			}
			bowling[1].isInput=true;
			bowling[0].knockdown = String.valueOf(p1);
			bowling[1].knockdown = String.valueOf(p2);
			bowling[0].pin = bowling[0].getPin();
			bowling[1].pin = bowling[1].getPin();
		}else{
			switch( b ){
				case 0:
					p1[p] = ((s==0) ? '1' : '0');
					bowling[0].knockdown = String.valueOf(p1);
					bowling[0].pin = bowling[0].getPin();
					// If the first throw leaves pins standing, throw 2 is seeded from the pins
					// whose first-throw state is 1, as last filled by updatePinState, and throw 3
					// is cleared. A strike clears both later throws.
					if( bowling[0].pin<10 ){
						bowling[1].isInput=true;
						bowling[1].knockdown = getKnockdown(bowling[0]);
						bowling[1].pin = bowling[1].getPin();
						bowling[2] = new Bowling();
					}else{
						bowling[1] = new Bowling();
						bowling[2] = new Bowling();
					}
					break;
				case 1:
					p2[p] = ((s==0) ? '1' : '0');
					bowling[1].knockdown = String.valueOf(p2);
					bowling[1].pin = bowling[1].getPin();
					// Same pattern for throw 2: an open result seeds throw 3 from throw 2's state
					// array, and a full 10 leaves throw 3 blank.
					if( bowling[1].pin<10 ){
						bowling[2].isInput=true;
						bowling[2].knockdown = getKnockdown(bowling[1]);
						bowling[2].pin = bowling[2].getPin();
					}else{
						bowling[2] = new Bowling();
					}
					break;
				case 2:
					p3[p] = ((s==0) ? '1' : '0');
					bowling[2].knockdown = String.valueOf(p3);
					bowling[2].pin = bowling[2].getPin();
					break;
			}
		}
	}
	
	/**
	 * Builds a ten-character string with '1' where the throw's state is 1 and '0' elsewhere.
	 */
	private String getKnockdown( Bowling b ){
		String ret="";
		for( int i=0; i<10; i++ ){
			ret += ((b.state[i]==1) ? "1":"0");
		}
		return ret;
	}
	
	/**
	 * Inverts the first ten characters, with '0' becoming '1' and anything else '0', so
	 * "1100000000" gives "0011111111". The source must hold at least ten characters.
	 */
	public static String getSparePattern( String source ){
		String ret="";
		char [] p = source.toCharArray();
		for( int i=0; i<10; i++ ){
			ret += ((p[i]=='0') ? "1":"0");
		}
		return ret;
	}
	
	/**
	 * Frames 1 to 9 fill only the first throw's states, and only once that throw has input. In the
	 * tenth frame, throw 1 compares strings 1 and 2, throw 2 compares strings 2 and 3, and throw 3
	 * sees only its own string, so its states are only 0 or 2.
	 */
	public void updatePinState(){
		char [] p1 = bowling[0].knockdown.toCharArray();
		char [] p2 = bowling[1].knockdown.toCharArray();
		char [] p3 = bowling[2].knockdown.toCharArray();
		if( number<10 ){
			if( bowling[0].isInput ){
				for( int i=0; i<10; i++ ){
					if( p1[i]=='1' )
						bowling[0].state[i]=0;
					else
					if( p2[i]=='1' )
						bowling[0].state[i]=1;
					else
						bowling[0].state[i]=2;
				}
			}
		}else{
			for( int b=1; b<=3; b++ ){
				switch(b){
					case 1:
						if( bowling[0].pin==10 ){
							for( int i=0; i<10; i++ ){
									bowling[0].state[i] = 0;
							}
						}
						for( int i=0; i<10; i++ ){
							if( p1[i]=='1' )
								bowling[0].state[i] = 0;
							else
							if( p2[i]=='1' )
								bowling[0].state[i] = 1;
							else
								bowling[0].state[i] = 2;
						}
						break;
					case 2:
						if( bowling[1].pin==10 ){
							for( int i=0; i<10; i++ ){
									bowling[1].state[i] = 0;
							}
						}
						for( int i=0; i<10; i++ ){
							if( p2[i]=='1' )
								bowling[1].state[i] = 0;
							else
							if( p3[i]=='1' )
								bowling[1].state[i] = 1;
							else
								bowling[1].state[i] = 2;
						}
						break;
					case 3:
						if( bowling[2].pin==10 ){
							for( int i=0; i<10; i++ ){
									bowling[2].state[i] = 0;
							}
						}
						for( int i=0; i<10; i++ ){
							if( p3[i]=='1' )
								bowling[2].state[i] = 0;
							else
								bowling[2].state[i] = 2;
						}
						break;
				}
			}
		}
	}
	
	public static final Parcelable.Creator<Frame> CREATOR = new Parcelable.Creator<Frame>() {
		
		public Frame createFromParcel(Parcel in) {
			return new Frame(in);
		}
		
		public Frame[] newArray(int size) {
			return new Frame[size];
		}
		
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * The order must match the Parcel constructor.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(number);
		out.writeInt(score);
		out.writeArray(bowling);
	}

}
