/*
 * Wraps the member-list, member-level, member-creation and species-level endpoints as static
 * asynchronous calls that report through ReListener. Each method attaches the current token and
 * client version to this class's shared client. It then sends a GET with query parameters or, for
 * adding a member, a POST with a JSON body, and maps the reply the same way: webErr for failures
 * or unparseable bodies, code 0 with the data field, positive codes with the message. Negative
 * codes produce no callback. This client is a separate instance from the one in UserHttp, so
 * headers set through one class do not reach the other.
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
import com.umeng.socialize.utils.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class VipHttp {

    /**
     * A separate static client for this class. Headers added by any method stay on it until the
     * same name is added again.
     */
    public static AsyncHttpClient client=new AsyncHttpClient();

    /**
     * 拉取VIP列表
     * @param filterMap 过滤条件
     */
    public static void getVipList(String shopId, int page, List<HashMap<String,String>> filterMap,final ReListener reListener){
        RequestParams params = new RequestParams();
        params.put("shopId",shopId);
        // The int page is added as a parameter and is sent in its decimal string form in the
        // query.
        params.put("page",page);
        // Every entry of every filter map becomes an extra query parameter. Since put replaces an
        // existing key, a later map wins on duplicates: filters [{level:1},{level:2}] send only
        // level=2, and a filter key named page or shopId overrides the value set above.
        if(filterMap!=null){
            for(HashMap<String,String> filter:filterMap){
                for(String key:filter.keySet()){
                    params.put(key,filter.get(key));
                    // Each key and value is printed to standard output as it is added.
                    System.out.println("key:"+key);
                    System.out.println("values:"+filter.get(key));
                }
            }
        }
        String url = FinalConstant.url.url + "/v2/Members/getList";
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
                // The raw body is logged before the null check, so replies that fail to parse
                // still appear in the log.
                Log.e("TAG","VIP:"+responseString);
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
     * 查询VIP列表
     * @param keywords 过滤条件
     */
    public static void searchVipList(String shopId,int page,String keywords,final ReListener reListener){
        // Calls the same getList endpoint as getVipList, but with a single keywords parameter in
        // place of the filter maps.
        RequestParams params = new RequestParams();
        params.put("shopId",shopId);
        params.put("page",page);
        params.put("keywords",keywords);
        String url = FinalConstant.url.url + "/v2/Members/getList";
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
                        reListener.result(0, JsUtils.getJsobjectByName("data",object));
                    }else{
                        reListener.result(JsUtils.getIntByName("code",object), JsUtils.getValueByName("message",object));
                    }
                }
            }
        });
    }


    /**
     * 获取会员等级列表
     */
    public static void getMemberLevelList(String shopId,final ReListener reListener){
        RequestParams params = new RequestParams();
        params.put("shopId",shopId);
        String url = FinalConstant.url.url + "/v2/Shop/getMemberLevelList";
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version",CustomApp.Client_Version);
        // Sent as a GET with shopId in the query, and on code 0 the level list is passed as a
        // JSONArray.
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
                        reListener.result(0, JsUtils.getjsonArrayByName("data",object));
                    }else{
                        reListener.result(JsUtils.getIntByName("code",object), JsUtils.getValueByName("message",object));
                    }
                }
            }
        });
    }

    /**
     * Posts a new member as a raw JSON body rather than as form fields. The JSONObject is
     * serialized to UTF-8 bytes in an entity marked application/json, and the Context is handed to
     * the client so the request is associated with it. The reply is read by
     * JsonHttpResponseHandler, which parses the body before any callback, so success and failure
     * arrive through JSON-specific overloads instead of plain text.
     */
    public static void addVip(Context context, JSONObject jsonObject, final ReListener reListener) {
        String url = FinalConstant.url.url + "/v2/Members/add";
        ByteArrayEntity entity = null;
        try {
            // getBytes with a charset name declares UnsupportedEncodingException; UTF-8 is a
            // charset every Java platform must support, so the catch is not reached for this name.
            entity = new ByteArrayEntity(jsonObject.toString().getBytes("utf-8"));
            entity.setContentType(
                    new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version",CustomApp.Client_Version);
        // The content type is given both on the entity and as the argument to post.
        client.post(context, url,
                entity, "application/json",
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject back) {
                        // An empty reply body reaches this overload with back set to null, which
                        // is reported as a network error.
                        if (back == null) {
                            reListener.result(FinalConstant.statu.webErr,"网络错误");
                        }else if(JsUtils.getIntByName("code",back)>=0){
                            if(JsUtils.getIntByName("code",back)==0){
                                // Code 0 passes the data field through getValueByName, not as an
                                // object or array as in the other methods.
                                reListener.result(0, JsUtils.getValueByName("data",back));
                            }else{
                                reListener.result(JsUtils.getIntByName("code",back), JsUtils.getValueByName("message",back));
                            }
                        }
                    }

                    // Used when the reply body is plain text rather than JSON, including a text
                    // body on a success status.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        reListener.result(FinalConstant.statu.webErr,"网络错误");
                    }

                    // Used when the failed reply parsed as JSON, or when parsing the body threw.
                    // Both failure overloads report the same webErr, so the caller cannot tell
                    // them apart.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        reListener.result(FinalConstant.statu.webErr,"网络错误");
                    }
                });
    }


    /**
     * Fetches species levels with a GET that carries only the two headers. On code 0 the listener
     * gets the data field as a JSONArray, and the other outcomes follow the same rules as the rest
     * of this class.
     */
    public static void getPetLevel(final ReListener reListener){
        String url = FinalConstant.url.url + "/v2/Species/getLevel";
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version",CustomApp.Client_Version);
        client.get(url, new TextHttpResponseHandler() {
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
                        reListener.result(0, JsUtils.getjsonArrayByName("data",object));
                    }else{
                        reListener.result(JsUtils.getIntByName("code",object), JsUtils.getValueByName("message",object));
                    }
                }
            }
        });
    }


}
