/*
 * Calls the backend task endpoints: list a shop's tasks by status and page, create a task, fetch
 * one by id, and change a task's status. Each method fills RequestParams and sets token and
 * Client-Version on this class's shared client. It uses GET for reads and POST for create and
 * updateStatus. Results go to ReListener.result: 0 with data on success, the server code with the
 * message value for positive codes, and FinalConstant.statu.webErr when the request fails or the
 * parsed object is null. Negative codes give no callback.
 */
package com.calritia.pudding.http;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.FinalConstant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskHttp {
	/**
	 * This client is separate from StatisticsHttp.client, so headers set there do not appear on
	 * these requests, and the reverse is also true.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();
	// 获取列表
	public static void getTaskList(String shopId,String status , int page, final ReListener reListener){
		String url = FinalConstant.url.url + "/v2/Task/getList";
		RequestParams requestParams	= new RequestParams();
		requestParams.put("shopId", shopId);
		requestParams.put("status", status);
		// page is put as an int, unlike the other values, which are strings.
		requestParams.put("page", page);
		client.addHeader("token", CustomApp.token);
		client.addHeader("Client-Version",CustomApp.Client_Version);
		
		client.get(url, requestParams,new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject obj	= JsUtils.getJsobjectByJsString(responseString);
				// Here the rest of the handling sits in the else branch, so a null object gives
				// exactly one webErr callback and no further field reads.
				if (obj==null) {
					reListener.result(FinalConstant.statu.webErr, "网络错误");
				}
				else {
					int code = JsUtils.getIntByName("code", obj);			
					if (code<0) {
							return;
					}
					if (code == 0) {
						reListener.result(0, JsUtils.getJsobjectByName("data", obj));
					}else {
						// The error text is read with getValueByName rather than as an object, so
						// for non-zero codes the listener gets the plain message value.
						reListener.result(JsUtils.getIntByName("code", obj), JsUtils.getValueByName("message", obj));
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				reListener.result(FinalConstant.statu.webErr, "网络错误");
			}
		});
	}

	/**
	 * 
	 * @param shopId
	 * @param customerName
	 * @param customerPhone
	 * @param memberId
	 * @param type
	 * @param actionTime
	 * @param mark
	 * @param userIds
	 * @param reListener
	 */
	// 创建任务
	public static void createTask(String shopId,String customerName, String customerPhone, String memberId, String type, String actionTime, String mark, String userIds, final ReListener reListener){
		String url = FinalConstant.url.url + "/v2/Task/create";
		RequestParams requestParams	= new RequestParams();
		requestParams.put("customerName", customerName);
		requestParams.put("customerPhone", customerPhone);
		requestParams.put("shopId", shopId);
		// kind is always sent as the string 2 for tasks created through this method; callers
		// cannot change it.
		requestParams.put("kind", "2");
		// walk-in customers are sent without a memberId
		if (!memberId.equals("散客")) {
			// Any other value, including an empty string, is sent as memberId. A null memberId
			// throws NullPointerException at the equals check before any request is made.
			requestParams.put("memberId", memberId);
		}
		// day and hours are both built from actionTime by DataUtils.stampToDate with the patterns
		// yyyyMMdd and HH. actionTime itself is sent as well, so all three refer to the same
		// moment.
		requestParams.put("day", DataUtils.stampToDate("yyyyMMdd", actionTime));
		requestParams.put("hours",DataUtils.stampToDate("HH",actionTime));
		requestParams.put("type", type);
		requestParams.put("actionTime", actionTime);
		requestParams.put("mark", mark);
		requestParams.put("userIds", userIds);
		client.addHeader("token", CustomApp.token);
		client.addHeader("Client-Version",CustomApp.Client_Version);
		
		client.post(url, requestParams,new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject obj	= JsUtils.getJsobjectByJsString(responseString);
				if (obj==null) {
					reListener.result(FinalConstant.statu.webErr, "网络错误");
				}
				else {
					int code = JsUtils.getIntByName("code", obj);			
					if (code<0) {
							return;
					}
					if (code == 0) {
						try {
							// data is read with getString rather than as an object. If the field
							// is missing, getString throws JSONException, which is only printed,
							// so the listener is not called.
							reListener.result(0,obj.getString("data"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {
						reListener.result(JsUtils.getIntByName("code", obj), JsUtils.getValueByName("message", obj));
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				reListener.result(FinalConstant.statu.webErr, "网络错误");
			}
		});
	}
	
	/**
	 * Fetches one task by taskId within shopId with a GET; on code 0 the listener receives data as
	 * a JSON object.
	 */
	public static void getTask(String shopId,String taskId, final ReListener reListener){
		String url = FinalConstant.url.url + "/v2/Task/getById";
		RequestParams requestParams	= new RequestParams();
		requestParams.put("taskId", taskId);
		requestParams.put("shopId", shopId);
		client.addHeader("token", CustomApp.token);
		client.addHeader("Client-Version",CustomApp.Client_Version);

		client.get(url, requestParams,new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject obj	= JsUtils.getJsobjectByJsString(responseString);
				if (obj==null) {
					reListener.result(FinalConstant.statu.webErr, "网络错误");
				}
				else {
					int code = JsUtils.getIntByName("code", obj);			
					if (code<0) {
							return;
					}
					if (code == 0) {
						reListener.result(0,JsUtils.getJsobjectByName("data", obj));
					}else {
						reListener.result(JsUtils.getIntByName("code", obj), JsUtils.getValueByName("message", obj));
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				reListener.result(FinalConstant.statu.webErr, "网络错误");
			}
		});
	}
	
	/**
	 * 更新状态
	 * @param status
	 * @param taskId 任务ID
	 * @param reListener
	 */
	public static void updateStatus(String shopId,String status, String taskId,final ReListener reListener){
		// status is sent as the caller's string without any check, and the request goes out as a
		// POST. On code 0 the listener gets data read as a JSON object.
		String url = FinalConstant.url.url + "/v2/Task/updateStatus";
		RequestParams requestParams	= new RequestParams();
		requestParams.put("taskId", taskId);
		requestParams.put("shopId", shopId);
		requestParams.put("status", status);
		client.addHeader("token", CustomApp.token);
		client.addHeader("Client-Version",CustomApp.Client_Version);
		
		client.post(url, requestParams,new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject obj	= JsUtils.getJsobjectByJsString(responseString);
				if (obj==null) {
					reListener.result(FinalConstant.statu.webErr, "网络错误");
				}
				else {
					int code = JsUtils.getIntByName("code", obj);			
					if (code<0) {
							return;
					}
					if (code == 0) {
						reListener.result(0,JsUtils.getJsobjectByName("data", obj));
					}else {
						reListener.result(JsUtils.getIntByName("code", obj), JsUtils.getValueByName("message", obj));
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				reListener.result(FinalConstant.statu.webErr, "网络错误");
			}
		});
	}
	
}
