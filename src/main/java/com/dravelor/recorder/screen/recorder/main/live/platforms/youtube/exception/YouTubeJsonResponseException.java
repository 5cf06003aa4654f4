/*
 * Turns a failed YouTube HTTP response into a YouTubeJsonError and carries that error as an
 * exception. parseError maps the body's top-level error member through Gson; if reading or parsing
 * fails it returns a fallback holding the HTTP code and a fixed marker message instead of
 * throwing. The constructor uses the error's toString as the message and keeps the object for
 * getErrorDetails.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.exception;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dravelor.recorder.screen.recorder.AppConfig;

import okhttp3.ResponseBody;

public class YouTubeJsonResponseException extends Exception {

    private static final String ERROR = "error";
    private static final String ERROR_NULL = "NullError";
    private static final String ERROR_UNPARSE = "UnParseError";

    public static YouTubeJsonError parseError(int code, ResponseBody body) {
        try {
            // string() reads the whole body and closes it, so the body cannot be read again after
            // this call.
            String errorJsons = body.string();
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = jsonParser.parse(errorJsons).getAsJsonObject();
            JsonElement errorDetails = jsonObject.get(ERROR);
            YouTubeJsonError youTubeJsonError = new Gson().fromJson(errorDetails, YouTubeJsonError.class);
            return youTubeJsonError;
        } catch (NullPointerException e) {
            if (AppConfig.DEBUG) {
                e.printStackTrace();
            }
            return newJsonError(code, ERROR_NULL);
        } catch (Exception e) {
            if (AppConfig.DEBUG) {
                e.printStackTrace();
            }
            return newJsonError(code, ERROR_UNPARSE);
        }
    }

    private static YouTubeJsonError newJsonError(int code, String msg) {
        YouTubeJsonError youTubeJsonError = new YouTubeJsonError();
        youTubeJsonError.setCode(code);
        youTubeJsonError.setMessage(msg);
        return youTubeJsonError;
    }

    private YouTubeJsonError mErrorDetails;

    public YouTubeJsonResponseException(YouTubeJsonError jsonError) {
        super(jsonError.toString());
        this.mErrorDetails = jsonError;
    }

    public YouTubeJsonError getErrorDetails() {
        return mErrorDetails;
    }
}
