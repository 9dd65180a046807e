/*
 * Declares the Retrofit endpoints of the shop back end; NetApi builds the implementation, and each
 * call returns an RxJava Observable that sends its request only when subscribed. GET methods turn
 * the map's entries into query parameters, and the form-encoded POST methods send their arguments
 * as form fields.
 */
package com.calritia.pudding.api;

import com.calritia.pudding.api.bean.AliPayBean;
import com.calritia.pudding.api.bean.CommissionDataBean;
import com.calritia.pudding.api.bean.ConsumptionRankingBean;
import com.calritia.pudding.api.bean.GetIsVipBean;
import com.calritia.pudding.api.bean.GetTotalSaleInfoBean;
import com.calritia.pudding.api.bean.GetVipBean;
import com.calritia.pudding.api.bean.InputActivationBean;
import com.calritia.pudding.api.bean.ProductRankingBean;
import com.calritia.pudding.api.bean.RechargeSmsBean;
import com.calritia.pudding.api.bean.ServerCommissionBean;
import com.calritia.pudding.api.bean.ShopInfoBean;
import com.calritia.pudding.api.bean.TodoEveryDayBean;
import com.calritia.pudding.api.bean.WePayDemoResponse;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface ApiService {

    @GET("v2/Task/Bespoke/shopbespokelistforday")
    Observable<TodoEveryDayBean> shopbespokelistforday(@QueryMap Map<String, String> req);


    @GET("v2/order/sales/byMonth")
    Observable<GetTotalSaleInfoBean> getTotalSaleInformation(@QueryMap Map<String, String> req);


    @GET("v2/order/products/getBySales")
    Observable<ProductRankingBean> getBySales(@QueryMap Map<String, String> req);


    @GET("v2/Members/getBySales")
    Observable<ConsumptionRankingBean> getMemberBySales(@QueryMap Map<String, String> req);


    @GET("v2/marketing/list")
    Observable<CommissionDataBean> getSaleCommissions(@QueryMap Map<String, String> req);

    @GET("v2/Shop/Staff/commissions/products")
    Observable<ServerCommissionBean> getServerCommissions(@QueryMap Map<String, String> req);

    @GET("v2/statistics/sum/cash")
    Observable<ShopInfoBean> getShopSaleInfo(@QueryMap Map<String, String> req);

    /**
     * The three values go out as form fields id, shopId and for; the parameter is called pay
     * because for is a Java keyword.
     */
    @FormUrlEncoded
    @POST("v2/shop_plus/build/order")
    Observable<AliPayBean> getOrder(@Field("id") String id, @Field("shopId") String shopId, @Field("for") String pay);

    @GET("v2/activation/plus/info")
    Observable<GetIsVipBean> getIsVip(@QueryMap Map<String, String> req);


    @FormUrlEncoded
    @POST("v2/activation/plus")
    Observable<InputActivationBean> TestActivation(@FieldMap Map<String, String> req);

    @GET("v2/service/list")
    Observable<GetVipBean> GetVipList(@QueryMap Map<String, String> req);

    /**
     * Same path as GetVipList; only the query map the caller passes and the bean the JSON is
     * parsed into differ.
     */
    @GET("v2/service/list")
    Observable<RechargeSmsBean> GetSmsList(@QueryMap Map<String, String> req);

    /**
     * The relative path is resolved against the base URL of whichever Retrofit creates the
     * service; NetApi.demoData uses its own, not the shared one.
     */
    @FormUrlEncoded
    @POST("patient/StartrechargeHealthPeaOfWxPay.do")
    Observable<WePayDemoResponse> demoData(@Field("clientType") String clientType, @Field("number") String number, @Field("token") String token);
}
