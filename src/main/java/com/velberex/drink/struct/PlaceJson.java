package com.velberex.drink.struct;

/**
 * A province (level 1) or a city (level 2, upid is its province's id).
 */
public class PlaceJson {
    public int id;
    public String name;
    public int level;
    public int upid;
}
