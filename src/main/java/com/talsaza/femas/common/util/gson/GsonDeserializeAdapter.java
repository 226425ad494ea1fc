package com.talsaza.femas.common.util.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Gson deserializer that hands each JSON value to the given prototype's {@link GsonDeserializer}.
 */
public class GsonDeserializeAdapter<T extends GsonDeserializer<T>> implements JsonDeserializer<T> {

    private final T prototype;

    public GsonDeserializeAdapter(T prototype) {
        this.prototype = prototype;
    }

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return prototype.deserialize(json);
    }
}
