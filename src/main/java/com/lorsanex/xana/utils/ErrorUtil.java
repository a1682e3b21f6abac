/*
 * Translates a Volley request error into a state code or a user-facing message. Both public
 * methods test the error in the same order: timeout first, then server problems (ServerError or
 * AuthFailureError), then network problems. An error matching none of these falls back to
 * STATE_ERROR_SERVER for the state, but to the generic network message for the text. For 401, 404
 * and 422 responses, the message may instead come from an "error" field in the JSON response body.
 */
package com.lorsanex.xana.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class ErrorUtil {
    public static final int STATE_ERROR_TIMEOUT = 0;//网络超时
    public static final int STATE_ERROR_NETWORK = 1;//网络错误
    public static final int STATE_ERROR_SERVER = 2;//服务器错误

    private static String ERROR_TIMEOUT = "请求超时,请检查网络连接";
    private static String ERROR_NET_ERROR = "网络错误,请检查网络连接";
    private static String ERROR_GENERIC_ERROR = "请求失败,网络异常";
    private static String ERROR_GENERIC_SERVER_DOWN = "请求失败,服务器异常";


    /**
     * returns state code for different server errors .
     *
     * @return
     */
    public static int VolleyErrorState(VolleyError e) {
        // The starting value is what unmatched errors get; for example, a parse error is reported
        // as a server error.
        int state = STATE_ERROR_SERVER;
        if (e instanceof TimeoutError) {
            state = STATE_ERROR_TIMEOUT;
        } else if (isServerProblem(e)) {
            state = STATE_ERROR_SERVER;
        } else if (isNetworkProblem(e)) {
            state = STATE_ERROR_NETWORK;
        }
        return state;
    }


    /**
     * returns error message for different server errors .
     *
     * @return
     */
    public static String VolleyErrorToMessage(VolleyError e) {
        // Unmatched errors keep the generic "request failed, network abnormal" text.
        String message = ERROR_GENERIC_ERROR;
        if (e instanceof TimeoutError) {
            message = ERROR_TIMEOUT;
        } else if (isServerProblem(e)) {
            message = handleServerError(e);
        } else if (isNetworkProblem(e)) {
            message = ERROR_NET_ERROR;
        }
        return message;
    }


    /**
     * check if error is caused network problem
     *
     * @param error
     * @return boolean
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }


    /**
     * Determines whether the error is related to server
     *
     * @param error
     * @return boolean
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }


    /**
     * Handles all server errors
     *
     * @param err
     * @return String
     */
    private static String handleServerError(Object err) {
        VolleyError error = (VolleyError) err;

        // When response is null the request never produced a response, and the generic message is
        // returned.
        NetworkResponse response = error.networkResponse;
        String errorMsg = ERROR_GENERIC_ERROR;
        if (response != null) {
            // Only 401, 404 and 422 bodies are parsed; every other status code gets the generic
            // message.
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    try {
                        // server might return error like this { "error": "Some error occured" }
                        // Use "Gson" to parse the result
                        HashMap<String, String> result = new Gson().fromJson(new String(response.data),
                                new TypeToken<HashMap<String, String>>() {
                                }.getType());

                        // For example, a body of {"error":"Token expired"} yields "Token expired".
                        // Without that key, Volley's own message is used, which may be null.
                        if (result != null && result.containsKey("error")) {
                            errorMsg = String.valueOf(result.get("error"));
                        } else {
                            errorMsg = error.getMessage();
                        }
                    } catch (Exception e) {
                        // Reached when the body is not a flat JSON object of string-convertible
                        // values; Volley's message is used then.
                        e.printStackTrace();
                        errorMsg = error.getMessage();
                    }
                    break;
                default:
                    errorMsg = ERROR_GENERIC_ERROR;
                    break;
            } // switch
        }
        return errorMsg;
    }

}
