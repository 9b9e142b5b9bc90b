/*
 * Sends HTTP requests through a shared Volley queue and reports each outcome to a
 * ServiceResultReceiver as a status code plus a Bundle. callApi posts a JSON body and expects a
 * JSON reply, while callApiStringReq sends a JSON object's text as a plain-text body with a
 * caller-chosen method and accepts any string reply. On success the Bundle holds "result" (the
 * reply text) and "requestId" (the request code as a string); on failure it holds a fixed message
 * under Intent.EXTRA_TEXT. Both methods use a 30-second timeout with no retries and queue the
 * request tagged with its request code.
 */
package com.brarano.avmessage.network;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.brarano.avmessage.Service.ServiceResultReceiver;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ApiRequest {
    /**
     * Created lazily by the first getsInstance call and reused after that.
     */
    private static ApiRequest sInstance;
    /**
     * These values arrive as resultCode in the receiver's callback, and callers switch on them.
     */
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_ERROR = 2;
    public static final int DEFAULT_MAX_RETRIES = 1;
    public static final int DEFAULT_TIMEOUT_MS = 2500;
    public static final float DEFAULT_BACKOFF_MULT = 1f;
    private static final String ERROR_MSG = "Unable to perform this action. Please try after sometime.";
    public static ApiRequest getsInstance(){
        if(sInstance == null){
            sInstance = new ApiRequest();
        }
        return sInstance;
    }
    public void callApi(JSONObject params, String url, final int requestCode,
                        final ServiceResultReceiver receiver){
        // One Bundle is made per call and captured by both listeners; a request ends in just one
        // of them, so the Bundle is filled once.
        final Bundle bundle = new Bundle();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                bundle.putString("result", response.toString());
                // Sending the code back lets one receiver tell its calls apart; for example,
                // RedeemActivity passes 701 and gets "701" here, which it parses back to an int.
                bundle.putString("requestId", String.valueOf(requestCode));
                // callApi accepts a null receiver and then just drops the result.
                if(receiver != null) {
                    receiver.send(STATUS_FINISHED, bundle);
                }
            }
        },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        bundle.putString(Intent.EXTRA_TEXT, ERROR_MSG);
                        if(receiver != null) {
                            receiver.send(STATUS_ERROR, bundle);
                        }

                        Log.d("Volley Error : ", error.toString());
                    }
                });
        // 30 second timeout, no retries
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(30L),
                0,
                DEFAULT_BACKOFF_MULT));
        // The request code doubles as the queue tag, so calls made with the same code share a tag.
        VolleySingleton volleySingleton = VolleySingleton.getsInstance();
        volleySingleton.addToRequestQueue(jsObjRequest,String.valueOf(requestCode));
    }
    public void callApiStringReq(String url, final int requestCode,
                                 final ServiceResultReceiver receiver, final JSONObject jsonObject,final int requestType){
        final Bundle bundle = new Bundle();
        // requestType is a Volley Request.Method constant, so this path is not limited to POST.
        StringRequest stringRequest = new StringRequest(requestType,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                bundle.putString("result", response.toString());
                bundle.putString("requestId", String.valueOf(requestCode));
                // Unlike callApi, this path has no null check, so receiver must be non-null here.
                receiver.send(STATUS_FINISHED, bundle);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                bundle.putString(Intent.EXTRA_TEXT, ERROR_MSG);
                // The literal 2 equals STATUS_ERROR.
                receiver.send(2, bundle);
                Log.d("Volley Error : " , error.toString());

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                if (jsonObject != null) {
                    return jsonObject.toString().getBytes();
                } else
                    return super.getBody();
            }

            @Override
            public String getBodyContentType() {
                // The body is JSON text but is labelled plain text, so the server must accept that
                // type.
                return "text/plain";
            }
        };
        // 30 second timeout, no retries
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(30L),
                0,
                DEFAULT_BACKOFF_MULT));
        VolleySingleton volleySingleton = VolleySingleton.getsInstance();
        volleySingleton.addToRequestQueue(stringRequest, String.valueOf(requestCode));
    }
}
