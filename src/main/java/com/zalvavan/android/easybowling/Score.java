/*
 * Holds one bowling game of ten linked frames and computes its cumulative frame scores and
 * per-game counters (strikes, spares, splits, open frames, balls). A game is built empty, rebuilt
 * from a database row, or restored from a Parcel; every path re-links the frames through
 * prev/next, which update() follows to collect strike and spare bonuses from later balls.
 * getScoreText() produces the compact per-ball string that the Cursor constructor parses back.
 * Callers set each ball's data on the frames and then call update() to refresh the scores and
 * counters.
 */
package com.zalvavan.android.easybowling;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * スコアを表すクラス
 */

public class Score implements Parcelable{
	/**
	 * Always ten frames; bowling[2] is only read for the 10th frame, which allows a third ball.
	 */
	public Frame frames[] = new Frame[10];
	/**
	 * ScoreWidget treats these as 1-based: activeFrame 0 means no frame is highlighted, and
	 * activeBall picks the box inside the 10th frame.
	 */
	public int activeFrame = 0;
	public int activeBall = 0;
	
	/**
	 * These counters are derived values: update() resets and recounts all of them from the frames
	 * on each call.
	 */
	public int strike = 0;
	public int spare = 0;
	public int split = 0;
	public int nohead = 0;
	public int openframe = 0;
	
	/**
	 * first counts balls thrown at a full rack, including the 10th frame's extra balls after a
	 * strike or spare; second counts second balls of non-strike frames.
	 */
	public int first = 0;
	public int second = 0;
	
	
	/**
	 * Every frame, the 10th included, starts with a second ball of zero pins and a knockdown
	 * string of ten '0's, so a second ball not yet thrown adds nothing to the running total.
	 */
	public Score(){
		for (int i=0; i<10; i++){
			frames[i] = new Frame();
			frames[i].number = i+1;
			frames[i].bowling[1].knockdown = "0000000000";
			frames[i].bowling[1].pin = 0;
		}
		for (int i=0; i<10; i++){
			if(i>0) frames[i].prev = frames[i-1];
			if(i<9) frames[i].next = frames[i+1];
		}
		
	}
	
	/**
	 * Expects a Score column of 21 characters (two per frame for frames 1 to 9, three for the
	 * 10th), the layout getScoreText() writes. Knockdowns come from columns named by frame index
	 * and ball, e.g. frame index 0, ball 2 reads "P02", and frame totals from "F0" to "F9". Every
	 * ball is marked as input.
	 */
	public Score(Cursor c){
		char[] arrScore = c.getString(c.getColumnIndex("Score")).toCharArray();
		int k = 0;
		for (int i=0; i<10; i++){
			frames[i] = new Frame();
			frames[i].number = i+1;
			
			int nRound = 2;
			if(i == 9) nRound = 3;
			
			for (int j=0; j<nRound; j++){
				switch(arrScore[k]){
				case 'S':
					frames[i].bowling[j].pin = 10;
					break;
				case '/':
					// A spare takes the rest of ten from the previous ball in the same frame, e.g.
					// a first ball of 7 gives this ball 3.
					frames[i].bowling[j].pin = 10 - frames[i].bowling[j-1].pin;
					break;
				case 'F':
					frames[i].bowling[j].pin = 0;
					frames[i].bowling[j].isFoul = true;
					break;
				case 'G':
					frames[i].bowling[j].pin = 0;
					frames[i].bowling[j].isGutter = true;
					break;
				default:
					// Any other character is read as a single-digit pin count.
					frames[i].bowling[j].pin = Integer.parseInt(String.valueOf(arrScore[k]));
				}
				frames[i].bowling[j].knockdown = c.getString(c.getColumnIndex("P"+i+(j+1)));
				frames[i].bowling[j].isInput = true;
				k++;
			}
			frames[i].score = c.getInt(c.getColumnIndex("F"+i));
		}
		// Links are set only after all ten frames exist, since each frame points to its
		// neighbours.
		for (int i=0; i<10; i++){
			if(i>0) frames[i].prev = frames[i-1];
			if(i<9) frames[i].next = frames[i+1];
		}
	}
	
