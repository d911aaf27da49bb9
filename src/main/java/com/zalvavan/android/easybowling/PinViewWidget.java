/*
 * Draws pin states either for one frame in a square (single) or for all ten frames of a Score in
 * one strip. onMeasure fixes the sizes, pin centres and frame edges that onDraw then uses. Each
 * pin is drawn from its state code: 0 as a small gray dot, 1 as gray with a black rim, 2 as white
 * with a black rim; any other code draws nothing.
 */
package com.zalvavan.android.easybowling;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

public class PinViewWidget extends View{

	private Paint paint;

    private Score score = null;
    private Frame frame = null;
    
	/**
	 * Pin centres relative to a frame's left edge: four rows at 0.8, 0.6, 0.4 and 0.2 of the
	 * height, holding one, two, three and four pins.
	 */
	private float cx[] = new float[10];
	private float cy[] = new float[10];
    private float radius;
    private float width,height;
    private float bwidth,fwidth;
    /**
     * Left edge of each frame cell; only set in strip mode, and onDraw reads it only there.
     */
    private float[] fleft;
    public boolean single;
    
	public PinViewWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.PinViewWidget);
		// single is false when the attribute is not set.
		single = tArray.getBoolean(R.styleable.PinViewWidget_single, false);
		tArray.recycle();
		paint = new Paint();
	}

    public void setScore(Score target){
    	score=target;
    }

    public void setFrame(Frame target){
    	frame=target;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	
    	float margin;
    	int w=MeasureSpec.getSize(widthMeasureSpec);
    	
    	// Single mode uses a square of the full width with one frame; strip mode uses width/10 for
    	// the height and splits the width into ten cells plus a leftover of width/21.
    	if(single){
    		width=w;
    		height=w;
    		fwidth=width;
    		radius=fwidth/12f;
    	}else{
	        //タイル一つのサイズ
	    	width=w;
	    	height=w/10;
	    	bwidth=width/21f;
	    	// For w 630: height 63, bwidth 30, fwidth 60, radius 5, and fleft[j] = 60j up to 600,
	    	// leaving 30 pixels on the right.
	    	fwidth=(width-bwidth)/10f;	//一つの枠サイズ
	        radius=fwidth/12f;
	        
			fleft=new float[11];
			for(int j=0;j<=10;j++){
				fleft[j]=j*(width-bwidth)/10f;
			}
    	}
    	// With margin 0 each formula below is just a fraction of fwidth or height.
    	margin=0f;
		cx[0]=fwidth/2f;
		cy[0]=(height-margin*2f)*0.8f+margin;
		cx[1]=(fwidth-margin*2f)*0.4f+margin;
		cy[1]=(height-margin*2f)*0.6f+margin;
		cx[2]=(fwidth-margin*2f)*0.6f+margin;
		cy[2]=(height-margin*2f)*0.6f+margin;
		cx[3]=(fwidth-margin*2f)*0.3f+margin;
		cy[3]=(height-margin*2f)*0.4f+margin;
		cx[4]=(fwidth-margin*2f)*0.5f+margin;
		cy[4]=(height-margin*2f)*0.4f+margin;
		cx[5]=(fwidth-margin*2f)*0.7f+margin;
		cy[5]=(height-margin*2f)*0.4f+margin;
		cx[6]=(fwidth-margin*2f)*0.2f+margin;
		cy[6]=(height-margin*2f)*0.2f+margin;
		cx[7]=(fwidth-margin*2f)*0.4f+margin;
		cy[7]=(height-margin*2f)*0.2f+margin;
		cx[8]=(fwidth-margin*2f)*0.6f+margin;
		cy[8]=(height-margin*2f)*0.2f+margin;
		cx[9]=(fwidth-margin*2f)*0.8f+margin;
		cy[9]=(height-margin*2f)*0.2f+margin;
		
        setMeasuredDimension((int)width, (int)height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //背景
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.FILL);
    	canvas.drawRect(0, 0, width, height, paint);
    	
    	if(single){
    		// Nothing but the white background is drawn until a frame is set.
    		if(frame==null) return;
    		
    		//ピン状態更新
    		frame.updatePinState();
    		Bowling b = frame.bowling[0];
    		
    		for(int j=0;j<10;j++){
				switch(b.state[j]){
				case 0:
					paint.setColor(Color.GRAY);
					canvas.drawCircle(cx[j], cy[j], radius*0.5f, paint);
	    			break;
				case 1:
					paint.setColor(Color.BLACK);
					canvas.drawCircle(cx[j], cy[j], radius, paint);
					paint.setColor(Color.GRAY);
					canvas.drawCircle(cx[j], cy[j], radius-1f, paint);
					break;
				case 2:
					paint.setColor(Color.BLACK);
					canvas.drawCircle(cx[j], cy[j], radius, paint);
					paint.setColor(Color.WHITE);
					canvas.drawCircle(cx[j], cy[j], radius-1f, paint);
					break;
				}
    		}
    	}else{
            paint.setColor(Color.BLACK);
            paint.setStyle(Style.STROKE);
        	canvas.drawRect(0, 0, width, height, paint);
        	paint.setStyle(Style.FILL);
			// With no score set only the background and border are drawn.
			if(score!=null){
				for(int i=0;i<10;i++){
				
					//ピン状態更新
					score.frames[i].updatePinState();
					Bowling b = score.frames[i].bowling[0];
				
					//マス
					if(i<9){
						paint.setColor(Color.BLACK);
						canvas.drawLine(fleft[i+1],0,fleft[i+1],height,paint);
					}
					
					//ピン描画
					for(int j=0;j<10;j++){
						switch(b.state[j]){
						case 0:
							paint.setColor(Color.GRAY);
							canvas.drawCircle(fleft[i]+cx[j], cy[j], radius*0.5f, paint);
			    			break;
						case 1:
							paint.setColor(Color.BLACK);
							canvas.drawCircle(fleft[i]+cx[j], cy[j], radius, paint);
							paint.setColor(Color.GRAY);
							canvas.drawCircle(fleft[i]+cx[j], cy[j], radius-1f, paint);
							break;
						case 2:
							paint.setColor(Color.BLACK);
							canvas.drawCircle(fleft[i]+cx[j], cy[j], radius, paint);
							paint.setColor(Color.WHITE);
							canvas.drawCircle(fleft[i]+cx[j], cy[j], radius-1f, paint);
							break;
						}
					}
				}
			}
    	}
    }
}
