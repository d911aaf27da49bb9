/*
 * Keeps one static reference to the last shown toast, so each show cancels the previous one, and
 * cancelToast cancels and clears it.
 */
package com.zalvavan.android.easybowling;

import android.content.Context;
import android.widget.Toast;

/**
 * ToastEx
 * 同時に大量にトーストを表示するとキューにたまる為Exにて同じ表示を回避します
 */
public class ToastEx extends Toast
{
	private static Toast _toast = null;

	public ToastEx(Context context)
	{
		super(context);
	}

	@Override
	public void show()
	{
		if(_toast != null) _toast.cancel();
		_toast = this;
		super.show();
	}

	public static void cancelToast()
	{
		if(_toast != null) _toast.cancel();
		_toast = null;
	}
}