	private Score(Parcel in){
		// Fields must be read in the same order writeToParcel writes them. The frame links are
		// rebuilt below after reading.
		// readArray は Object[] を返すため要素ごとに変換する
		Object[] items = in.readArray(Frame.class.getClassLoader());
		// Copies as many frames as the Parcel held into the fixed ten-slot array.
		for (int i=0; i<items.length; i++)
			frames[i] = (Frame)items[i];
		activeFrame = in.readInt();
		activeBall = in.readInt();
		strike = in.readInt();
		spare = in.readInt();
		split = in.readInt();
		nohead = in.readInt();
		openframe = in.readInt();
		first = in.readInt();
		second = in.readInt();
		for (int i=0; i<10; i++){
			if(i>0) frames[i].prev = frames[i-1];
			if(i<9) frames[i].next = frames[i+1];
		}
	}
	
	/**
	 *  スコア文字列を取得
	 */
	public String getScoreText(){
		String ret = "";
		for (int i=0; i<10; i++){
			if(i < 9){
				if(frames[i].bowling[0].pin == 10){
					// Strike
					ret += "S0";
				}else if(frames[i].getPin() == 10){
					// Spare
					ret += frames[i].bowling[0].getText();
					ret += "/";
				}else{
					// Open frame
					ret += frames[i].bowling[0].getText();
					ret += frames[i].bowling[1].getText();
				}
			}else{
				// 10th frame
				if(frames[i].bowling[0].pin == 10){	// Strike
					ret += "S";
					// 2nd
					if(frames[i].bowling[1].pin == 10){
						ret += "S";
						// 3rd
						if(frames[i].bowling[2].pin == 10){
							ret += "S";
						}else{
							ret += frames[i].bowling[2].getText();
						}
					}else{
						// After a 10th-frame strike, the second and third balls are written as a
						// spare when they sum to ten, e.g. S, 7, 3 becomes "S7/".
						if(frames[i].bowling[1].pin + frames[i].bowling[2].pin == 10){
							// Spare
							ret += frames[i].bowling[1].getText();
							ret += "/";
						}else{
							// Open
							ret += frames[i].bowling[1].getText();
							ret += frames[i].bowling[2].getText();
						}
					}
				}else{
					if(frames[i].getPin() == 10){
						// Spare
						ret += frames[i].bowling[0].getText();
						ret += "/";
						// 3rd
						if(frames[i].bowling[2].pin == 10){
							ret += "S";
						}else{
							ret += frames[i].bowling[2].getText();
						}
					}else{
						// Open
						ret += frames[i].bowling[0].getText();
						ret += frames[i].bowling[1].getText();
						// An open 10th frame has no third ball; the '0' keeps the frame three
						// characters long.
						ret += "0";
					}
				}
			}
		}
		Log.v("EasyBowling", "score:"+ret);
		return ret;
	}
	
