/*
 * Sends order deletion, product deletion and refund requests, each as a form-encoded POST on this
 * class's own static client, and reports the reply to a ReListener. Each method sets token and
 * Client-Version on the client before posting, then parses the text body with
 * getJsobjectByJsString. A null parse or any failure gives statu.webErr with 网络错误. Code 0 passes
 * data read by getJsobjectByName, a positive code passes the server message, and a negative code
 * reaches no callback.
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

/**
 * 订单相关接口
 */
public class OrderHttp {
    /**
     * This client is separate from MemberHttp.client, so headers set there do not carry over here;
     * each method sets its own before posting.
     */
    public static AsyncHttpClient client = new AsyncHttpClient();
    /**
     *function:删除订单
     */

    public static void deleteOrder(String shopId,String orderId,final ReListener reListener){
        // Order deletion needs both the shop id and the order id as form fields.
        String url=FinalConstant.url.url + "/v2/Order/del";
        RequestParams params=new RequestParams();
        params.put("shopId",shopId);
        params.put("orderId",orderId);
        client.addHeader("token",CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        // TextHttpResponseHandler has one onFailure, so HTTP errors and transport failures end in
        // the same network-error result.
        client.post(url, params,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // The body text becomes a JSONObject here. Any reply that yields null is reported
                // as a network error, even with a success status.
                JSONObject response= JsUtils.getJsobjectByJsString(s);
                if (response == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else if (JsUtils.getIntByName("code", response) >= 0) {
                    if (JsUtils.getIntByName("code", response) == 0) {
                        reListener.result(0, JsUtils.getJsobjectByName("data", response));
                    } else {
                        reListener.result(JsUtils.getIntByName("code", response), JsUtils.getValueByName("message", response));
                    }
                }
            }
        });
    }

    /**
     * 删除商品
     */
    public static void deleteProduct(String shopId,String productId,final ReListener reListener){
        // Product deletion uses the Product path but the same shop-plus-id form and reply handling
        // as deleteOrder.
        String url=FinalConstant.url.url + "/v2/Product/del";
        RequestParams params=new RequestParams();
        params.put("shopId",shopId);
        params.put("productId",productId);
        client.addHeader("token",CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject response= JsUtils.getJsobjectByJsString(s);
                if (response == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else if (JsUtils.getIntByName("code", response) >= 0) {
                    if (JsUtils.getIntByName("code", response) == 0) {
                        reListener.result(0, JsUtils.getJsobjectByName("data", response));
                    } else {
                        reListener.result(JsUtils.getIntByName("code", response), JsUtils.getValueByName("message", response));
                    }
                }
            }
        });
    }

    /**
     * 退款
     * @param shopId 门店id
     * @param orderId 订单id
     * @param productId 商品id
     * @param refundPrice 退款金额
     * @param reListener 结果回调
     */
    public static void refundOrder(String shopId,String orderId,String productId,String refundPrice,final ReListener reListener){
        // refundPrice is sent as the string the caller gives, so the caller decides its number
        // format; the form carries shopId, orderId, refundPrice and productId.
        String url=FinalConstant.url.url + "/v2/Order/refund";
        RequestParams params=new RequestParams();
        params.put("shopId",shopId);
        params.put("orderId",orderId);
        params.put("refundPrice",refundPrice);
        params.put("productId",productId);
        client.addHeader("token",CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject response= JsUtils.getJsobjectByJsString(s);
                if (response == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else if (JsUtils.getIntByName("code", response) >= 0) {
                    if (JsUtils.getIntByName("code", response) == 0) {
                        // The refund reply's data is read as a JSON object.
                        reListener.result(0, JsUtils.getJsobjectByName("data", response));
                    } else {
                        reListener.result(JsUtils.getIntByName("code", response), JsUtils.getValueByName("message", response));
                    }
                }
            }
        });
    }
}
