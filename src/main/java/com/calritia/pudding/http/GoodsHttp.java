/*
 * Wraps the shop's REST endpoints for products, categories, images, orders and the member
 * integral-exchange log as static methods that run asynchronously and report through a ReListener.
 * Each method builds RequestParams, or a JSON body for the sort update, appends a path to
 * FinalConstant.url.url, sets the token and Client-Version headers on the one shared client, and
 * starts a GET or POST that returns at once. The response arrives later in a handler that parses
 * the body and calls reListener.result with a status int and a payload. Code 0 yields the "data"
 * field, a positive code yields that code with a message, and a transport failure or unparseable
 * body yields FinalConstant.statu.webErr with the fixed network-error text. CustomApp.token,
 * CustomApp.Client_Version and, for several methods, CustomApp.shopId are read at call time, so
 * they must be set before any request is made.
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class GoodsHttp {
    /**
     * Every method in this class uses this one static client. The token and Client-Version headers
     * are added to the client itself rather than to a single request, so each request goes out
     * with whatever values were last set.
     */
    public static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Fetches one page of a member's integral-exchange log for a shop with a GET. shopId, memberId
     * and page become query parameters, so page 2 adds page=2 to the URL. The method returns
     * before the response arrives, and the result reaches the caller only through reListener.
     */
    public static void integralLog(String shopId, String memberId, final int page, final ReListener reListener) {
        RequestParams params = new RequestParams();
        params.put("shopId", shopId);
        params.put("memberId", memberId);
        params.put("page", page);
        String url = FinalConstant.url.url + "/v2/Members/integralExchange/log";

        // The headers are set again before every request, so a token replaced in CustomApp since
        // the previous call is the one sent with this request.
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // TextHttpResponseHandler routes transport errors and non-success HTTP statuses
                // here. Both are reported as webErr with the same fixed text, so the listener sees
                // no difference between a timeout and a server error.
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                // JsUtils turns the raw body text into a JSONObject. When it returns null, the
                // next branch reports webErr exactly as the transport-failure path does.
                JSONObject object = JsUtils
                        .getJsobjectByJsString(responseString);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code < 0) {
                    } else if (code == 0) {
                        // A zero code counts as success: the listener receives 0 and the object
                        // under "data". For example, {"code":0,"data":{"list":[]}} gives result(0,
                        // {"list":[]}).
                        reListener.result(0,JsUtils.getJsobjectByName("data",object));
                    } else {
                        // A positive code is passed on to the listener, but paired with the fixed
                        // no-matching-order text instead of the server's "message" field. This
                        // differs from the product methods further down.
                        reListener.result(JsUtils.getIntByName("code",object), "未找到对应订单");
                    }
                }
            }
        });
    }

    /**
     * Looks up a single order by shop and order id with a GET to Order/getById. Its response
     * handling matches integralLog: the data object on code 0, and the fixed order-not-found text
     * on a positive code.
     */
    public static void getByIdOrder(String shopId, String orderId, final ReListener reListener) {
        RequestParams params = new RequestParams();
        params.put("shopId", shopId);
        params.put("orderId", orderId);
        String url = FinalConstant.url.url + "/v2/Order/getById";

        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Failure path: webErr plus the network-error text, the same as every
                // TextHttpResponseHandler in this class.
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                JSONObject object = JsUtils
                        .getJsobjectByJsString(responseString);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code < 0) {
                    } else if (code == 0) {
                        // On success the payload is read as a JSONObject, so callers should expect
                        // an object here, not an array.
                        reListener.result(0,JsUtils.getJsobjectByName("data",object));
                    } else {
                        reListener.result(JsUtils.getIntByName("code",object), "未找到对应订单");
                    }
                }
            }
        });
    }

    // 获取商品列表
    public static void getList(String userid, final String shopId,
                               int statistics, final int page, final ReListener reListener) {
        // Product/getList is shared by searchList, getListBuyService, searchListBuykeyword,
        // getProductsByCategoryId and searchProduct. Each one sends a different mix of query
        // parameters; this one adds statistics, for example shopId=S&page=3&statistics=1.
        RequestParams params = new RequestParams();
        params.put("shopId", shopId);
        params.put("page", page);
        params.put("statistics", statistics);
        String url = FinalConstant.url.url + "/v2/Product/getList";

        // As in every method here, the headers are refreshed on the shared client just before the
        // request starts.
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // A failed request reports webErr, and the listener gets no HTTP status or error
                // body.
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                JSONObject object = JsUtils
                        .getJsobjectByJsString(responseString);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code < 0) {
                    } else if (code == 0) {
                        // Code 0 returns the "data" object. Any paging information inside it is
                        // left for the caller to read.
                        reListener.result(0,JsUtils.getJsobjectByName("data", object));
                    } else {
                        // Unlike the order methods, a positive code is forwarded with the server's
                        // own "message" string, which JsUtils reads out of the response object.
                        reListener.result(
                                JsUtils.getIntByName("code", object),
                                JsUtils.getValueByName("message", object));
                    }
                }
            }
        });
    }

    // 按条码获取商品
    public static void getByBarCode(String shopId, String barCode,
                                    final ReListener reListener) {
        // Fetches a product by barcode with a GET to Product/getByBarCode, sending shopId and
        // barCode as query parameters.
        RequestParams params = new RequestParams();
        params.put("shopId", shopId);
        params.put("barCode", barCode);
        String url = FinalConstant.url.url + "/v2/Product/getByBarCode";

        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Network or HTTP failure gives webErr with the fixed text.
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                JSONObject object = JsUtils
                        .getJsobjectByJsString(responseString);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code < 0) {
                    } else if (code == 0) {
                        // On code 0 the matched product's "data" object is handed to the listener
                        // as a JSONObject.
                        reListener.result(0,JsUtils.getJsobjectByName("data", object));
                    } else {
                        // A positive code passes the server's code and message through unchanged.
                        reListener.result(
                                JsUtils.getIntByName("code", object),
                                JsUtils.getValueByName("message", object));
                    }
                }
            }
        });
    }

    // 搜索列表
    public static void searchList(String shopId, String keywords, final int page,
                                  final ReListener reListener) {
        // Keyword search against the same getList endpoint, with keywords in place of statistics.
        // Callers page through matches by raising page, for example page=1 and then page=2 with
        // the same keywords.
        RequestParams params = new RequestParams();
        params.put("shopId", shopId);
        params.put("page", page);
        params.put("keywords", keywords);
        String url = FinalConstant.url.url + "/v2/Product/getList";

        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Failures are reported as webErr.
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                JSONObject object = JsUtils
                        .getJsobjectByJsString(responseString);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code < 0) {
                    } else if (code == 0) {
                        // Success returns the "data" object from getList, the same shape getList
                        // itself delivers.
                        reListener.result(0,JsUtils.getJsobjectByName("data", object));
                    } else {
                        reListener.result(
                                JsUtils.getIntByName("code", object),
                                JsUtils.getValueByName("message", object));
                    }
                }
            }
        });
    }

    // 按 isServer 获取商品列表
    public static void getListBuyService(String shopId, String isServer,
                                         final int page, final ReListener reListener) {
        // Lists products filtered by isServer. isServer is a String and goes into the query as
        // given, for example isServer=1, together with shopId and page.
        RequestParams params = new RequestParams();
        params.put("shopId", shopId);
        params.put("page", page);
        params.put("isServer", isServer);
        String url = FinalConstant.url.url + "/v2/Product/getList";

        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Failures are reported as webErr.
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                JSONObject object = JsUtils
                        .getJsobjectByJsString(responseString);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code < 0) {
                    } else if (code == 0) {
                        // Success returns the "data" object.
                        reListener.result(0,JsUtils.getJsobjectByName("data", object));
                    } else {
                        reListener.result(
                                JsUtils.getIntByName("code", object),
                                JsUtils.getValueByName("message", object));
                    }
                }
            }
        });
    }

    // 按 isServer 搜索商品列表
    public static void searchListBuykeyword(String shopId, String isServer,
                                            final int page, String keywords, final ReListener reListener) {
        // Combines the isServer filter and the keyword search in one getList request. The query
        // carries shopId, page, isServer and keywords.
        RequestParams params = new RequestParams();
        params.put("shopId", shopId);
        params.put("page", page);
        params.put("isServer", isServer);
        params.put("keywords", keywords);
        String url = FinalConstant.url.url + "/v2/Product/getList";

        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Failures are reported as webErr.
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                JSONObject object = JsUtils
                        .getJsobjectByJsString(responseString);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code < 0) {
                    } else if (code == 0) {
                        // Success returns the "data" object, and a positive code returns the
                        // server's message.
                        reListener.result(0,JsUtils.getJsobjectByName("data", object));
                    } else {
                        reListener.result(
                                JsUtils.getIntByName("code", object),
                                JsUtils.getValueByName("message", object));
                    }
                }
            }
        });
    }

    // 上传图片
    public static void upDataImage(File file, final ReListener reListener) throws FileNotFoundException {
        // RequestParams.put with a File marks the request as a multipart upload. That put throws
        // FileNotFoundException if the file is absent, which is why this method declares it
        // instead of catching it.
        RequestParams params = new RequestParams();
        params.put("file", file);

        String url = FinalConstant.url.url + "/v2/File/uploadImage";

        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        // This is a POST, because the file goes in a multipart body rather than the query string.
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Upload failures are reported as webErr, just like read failures.
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                JSONObject object = JsUtils
                        .getJsobjectByJsString(responseString);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code < 0) {
                    } else if (code == 0) {
                        // On code 0 the listener receives the upload's "data" object.
                        reListener.result(0,JsUtils.getJsobjectByName("data", object));
                    } else {
                        reListener.result(
                                JsUtils.getIntByName("code", object),
                                JsUtils.getValueByName("message", object));
                    }
                }
            }
        });
    }

    // 获取商品分类
    public static void getCategory(String shopid, final ReListener reListener) {
        // Fetches the shop's product categories with a GET to Shop/getCategories.
        RequestParams params = new RequestParams();
        params.put("shopId", shopid);
        // Every category request sends hide with the fixed value 1. Callers have no parameter to
        // change it.
        params.put("hide", 1);
        String url = FinalConstant.url.url + "/v2/Shop/getCategories";
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Failures are reported as webErr.
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                JSONObject object = JsUtils
                        .getJsobjectByJsString(responseString);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code < 0) {
                    } else if (code == 0) {
                        // Here "data" is read as a JSONArray, not a JSONObject, so the listener's
                        // payload has a different type than in the product-list methods.
                        reListener.result(0,JsUtils.getjsonArrayByName("data", object));
                    } else {
                        // A positive code passes the server's code and message through.
                        reListener.result(
                                JsUtils.getIntByName("code", object),
                                JsUtils.getValueByName("message", object));
                    }
                }
            }
        });
    }

    /**
     * Updates a product with a POST to Product/update carrying every editable field. All values
     * are Strings and are sent as given, so numeric formatting such as prices is up to the caller.
     */
    public static void upDataProduct(String productId, String category_id,
                                     String name, String inPrice, String outPrice, String stocks,
                                     String mark, String isServer, String supplier,
                                     String specifications, String commissions, String imageList, final ReListener reListener) {
        RequestParams params = new RequestParams();
        // The shop comes from CustomApp.shopId, not from a parameter, so the app's current shop
        // must be set before this runs.
        params.put("shopId", CustomApp.shopId);
        params.put("productId", productId);
        // category_id is sent under the key categoryId, the key addProducts also uses.
        params.put("categoryId", category_id);
        params.put("name", name);
        params.put("inPrice", inPrice);
        params.put("outPrice", outPrice);
        params.put("stocks", stocks);
        params.put("mark", mark);
        params.put("isServer", isServer);
        // imageList is a single String sent as one form field. Its internal format is decided by
        // whoever builds it.
        params.put("imageList", imageList);
        params.put("supplier", supplier);
        params.put("specifications", specifications);
        params.put("commissions", commissions);
        String url = FinalConstant.url.url + "/v2/Product/update";

        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        // A POST with plain RequestParams and no files sends them as a form-encoded body.
        client.post(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Failures are reported as webErr.
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                JSONObject object = JsUtils
                        .getJsobjectByJsString(responseString);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code < 0) {
                    } else if (code == 0) {
                        // For update responses, "data" is read as a JSONArray.
                        reListener.result(0,JsUtils.getjsonArrayByName("data", object));
                    } else {
                        reListener.result(
                                JsUtils.getIntByName("code", object),
                                JsUtils.getValueByName("message", object));
                    }
                }
            }
        });
    }

    // 修改商品库存
    public static void upDataProductStock(String productId, String stocks,
                                          final ReListener reListener) {
        // Changes only the stock. It posts shopId, productId and stocks to the same update
        // endpoint as upDataProduct, and sends no other product fields in this request.
        RequestParams params = new RequestParams();
        params.put("shopId", CustomApp.shopId);
        params.put("productId", productId);
        params.put("stocks", stocks);
        String url = FinalConstant.url.url + "/v2/Product/update";
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.post(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Failures are reported as webErr.
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                JSONObject object = JsUtils
                        .getJsobjectByJsString(responseString);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code < 0) {
                    } else if (code == 0) {
                        // Success hands over "data" read as a JSONArray, just like upDataProduct.
                        reListener.result(0,JsUtils.getjsonArrayByName("data", object));
                    } else {
                        reListener.result(
                                JsUtils.getIntByName("code", object),
                                JsUtils.getValueByName("message", object));
                    }
                }
            }
        });
    }

    // 修改商品价格
    public static void upDataPrice(String productId, String outPrice,
                                   final ReListener reListener) {
        // Changes only the sale price. It posts shopId from CustomApp, productId and outPrice to
        // Product/update.
        RequestParams params = new RequestParams();
        params.put("shopId", CustomApp.shopId);
        params.put("productId", productId);
        params.put("outPrice", outPrice);
        String url = FinalConstant.url.url + "/v2/Product/update";
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.post(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Failures are reported as webErr.
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                JSONObject object = JsUtils
                        .getJsobjectByJsString(responseString);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code < 0) {
                    } else if (code == 0) {
                        // Success hands over "data" as a JSONArray.
                        reListener.result(0,JsUtils.getjsonArrayByName("data", object));
                    } else {
                        reListener.result(
                                JsUtils.getIntByName("code", object),
                                JsUtils.getValueByName("message", object));
                    }
                }
            }
        });
    }

    // 删除商品
    public static void deleteGoods(String productId, final String shopId,
                                   final ReListener reListener) {
        // Deletes a product with a POST to Product/del. Unlike the update methods, the shop id
        // comes from the shopId parameter, not from CustomApp.
        RequestParams params = new RequestParams();
        params.put("productId", productId);
        params.put("shopId", shopId);
        String url = FinalConstant.url.url + "/v2/Product/del";
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Failures are reported as webErr.
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                JSONObject object = JsUtils
                        .getJsobjectByJsString(responseString);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code < 0) {
                    } else if (code == 0) {
                        // On code 0, "data" is read as a JSONArray.
                        reListener.result(0,JsUtils.getjsonArrayByName("data", object));
                    } else {
                        reListener.result(
                                JsUtils.getIntByName("code", object),
                                JsUtils.getValueByName("message", object));
                    }
                }
            }
        });
    }

    // 添加商品
    public static void addProducts(String categoryId, String supplier,
                                   String name, String inPrice, String outPrice, String stocks,
                                   String mark, String isServer, String specifications,
                                   String commissions, String imageList, String plus_price, String barCode, final ReListener reListener) {
        // Creates a product with a POST to Product/add. No productId is sent, and the shop again
        // comes from CustomApp.shopId.
        RequestParams params = new RequestParams();
        params.put("shopId", CustomApp.shopId);
        params.put("supplier", supplier);
        params.put("categoryId", categoryId);
        params.put("name", name);
        params.put("inPrice", inPrice);
        params.put("outPrice", outPrice);
        params.put("stocks", stocks);
        params.put("mark", mark);
        params.put("isServer", isServer);
        params.put("specifications", specifications);
        params.put("commissions", commissions);
        params.put("imageList", imageList);
        // The plus_price argument is sent under the camel-case key plusPrice.
        params.put("plusPrice", plus_price);
        // barCode is included here, so a product added this way can later be found through
        // getByBarCode.
        params.put("barCode", barCode);
        String url = FinalConstant.url.url + "/v2/Product/add";
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Failures are reported as webErr.
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                JSONObject object = JsUtils
                        .getJsobjectByJsString(responseString);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code < 0) {
                    } else if (code == 0) {
                        // On code 0, "data" is read as a JSONArray, as in the other write methods.
                        reListener.result(0,JsUtils.getjsonArrayByName("data", object));
                    } else {
                        reListener.result(
                                JsUtils.getIntByName("code", object),
                                JsUtils.getValueByName("message", object));
                    }
                }
            }
        });
    }

    public static void getProductsByCategoryId(String categoryId,
                                               String shopId, final int page, final ReListener reListener) {
        // Lists one category's products a page at a time through getList, sending categoryId,
        // shopId and page, for example categoryId=C&shopId=S&page=1.
        RequestParams params = new RequestParams();
        params.put("categoryId", categoryId);
        params.put("shopId", shopId);
        params.put("page", page);
        String url = FinalConstant.url.url + "/v2/Product/getList";
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Failures are reported as webErr.
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                JSONObject object = JsUtils
                        .getJsobjectByJsString(responseString);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code < 0) {
                    } else if (code == 0) {
                        // Success returns the "data" object.
                        reListener.result(0,JsUtils.getJsobjectByName("data", object));
                    } else {
                        reListener.result(
                                JsUtils.getIntByName("code", object),
                                JsUtils.getValueByName("message", object));
                    }
                }
            }
        });
    }

    // 获取图片列表
    public static void ImageGetList(String shopId, final ReListener reListener) {
        // Fetches the shop's image list with a GET to Image/getList, sending only shopId.
        RequestParams params = new RequestParams();
        params.put("shopId", shopId);
        String url = FinalConstant.url.url + "/v2/Image/getList";
        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Failures are reported as webErr.
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                JSONObject object = JsUtils
                        .getJsobjectByJsString(responseString);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code < 0) {
                    } else if (code == 0) {
                        // The images come back under "data" as a JSONArray.
                        reListener.result(0,JsUtils.getjsonArrayByName("data", object));
                    } else {
                        reListener.result(
                                JsUtils.getIntByName("code", object),
                                JsUtils.getValueByName("message", object));
                    }
                }
            }
        });
    }

    // 更新商品排序，以 JSON 请求体提交
    public static void updateProductSort(Context context, JSONObject object, final ReListener reListener) {
        // Unlike every other method here, this one sends no RequestParams. The caller's JSONObject
        // becomes the whole request body.
        String url = FinalConstant.url.url + "/v2/Product/updateSort";

        ByteArrayEntity entity = null;
        try {
            // The JSON text is encoded as UTF-8 bytes. Every JVM must support UTF-8, so the catch
            // below is not expected to run.
            entity = new ByteArrayEntity((object.toString()).getBytes("utf-8"));
            // The content type is set on the entity as well as passed to post below, so the body
            // is labelled application/json.
            entity.setContentType(new BasicHeader("Content-Type",
                    "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        // The Context argument lets the library group this request under that Context, for example
        // to cancel it with cancelRequests.
        client.post(context, url, entity,
                "application/json", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        // JsonHttpResponseHandler has already parsed the body, so JsUtils parsing
                        // is skipped here. The null check still turns an absent object into
                        // webErr.
                        JSONObject object = response;
                        if (object == null) {
                            reListener.result(FinalConstant.statu.webErr, "网络错误");
                        } else {
                            int code = JsUtils.getIntByName("code", object);
                            if (code < 0) {
                            } else if (code == 0) {
                                // Code 0 gives the "data" object, and a positive code gives the
                                // server's message, the same contract as the text-based methods.
                                reListener.result(0,JsUtils.getJsobjectByName("data", object));
                            } else {
                                reListener.result(
                                        JsUtils.getIntByName("code", object),
                                        JsUtils.getValueByName("message", object));
                            }
                        }
                    }

                    // This JSONObject overload handles failures with no body or a JSON object body.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        // A failure with a JSON body is still reported as plain webErr, and
                        // errorResponse is not forwarded.
                        reListener.result(FinalConstant.statu.webErr, "网络错误");
                    }

                    // This overload covers failures whose body comes back as text rather than
                    // JSON. It also reports webErr.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        reListener.result(FinalConstant.statu.webErr, "网络错误");
                    }

                });
    }

    // 获取商品列表
    public static void getProductsByShopIdAndType(String type, String shopId, final int page,
                                                  final ReListener reListener) {
        // Lists products by type and shop a page at a time, with a GET to its own endpoint,
        // Product/getProductsByShopIdAndType, instead of getList.
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("shopId", shopId);
        params.put("page", page);
        String url = FinalConstant.url.url + "/v2/Product/getProductsByShopIdAndType";

        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Failures are reported as webErr.
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                JSONObject object = JsUtils
                        .getJsobjectByJsString(responseString);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code < 0) {
                    } else if (code == 0) {
                        // Success returns the "data" object.
                        reListener.result(0,JsUtils.getJsobjectByName("data", object));
                    } else {
                        reListener.result(
                                JsUtils.getIntByName("code", object),
                                JsUtils.getValueByName("message", object));
                    }
                }
            }
        });
    }

    /**
     * A one-shot keyword search: type is fixed to "0" and page to 1, so only the first page of
     * getList results ever reaches the listener.
     */
    public static void searchProduct(String keywords, String shopId, ReListener reListener) {
        RequestParams params = new RequestParams();
        params.put("keywords", keywords);
        params.put("shopId", shopId);
        params.put("type", "0");
        // Because page is hard-coded to 1, a caller that needs more results has to use searchList,
        // which takes a page argument.
        params.put("page", 1);
        String url = FinalConstant.url.url + "/v2/Product/getList";

        client.addHeader("token", CustomApp.token);
        client.addHeader("Client-Version", CustomApp.Client_Version);
        client.get(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Failures are reported as webErr.
                reListener.result(FinalConstant.statu.webErr, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                JSONObject object = JsUtils
                        .getJsobjectByJsString(responseString);
                if (object == null) {
                    reListener.result(FinalConstant.statu.webErr, "网络错误");
                } else {
                    int code = JsUtils.getIntByName("code", object);
                    if (code < 0) {
                    } else if (code == 0) {
                        // Success returns the "data" object, and a positive code passes the
                        // server's code and message through.
                        reListener.result(0,JsUtils.getJsobjectByName("data", object));
                    } else {
                        reListener.result(
                                JsUtils.getIntByName("code", object),
                                JsUtils.getValueByName("message", object));
                    }
                }
            }
        });
    }

}
