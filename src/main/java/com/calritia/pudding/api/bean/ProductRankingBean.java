/*
 * The ranked products sit one level down, in data.list, so a reader goes through getData and then
 * getList. Each entry has a name, the units sold, the summed price and its images. An absent key
 * leaves an object or list null and a number at 0, so code and each level are checked before use.
 */
package com.calritia.pudding.api.bean;

import java.util.List;

/**
 * Answer of v2/order/products/getBySales (Gson): one page of products ranked by sales. code 0
 * means success.
 */
public class ProductRankingBean {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private String name;
            private int count;
            private double sum_actual_price;
            /**
             * May be null when the key is absent or empty when the JSON sends [], so check before
             * reading the first image.
             */
            private List<ImagesBean> images;

            public String getName() {
                return name;
            }

            public int getCount() {
                return count;
            }

            public double getSum_actual_price() {
                return sum_actual_price;
            }

            public List<ImagesBean> getImages() {
                return images;
            }

            public static class ImagesBean {

                private String image_url;

                public String getImage_url() {
                    return image_url;
                }
            }
        }
    }
}
