package com.talsaza.femas.common.util.gson;

import com.google.gson.JsonElement;

/**
 * A type that turns one JSON value into an instance of itself (e.g. an enum from its name or index).
 */
public interface GsonDeserializer<T> {

    T deserialize(JsonElement jsonElement);
}
