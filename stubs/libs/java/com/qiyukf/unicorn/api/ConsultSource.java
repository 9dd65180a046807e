// Stand-in for the NetEase Qiyu customer-service SDK (com.qiyukf.unicorn.api.ConsultSource).
package com.qiyukf.unicorn.api;

public class ConsultSource {

    public ConsultSource(String uri, String title, String custom) {
    }
}
