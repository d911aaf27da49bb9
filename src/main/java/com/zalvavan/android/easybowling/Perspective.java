/*
 * Projects 3D points through an eye point onto a picture plane, then scales the result into
 * draw_rect.
 */
package com.zalvavan.android.easybowling;

import android.graphics.Rect;

public class Perspective {
	public Point draw_pnt[] = new Point[4];
	public Point eye_pnt;
	public Rect draw_rect;
	
	public Point getDrawPnt(Point p){
		Point dp = new Point();
		int y1,y2;
		// Similar triangles scale offsets by y2/(y1+y2): eye y 0, plane 100, point 300 gives one
		// third.
		y1=p.y-draw_pnt[0].y;
		y2=(draw_pnt[0].y-eye_pnt.y);
		dp.x=eye_pnt.x-(eye_pnt.x-p.x)*y2/(y1+y2);
		dp.x=(dp.x-draw_pnt[0].x)*draw_rect.width()/(draw_pnt[2].x-draw_pnt[0].x);
		dp.y=eye_pnt.z-(eye_pnt.z-p.z)*y2/(y1+y2);
		dp.y=(dp.y-draw_pnt[0].z)*draw_rect.height()/(draw_pnt[3].z-draw_pnt[1].z);
		return dp;
	}
}
