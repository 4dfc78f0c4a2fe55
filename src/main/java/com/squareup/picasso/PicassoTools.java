/*
 * Offers one static call that empties a given Picasso instance's memory cache; the private
 * constructor keeps the class from being instantiated.
 */
package com.squareup.picasso;

/**
 * Lives in Picasso's package to reach its package-private memory cache, which Picasso 2.5.2 has no
 * public way to clear.
 */
public class PicassoTools {

    private PicassoTools() {
    }

    /**
     * Drops every bitmap from the picasso instance's memory cache, so the next loads read the
     * images again.
     */
    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
