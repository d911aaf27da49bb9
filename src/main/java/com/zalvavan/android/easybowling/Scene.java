/*
 * Contract for a game scene: initialise and start on a view, update on a view, and draw onto a
 * canvas.
 */
package com.zalvavan.android.easybowling;

import android.graphics.Canvas;
import android.view.SurfaceView;

interface Scene{
	void init(SurfaceView view);
	void start(SurfaceView view);
	void process(SurfaceView view);
	void draw(Canvas canvas);
}
