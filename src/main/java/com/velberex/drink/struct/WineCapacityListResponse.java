package com.velberex.drink.struct;

import java.util.List;

/**
 * Drink records of a week, month or year.
 */
public class WineCapacityListResponse {
    public List<WineCapacityItem> data;

    public static class WineCapacityItem {
        public String date;
        /** 0 清醒, 1 微醺, 2 失忆. */
        public int state;
        public String note;
        /** 两. */
        public int baijiu;
        /** 瓶. */
        public int beer;
        /** Red wine, 杯. */
        public int wine;
    }
}
