/*
 * Custom Android View that draws a bowling score sheet for one Score: a background image, a
 * highlight on the active frame or ball, frame and ball box lines, marks for each ball, split
 * circles and running totals. onMeasure fixes the height to a tenth of the width, and onDraw
 * passes the full view area to drawScore, which lays out ten frames across it. setImage and
 * setScore supply the drawable and the data; without an image only lines and text are drawn.
 */
package com.zalvavan.android.easybowling;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class ScoreWidget extends View {
    private Score score = null;
    /**
     * When null, neither the background nor the active-frame highlight is drawn.
     */
    Drawable back = null;
    Paint paint = new Paint();

    public ScoreWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setImage(Drawable image){
    	back = image;
    }
    
    public void setScore(Score score){
    	this.score = score;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
    	int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Keeps a 10:1 aspect ratio whatever height the parent offers, e.g. 1050 px wide gives 105
        // px tall.
        setMeasuredDimension(widthSize, widthSize/10);
    }

    @Override
    public void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	
    	float width = getWidth();
    	float height = getHeight();

    	drawScore(canvas, 0, 0, width, height);
    }
    
    public void drawScore(Canvas canvas, float top, float left, float width, float height){
    	float right = left + width;
    	float bottom = top + height;
    	float vcenter = top + height/2;
    	// The width is split into 21 ball boxes: frames 1 to 9 take two each and the 10th takes
    	// three. Example for width 1050: bwidth 50, fwidth 100, fleft[i] = 100·i, so the 10th
    	// frame spans 900 to 1050.
    	float bwidth = width/21;
    	float bheight = height/2;
    	float fwidth = (width-bwidth)/10;

    	float[] fleft = new float[11];
    	for (int i=0; i<=10; i++){
    		// Truncating to whole pixels keeps frame edges aligned with the integer bounds used
    		// for the drawables.
    		fleft[i] = (int)(i*(width-bwidth)/10) + left;
    	}
    	
    	if(back != null){
    		// Back
    		back.setBounds((int)left, (int)top, (int)right, (int)bottom);
    		back.draw(canvas);
    		
    		// アクティブ枠
    		if(score != null && score.activeFrame > 0){
    	    	// The highlight drawables are fetched from resources on each draw.
    	    	Drawable back_top = getContext().getResources().getDrawable(R.drawable.back_active_top);
    	    	Drawable back_bottom = getContext().getResources().getDrawable(R.drawable.back_active_bottom);
    	    	if (score.activeFrame < 10){
    		    	back_top.setBounds((int)fleft[score.activeFrame-1], (int)top, (int)fleft[score.activeFrame], (int)vcenter);
    		    	back_top.draw(canvas);
    		    	back_bottom.setBounds((int)fleft[score.activeFrame-1], (int)vcenter, (int)fleft[score.activeFrame], (int)bottom);
    		    	back_bottom.draw(canvas);
    	    	}else{
    	    		// In the 10th frame the top highlight covers only the active ball's box: ball
    	    		// 1 from fleft[9] to fleft[10]-bwidth, ball 2 the next box up to fleft[10],
    	    		// any other value the last box up to right.
    	    		float x1;
    	    		if (score.activeBall == 1){
    	    			x1 = fleft[9];
    	    		}else if (score.activeBall == 2){
    	    			x1 = fleft[10] - bwidth;
    	    		}else{
    	    			x1 = fleft[10];
    	    		}
    	    		float x2;
    	    		if(score.activeBall == 1){
    	    			x2 = fleft[10] - bwidth;
    	    		}else if (score.activeBall == 2){
    	    			x2 = fleft[10];
    	    		}else{
    	    			x2 = right;
    	    		}
        	    	back_top.setBounds((int)x1, (int)top, (int)x2, (int)vcenter);
        	    	back_top.draw(canvas);
        	    	// The lower highlight spans the whole 10th frame, where its running total is
        	    	// drawn.
        	    	back_bottom.setBounds((int)fleft[score.activeFrame-1], (int)vcenter, (int)right, (int)bottom);
        	    	back_bottom.draw(canvas);
    	    	}
    		}
    	}
    	
    	// 枠線
    	paint.setAntiAlias(true);
    	paint.setColor(Color.BLACK);
    	paint.setStyle(Paint.Style.STROKE);
    	canvas.drawRect(left, top, right, bottom, paint);
    	canvas.drawLine(left, vcenter, right, vcenter, paint);

    	// スコア表示
    	if(score != null){
    		// テキストプロパティ
    		paint.setTextSize(bheight*0.7f);
    		paint.setTypeface(Typeface.DEFAULT_BOLD);
    		paint.setTextAlign(Paint.Align.CENTER);
    		Paint.FontMetrics fm = paint.getFontMetrics();
    		// Text height from the font metrics is used to place each baseline so the text sits
    		// roughly centred in its half-height row.
    		float theight = fm.bottom - fm.top - (fm.descent*2);
    		float baseY1 = top + bheight/2 + theight/2;
    		float baseY2 = vcenter + bheight/2 + theight/2;
    		float baseX =  bwidth/2;

    		for (int i=0; i<10; i++){
    			// 枠
	    		paint.setColor(Color.BLACK);
	        	// Frame dividers run the full height, except the 10th frame's right edge at
	        	// fleft[10], which only splits the top row so its total area stays one piece.
	        	canvas.drawLine(fleft[i+1], top, fleft[i+1], (i<9 ? bottom : vcenter), paint);
	    		canvas.drawLine(fleft[i+1]-bwidth, top, fleft[i+1]-bwidth, vcenter, paint);

    			// Text for the active frame is drawn in white over the highlight; the colour is
    			// reset to black at the start of each frame.
    			if(i==score.activeFrame-1) paint.setColor(Color.WHITE);
    			
    			if (i<9){
    				//累計スコア
    				if(score.frames[i].score >= 0){
    					canvas.drawText(""+score.frames[i].score, fleft[i]+bwidth, baseY2, paint);
    				}
    				
    				//スプリット
    				if (score.frames[i].isSplit(1)){	//スプリット
						paint.setStrokeWidth(1.5f);
						canvas.drawCircle(fleft[i]+bwidth/2, top+bheight/2, bheight*0.38f, paint);
						paint.setStrokeWidth(0);
					}
    				
    				//1球目
    				if (score.frames[i].getText(1).equals("S")){	//ストライクの場合
    		    		// A strike fills the frame's first-ball area, from the frame's left edge
    		    		// to the second-ball box.
    		    		drawStrike(canvas, paint, top, fleft[i+1]-bwidth, vcenter, fleft[i]);
    				}else{
    					canvas.drawText(score.frames[i].getText(1), fleft[i]+baseX, baseY1, paint);
    				}
    				
    				//2球目
    				if (score.frames[i].getText(2).equals("/")){	//スペアの場合
    					drawSpare(canvas, paint, top, fleft[i+1], vcenter, fleft[i+1]-bwidth);
    				}else{
    					canvas.drawText(score.frames[i].getText(2), fleft[i+1]-baseX, baseY1, paint);
    				}
    			}else{
    				//累計スコア
    				if(score.frames[i].score >= 0){
    					// The 10th frame's total is centred across its three-box width, fwidth +
    					// bwidth.
    					canvas.drawText(""+score.frames[i].score, left+width-(fwidth+bwidth)/2, baseY2, paint);
    				}
    				
					//1球目
    				if (i==score.activeFrame-1 && score.activeBall==1)paint.setColor(Color.WHITE);
    				else paint.setColor(Color.BLACK);
    				if (score.frames[i].isSplit(1)){	//スプリット
						paint.setStrokeWidth(1.5f);
						canvas.drawCircle(fleft[i]+baseX, top+bheight/2, bheight*0.38f, paint);
						paint.setStrokeWidth(0);
					}
    				if (score.frames[i].getText(1).equals("S")){	//ストライクの場合
    		    		drawStrike(canvas, paint, top, fleft[i+1]-bwidth, vcenter, fleft[i]);
    				}else{
    					canvas.drawText(score.frames[i].getText(1), fleft[i]+baseX, baseY1, paint);
    				}
    				
    				//2球目
    				if (i==score.activeFrame-1 && score.activeBall==2)paint.setColor(Color.WHITE);
    				else paint.setColor(Color.BLACK);
    				if (score.frames[i].isSplit(2)){	//スプリット
						paint.setStrokeWidth(1.5f);
						canvas.drawCircle(fleft[i+1]-bwidth+baseX, top+bheight/2, bheight*0.38f, paint);
						paint.setStrokeWidth(0);
					}
    				if (score.frames[i].getText(2).equals("S")){	//ストライクの場合
    		    		drawStrike(canvas, paint, top, fleft[i+1], vcenter, fleft[i+1]-bwidth);
    				}else if (score.frames[i].getText(2).equals("/")){	//スペアの場合
    					drawSpare(canvas, paint, top, fleft[i+1], vcenter, fleft[i+1]-bwidth);
    				}else{
    					canvas.drawText(score.frames[i].getText(2), fleft[i+1]-baseX, baseY1, paint);
    				}
    				
    				//3球目
    				if (i==score.activeFrame-1 && score.activeBall==3)paint.setColor(Color.WHITE);
    				else paint.setColor(Color.BLACK);
    				if (score.frames[i].isSplit(3)){	//スプリット
						paint.setStrokeWidth(1.5f);
						canvas.drawCircle(fleft[i+1]+baseX, top+bheight/2, bheight*0.38f, paint);
						paint.setStrokeWidth(0);
					}
    				if (score.frames[i].getText(3).equals("S")){	//ストライクの場合
    		    		drawStrike(canvas, paint, top, right, vcenter, fleft[i+1]);
    				}else if (score.frames[i].getText(3).equals("/")){	//スペアの場合
    					drawSpare(canvas, paint, top, right, vcenter, fleft[i+1]);
    				}else{
    					canvas.drawText(score.frames[i].getText(3), fleft[i+1]+baseX, baseY1, paint);
    				}
    			}
    		}
    	}
    }
    
    /**
     * Fills a bow-tie of two triangles meeting at the box centre, then restores STROKE so later
     * lines and circles stay outlines.
     */
    private void drawStrike(Canvas canvas, Paint paint, float top, float right, float bottom, float left){
		paint.setStyle(Paint.Style.FILL);
		Path path = new Path();
		path.moveTo(left, top);
		path.lineTo(right, bottom);
		path.lineTo(right, top);
		path.lineTo(left, bottom);
		path.lineTo(left, top);
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.STROKE);
    }
    
    /**
     * Fills the triangle below the diagonal from bottom-left to top-right, then restores STROKE
     * for the following outline drawing.
     */
    private void drawSpare(Canvas canvas, Paint paint, float top, float right, float bottom, float left){
		paint.setStyle(Paint.Style.FILL);
		Path path = new Path();
		path.moveTo(left, bottom);
		path.lineTo(right, top);
		path.lineTo(right, bottom);
		path.lineTo(left, bottom);
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.STROKE);
    }
}
