package net.branedor.protocols.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

/** A call sent to the server: one JSON object whose "method" field names the remote method. */
public class RemoteCall {
    private final JsonObject json = new JsonObject();

    public RemoteCall(String method) {
        json.addProperty("method", method);
    }

    public void put(String key, String value) {
        json.addProperty(key, value);
    }

    public void put(String key, int value) {
        json.addProperty(key, value);
    }

    public void put(String key, BigDecimal value) {
        json.addProperty(key, value);
    }

    public void put(String key, JsonArray value) {
        json.add(key, value);
    }

    /** The call as compact single-line JSON text. */
    @Override
    public String toString() {
        return json.toString();
    }
}
