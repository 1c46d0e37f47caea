/*
 * Holds two store URL prefixes, each ending with an id= query.
 */
package com.briderio.media_information.util;

public class StoreLinks {

    public static String marketUrl = "market://details?id=";
    public static String webUrl = "https://market.android.com/details?id=";
}
