/*
 * Wraps the server's scratch-card endpoints. Each static method builds request parameters or a
 * JSON body, sets the token and Client-Version headers on one shared AsyncHttpClient, and sends a
 * GET or POST to a path under FinalConstant.url.url. Responses arrive asynchronously in handler
 * callbacks, which parse the JSON envelope and report a status and payload to the caller's
 * ReListener. A code of 0 passes on the data field, a positive code passes that code with the
 * message field, and a failed request or unreadable body passes FinalConstant.statu.webErr with
 * 网络错误 (network error). The token is read from CustomApp on every call, so a changed token applies
 * to the next request.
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

/**
 * 刮刮卡
 */
public class ScratchCardHttp {
    /**
     * One client instance is shared by every method here, so headers added by one call stay on the
     * client and go out with later requests too.
     */
    public static AsyncHttpClient client = new AsyncHttpClient();


    /**
     * Sends a GET with shopId and hands the data array to the listener with status 0. For example,
     * a body of {"code":0,"data":[...]} gives result(0, that array), and {"code":3,"message":"x"}
     * gives result(3, "x").
     */
    public static void ScratchCardGetList(String shopId, final ReListener reListener){
        RequestParams params = new RequestParams();
        params.put("shopId", shopId);
        String urls = FinalConstant.url.url + "/v2/ScratchCard/getList";
        // The headers are set again before each request so the current CustomApp.token and client
        // version are sent, not values left from an earlier call.
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(urls, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // Reached on connection errors and non-success HTTP statuses; the body and
                // exception are dropped and the caller only sees the webErr status.
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // The raw text is parsed here rather than by the library; a null result means the
                // body was not a JSON object and is reported like a network failure.
                JSONObject jb = JsUtils.getJsobjectByJsString(s);
                if (jb != null) {
                    // The code field is read up to three times from the same object; each read
                    // returns the same value because nothing changes jb in between.
                    if ( JsUtils.getIntByName("code", jb) >= 0) {
                        if ( JsUtils.getIntByName("code", jb) == 0) {
                            // For this endpoint data is expected to be a JSON array, so the
                            // listener receives whatever getjsonArrayByName returns for it.
                            reListener.result(0, JsUtils.getjsonArrayByName("data",jb));
                        }else {
                            reListener.result(JsUtils.getIntByName("code", jb), JsUtils.getValueByName("message", jb));
                        }
                    }
                } else {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                }
            }
        });

    }

    /**
     * Same flow as the list request but against the prize category path, passing the data array on
     * success.
     */
    public static void ScratchCardGetCategoryList(String shopId, final ReListener reListener){
        RequestParams params = new RequestParams();
        params.put("shopId", shopId);
        String urls = FinalConstant.url.url + "/v2/ScratchCard/Prize/Category/getList";
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(urls, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject jb = JsUtils.getJsobjectByJsString(s);
                if (jb != null) {
                    if ( JsUtils.getIntByName("code", jb) >= 0) {
                        if ( JsUtils.getIntByName("code", jb) == 0) {
                            reListener.result(0, JsUtils.getjsonArrayByName("data",jb));
                        }else {
                            reListener.result(JsUtils.getIntByName("code", jb), JsUtils.getValueByName("message", jb));
                        }
                    }
                } else {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                }
            }
        });

    }

    /**
     * Same GET flow for the shop's activities, again passing the data field as an array.
     */
    public static void getActivityList(String shopId, final ReListener reListener){
        RequestParams params = new RequestParams();
        params.put("shopId", shopId);
        String urls = FinalConstant.url.url + "/v2/ScratchCard/Activity/getActivityList";
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(urls, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject jb = JsUtils.getJsobjectByJsString(s);
                if (jb != null) {
                    if ( JsUtils.getIntByName("code", jb) >= 0) {
                        if ( JsUtils.getIntByName("code", jb) == 0) {
                            reListener.result(0, JsUtils.getjsonArrayByName("data",jb));
                        }else {
                            reListener.result(JsUtils.getIntByName("code", jb), JsUtils.getValueByName("message", jb));
                        }
                    }
                } else {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                }
            }
        });

    }

    /**
     * Changes an activity's status, identified by shopId and id. The parameter key is the
     * capitalised Status, sent exactly as given. The request is still a GET.
     */
    public static void ScratchCardUpdateStatus(String shopId, String id, String Status, final ReListener reListener){
        RequestParams params = new RequestParams();
        params.put("shopId", shopId);
        params.put("id",id);
        params.put("Status", Status);
        String urls = FinalConstant.url.url + "/v2/ScratchCard/Activity/updateStatus";
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(urls, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject jb = JsUtils.getJsobjectByJsString(s);
                if (jb != null) {
                    if ( JsUtils.getIntByName("code", jb) >= 0) {
                        if ( JsUtils.getIntByName("code", jb) == 0) {
                            // Unlike the list calls, data is read as a plain value here, since
                            // this response carries a simple result rather than a list.
                            reListener.result(0, JsUtils.getValueByName("data",jb));
                        }else {
                            reListener.result(JsUtils.getIntByName("code", jb), JsUtils.getValueByName("message", jb));
                        }
                    }
                } else {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                }
            }
        });

    }


    /**
     * Fetches a page of prize-hit records for activity id, filtered by code and nickname. All
     * values are sent as strings, including page.
     */
    public static void getActivityHitLog(String shopId, String id, String code, String nickname, String page, final ReListener reListener){
        RequestParams params = new RequestParams();
        params.put("id",id);
        params.put("shopId", shopId);
        params.put("code", code);
        params.put("nickname", nickname);
        params.put("page", page);
        String urls = FinalConstant.url.url + "/v2/ScratchCard/Activity/getActivityHitLog";
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(urls, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject jb = JsUtils.getJsobjectByJsString(s);
                if (jb != null) {
                    if ( JsUtils.getIntByName("code", jb) >= 0) {
                        if ( JsUtils.getIntByName("code", jb) == 0) {
                            // Data is read as a JSON object here, so the listener gets the whole
                            // data object for the requested page rather than a bare array.
                            reListener.result(0, JsUtils.getJsobjectByName("data",jb));
                        }else {
                            reListener.result(JsUtils.getIntByName("code", jb), JsUtils.getValueByName("message", jb));
                        }
                    }
                } else {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                }
            }
        });

    }

    /**
     * Marks the prize of one hit-log entry, given by logId, as handed out. This call uses POST, so
     * the parameters go in the request body instead of the query string.
     */
    public static void awardPrize(String shopId, String logId, final ReListener reListener){
        RequestParams params = new RequestParams();
        params.put("shopId",shopId);
        params.put("logId",logId);
        String urls = FinalConstant.url.url + "/v2/ScratchCard/Activity/awardPrize";
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.post(urls, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject jb = JsUtils.getJsobjectByJsString(s);
                if (jb != null) {
                    if ( JsUtils.getIntByName("code", jb) >= 0) {
                        if ( JsUtils.getIntByName("code", jb) == 0) {
                            // Data is passed on as a JSON object, in the same form as the hit-log
                            // response.
                            reListener.result(0, JsUtils.getJsobjectByName("data",jb));
                        }else {
                            reListener.result(JsUtils.getIntByName("code", jb), JsUtils.getValueByName("message", jb));
                        }
                    }
                } else {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                }
            }
        });

    }


    /**
     * Saves an activity by posting the caller's JSONObject as the raw request body, not as form
     * parameters. The context is passed to the client's post call, which uses it to group
     * requests.
     */
    public static void ScratchCardSave(Context context, JSONObject jsonObject, final ReListener reListener) {
        String urls = FinalConstant.url.url + "/v2/ScratchCard/Activity/save";
        ByteArrayEntity entity = null;
        try {
            // The object is serialised with toString and encoded as UTF-8 so non-ASCII text such
            // as Chinese names reaches the server unchanged.
            entity = new ByteArrayEntity(jsonObject.toString().getBytes("utf-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        // A JsonHttpResponseHandler is used here, so the library parses the body and onSuccess
        // receives a JSONObject directly instead of text.
        client.post(context, urls, entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jb) {
                // The envelope is checked the same way as in the text-based handlers: code 0
                // passes data as a value, and a positive code passes the message.
                if (jb != null) {
                    if ( JsUtils.getIntByName("code", jb) >= 0) {
                        if ( JsUtils.getIntByName("code", jb) == 0) {
                            reListener.result(0, JsUtils.getValueByName("data", jb));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", jb), JsUtils.getValueByName("message", jb));
                        }
                    }
                } else {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                }
            }

            // Called when the response body is not JSON, or when the request fails with a non-JSON
            // body; either way the caller gets webErr.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            // Called when the request fails but the error body parses as a JSON object. That
            // object is ignored and the same webErr result is sent.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }
        });

    }



}
