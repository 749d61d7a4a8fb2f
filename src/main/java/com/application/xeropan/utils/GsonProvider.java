package com.application.xeropan.utils;

import com.google.gson.Gson;

/**
 * One shared Gson instance for parsing server answers outside Retrofit.
 */
public class GsonProvider {

    private static final Gson GSON = new Gson();

    private GsonProvider() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
