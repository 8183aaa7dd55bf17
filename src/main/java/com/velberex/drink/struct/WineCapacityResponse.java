package com.velberex.drink.struct;

/**
 * Drinking summary: totals per kind (t_w red wine, t_b beer, t_a baijiu), counts per state
 * (s_0..s_2) and the week, month and year figures.
 */
public class WineCapacityResponse {
    public Summary data;

    public static class Summary {
        public int m;
        public int y;
        public int t_w;
        public int t_b;
        public int t_a;
        public int s_0;
        public int s_1;
        public int s_2;
        public int week_t;
        public int week;
        public int month_t;
        public int month;
        public int year_t;
        public int year;
    }
}
