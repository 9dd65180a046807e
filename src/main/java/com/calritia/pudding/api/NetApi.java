/*
 * Wraps ApiService behind a lazily created shared instance, so callers use NetApi.getInstance()
 * and subscribe to the returned Observables. The constructor builds one OkHttp client whose
 * interceptor stamps every request with the token and Client-Version headers, and one Retrofit
 * that parses JSON with Gson. Every wrapper method except demoData forwards to that single
 * service.
 */
package com.calritia.pudding.api;

import com.calritia.pudding.CustomApp;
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
import com.calritia.pudding.utils.FinalConstant;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

public class NetApi {
    /**
     * Set by getInstance on first use; it is public and static, so any code can also replace or
     * clear it.
     */
    public static NetApi Instance;
    private ApiService service;

    public NetApi() {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();

                        Request.Builder builder = originalRequest.newBuilder();
                        // addHeader appends rather than replaces, so a request that already
                        // carries a token header ends up with two values.
                        Request newRequest = builder.addHeader("token", CustomApp.token)
                                .addHeader("Client-Version", CustomApp.Client_Version)
                                .build();
                        return chain.proceed(newRequest);
                    }
                })
                .retryOnConnectionFailure(true)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(FinalConstant.url.url + "/")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(ApiService.class);
    }


    public static NetApi getInstance() {

        // The first call builds the client and service; later calls return the same object.
        if (Instance == null)
            Instance = new NetApi();

        return Instance;

    }


    public Observable<TodoEveryDayBean> shopbespokelistforday(Map<String, String> req) {
        return service.shopbespokelistforday(req);
    }

    public Observable<GetTotalSaleInfoBean> getTotalSaleInformation(Map<String, String> req) {

        return service.getTotalSaleInformation(req);

    }


    public Observable<ProductRankingBean> getBySales(Map<String, String> req) {

        return service.getBySales(req);
    }


    public Observable<ConsumptionRankingBean> getMemberBySales(Map<String, String> req) {
        return service.getMemberBySales(req);
    }


    public Observable<CommissionDataBean> getSaleCommissions(Map<String, String> req) {
        return service.getSaleCommissions(req);
    }

    public Observable<ServerCommissionBean> getServerCommissions(Map<String, String> req) {
        return service.getServerCommissions(req);
    }

    public Observable<ShopInfoBean> getShopSaleInfo(Map<String, String> req) {
        return service.getShopSaleInfo(req);
    }

    public Observable<AliPayBean> getOrder(String id, String shopId) {
        // Callers pass only the order and shop ids; the for field is always filled with the fixed
        // channel value here.
        return service.getOrder(id, shopId, "alipay");
    }

    public Observable<GetIsVipBean> getIsVip(Map<String, String> req) {
        return service.getIsVip(req);
    }


    public Observable<InputActivationBean> TestActivation(Map<String, String> req) {
        return service.TestActivation(req);
    }

    public Observable<GetVipBean> GetVipList(Map<String, String> req) {
        return service.GetVipList(req);
    }

    public Observable<RechargeSmsBean> GetSmsList(Map<String, String> req) {
        return service.GetSmsList(req);
    }

    public Observable<WePayDemoResponse> demoData(String clientType, String number, String token) {
        String BASE_URL="https://server.paydemo.example:8444/patientServer/";
        // Builds a fresh Retrofit on every call with a different base URL and the default client,
        // so these requests carry neither the token nor the Client-Version header.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService demoService = retrofit.create(ApiService.class);
        return demoService.demoData(clientType,number,token);
    }
}
