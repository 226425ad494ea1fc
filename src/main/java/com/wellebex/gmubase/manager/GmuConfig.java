/*
 * Wraps a page's JSON configuration and parcels it as JSON text; the object is rebuilt by parsing
 * that text on the receiving side.
 */
package com.wellebex.gmubase.manager;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page's configuration as JSON; travels in a Bundle to the page that shows it.
 */
public class GmuConfig implements Parcelable {

    private final JSONObject config;

    public GmuConfig(JSONObject config) {
        // null becomes an empty object, so setValue and getInputParams never meet a null.
        this.config = config == null ? new JSONObject() : config;
    }

    public void setValue(String key, Object value) throws JSONException {
        // This changes the held object, which is the caller's own object when one was passed in.
        config.put(key, value);
    }

    /** The page's input parameters, never null. */
    public JSONObject getInputParams() {
        JSONObject params = config.optJSONObject("inputParams");
        // A missing or non-object inputParams gives a fresh empty object. Changes to that fresh
        // object are not stored back in the config.
        return params == null ? new JSONObject() : params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(config.toString());
    }

    public static final Creator<GmuConfig> CREATOR = new Creator<GmuConfig>() {
        @Override
        public GmuConfig createFromParcel(Parcel source) {
            try {
                return new GmuConfig(new JSONObject(source.readString()));
            } catch (JSONException e) {
                // Text that cannot be parsed yields an empty configuration instead of failing the
                // unparcel.
                return new GmuConfig(null);
            }
        }

        @Override
        public GmuConfig[] newArray(int size) {
            return new GmuConfig[size];
        }
    };
}
