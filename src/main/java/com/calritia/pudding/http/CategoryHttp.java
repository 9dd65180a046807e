/*
 * Wraps the category endpoints of the server: add, rename, check for products, delete, save, and
 * update sort order. Every method sets the token and Client-Version headers, then sends the
 * request on one static client. It then reports back through a single ReListener call. A body that
 * does not parse, or a failed request, is reported as webErr with a network-error message. Code 0
 * passes the "data" part. Any other positive code passes the code and "message". Negative codes
 * produce no callback. The first four methods send form parameters; the save and sort methods post
 * a JSON body.
 */
package com.calritia.pudding.http;

import android.content.Context;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.FinalConstant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class CategoryHttp {
	/**
	 * This client is separate from BaseHttp.client, so headers added here apply only to requests
	 * made through this class.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Posts shopId, categoryId and name as form fields; on code 0 the listener gets "data" read as
	 * a JSON array.
	 */
	public static void addCategory(String shopId, String categoryId, String categoryName, final ReListener reListener) {
		final RequestParams params = new RequestParams();
		params.put("shopId", shopId);
		params.put("categoryId", categoryId);
		params.put("name", categoryName);
		String url = FinalConstant.url.url + "/v2/Category/addCategory";
		// addHeader sets the header on the shared client for all its later requests, so the values
		// read from CustomApp at this call are the ones sent with every later request until they
		// are set again.
		client.addHeader("token", CustomApp.token);
		client.addHeader("Client-Version", CustomApp.Client_Version);
		client.post(url, params, new TextHttpResponseHandler()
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
				else{
					int response = JsUtils.getIntByName("code", jsobject);
					// A negative code returns without calling the listener, so a caller waiting on
					// this callback gets nothing for that response.
					if(response < 0)
						return;
					else if(response ==0)
						reListener.result(0,JsUtils.getjsonArrayByName("data", jsobject));
					else
						reListener.result(JsUtils.getIntByName("code", jsobject), JsUtils.getValueByName("message", jsobject));
				}
			}
		});
	}
	/**
	 * Same request shape and result handling as addCategory, sent to the updateName endpoint.
	 */
	public static void updateName(String shopId, String categoryId, String categoryName, final ReListener reListener) {
		final RequestParams params = new RequestParams();
		params.put("shopId", shopId);
		params.put("categoryId", categoryId);
		params.put("name", categoryName);
		String url = FinalConstant.url.url + "/v2/Category/updateName";
		client.addHeader("token", CustomApp.token);
		client.addHeader("Client-Version", CustomApp.Client_Version);
		client.post(url, params, new TextHttpResponseHandler()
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
				else{
					int response = JsUtils.getIntByName("code", jsobject);
					if(response < 0)
						return;
					else if(response ==0)
						reListener.result(0,JsUtils.getjsonArrayByName("data", jsobject));
					else
						reListener.result(JsUtils.getIntByName("code", jsobject), JsUtils.getValueByName("message", jsobject));
				}
			}
		});
	}
	/**
	 * Uses GET rather than POST; unlike the others, on code 0 it passes "data" as a plain value
	 * from getValueByName instead of an array.
	 */
	public static void hasProducts(String shopId, String categoryId, final ReListener reListener) {
		final RequestParams params = new RequestParams();
		params.put("shopId", shopId);
		params.put("categoryId", categoryId);
		String url = FinalConstant.url.url + "/v2/Category/hasProducts";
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
				else{
					int response = JsUtils.getIntByName("code", jsobject);
					if(response < 0)
						return;
					else if(response ==0)
						reListener.result(0,JsUtils.getValueByName("data", jsobject));
					else
						reListener.result(JsUtils.getIntByName("code", jsobject), JsUtils.getValueByName("message", jsobject));
				}
			}
		});
	}
	/**
	 * Posts shopId and categoryId to the delete endpoint; on code 0 the listener gets "data" read
	 * as a JSON array.
	 */
	public static void delCategory(String shopId, String categoryId, final ReListener reListener) {
		final RequestParams params = new RequestParams();
		params.put("shopId", shopId);
		params.put("categoryId", categoryId);
		String url = FinalConstant.url.url + "/v2/Category/del";
		client.addHeader("token", CustomApp.token);
		client.addHeader("Client-Version", CustomApp.Client_Version);
		client.post(url, params, new TextHttpResponseHandler()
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
				else{
					int response = JsUtils.getIntByName("code", jsobject);
					if(response < 0)
						return;
					else if(response ==0)
						reListener.result(0,JsUtils.getjsonArrayByName("data", jsobject));
					else
						reListener.result(JsUtils.getIntByName("code", jsobject), JsUtils.getValueByName("message", jsobject));
				}
			}
		});
	}
    /*****用于产品的分类管理——添加或者修改分类******/
    public static void saveCategory(Context context,JSONObject json_data, final ReListener reListener){
        // Posts json_data as a UTF-8 JSON body with the given Context. On code 0 the listener gets
        // "data" read as a JSON object.
        String url = FinalConstant.url.url + "/v2/Category/save";
        ByteArrayEntity json = null;
        try {
            json = new ByteArrayEntity(json_data.toString().getBytes("utf-8"));
            json.setContentType(new BasicHeader("Content-Type",
                    "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.addHeader("token",CustomApp.token);
        client.addHeader("Client-Version",CustomApp.Client_Version);
        // JsonHttpResponseHandler parses the body before onSuccess, so the null check covers a
        // reply that was not a JSON object.
        client.post(context, url, json, "application/json",new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject jsobject) {
                if(jsobject == null)
                    reListener.result(FinalConstant.statu.webErr,"网络错误");
                else {
                    int response = JsUtils.getIntByName("code", jsobject);
                    if(response < 0)
                        return;
                    else if(response ==0)
                        reListener.result(0,JsUtils.getJsobjectByName("data", jsobject));
                    else
                        reListener.result(JsUtils.getIntByName("code", jsobject), JsUtils.getValueByName("message", jsobject));
                }
            }
            // Called on failure when the error body parsed as JSON; the String overload below
            // covers error bodies that did not.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }
        });
    }

    /**
     * Same body encoding and result handling as saveCategory, posted to the updateSort endpoint.
     */
    public static void updateCategorySort(Context context,JSONObject json_data, final ReListener reListener){
        String url = FinalConstant.url.url + "/v2/Category/updateSort";
        ByteArrayEntity json = null;
        try {
            json = new ByteArrayEntity(json_data.toString().getBytes("utf-8"));
            json.setContentType(new BasicHeader("Content-Type",
                    "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.addHeader("token",CustomApp.token);
        client.addHeader("Client-Version",CustomApp.Client_Version);
        client.post(context, url, json, "application/json",new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject jsobject) {
                if( jsobject==null )
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                else {
                    int response = JsUtils.getIntByName("code", jsobject);
                    if(response < 0)
                        return;
                    else if(response ==0)
                        reListener.result(0,JsUtils.getJsobjectByName("data", jsobject));
                    else
                        reListener.result(JsUtils.getIntByName("code", jsobject), JsUtils.getValueByName("message", jsobject));
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }
        });
    }
}
