/*
 * Float 2D coordinate pair with public mutable fields.
 */
package com.zalvavan.android.easybowling;

final class Plot{
	public float x;
	public float y;
	
	public Plot(float sx,float sy){
		x=sx;
		y=sy;
	}
}
