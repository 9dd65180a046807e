/*
 * Wraps the shop back end's HTTP endpoints as static methods that each build a URL from
 * FinalConstant.url.url, attach parameters and send a GET or POST through one shared
 * AsyncHttpClient. Nearly every method first stamps the token and Client-Version headers on that
 * client; those headers stay on it, so each request also carries whatever earlier calls left
 * there. Every reply follows the same path: the body becomes a JSONObject, a missing object or a
 * transport failure is reported as webErr, code 0 hands the data field to the ReListener, and a
 * positive code hands back code and message.
 */
package com.calritia.pudding.http;

import android.content.Context;
import android.util.Log;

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
 * Has only static members, so callers never create an instance. All methods share the one client
 * below and the header values stored on it, so they are not independent of each other.
 */
public class ShopHttp {
    /**
     * The single client behind every request in this class. loopj keeps headers added with
     * addHeader in a map on the client, keyed by header name. A later addHeader with the same name
     * replaces the value, and the value is sent with every following request until replaced. This
     * is why getBanner, which sets no headers, still sends the token left by the previous call.
     */
    public static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * 是否开通plus
     */
    public static void isHighVersion(String shopId, final ReListener reListener) {
        // GET for one shop's plus activation info. shopId is the only parameter and goes into the
        // query string, because RequestParams on a GET are appended to the URL.
        String url = FinalConstant.url.url + "/v2/activation/plus/info";
        RequestParams par = new RequestParams();
        par.put("shopId", shopId);
        // The token is read from CustomApp when this line runs, not when the class loads. A token
        // change therefore takes effect from the next request. The value also stays on the shared
        // client for later calls.
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        // TextHttpResponseHandler delivers the body as a String. onSuccess parses it itself
        // through JsUtils instead of letting the library decode JSON.
        client.get(url, par, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // loopj routes transport errors and non-2xx statuses here. Both are reported as
                // webErr with the fixed network-error text. The status code i, the body s and the
                // throwable are all dropped, so the caller cannot tell the two cases apart.
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // When JsUtils returns null for the body, the reply is reported exactly like a
                // transport failure. A 200 response that cannot be read looks the same to the
                // caller as a dropped connection.
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    // code decides the outcome. 0 means success. A positive value is passed
                    // through as a server-side error. A negative value matches neither branch, so
                    // the listener gets no callback at all for that reply and the caller keeps
                    // waiting.
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            // On success the data field is read as a JSON object and passed with
                            // status 0. The caller's listener must expect that type for this
                            // endpoint.
                            reListener.result(0, JsUtils.getJsobjectByName("data", object));
                        } else {
                            // code is read a second time from the same object, which gives the
                            // value already in code. The message field becomes the payload so the
                            // caller can show the server's text. Example: a reply with code 3 and
                            // some message calls result(3, message).
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }
        });
    }


    /**
     * 营销情况
     */
    public static void findSmsSendLog(String shopId, String type, String startTime, String endTime, final ReListener reListener) {
        // GET with four query parameters: shopId, type, startTime and endTime. The time strings
        // are passed exactly as given, with no check of format or that startTime precedes endTime.
        String url = FinalConstant.url.url + "/v2/Shop/findSmsSendLog";
        RequestParams par = new RequestParams();
        par.put("shopId", shopId);
        par.put("type", type);
        par.put("startTime", startTime);
        par.put("endTime", endTime);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        // Same handler shape as isHighVersion. Only the accessor used on data differs.
        client.get(url, par, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            // Here data is read as a JSON array, not an object. A listener shared
                            // with the object-returning methods must check the payload type before
                            // casting.
                            reListener.result(0, JsUtils.getjsonArrayByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }
        });
    }


    /**
     * 删除广告
     */
    public static void deleteAd(String shopId, String id, final ReListener reListener) {
        // POST, so shopId and id travel as form-encoded fields in the request body rather than in
        // the URL.
        String url = FinalConstant.url.url + "/v2/ad/delete";
        RequestParams par = new RequestParams();
        par.put("shopId", shopId);
        par.put("id", id);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.post(url, par, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            // Even for a delete, data is handed on as a JSON object. Its contents
                            // are whatever the server returns for this endpoint.
                            reListener.result(0, JsUtils.getJsobjectByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }
        });
    }


    /**
     * 设置广告
     */
    public static void saveAd(String shopId, String id, String title, String imageUrl, String ad_url, String position,
                              String desc, String content, final ReListener reListener) {
        // POST carrying all eight ad fields as form parameters. id is sent together with the rest;
        // this method does not branch on whether it is empty or null.
        String url = FinalConstant.url.url + "/v2/ad/save";
        RequestParams par = new RequestParams();
        par.put("shopId", shopId);
        par.put("id", id);
        par.put("title", title);
        par.put("imageUrl", imageUrl);
        // The ad_url argument is sent under the field name url. The local name only avoids
        // clashing with the url variable that holds the endpoint address. Renaming the server
        // field means changing this key, not the parameter.
        par.put("url", ad_url);
        // position is a String here, while weChatGetByPosition sends it as an int. Both end up as
        // the same decimal text on the wire.
        par.put("position", position);
        par.put("desc", desc);
        par.put("content", content);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        // Shares the same success and failure handling as the other POST methods.
        client.post(url, par, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            reListener.result(0, JsUtils.getJsobjectByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }
        });
    }


    /**
     * 查询营销情况
     */
    public static void findSmsSendLogCount(String shopId, final ReListener reListener) {
        // GET keyed only by shopId. Unlike findSmsSendLog, which takes a type and a time range and
        // returns an array, this one hands data on as a JSON object.
        String url = FinalConstant.url.url + "/v2/Shop/findSmsSendLogCount";
        RequestParams par = new RequestParams();
        par.put("shopId", shopId);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(url, par, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        // Object payload on code 0, so callers of this method and of
                        // findSmsSendLog need different handling for the success value.
                        if (code == 0) {
                            reListener.result(0, JsUtils.getJsobjectByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }
        });
    }


    /**
     * 获取广告详情
     */
    public static void getAdDetail(String shopId, String id, final ReListener reListener) {
        // GET of a single ad identified by shopId and id. data is passed on as a JSON object.
        String url = FinalConstant.url.url + "/v2/ad/detail";
        RequestParams par = new RequestParams();
        par.put("shopId", shopId);
        par.put("id", id);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        // The shared-client headers set just above go out with this request alongside the two
        // query parameters.
        client.get(url, par, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            reListener.result(0, JsUtils.getJsobjectByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }
        });
    }


    /**
     * 设置微信功能开关
     */
    public static void updateIsOpen(String shopId, String function, int isOpen, final ReListener reListener) {
        // POST that sets one named function's switch for a shop. isOpen is an int that
        // RequestParams turns into its decimal text in the form body, so 1 is sent as "1".
        String url = FinalConstant.url.url + "/v2/Shop/WechatFunctionSetting/updateIsOpen";
        RequestParams par = new RequestParams();
        par.put("shopId", shopId);
        par.put("function", function);
        par.put("isOpen", isOpen);
        // The function name and the flag are written to the Android log at info level under the
        // tag TAG before the request is sent.
        Log.i("TAG", "function==" + function);
        Log.i("TAG", "isOpen==" + isOpen);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.post(url, par, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                // The raw response body is logged before the null check, so it shows up in the log
                // even when JsUtils cannot turn it into an object.
                Log.i("TAG", s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            // data is read as an int here rather than as an object or array, so a
                            // successful call delivers a number to the listener.
                            reListener.result(0, JsUtils.getIntByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }
        });
    }


    /**
     * 获取微信功能设置
     */
    public static void wechatFunctionSetting(String shopId, final ReListener reListener) {
        // GET of a shop's function settings under the same WechatFunctionSetting path that
        // updateIsOpen posts to. The success payload is a JSON array.
        String url = FinalConstant.url.url + "/v2/Shop/WechatFunctionSetting/get";
        RequestParams par = new RequestParams();
        par.put("shopId", shopId);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(url, par, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            // Array payload on code 0; the same listener contract as
                            // findSmsSendLog.
                            reListener.result(0, JsUtils.getjsonArrayByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }
        });
    }


    /**
     * 获取微信页面的轮播图
     */
    public static void weChatGetByPosition(String shopId, int position, final ReListener reListener) {
        // GET by shopId and an int position, which is converted to its decimal text in the query
        // string. The data field is handed on as a JSON array.
        String url = FinalConstant.url.url + "/v2/ad/getByPosition";
        RequestParams par = new RequestParams();
        par.put("shopId", shopId);
        par.put("position", position);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        // Same success and failure handling as the other GET methods in this class.
        client.get(url, par, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            reListener.result(0, JsUtils.getjsonArrayByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }
        });
    }


    /**
     * 获取产品图片列表
     */
    public static void weChatGetList(String shopId, int type, final ReListener reListener) {
        // GET of a shop's image list filtered by an int type, sent as decimal text. data is
        // delivered as a JSON array.
        String url = FinalConstant.url.url + "/v2/Image/getList";
        RequestParams par = new RequestParams();
        par.put("shopId", shopId);
        par.put("type", type);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(url, par, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            // Array payload; a reply whose data is absent or not an array gets
                            // whatever getjsonArrayByName returns for it.
                            reListener.result(0, JsUtils.getjsonArrayByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }
        });
    }


    /**
     * 获取Banner
     */
    public static void getBanner(final ReListener reListener) {
        // The only request built with no parameters and no addHeader calls. It sends whatever
        // token and Client-Version earlier calls left on the shared client, and neither header if
        // no earlier call has set them.
        String url = FinalConstant.url.url + "/v2/Basic/getBanner";
        // client.get without RequestParams, so the URL is used as is.
        client.get(url, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            // data is handed on as a JSON array.
                            reListener.result(0, JsUtils.getjsonArrayByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }
        });
    }


    /**
     * 获取默认门店
     */
    public static void getDefaultShop(String token, final ReListener reListener) {
        // Takes the token as an argument instead of reading CustomApp.token, so it can run with a
        // token not yet stored there. The header it adds stays on the shared client. Later methods
        // send this token until one of them adds the header again from CustomApp.token.
        String url = FinalConstant.url.url + "/v2/Shop/getDefaultShop";
        client.addHeader("token", token);
        // Client-Version still comes from CustomApp, so only the token is caller-supplied.
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(url, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int i, Header[] headers,
                                  String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");

            }

            @Override
            public void onSuccess(int i,
                                  Header[] headers, String s) {
                // The body parse is split over two lines but is the same JsUtils call used
                // elsewhere.
                JSONObject object = JsUtils
                        .getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            // The default shop comes back as a JSON object on code 0.
                            reListener.result(0, JsUtils.getJsobjectByName("data", object));

                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }
        });
    }


    /**
     * 更改门店名称
     */
    public static void updateShopName(String shopId, String name, final ReListener reListener) {
        // POST renaming a shop. shopId and the new name are sent as form fields, and the data
        // object is passed on when code is 0.
        String url = FinalConstant.url.url + "/v2/Shop/updateName";
        RequestParams par = new RequestParams();
        par.put("shopId", shopId);
        par.put("name", name);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        // Same success and failure handling as the other POST methods.
        client.post(url, par, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            reListener.result(0, JsUtils.getJsobjectByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }
        });
    }


    /**
     * 更改卡片名称
     */
    public static void updateCardName(String shopId, String cardId, String cardName, final ReListener reListener) {
        // POST with shopId, cardId and cardName as form fields. Only the name is changed through
        // this endpoint.
        String url = FinalConstant.url.url + "/v2/Shop/updateCardName";
        RequestParams par = new RequestParams();
        par.put("shopId", shopId);
        par.put("cardId", cardId);
        par.put("cardName", cardName);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.post(url, par, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            // The data object is passed on with status 0.
                            reListener.result(0, JsUtils.getJsobjectByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }
        });
    }


    /**
     * 用户信息
     */
    public static void getUserInfo(final ReListener reListener) {
        // GET with no parameters. Only the token and Client-Version headers go with the request.
        // Here onSuccess is declared before onFailure; the order of overrides has no effect on
        // which one loopj calls.
        String url = FinalConstant.url.url + "/v2/User/getUserInfo";
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(url, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i,
                                  Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            // The user info arrives as a JSON object in data.
                            reListener.result(0, JsUtils.getJsobjectByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i,
                                  Header[] headers, String s,
                                  Throwable throwable) {
                // Failure reports webErr, just as in the methods that declare onFailure first.
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }
        });
    }

    /**
     * 获取员工信息
     */
    public static void getStaff(String shopId, final ReListener reListener) {
        // GET of a shop's staff by shopId. On code 0, data is handed on as a JSON array.
        String url = FinalConstant.url.url + "/v2/Shop/getStaff";
        RequestParams par = new RequestParams();
        par.put("shopId", shopId);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(url, par, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i,
                                  Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            // Array payload, so the listener must treat it like the other list
                            // results.
                            reListener.result(0, JsUtils.getjsonArrayByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i,
                                  Header[] headers, String s,
                                  Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }
        });
    }

    /**
     * 添加员工
     */
    public static void addStaff(String shopId, String name, String phone,
                                String powers, String sex, final ReListener reListener) {
        // POST with five form fields. powers and sex are sent as the caller's strings with no
        // encoding, trimming or validation here, so their format is set by whoever calls this.
        String url = FinalConstant.url.url + "/v2/Shop/addStaff";
        RequestParams par = new RequestParams();
        par.put("shopId", shopId);
        par.put("name", name);
        par.put("phone", phone);
        par.put("powers", powers);
        par.put("sex", sex);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        // Same success and failure handling as the other POST methods.
        client.post(url, par, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i,
                                  Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            reListener.result(0, JsUtils.getJsobjectByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i,
                                  Header[] headers, String s,
                                  Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }
        });
    }


    /**
     * 设置员工权限
     */
    public static void updateStaffPowers(String shopId, String userId, String powers, final ReListener reListener) {
        // POST with shopId, powers and userId as named form fields. The order of the put calls
        // does not affect the request, because each value is sent under its own key.
        String url = FinalConstant.url.url + "/v2/Shop/updateStaffPowers";
        RequestParams par = new RequestParams();
        par.put("shopId", shopId);
        par.put("powers", powers);
        par.put("userId", userId);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.post(url, par, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i,
                                  Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            // The data object is passed on with status 0.
                            reListener.result(0, JsUtils.getJsobjectByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i,
                                  Header[] headers, String s,
                                  Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }
        });
    }

    /**
     * 获取首页数据
     */
    public static void getIndexData(String shopId, final ReListener reListener) {
        // GET of one shop's home-page data by shopId. The data object is passed on unchanged.
        String url = FinalConstant.url.url + "/v2/Shop/getIndexData";
        RequestParams par = new RequestParams();
        par.put("shopId", shopId);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(url, par, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i,
                                  Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            reListener.result(0, JsUtils.getJsobjectByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i,
                                  Header[] headers, String s,
                                  Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }
        });
    }


    /**
     * 删除员工
     */
    public static void deleteStaff(String shopId, String userId, final ReListener reListener) {
        // POST removing the staff member given by userId from the shop given by shopId. Both are
        // sent as form fields.
        String url = FinalConstant.url.url + "/v2/Shop/deleteStaff";
        RequestParams par = new RequestParams();
        par.put("shopId", shopId);
        par.put("userId", userId);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.post(url, par, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i,
                                  Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            reListener.result(0, JsUtils.getJsobjectByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i,
                                  Header[] headers, String s,
                                  Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }
        });
    }


    /**
     * 删除会员等级
     */
    public static void delMemberLevel(String shopId, String levelId, final ReListener reListener) {
        // POST with levelId and shopId as form fields. The data object is handed on when code is
        // 0.
        String url = FinalConstant.url.url + "/v2/Shop/delMemberLevel";
        RequestParams par = new RequestParams();
        par.put("levelId", levelId);
        par.put("shopId", shopId);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.post(url, par, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i,
                                  Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            reListener.result(0, JsUtils.getJsobjectByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i,
                                  Header[] headers, String s,
                                  Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }
        });
    }


    /**
     * 批量设置会员等级
     */
    public static void batchSetMemberLevel(Context context, JSONArray object, final ReListener reListener) {
        // The only method that posts a JSON body instead of form fields. The array is serialised
        // with toString, encoded as UTF-8 bytes and sent as application/json, so the server
        // receives the array itself as the body.
        String url = FinalConstant.url.url + "/v2/Shop/batchSetMemberLevel";
        ByteArrayEntity entity = null;
        try {
            // UTF-8 is a charset every Java platform must support, so the catch below is not
            // expected to run for this encoding name.
            entity = new ByteArrayEntity(object.toString().getBytes("utf-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Headers are added to the shared client as in the form-based methods. The JSON content
        // type is given separately with the post.
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        // The Context goes to the client together with the request. JsonHttpResponseHandler parses
        // the reply itself, so no JsUtils string step is needed.
        client.post(context, url, entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int i,
                                  Header[] headers,
                                  JSONObject response) {
                // response arrives already parsed. It gets the same null check the string-based
                // methods apply to their own parse result.
                JSONObject object = response;
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    // From here the code check matches every other method, including no callback
                    // for a negative code.
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            reListener.result(0, JsUtils.getJsobjectByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }

            // JsonHttpResponseHandler has three failure overloads, chosen by whether the error
            // body was plain text, a JSON object or a JSON array. This one covers the text case.
            @Override
            public void onFailure(int i,
                                  Header[] headers, String s,
                                  Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            // Covers failures whose body parsed as a JSON object. The object is ignored and webErr
            // is reported.
            @Override
            public void onFailure(int i,
                                  Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            // Covers failures whose body parsed as a JSON array. It reports webErr like the other
            // two overloads.
            @Override
            public void onFailure(int i,
                                  Header[] headers, Throwable throwable,
                                  JSONArray errorResponse) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }
        });
    }


    /**
     * 获取次卡
     */
    public static void getOnceCards(String shopId, final ReListener reListener) {
        // GET of a shop's once-cards by shopId. On code 0, data is handed on as a JSON array.
        String url = FinalConstant.url.url + "/v2/Shop/getOnceCards";
        RequestParams par = new RequestParams();
        par.put("shopId", shopId);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(url, par, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            reListener.result(0, JsUtils.getjsonArrayByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }
        });
    }


    /**
     * 删除次卡
     */
    public static void delOnceCard(String shopId, String cardId, final ReListener reListener) {
        // POST removing one card, identified by shopId and cardId sent as form fields.
        String url = FinalConstant.url.url + "/v2/Shop/delOnceCard";
        RequestParams par = new RequestParams();
        par.put("shopId", shopId);
        par.put("cardId", cardId);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.post(url, par, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            // The data object is passed on with status 0.
                            reListener.result(0, JsUtils.getJsobjectByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }
        });
    }

    /**
     * 添加次卡
     */
    public static void addOnceCards(String shopId, String cardName, String productId, final ReListener reListener) {
        // POST with shopId, cardName and productId. productId is a single string; any list format
        // inside it is left to the caller and the server.
        String url = FinalConstant.url.url + "/v2/Shop/addOnceCards";
        RequestParams par = new RequestParams();
        par.put("shopId", shopId);
        par.put("cardName", cardName);
        par.put("productId", productId);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.post(url, par, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            // data is read with getValueByName, the accessor used elsewhere only
                            // for message. The success payload is therefore that value, not a JSON
                            // object or array as in the other methods.
                            reListener.result(0, JsUtils.getValueByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }
        });
    }


    /**
     * 获取消费记录
     */
    public static void getSpending(String shopId, String startTime, String endTime, final ReListener reListener) {
        // GET of spending records for a shop between startTime and endTime. The strings are passed
        // through unchecked, and data is handed on as a JSON object.
        String url = FinalConstant.url.url + "/v2/Shop/getSpending";
        RequestParams par = new RequestParams();
        par.put("shopId", shopId);
        par.put("startTime", startTime);
        par.put("endTime", endTime);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(url, par, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            // Object payload, unlike the array-returning list methods.
                            reListener.result(0, JsUtils.getJsobjectByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }
        });
    }


    /**
     * 删除消费记录
     */
    public static void delSpending(String shopId, String spendingId, final ReListener reListener) {
        // POST deleting one record by shopId and spendingId sent as form fields.
        String url = FinalConstant.url.url + "/v2/Shop/delSpending";
        RequestParams par = new RequestParams();
        par.put("shopId", shopId);
        par.put("spendingId", spendingId);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.post(url, par, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            // The data object is passed on with status 0.
                            reListener.result(0, JsUtils.getJsobjectByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }
        });
    }


    /**
     * 添加消费记录
     */
    public static void addSpending(String spendId, String shopId, String actionTime, String type, String mark, String amount, final ReListener reListener) {
        // POST of a spending record. Five fields are always sent; spendingId is the only optional
        // one.
        String url = FinalConstant.url.url + "/v2/Shop/addSpending";
        RequestParams par = new RequestParams();
        // spendingId is added only when spendId is non-null and non-empty. With "" the body
        // carries just the other five fields; with "42" it also carries spendingId=42. The null
        // test runs first, so equals is never called on null.
        if (spendId != null && !spendId.equals("")) {
            par.put("spendingId", spendId);
        }
        // The remaining fields, amount included, are sent as the caller's strings with no numeric
        // parsing here.
        par.put("shopId", shopId);
        par.put("actionTime", actionTime);
        par.put("type", type);
        par.put("mark", mark);
        par.put("amount", amount);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.post(url, par, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            reListener.result(0, JsUtils.getJsobjectByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }
        });
    }


    /**
     * 获取员工业绩
     */
    public static void commissions(String shopId, String memberId, String startTime, String endTime, ReListener reListener) {
        // GET of one staff member's commissions in a time range. The memberId argument is sent
        // under the field name userId.
        String url = FinalConstant.url.url + "/v2/Shop/Staff/commissions";
        RequestParams par = new RequestParams();
        par.put("shopId", shopId);
        par.put("userId", memberId);
        par.put("startTime", startTime);
        par.put("endTime", endTime);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        // reListener is not declared final but is never reassigned. Java 8 and later accept this
        // for use inside the anonymous handler.
        client.get(url, par, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            // data is handed on as a JSON array.
                            reListener.result(0, JsUtils.getjsonArrayByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }
        });
    }


    /**
     * 获取消息通知设置
     */
    public static void getMessgeSeting(String shopId, final ReListener reListener) {
        // GET of a shop's message settings by shopId. The endpoint path is getMessageSetting, and
        // data is handed on as a JSON object.
        String url = FinalConstant.url.url + "/v2/Shop/getMessageSetting";
        RequestParams par = new RequestParams();
        par.put("shopId", shopId);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(url, par, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            // Object payload on code 0.
                            reListener.result(0, JsUtils.getJsobjectByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }
        });
    }


    /**
     * 开关消息
     */
    public static void openOrCloseMessage(String shopId, String key, String isOpen, ReListener reListener) {
        // POST switching one message setting, named by key, on or off. isOpen is a String here,
        // unlike updateIsOpen's int, so the caller supplies its exact text.
        String url = FinalConstant.url.url + "/v2/Shop/openOrCloseMessage";
        RequestParams par = new RequestParams();
        par.put("shopId", shopId);
        par.put("key", key);
        par.put("isOpen", isOpen);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.post(url, par, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            // The data object is passed on with status 0.
                            reListener.result(0, JsUtils.getJsobjectByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }
        });
    }


    /**
     * 创建门店
     */
    public static void createShop(String shopName, final ReListener reListener) {
        // POST creating a shop. Only the name is sent, with no shopId; the new shop's data object
        // is passed on when code is 0.
        String url = FinalConstant.url.url + "/v2/Shop/create";
        RequestParams par = new RequestParams();
        par.put("name", shopName);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.post(url, par, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            // The success payload is the data object from the reply.
                            reListener.result(0, JsUtils.getJsobjectByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取门店认证
     */
    public static void certification(String shopId, final ReListener reListener) {
        // GET of a shop's certification state by shopId. The data object is handed on unchanged.
        String url = FinalConstant.url.url + "/v2/Shop/Certification/get";
        RequestParams par = new RequestParams();
        par.put("shopId", shopId);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(url, par, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            reListener.result(0, JsUtils.getJsobjectByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }
        });
    }


    /**
     * 申请门店认证
     */
    public static void certificationApply(String shopId, String name, String phone, String address, String weixin, String signs_image, final ReListener reListener) {
        // POST of six form fields. signs_image goes as a plain string field, not a file part, so
        // any image must be turned into a string by the caller before this call.
        String url = FinalConstant.url.url + "/v2/Shop/Certification/apply";
        RequestParams par = new RequestParams();
        par.put("shopId", shopId);
        par.put("name", name);
        par.put("phone", phone);
        par.put("address", address);
        par.put("weixin", weixin);
        par.put("signs_image", signs_image);
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        // Same success and failure handling as the other POST methods; the data object is passed
        // on when code is 0.
        client.post(url, par, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JsUtils.getJsobjectByJsString(s);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code >= 0) {
                        if (code == 0) {
                            reListener.result(0, JsUtils.getJsobjectByName("data", object));
                        } else {
                            reListener.result(JsUtils.getIntByName("code", object), JsUtils.getValueByName("message", object));
                        }
                    }
                }
            }
        });
    }
}
