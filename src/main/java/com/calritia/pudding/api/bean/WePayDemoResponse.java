/*
 * Maps the demo payment reply: ret_code and err_msg report the outcome, and Data carries the app,
 * partner, prepay, nonce, timestamp and sign fields; LoganSquare binds the JSON key package, a
 * Java keyword, to packageValue.
 */
package com.calritia.pudding.api.bean;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class WePayDemoResponse {

    @JsonField
    public Data data;
    @JsonField
    public String err_msg;
    @JsonField
    public String ret_code;


    @JsonObject
    public static class Data {


        @JsonField
        public long timestamp;
        @JsonField(name = "package")
        public String packageValue;
        @JsonField
        public String appid;
        @JsonField
        public String sign;
        @JsonField
        public String partnerid;
        @JsonField
        public String prepayid;
        @JsonField
        public String noncestr;
        @JsonField
        public String appkey;
    }


}
