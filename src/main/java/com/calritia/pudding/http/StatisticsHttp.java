/*
 * Wraps the shop statistics endpoints. Each static method puts a shop id and a start and end time,
 * plus a member or category id in some cases, into query parameters. It sets the token header on
 * the one shared client, and in most methods the Client-Version header too, then sends an
 * asynchronous GET to a path under FinalConstant.url.url. The handler parses the body and calls
 * ReListener.result with 0 and the data field when code is 0, or with the server code and the
 * message field when code is positive. It passes FinalConstant.statu.webErr with a fixed error
 * text when the request fails or the parsed object is null.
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

public class StatisticsHttp {
	/**
	 * One client shared by every method in this class and used from static calls. Headers added
	 * through it are kept on the client, so the token and Client-Version set by one call still go
	 * out with later requests from this class until set again. Requests are asynchronous, so each
	 * method returns before its listener is called.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();
	
	/**
	 * 获取读取日志
	 * @param shopId
	 * @param startTime
	 * @param endTime
	 * @param reListener
	 */
	public static void getShopLoadedLogs(String shopId,String startTime,String endTime,final ReListener reListener){
		
		// The shop id and both time bounds go into the query string as given; none of them is
		// checked here, so their format is whatever the server accepts.
		RequestParams params	= new RequestParams();
		params.put("shopId", shopId);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		// This method sets only the token. If an earlier call in this class set Client-Version on
		// the shared client, that header is still sent with this request.
		client.addHeader("token", CustomApp.token);
		
		String url = FinalConstant.url.url + "/v2/Statistics/getShopLoadedLogs";
		
		client.get(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// onSuccess runs for a 2xx response; the whole body is parsed into one JSONObject
				// before any field is read.
				JSONObject obj	= JsUtils.getJsobjectByJsString(responseString);
				if (obj==null) {
					reListener.result(FinalConstant.statu.webErr, "网络错误");
				}

				int code	= JsUtils.getIntByName("code", obj);
				// A negative code ends the callback without calling the listener, so the caller
				// gets no result at all for that response.
				if (code<0) {
					return;
				}
				if (code == 0) {
					// On code 0 the data field is read as a JSON array, so the listener must treat
					// its second argument as an array for this endpoint.
					reListener.result(0, JsUtils.getjsonArrayByName("data", obj));
				}else {
					
					// A positive code is passed on as it is, and the message field is read as a
					// JSON object rather than as a string.
					reListener.result(JsUtils.getIntByName("code", obj), JsUtils.getJsobjectByName("message", obj));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Any failure, whatever its status code, body or exception, becomes webErr with
				// the same fixed error text, so callers cannot tell different failures apart.
				reListener.result(FinalConstant.statu.webErr, "网络错误");
			}
		});
	}

	/**
	 * 订单分析(单独请求)
	 * @param shopId  //门店
	 * @param startTime //开始时间
	 * @param endTime  //结束时间
	 * @param reListener
	 */
	public static void getOrderListGroupByDay(String shopId,String startTime,String endTime,final ReListener reListener){

		RequestParams params	= new RequestParams();
		params.put("shopId", shopId);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		client.addHeader("token", CustomApp.token);
		// Client-Version is set as well as the token, and both stay on the shared client after
		// this call.
		client.addHeader("Client-Version",CustomApp.Client_Version);


		String url = FinalConstant.url.url + "/v2/Statistics/getOrderListGroupByDay";

		client.get(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject obj	= JsUtils.getJsobjectByJsString(responseString);
				if (obj==null) {
					reListener.result(FinalConstant.statu.webErr, "网络错误");
				}

				int code	= JsUtils.getIntByName("code", obj);
				if (code<0) {
					return;
				}
				if (code == 0) {
					// Data arrives as a JSON array here, while calls such as getCountMembers
					// deliver a JSONObject. A listener that is shared between these calls has to
					// check the type of its second argument.
					reListener.result(0, JsUtils.getjsonArrayByName("data", obj));
				}else {

					reListener.result(JsUtils.getIntByName("code", obj), JsUtils.getJsobjectByName("message", obj));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				reListener.result(FinalConstant.statu.webErr, "网络错误");
			}
		});
	}
	/**
	 * 获取消费次数
	 * @param shopId
	 * @param startTime
	 * @param endTime
	 * @param reListener
	 */
	public static void findSaleCount(String shopId,String startTime,String endTime, String memberId,final ReListener reListener){

		RequestParams params	= new RequestParams();
		// Only the shop id and the time range are put here, so the request carries no memberId;
		// findmemberSaleCount sends the same request to the same endpoint with memberId added.
		params.put("shopId", shopId);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		client.addHeader("token", CustomApp.token);
		client.addHeader("Client-Version",CustomApp.Client_Version);


		String url = FinalConstant.url.url + "/v2/Statistics/findSaleCount";

		client.get(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject obj	= JsUtils.getJsobjectByJsString(responseString);
				if (obj==null) {
					reListener.result(FinalConstant.statu.webErr, "网络错误");
				}

				int code	= JsUtils.getIntByName("code", obj);
				if (code<0) {
					return;
				}
				if (code == 0) {
					// Unlike the list endpoints, this path passes data to the listener as a JSON
					// object.
					reListener.result(0, JsUtils.getJsobjectByName("data", obj));
				}else {

					reListener.result(JsUtils.getIntByName("code", obj), JsUtils.getJsobjectByName("message", obj));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				reListener.result(FinalConstant.statu.webErr, "网络错误");
			}
		});
	}

	/**
	 * 获取会员消费次数
	 * @param shopId
	 * @param startTime
	 * @param endTime
	 * @param reListener
	 */
	public static void findmemberSaleCount(String shopId,String startTime,String endTime , String memberId,final ReListener reListener){

		RequestParams params	= new RequestParams();
		params.put("shopId", shopId);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		// Adding memberId is the only difference from findSaleCount: the path, the headers and the
		// response handling are the same.
		params.put("memberId", memberId);
		client.addHeader("token", CustomApp.token);
		client.addHeader("Client-Version",CustomApp.Client_Version);


		String url = FinalConstant.url.url + "/v2/Statistics/findSaleCount";

		client.get(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject obj	= JsUtils.getJsobjectByJsString(responseString);
				if (obj==null) {
					reListener.result(FinalConstant.statu.webErr, "网络错误");
				}

				int code	= JsUtils.getIntByName("code", obj);
				if (code<0) {
					return;
				}
				if (code == 0) {
					reListener.result(0, JsUtils.getJsobjectByName("data", obj));
				}else {

					reListener.result(JsUtils.getIntByName("code", obj), JsUtils.getJsobjectByName("message", obj));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				reListener.result(FinalConstant.statu.webErr, "网络错误");
			}
		});
	}

	/**
	 * 获取消费次数列表
	 * @param shopId
	 * @param startTime
	 * @param endTime
	 * @param reListener
	 */
	public static void findSale(String shopId,String startTime,String endTime, String memberId,final ReListener reListener){

		RequestParams params	= new RequestParams();
		params.put("shopId", shopId);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		client.addHeader("token", CustomApp.token);
		client.addHeader("Client-Version",CustomApp.Client_Version);


		// Same parameters and headers as findSaleCount, but on a separate path whose data comes
		// back as an array.
		String url = FinalConstant.url.url + "/v2/Statistics/findSale";

		client.get(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject obj	= JsUtils.getJsobjectByJsString(responseString);
				if (obj==null) {
					reListener.result(FinalConstant.statu.webErr, "网络错误");
				}

				int code	= JsUtils.getIntByName("code", obj);
				if (code<0) {
					return;
				}
				if (code == 0) {
					// The array from the data field goes straight to the listener, which does its
					// own reading of the entries.
					reListener.result(0, JsUtils.getjsonArrayByName("data", obj));
				}else {

					reListener.result(JsUtils.getIntByName("code", obj), JsUtils.getJsobjectByName("message", obj));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				reListener.result(FinalConstant.statu.webErr, "网络错误");
			}
		});
	}

	/**
	 * 获取会员消费次数列表
	 * @param shopId
	 * @param startTime
	 * @param endTime
	 * @param reListener
	 */
	public static void findmemberSale(String shopId,String startTime,String endTime, String memberId,final ReListener reListener){

		RequestParams params	= new RequestParams();
		params.put("shopId", shopId);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		// memberId is the only parameter added to the findSale request; the path is the same and
		// the data again comes back as an array.
		params.put("memberId", memberId);
		client.addHeader("token", CustomApp.token);
		client.addHeader("Client-Version",CustomApp.Client_Version);


		String url = FinalConstant.url.url + "/v2/Statistics/findSale";

		client.get(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject obj	= JsUtils.getJsobjectByJsString(responseString);
				if (obj==null) {
					reListener.result(FinalConstant.statu.webErr, "网络错误");
				}

				int code	= JsUtils.getIntByName("code", obj);
				if (code<0) {
					return;
				}
				if (code == 0) {
					reListener.result(0, JsUtils.getjsonArrayByName("data", obj));
				}else {

					reListener.result(JsUtils.getIntByName("code", obj), JsUtils.getJsobjectByName("message", obj));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				reListener.result(FinalConstant.statu.webErr, "网络错误");
			}
		});
	}

	/**
	 * 获取消费会员与其他人数(单独请求)
	 * @param shopId
	 * @param startTime
	 * @param endTime
	 * @param reListener
	 */
	public static void getCountMembers(String shopId,String startTime,String endTime,final ReListener reListener){

		RequestParams params	= new RequestParams();
		params.put("shopId", shopId);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		client.addHeader("token", CustomApp.token);
		client.addHeader("Client-Version",CustomApp.Client_Version);


		// The path name differs from the method name, so look under
		// countSpendingMembersAndOtherMembers when you match this call to the server.
		String url = FinalConstant.url.url + "/v2/Statistics/countSpendingMembersAndOtherMembers";

		client.get(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject obj	= JsUtils.getJsobjectByJsString(responseString);
				if (obj==null) {
					reListener.result(FinalConstant.statu.webErr, "网络错误");
				}

				int code	= JsUtils.getIntByName("code", obj);
				if (code<0) {
					return;
				}
				if (code == 0) {
					// Data is handed over as a JSON object here, not an array.
					reListener.result(0, JsUtils.getJsobjectByName("data", obj));
				}else {

					reListener.result(JsUtils.getIntByName("code", obj), JsUtils.getJsobjectByName("message", obj));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				reListener.result(FinalConstant.statu.webErr, "网络错误");
			}
		});
	}
	/**
	 * 获取月收入支出 (单独请求)
	 * @param shopId
	 * @param startTime
	 * @param endTime
	 * @param reListener
	 */
	public static void monthAmountAndSpending(String shopId,String startTime,String endTime ,final ReListener reListener){

		RequestParams params	= new RequestParams();
		params.put("shopId", shopId);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		client.addHeader("token", CustomApp.token);
		client.addHeader("Client-Version",CustomApp.Client_Version);


		// Takes the same shop and time range parameters as the other calls; on code 0 data is read
		// as an object.
		String url = FinalConstant.url.url + "/v2/Statistics/monthAmountAndSpending";

		client.get(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject obj	= JsUtils.getJsobjectByJsString(responseString);
				if (obj==null) {
					reListener.result(FinalConstant.statu.webErr, "网络错误");
				}

				int code	= JsUtils.getIntByName("code", obj);
				if (code<0) {
					return;
				}
				if (code == 0) {
					reListener.result(0, JsUtils.getJsobjectByName("data", obj));
				}else {

					reListener.result(JsUtils.getIntByName("code", obj), JsUtils.getJsobjectByName("message", obj));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				reListener.result(FinalConstant.statu.webErr, "网络错误");
			}
		});
	}
	/**
	 * 商品
	 * @param shopId
	 * @param startTime
	 * @param endTime
	 * @param reListener
	 */
	public static void reportProduct(String shopId,String startTime,String endTime,final ReListener reListener){

		RequestParams params	= new RequestParams();
		params.put("shopId", shopId);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		client.addHeader("token", CustomApp.token);
		client.addHeader("Client-Version",CustomApp.Client_Version);


		// Product report for the shop and time range; reportProductByCategoryId asks for the same
		// report filtered by one category.
		String url = FinalConstant.url.url + "/v2/Statistics/reportProduct";

		client.get(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject obj	= JsUtils.getJsobjectByJsString(responseString);
				if (obj==null) {
					reListener.result(FinalConstant.statu.webErr, "网络错误");
				}

				int code	= JsUtils.getIntByName("code", obj);
				if (code<0) {
					return;
				}
				if (code == 0) {
					// The product report comes back as a JSON array, in the same way as
					// reportProductByCategoryId.
					reListener.result(0, JsUtils.getjsonArrayByName("data", obj));
				}else {

					reListener.result(JsUtils.getIntByName("code", obj), JsUtils.getJsobjectByName("message", obj));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				reListener.result(FinalConstant.statu.webErr, "网络错误");
			}
		});
	}

	/**
	 * 会员
	 * @param shopId
	 * @param startTime
	 * @param endTime
	 * @param reListener
	 */
	public static void reportMember(String shopId,String startTime,String endTime, final ReListener reListener){

		RequestParams params	= new RequestParams();
		params.put("shopId", shopId);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		client.addHeader("token", CustomApp.token);
		client.addHeader("Client-Version",CustomApp.Client_Version);


		// Member report for the shop and time range; its data is read as a JSON object, not an
		// array.
		String url = FinalConstant.url.url + "/v2/Statistics/reportMember";

		client.get(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject obj	= JsUtils.getJsobjectByJsString(responseString);
				if (obj==null) {
					reListener.result(FinalConstant.statu.webErr, "网络错误");
				}

				int code	= JsUtils.getIntByName("code", obj);
				if (code<0) {
					return;
				}
				if (code == 0) {
					reListener.result(0, JsUtils.getJsobjectByName("data", obj));
				}else {

					reListener.result(JsUtils.getIntByName("code", obj), JsUtils.getJsobjectByName("message", obj));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				reListener.result(FinalConstant.statu.webErr, "网络错误");
			}
		});
	}

	// 员工
	public static void reportSale(String shopId,String startTime,String endTime,final ReListener reListener){

		RequestParams params	= new RequestParams();
		params.put("shopId", shopId);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		client.addHeader("token", CustomApp.token);
		client.addHeader("Client-Version",CustomApp.Client_Version);

		// Sends the same parameters and headers as reportMember, and on code 0 also reads data as
		// a JSON object.
		String url = FinalConstant.url.url + "/v2/Statistics/reportSale";

		client.get(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject obj	= JsUtils.getJsobjectByJsString(responseString);
				if (obj==null) {
					reListener.result(FinalConstant.statu.webErr, "网络错误");
				}

				int code	= JsUtils.getIntByName("code", obj);
				if (code<0) {
					return;
				}
				if (code == 0) {
					reListener.result(0, JsUtils.getJsobjectByName("data", obj));
				}else {

					reListener.result(JsUtils.getIntByName("code", obj), JsUtils.getJsobjectByName("message", obj));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				reListener.result(FinalConstant.statu.webErr, "网络错误");
			}
		});
	}
	/**
	 * 根据类目商品(单独)
	 * @param shopId
	 * @param startTime
	 * @param endTime
	 * @param reListener
	 */
	public static void reportProductByCategoryId(String shopId,String startTime,String endTime,String categoryId,final ReListener reListener){
		
		RequestParams params	= new RequestParams();
		params.put("shopId", shopId);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		// categoryId is the extra query parameter that sets this call apart from reportProduct;
		// the same two headers are added, only in the opposite order.
		params.put("categoryId", categoryId);
		client.addHeader("Client-Version", CustomApp.Client_Version);
		client.addHeader("token", CustomApp.token);
		
		String url = FinalConstant.url.url + "/v2/Statistics/reportProductByCategoryId";
		
		client.get(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject obj	= JsUtils.getJsobjectByJsString(responseString);
				if (obj==null) {
					reListener.result(FinalConstant.statu.webErr, "网络错误");
				}

				int code	= JsUtils.getIntByName("code", obj);
				if (code<0) {
					return;
				}
				if (code == 0) {
					// On code 0 the listener receives data as a JSON array, as reportProduct does.
					reListener.result(0, JsUtils.getjsonArrayByName("data", obj));
				}else {

					reListener.result(JsUtils.getIntByName("code", obj), JsUtils.getJsobjectByName("message", obj));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				reListener.result(FinalConstant.statu.webErr, "网络错误");
			}
		});
	}

}
