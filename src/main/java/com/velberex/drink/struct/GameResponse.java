package com.velberex.drink.struct;

import java.util.List;

/**
 * One page of games; ar_input is the package name, ar_dec the download address.
 */
public class GameResponse {
    public List<GameListItem> data;

    public static class GameListItem {
        public String ar_thumb;
        public String ar_title;
        public String ar_listdec;
        public String ar_input;
        public String ar_dec;
    }
}
