/*
 * Reads greeting-card data for a shop: the category names, and a search by category, keywords and
 * limit. Each call sets the token and Client-Version headers on the class's own static client and
 * sends a GET. It reports once through ReListener: webErr for a failed request or a body that is
 * not JSON. Code 0 passes "data" as a JSON array; a positive code passes the code and "message".
 */
package com.calritia.pudding.http;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.FinalConstant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class GreetingCardHttp {
	public static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Sends only shopId; the listener receives the category list as the "data" array.
	 */
	public static void greetingCardNames(String shopId , final ReListener reListener) {
		final RequestParams params = new RequestParams();
		params.put("shopId", shopId);
		String url = FinalConstant.url.url + "/v2/GreetingCard/getCategoryNames";
		client.addHeader("token", CustomApp.token);
		client.addHeader("Client-Version", CustomApp.Client_Version);
		client.get(url, params, new TextHttpResponseHandler()
		{
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				reListener.result(FinalConstant.statu.webErr, "网络错误");
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String jsString) {
				JSONObject jsobject = JsUtils.getJsobjectByJsString(jsString);
				if(jsobject == null)
					reListener.result(FinalConstant.statu.webErr,"网络错误");
				else {
					int response = JsUtils.getIntByName("code", jsobject);
					// A negative code ends here with no callback at all.
					if (response < 0) {
						return;
					} else if (response == 0) {
						reListener.result(0, JsUtils.getjsonArrayByName("data", jsobject));
					} else {
						reListener.result(JsUtils.getIntByName("code", jsobject), JsUtils.getValueByName("message", jsobject));
					}
				}
			}
		});
	}
	/**
	 * All four values go as query parameters in the order given, and limit is sent as a string, so
	 * the caller formats it.
	 */
	public static void greetingCardSearch(String shopId, String categoryName, String keywords, String limit, final ReListener reListener) {
		final RequestParams params = new RequestParams();
		params.put("shopId",shopId);
		params.put("categoryName", categoryName);
		params.put("keywords", keywords);
		params.put("limit",limit);
		String url = FinalConstant.url.url + "/v2/GreetingCard/search";
		client.addHeader("token", CustomApp.token);
		client.addHeader("Client-Version", CustomApp.Client_Version);
		client.get(url, params, new TextHttpResponseHandler()
		{
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				reListener.result(FinalConstant.statu.webErr, "网络错误");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String jsString) {
				JSONObject jsobject = JsUtils.getJsobjectByJsString(jsString);
				if(jsobject == null)
					reListener.result(FinalConstant.statu.webErr,"网络错误");
				else {
					int response = JsUtils.getIntByName("code", jsobject);
					if (response < 0) {
						return;
					} else if (response == 0) {
						reListener.result(0, JsUtils.getjsonArrayByName("data", jsobject));
					} else {
						reListener.result(JsUtils.getIntByName("code", jsobject), JsUtils.getValueByName("message", jsobject));
					}
				}
			}
		});
	}
}
