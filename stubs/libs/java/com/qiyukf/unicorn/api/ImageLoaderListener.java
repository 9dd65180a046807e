// Stand-in for the NetEase Qiyu customer-service SDK (com.qiyukf.unicorn.api.ImageLoaderListener).
package com.qiyukf.unicorn.api;

public interface ImageLoaderListener {
}
