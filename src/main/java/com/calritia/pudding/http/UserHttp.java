/*
 * Wraps the user and basic-info endpoints of the backend as static asynchronous calls that each
 * report back through a ReListener. Every method builds its parameters, appends an endpoint path
 * to the base address in FinalConstant.url.url, sets headers on the one shared client, and issues
 * a GET or POST. The reply text is parsed into a JSONObject. A failed request or unparseable body
 * yields webErr with a network-error message, code 0 yields the payload, and a positive code
 * yields that code with the server's message. Because the client is static, headers added by one
 * call stay on it for every later request from this class.
 */
package com.calritia.pudding.http;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.StringUtils;
import com.calritia.pudding.utils.TestUtils;
import com.calritia.pudding.utils.FinalConstant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserHttp {

    /**
     * Shared by every method here. AsyncHttpClient keeps added headers in its own map, so each
     * addHeader replaces the earlier value of that name, and the header keeps being sent on later
     * requests, including from methods that never set it themselves.
     */
    public static AsyncHttpClient client=new AsyncHttpClient();

    /**
     * 获取登录验证码
     **/
    public static void getCode(String phoneNum,final ReListener reListener){
        // A blank phone number ends the call before any request is made, and the listener is not
        // called at all in this case.
        if(StringUtils.strIsNull(phoneNum))return;
        RequestParams params = new RequestParams();
        params.put("phone",phoneNum);
        String url = FinalConstant.url.url + "/v2/User/sendLoginCode";
        // Only the version header is set here, yet any token header left on the shared client by
        // an earlier call is still sent with this request.
        client.addHeader("Client-Version",CustomApp.Client_Version);
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
               // Transport errors and non-2xx statuses both arrive here, and the response text is
               // not examined.
               reListener.result(FinalConstant.statu.webErr,"网络错误");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A null result means the text could not be read as a JSON object, and it is
                // reported the same way as a transport failure.
                JSONObject object = JsUtils.getJsobjectByJsString(responseString);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr,"网络错误");
                    return;
                }
                // Only non-negative codes produce a callback. For example, a body carrying code -1
                // passes both checks without calling the listener, so the caller gets no result.
                if(JsUtils.getIntByName("code",object)>=0){
                    if(JsUtils.getIntByName("code",object)==0){
                        // Code 0 hands the listener the message field read as a JSON array, while
                        // other non-negative codes read the same field as an object.
                        reListener.result(0, JsUtils.getjsonArrayByName("message",object));
                    }else{
                        reListener.result(JsUtils.getIntByName("code",object), JsUtils.getJsobjectByName("message",object));
                    }
                }
            }
        });
    }
    /**
     * 用户登录
     **/
    public static void login(String phoneNum,String code,final ReListener reListener){
        // Missing input is reported to the listener as dataErr with a short message, so here the
        // caller always hears back even when no request is sent.
        if(StringUtils.strIsNull(phoneNum)||StringUtils.strIsNull(code)) {
            reListener.result(FinalConstant.statu.dataErr, "上传数据不完整");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("phone",phoneNum);
        params.put("code",code);
        String url = FinalConstant.url.url + "/v2/User/login";
        // CustomApp.token is read at call time, so the header carries whatever token the app holds
        // at the moment login starts.
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version",CustomApp.Client_Version);
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr,"网络错误");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Writes the raw reply through the test logging helper before it is parsed.
                TestUtils.sys("----登录的返回数据----->" + responseString);
                JSONObject object = JsUtils.getJsobjectByJsString(responseString);
                // The else-if chain replaces the early return used in getCode, but the outcome
                // matches: a null body reports webErr, and a negative code reports nothing.
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr,"网络错误");
                }else if(JsUtils.getIntByName("code",object)>=0){
                    if(JsUtils.getIntByName("code",object)==0){
                        // On code 0 the listener receives the data field as a JSONObject; other
                        // positive codes pass the message field as a plain value.
                        reListener.result(0, JsUtils.getJsobjectByName("data",object));
                    }else{
                        reListener.result(JsUtils.getIntByName("code",object), JsUtils.getValueByName("message",object));
                    }
                }
            }
        });
    }

    /**
     * 获取安卓版本的最新版本
     **/
    public static void getAndroidNewestVersion(final ReListener reListener){
        // A parameterless GET. No token is added here, but one left on the shared client by an
        // earlier call still goes out.
        String url = FinalConstant.url.url + "/v2/Basic/getAndroidNewestVersion";
        client.addHeader("Client-Version",CustomApp.Client_Version);
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr,"网络错误");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TestUtils.sys("----登录的返回数据----->" + responseString);
                JSONObject object = JsUtils.getJsobjectByJsString(responseString);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr,"网络错误");
                }else if(JsUtils.getIntByName("code",object)>=0){
                    if(JsUtils.getIntByName("code",object)==0){
                        // Dispatch is the same as in login: the data object on code 0, otherwise
                        // the code with the message value.
                        reListener.result(0, JsUtils.getJsobjectByName("data",object));
                    }else{
                        reListener.result(JsUtils.getIntByName("code",object), JsUtils.getValueByName("message",object));
                    }
                }
            }
        });
    }

    /**
     * 退出店铺
     **/
    public static void userLeaveShop(String shopId,final ReListener reListener){
        // shopId is put without a blank check, so an empty id still results in a request and the
        // server's answer decides the outcome.
        RequestParams params = new RequestParams();
        params.put("shopId",shopId);
        String url = FinalConstant.url.url + "/v2/User/userLeaveShop";
        // Both headers are re-added, so this request carries the token as it stands at call time.
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version",CustomApp.Client_Version);
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr,"网络错误");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JsUtils.getJsobjectByJsString(responseString);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr,"网络错误");
                }else if(JsUtils.getIntByName("code",object)>=0){
                    if(JsUtils.getIntByName("code",object)==0){
                        reListener.result(0, JsUtils.getJsobjectByName("data",object));
                    }else{
                        reListener.result(JsUtils.getIntByName("code",object), JsUtils.getValueByName("message",object));
                    }
                }
            }
        });
    }
    /**
     * 意见反馈
     **/
    public static void addFeedback(String shopId,String content,final ReListener reListener){
        // Shop id and feedback text travel as form fields of a POST, and neither value is checked
        // before sending.
        RequestParams params = new RequestParams();
        params.put("shopId",shopId);
        params.put("content",content);
        String url = FinalConstant.url.url + "/v2/User/addFeedback";
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version",CustomApp.Client_Version);
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr,"网络错误");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JsUtils.getJsobjectByJsString(responseString);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr,"网络错误");
                }else if(JsUtils.getIntByName("code",object)>=0){
                    if(JsUtils.getIntByName("code",object)==0){
                        reListener.result(0, JsUtils.getJsobjectByName("data",object));
                    }else{
                        reListener.result(JsUtils.getIntByName("code",object), JsUtils.getValueByName("message",object));
                    }
                }
            }
        });
    }



    /**
     * 公告列表
     **/
    public static void activityList(String shopId,final ReListener reListener){
        RequestParams params = new RequestParams();
        params.put("shopId",shopId);
        // Sent as a GET, so shopId goes in the query string rather than in a form body.
        String url = FinalConstant.url.url + "/v2/Basic/activityList";
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version",CustomApp.Client_Version);
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr,"网络错误");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JsUtils.getJsobjectByJsString(responseString);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr,"网络错误");
                }else if(JsUtils.getIntByName("code",object)>=0){
                    if(JsUtils.getIntByName("code",object)==0){
                        // This endpoint's data is read as an array, so on code 0 callers receive a
                        // JSONArray rather than the JSONObject the other methods pass.
                        reListener.result(0, JsUtils.getjsonArrayByName("data",object));
                    }else{
                        reListener.result(JsUtils.getIntByName("code",object), JsUtils.getValueByName("message",object));
                    }
                }
            }
        });
    }


}
