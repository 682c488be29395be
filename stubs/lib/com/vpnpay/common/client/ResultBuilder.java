/*
 * Builds the envelope and reads it back; unparsable envelopes give status -1 and data null.
 */
package com.vpnpay.common.client;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's phone-NFC card library (not available): the envelope its card calls
 * answer with, {"outJson":{"outCode":code,"outData":data}}.
 */
public class ResultBuilder {

    public static String buildRequest(int code, String data) {
        try {
            return new JSONObject().put("outJson", new JSONObject().put("outCode", code).put("outData", data)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int getStatus(String envelope) {
        try {
            return new JSONObject(envelope).getJSONObject("outJson").getInt("outCode");
        } catch (JSONException e) {
            return -1;
        }
    }

    public static String getData(String envelope) {
        try {
            return new JSONObject(envelope).getJSONObject("outJson").getString("outData");
        } catch (JSONException e) {
            return null;
        }
    }
}
