package com.calritia.pudding.api.bean;

import java.util.List;

/**
 * Answer of v2/Members/getBySales (Gson): members ranked by spending. code 0 means success.
 */
public class ConsumptionRankingBean {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String name;
        private double spending;
        /**
         * Null when the member has no level.
         */
        private LevelBean level;

        public String getName() {
            return name;
        }

        public double getSpending() {
            return spending;
        }

        public LevelBean getLevel() {
            return level;
        }

        public static class LevelBean {

            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
