/*
 * Exposes View.postOnAnimation, which runs a Runnable on the next animation frame, for API 16 and
 * later.
 */
package com.ellania.toy.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	
	public static void postOnAnimation(View view, Runnable r) {
		view.postOnAnimation(r);
	}
	
}
