/*
 * Integer 3D coordinate with public mutable fields; the no-argument constructor leaves x, y and z
 * at zero.
 */
package com.zalvavan.android.easybowling;

final class Point{
	public int x;
	public int y;
	public int z;
	
	public Point(){
	}
	
	public Point(int sx,int sy,int sz){
		x=sx;
		y=sy;
		z=sz;
	}
}
