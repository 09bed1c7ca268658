/*
 * Runs one HTTP call per started intent on the IntentService worker thread. onHandleIntent takes
 * the RequestParams currently stored in the shared WebserviceRequest holder, wraps them in a
 * Volley StringRequest and hands it to the application's request queue. Each request getter uses
 * the RequestParams value when it is set and otherwise falls back to Volley's default. The outcome
 * returns through the ResultReceiver passed in the intent extra "rec": code 200 with the response
 * body on success, or code 0 with an error label on failure, both tagged with the method name.
 */
package com.zalmevik.android.volley;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.zalmevik.android.utils.SmartApplication;
import com.zalmevik.android.utils.WebserviceRequest;

import java.util.Map;

/**
 * This class is used to handle the one web call made using intent service.
 */
public class WebIntentService extends IntentService {

    /**
     * The system creates the service through this no-argument constructor; the string names the
     * worker thread.
     */
    public WebIntentService() {
        super("WebIntentService");
    }
    @Override
    protected void onHandleIntent(Intent workIntent) {
        Log.e("into ", "onHandleIntent");
        // Parameters come from the shared WebserviceRequest holder, not from the intent, in the
        // order the intents were started, which is the order they are handled in.
        final RequestParams params=WebserviceRequest.getInstance().getParams();

        // The method name doubles as the request tag, which cancelRequest later passes to
        // cancelAll.
        String tag_string_req = params.getMethodName();
        String url=params.getUrl();

        // The caller must put a ResultReceiver under "rec"; createCallingIntent in
        // WebserviceHandler does so.
        final ResultReceiver rec = workIntent.getParcelableExtra("rec");
        // Both listeners capture this params object, so a later replacement in the holder does not
        // change what these callbacks report, even though Volley delivers them after
        // onHandleIntent has returned.
        StringRequest strReq = new StringRequest(params.getMethod(),
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Bundle b = new Bundle();
                b.putString("response", response);
                b.putString("method",params.getMethodName());
                // 200 is the code onReceiveResult treats as success.
                rec.send(200, b);
                Log.d("resonse", response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Bundle b = new Bundle();
                // In Volley, NoConnectionError is a subclass of NetworkError, so it is excluded
                // here and labelled further down. An error matching none of these types leaves
                // "error" unset, and the failure message read from the bundle is then null.
                if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
                    b.putString("error","Network Error");
                } else if (error instanceof ServerError) {
                    b.putString("error","Server Error");
                } else if (error instanceof AuthFailureError) {
                    b.putString("error","AuthFailure Error");
                } else if (error instanceof ParseError) {
                    b.putString("error","Parse Error");
                } else if (error instanceof NoConnectionError) {
                    b.putString("error","No Connection Error");
                } else if (error instanceof TimeoutError) {
                    b.putString("error","Timeout Error");
                }
                b.putString("method",params.getMethodName());
                // Any code other than 200 is reported as a failure.
                rec.send(0, b);
                VolleyLog.d("error", "Error: " + error.getMessage());

            }

        }) {

            @Override
            public String getBodyContentType() {
                if(params.getContentType()!=null){
                    return params.getContentType();
                }

                return super.getBodyContentType();
            }


            // A set content body is sent as is. Only when it is null does super.getBody encode the
            // map returned by the getParams override below.
            @Override
            public byte[] getBody() throws AuthFailureError {
                if(params.getContentBody()!=null){
                    return params.getContentBody();
                }
                return super.getBody();
            }



            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if(params.getHeaders()!=null){
                    return params.getHeaders();
                }
                return super.getHeaders();
            }
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                if(params.getParams()!=null){
                    return params.getParams();
                }
                return super.getParams();
            }

            @Override
            public Priority getPriority() {
                if(params.getPriority()!=null){
                    return params.getPriority();
                }
                return super.getPriority();
            }
        };



        // 360000 ms is six minutes for the first attempt.
        int socketTimeout =360000;//6 minutes

        // With one retry and a backoff multiplier of 1.0, DefaultRetryPolicy adds the current
        // timeout times 1.0 to itself, so the retry waits 720000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);
        strReq.setRetryPolicy(policy);
        // Adding request to request queue
        SmartApplication.getInstance().addToRequestQueue(strReq, tag_string_req);
    }


}
