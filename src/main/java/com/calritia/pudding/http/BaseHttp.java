/*
 * Holds one shared asynchronous HTTP client and a login check that reports "not logged in" to a
 * listener.
 */
package com.calritia.pudding.http;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.utils.FinalConstant;
import com.loopj.android.http.AsyncHttpClient;

public class BaseHttp {
	public static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Returns false and calls the listener with loginNot when CustomApp reports no login;
	 * otherwise returns true and calls nothing.
	 */
	protected static boolean isLogin(ReListener rlt){
		if(!CustomApp.isLogin()){
			rlt.result(FinalConstant.statu.loginNot,"未登录");
			return false;
		}
		return true;
	}
}
