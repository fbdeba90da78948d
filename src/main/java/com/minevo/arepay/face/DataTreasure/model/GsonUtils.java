/*
 * One shared Gson turns a service reply into BaseModel with its data field typed as the given
 * class, so callers need no TypeToken of their own.
 */
package com.minevo.arepay.face.DataTreasure.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class GsonUtils {
    private static final GsonUtils INSTANCE = new GsonUtils();
    private final Gson gson = new Gson();

    public static GsonUtils getInstance() {
        return INSTANCE;
    }

    public <T> BaseModel<T> fromJson(String json, Class<T> dataClass) {
        // getParameterized builds BaseModel<dataClass> at run time; with BaseModel.class alone,
        // Gson would fill data with its default map type.
        return gson.fromJson(json, TypeToken.getParameterized(BaseModel.class, dataClass).getType());
    }
}
