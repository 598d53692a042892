/*
 * Converts between dp, sp and pixels using the densities cached in MyApplication, adding 0.5
 * before truncating so that results round; at density 2.0, dp2px(12) is (int) 24.5, which is 24.
 */
package com.bralalin.util;

import com.bralalin.desafinado.MyApplication;

public class DensityUtils {
	

	public static int dp2px(float dpVal) {
		return (int) (MyApplication.screenDensity * dpVal + 0.5f);
	}
	
	public static int px2dip(float pxVal) {
		return (int) (pxVal / MyApplication.screenDensity + 0.5f);
	}

	public static int px2sp(float pxVal) {
		return (int) (pxVal / MyApplication.scaledScreenDensity + 0.5f);
	}

	public static int sp2px(float spVal) {
		return (int) (MyApplication.scaledScreenDensity * spVal + 0.5f);
	}

}