	/* スコアを更新 */
	public void update(){
		// 初期化
		strike = 0;
		spare = 0;
		split = 0;
		nohead = 0;
		openframe = 0;
		first = 0;
		second = 0;
		
		int score = 0;
		for(int i = 0 ; i < 10; i++){
			Frame frame = frames[i];

			int bonus = 0;
			if(i < 9){	// 第1-9フレームの場合
				// An unstarted frame is skipped, so it changes neither the counters nor the
				// running total.
				if(!frame.bowling[0].isInput){
					frame.score = -1;
					continue;
				}
				// 1st
				first++;
				nohead += frame.bowling[0].knockdown.substring(0,1).equals("0") ? 1 : 0;
				split += frame.bowling[0].isSplit() ? 1 : 0;
				if(frame.bowling[0].pin == 10){	// Strike
					strike++;
					// When the next frame is 2 to 9, a second strike takes its bonus from the
					// frame after that; when the next frame is the 10th, there is no frame after
					// it, so the 10th's own second ball is used.
					if(frame.next.number < 10){	// 10フレームまでの場合
						if(frame.next.bowling[0].isInput){
							if(frame.next.bowling[0].pin == 10){	// 1st
								bonus += 10;
								if(frame.next.next.bowling[0].isInput){
									bonus += frame.next.next.bowling[0].pin;
								}else{
									bonus = -1;
								}
							}else{
								bonus += frame.next.getPin();
							}
						}else{
							bonus = -1;
						}
					}else{	// 10フレームの場合
						if(frame.next.bowling[0].isInput){
							if(frame.next.bowling[0].pin == 10){	// 1st
								bonus += 10;
								if(frame.next.bowling[1].isInput){
									bonus += frame.next.bowling[1].pin;
								}else{
									bonus = -1;
								}
							}else{
								bonus += frame.next.getPin();
							}
						}else{
							bonus = -1;
						}
					}
				}else{	// Strike以外
					// 2nd
					second++;
					if(frame.getPin() == 10){	// Spare
						spare++;
						if(frame.next.bowling[0].isInput){
							bonus += frame.next.bowling[0].pin;
						}else{
							bonus = -1;
						}
					}else{	// Open
						openframe++;
					}
				}
				
				// bonusがマイナスの時（＝次ボールが未入力）は累計点も出さない
				if(bonus < 0){
					score = -1;
				}else{
					score += frame.getPin() + bonus;
				}
				frame.score = score;
			}else{	// 第10フレームの場合
				// In the 10th frame, bonus accumulates the whole frame count, not an extra, e.g.
				// strike, strike, 7 gives 10 + 10 + 7 = 27, and spare 6/4 then 5 gives 10 + 5 =
				// 15.
				if(frame.bowling[0].isInput){
					// 1st
					first++;
					nohead += frame.bowling[0].knockdown.startsWith("0") ? 1 : 0;
					split += frame.bowling[0].isSplit() ? 1 : 0;
					if(frame.bowling[0].pin == 10){	// Strike
						bonus += 10;
						strike++;
						if(frame.bowling[1].isInput){
							if(frame.bowling[1].pin == 10){	// 2nd
								// Strike第2投目
								first++;
								nohead += frame.bowling[1].knockdown.startsWith("0") ? 1 : 0;
								split += frame.bowling[1].isSplit() ? 1 : 0;
								strike++;
								bonus += 10;
								if(frame.bowling[2].isInput){
									first++;
									nohead += frame.bowling[2].knockdown.startsWith("0") ? 1 : 0;
									split += frame.bowling[2].isSplit() ? 1 : 0;
									if(frame.bowling[2].pin == 10){
										strike++;
									}
									bonus += frame.bowling[2].pin;
								}else{
									bonus = -1;
								}
							}else{
								if(frame.bowling[2].isInput){	// 2nd
									first++;
									nohead += frame.bowling[1].knockdown.startsWith("0") ? 1 : 0;
									split += frame.bowling[1].isSplit() ? 1 : 0;
									second++;
									if(frame.bowling[1].pin + frame.bowling[2].pin == 10){	// スペア
										spare++;
									}
									bonus += frame.bowling[1].pin + frame.bowling[2].pin;
								}else{
									bonus = -1;
								}
							}
						}else{
								bonus = -1;
						}
					}else{	// Strike以外
						// 2nd
						second++;
						if(frame.getPin() == 10){	// Spare
							bonus += 10;
							spare++;
							if(frame.bowling[2].isInput){
								first++;
								nohead += frame.bowling[2].knockdown.startsWith("0") ? 1 : 0;
								split += frame.bowling[2].isSplit() ? 1 : 0;
								if(frame.bowling[2].pin == 10)strike++;
								bonus += frame.bowling[2].pin;
							}else{
								bonus = -1;
							}
						}else{	// Open
							// An open 10th frame simply adds its pins, with no third ball needed.
							bonus = frame.getPin();
							openframe++;
						}
					}
					
					// bonusがマイナスの時（＝次ボールが未入力）は累計点も出さない
					if(bonus < 0){
						score = -1;
					}else{
						score += bonus;
					}
					frame.score = score;
				}else{
					frame.score = -1;
				}
			}
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must match the read order in the Parcel constructor; prev/next links are
		// not written and are rebuilt there.
		out.writeArray(frames);
		out.writeInt(activeFrame);
		out.writeInt(activeBall);
		out.writeInt(strike);
		out.writeInt(spare);
		out.writeInt(split);
		out.writeInt(nohead);
		out.writeInt(openframe);
		out.writeInt(first);
		out.writeInt(second);
	}
	
	/**
	 * Required by Parcelable so Score objects can be recreated from a Parcel, e.g. when passed
	 * between Android components.
	 */
	public static final Parcelable.Creator<Score> CREATOR = new Parcelable.Creator<Score>(){
		@Override
		public Score createFromParcel(Parcel in) {
			return new Score(in);
		}

		@Override
		public Score[] newArray(int size) {
			return new Score[size];
		}
	};

}
