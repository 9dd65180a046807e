/*
 * Sends member, pet and order requests to the server and turns each reply into one call on a
 * ReListener. Every method builds its URL from FinalConstant.url.url plus an endpoint path and
 * sets the token and Client-Version headers on the shared static client. It then fires an
 * asynchronous request and returns at once. The JSON-body posts turn a JSONObject or JSONArray
 * into a UTF-8 entity, while the other calls send RequestParams. Each reply handler applies the
 * same rules: no parsed object or a transport failure gives statu.webErr with 网络错误, code 0 hands
 * data to the listener, and a positive code hands over the server message.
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会员相关操作
 */
public class MemberHttp {
    /**
     * One client is shared by every method in this class. Headers added to it stay on the client
     * and go out with later requests, so each method sets token and Client-Version again just
     * before sending, picking up the values CustomApp holds at that moment.
     */
    public static AsyncHttpClient client = new AsyncHttpClient();



    /**
     * function: 会员充值
     */
    public static void memberRecharge(Context context, JSONObject jsonObject, final ReListener reListener) {
        // Recharge posts the caller's whole JSONObject as the body; the caller builds the fields,
        // and nothing here checks them.
        String url = FinalConstant.url.url + "/v2/Members/loaded";
        ByteArrayEntity byteArrayEntity = null;
        try {
            // toString() renders the object as compact JSON, and getBytes with an explicit charset
            // keeps non-ASCII text such as Chinese names intact whatever the device default
            // encoding is.
            byteArrayEntity = new ByteArrayEntity(jsonObject.toString().getBytes("utf-8"));
            byteArrayEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.addHeader("token",CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        // The content type is passed to post as well as set on the entity. The Context argument
        // groups the request under the caller, so the client can cancel requests by that context.
        client.post(context, url, byteArrayEntity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A null object is reported as a network error, the same as a failed request, so a
                // listener never receives code 0 with a null reply behind it.
                if (response == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else if (JsUtils.getIntByName("code", response) >= 0) {
                    if (JsUtils.getIntByName("code", response) == 0) {
                        // Recharge hands data over as read by getValueByName, whereas most calls
                        // below use getJsobjectByName or getjsonArrayByName, so the Object a
                        // listener receives depends on the endpoint.
                        reListener.result(0, JsUtils.getValueByName("data", response));
                    } else {
                        // For a non-zero code, e.g. 1007, the listener gets that code with the
                        // server's message, and ReListener.result decides whether to show a
                        // dialog, a toast or both.
                        reListener.result(JsUtils.getIntByName("code", response), JsUtils.getValueByName("message", response));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // This covers an error status whose body parsed as JSON. The body is not read; the
                // listener only gets the generic network error.
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // This covers a reply whose body was not JSON. It is reported the same way, so the
                // listener cannot tell the two failure kinds apart.
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }
        });
    }

    /**
     * 根据ID获取会员信息
     */
    public static void getMemberByID(String shopId,String memberId,final ReListener reListener){
        // Both ids travel as query parameters that the GET call appends to the URL.
        RequestParams params=new RequestParams();
        params.put("shopId",shopId);
        params.put("memberId",memberId);
        String url= FinalConstant.url.url + "/v2/Members/getById";
        client.addHeader("token",CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        // Unlike the JsonHttpResponseHandler posts, this handler has a single onFailure, and it
        // covers every HTTP error and transport failure.
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // The raw text is turned into a JSONObject here. A null from getJsobjectByJsString
                // takes the same network-error branch as a null object in the JSON posts, even
                // when the HTTP status was a success.
                JSONObject response= JsUtils.getJsobjectByJsString(s);
                if (response == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else if (JsUtils.getIntByName("code", response) >= 0) {
                    if (JsUtils.getIntByName("code", response) == 0) {
                        // Member details are read with getJsobjectByName, so the listener gets the
                        // object form of data.
                        reListener.result(0, JsUtils.getJsobjectByName("data", response));
                    } else {
                        reListener.result(JsUtils.getIntByName("code", response), JsUtils.getValueByName("message", response));
                    }
                }
            }
        });
    }

    /**
     * 修改会员信息
     */
    public  static void  updateMember(Context context,JSONObject jsonObject, final ReListener reListener){
        // Update follows the recharge pattern and sends the whole member JSONObject as a UTF-8
        // JSON body.
        String url= FinalConstant.url.url + "/v2/Members/update";
        ByteArrayEntity byteArrayEntity = null;
        try {
            byteArrayEntity = new ByteArrayEntity(jsonObject.toString().getBytes("utf-8"));
            byteArrayEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version",CustomApp.Client_Version);
        // The handler overrides the same three callbacks as recharge, only in a different order,
        // which does not change which one the library calls.
        client.post(context, url, byteArrayEntity, "application/json", new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else if (JsUtils.getIntByName("code", response) >= 0) {
                    if (JsUtils.getIntByName("code", response) == 0) {
                        // Unlike recharge, the success data is read as a JSON object.
                        reListener.result(0, JsUtils.getJsobjectByName("data", response));
                    } else {
                        reListener.result(JsUtils.getIntByName("code", response), JsUtils.getValueByName("message", response));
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
     * 批量添加会员信息
     */
    public static void batchAddMember(Context context, JSONArray jsonArray, final ReListener reListener){
        String url = FinalConstant.url.url + "/v2/Members/batchAdd";
        ByteArrayEntity byteArrayEntity = null;
        try {
            // The body here is a JSONArray, so the server receives a JSON list rather than a
            // single object; an empty array is still sent.
            byteArrayEntity = new ByteArrayEntity(jsonArray.toString().getBytes("utf-8"));
            byteArrayEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.post(context, url, byteArrayEntity, "application/json", new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else if (JsUtils.getIntByName("code", response) >= 0) {
                    if (JsUtils.getIntByName("code", response) == 0) {
                        // The batch reply's data is read with getjsonArrayByName.
                        reListener.result(0, JsUtils.getjsonArrayByName("data", response));
                    } else {
                        reListener.result(JsUtils.getIntByName("code", response), JsUtils.getValueByName("message", response));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }
        });
    }

    /**
     * 获取会员等级列表
     */
    public static void getMemberLevelList(String shopId,final ReListener reListener){
        RequestParams params=new RequestParams();
        params.put("shopId",shopId);
        // This lookup uses the Shop path, not Members, and needs only the shop id; the levels come
        // back through getjsonArrayByName.
        String url= FinalConstant.url.url + "/v2/Shop/getMemberLevelList";
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject response=JsUtils.getJsobjectByJsString(s);
                if (response == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else if (JsUtils.getIntByName("code", response) >= 0) {
                    if (JsUtils.getIntByName("code", response) == 0) {
                        reListener.result(0, JsUtils.getjsonArrayByName("data", response));
                    } else {
                        reListener.result(JsUtils.getIntByName("code", response), JsUtils.getValueByName("message", response));
                    }
                }
            }
        });
    }

    /**
     * 获取会员的次卡
     */
    public static void getMemberOnceCards(String shopId,String memberId,final ReListener reListener){
        RequestParams params=new RequestParams();
        params.put("shopId",shopId);
        params.put("memberId",memberId);
        // This is the same GET pattern as getMemberByID with the same two ids; it differs only in
        // endpoint and in reading data as an array.
        String url= FinalConstant.url.url + "/v2/Members/getMemberOnceCards";
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject response=JsUtils.getJsobjectByJsString(s);
                if (response == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else if (JsUtils.getIntByName("code", response) >= 0) {
                    if (JsUtils.getIntByName("code", response) == 0) {
                        reListener.result(0, JsUtils.getjsonArrayByName("data", response));
                    } else {
                        reListener.result(JsUtils.getIntByName("code", response), JsUtils.getValueByName("message", response));
                    }
                }
            }
        });
    }

    /**
     * 获取会员充值记录
     */
    public static void loadedLogs(String shopId,String memberId,String startTime,String endTime,final ReListener reListener){
        // startTime and endTime are forwarded exactly as the caller formatted them; nothing here
        // parses them or checks their order.
        RequestParams params=new RequestParams();
        params.put("shopId",shopId);
        params.put("memberId",memberId);
        params.put("startTime",startTime);
        params.put("endTime",endTime);
        String url= FinalConstant.url.url + "/v2/Members/loadedLogs";
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject response=JsUtils.getJsobjectByJsString(s);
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
     * 通过积分兑换
     */
    public static void integralExchange(String shopId,String memberId,String integral,String mark,final ReListener reListener){
        // The number of points arrives as a String and is sent unchanged, together with the
        // free-text mark.
        RequestParams params=new RequestParams();
        params.put("shopId",shopId);
        params.put("memberId",memberId);
        params.put("integral",integral);
        params.put("mark",mark);
        String url= FinalConstant.url.url + "/v2/Members/integralExchange";
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        // Posting RequestParams sends the values as a form-encoded body, unlike the JSON-entity
        // posts above, which use the overload that takes a Context.
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject response=JsUtils.getJsobjectByJsString(s);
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
     * 创建订单
     */
    public static void createOrder(Context context, JSONObject jsonObject, final ReListener reListener){
        // This builds an order through the Order path although it sits in this class; the body is
        // the caller's JSONObject.
        String url = FinalConstant.url.url + "/v2/Order/build";
        ByteArrayEntity byteArrayEntity = null;
        try {
            byteArrayEntity = new ByteArrayEntity(jsonObject.toString().getBytes("utf-8"));
            byteArrayEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.addHeader("token",CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.post(context, url, byteArrayEntity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else if (JsUtils.getIntByName("code", response) >= 0) {
                    if (JsUtils.getIntByName("code", response) == 0) {
                        // As in recharge, data is read with getValueByName rather than as a JSON
                        // object.
                        reListener.result(0, JsUtils.getValueByName("data", response));
                    } else {
                        reListener.result(JsUtils.getIntByName("code", response), JsUtils.getValueByName("message", response));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }
        });

    }

    /**
     * 删除会员信息
     */
    public static void deleteMember(String memberId,final ReListener reListener){
        // Deletion is keyed by member id alone; no shop id is sent, unlike delPet and the other
        // member calls.
        RequestParams params=new RequestParams();
        params.put("memberId",memberId);
        String url= FinalConstant.url.url + "/v2/Members/del";
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject response=JsUtils.getJsobjectByJsString(s);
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
     * 删除宠物
     */
    public static void delPet(String shopId,String petId,final ReListener reListener){
        // Pet deletion posts both ids as form fields and reads data as an object.
        RequestParams params=new RequestParams();
        params.put("petId",petId);
        params.put("shopId",shopId);
        String url= FinalConstant.url.url + "/v2/Members/delPet";
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject response=JsUtils.getJsobjectByJsString(s);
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
}
