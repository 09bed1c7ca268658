/*
 * Entry point for app code making web calls. A singleton builds a RequestParams for a GET or POST,
 * publishes it in the shared WebserviceRequest holder and starts WebIntentService with a
 * ResultReceiver that reports back to this object. onReceiveResult turns the service's result code
 * into onSuccess or onFailure on the single static callback. The cache and cancel helpers act
 * directly on the application's Volley request queue, keyed by method name. When the network is
 * unreachable, a call fails at once without starting the service.
 */
package com.zalmevik.android.volley;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.zalmevik.android.R;
import com.zalmevik.android.utils.NetworkReachability;
import com.zalmevik.android.utils.SmartApplication;
import com.zalmevik.android.utils.WebserviceRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class WebserviceHandler implements ResponseReceiver.Listener {

    private static WebserviceHandler mInstance;
    /**
     * Static and shared by every caller, so only one callback receives results at a time.
     */
    private static WebServiceResponseCallBack mListener;
    private RequestParams requestParams;



    /**
     * Each call replaces the callback, so results of calls already in flight go to whichever
     * listener was passed last.
     */
    public static synchronized WebserviceHandler getInstance(WebServiceResponseCallBack listener) {
        mListener = listener;
        if(mInstance == null) {
            mInstance = new WebserviceHandler();
        }
        return mInstance;
    }

    /**
     * A new object is created per call, so the params object an earlier call already handed to the
     * holder is not modified.
     */
    public void prepareCall() {
        requestParams = new RequestParams();
    }

    public void WebServiceGetCall(Context mContext, final String mMethod, String mURL) {
        Log.d("API url", mURL);
        prepareCall();
        // Without a network, onFailure runs synchronously before this method returns, and no
        // service is started.
        if (NetworkReachability.isNetworkAvailable(mContext)) {
            requestParams.setMethod(Request.Method.GET);
            requestParams.setUrl(mURL);
            requestParams.setMethodName(mMethod);
            HashMap<String, String> header = new HashMap<>();
            // Every request carries a language header taken from a string resource.
            header.put("language", mContext.getResources().getString(R.string.language));
            requestParams.setHeaders(header);

            mContext.startService(createCallingIntent(requestParams));
        } else {
            if (mListener != null)
                mListener.onFailure(mMethod, "No internet connection available");
        }

    }

    public void WebServicePostCall(Context mContext, final String mMethod, String mURL, String mStringData) {
        Log.d("API url", mURL);
        Log.d("API post data", mStringData);
        prepareCall();
        if (NetworkReachability.isNetworkAvailable(mContext)) {
            requestParams.setMethod(Request.Method.POST);
            requestParams.setUrl(mURL);
            requestParams.setMethodName(mMethod);
            HashMap<String, String> header = new HashMap<>();
            header.put("language", mContext.getResources().getString(R.string.language));
            requestParams.setHeaders(header);
            requestParams.setContentType("application/json");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            requestParams.setContentBody(mStringData.getBytes());

            mContext.startService(createCallingIntent(requestParams));
        } else {
            if (mListener != null)
                mListener.onFailure(mMethod, "No internet connection available");
        }

    }
    /**
     * This method is used to start web call using intent service.
     * @param params : the request parameters object.
     * @return : constructed intent.
     */
    private Intent createCallingIntent(RequestParams params) {
        Intent i=new Intent(SmartApplication.getInstance().getApplicationContext(), WebIntentService.class);
        // new Handler() binds to the calling thread's Looper, so results are delivered on that
        // thread, and the call needs a thread that has one.
        ResponseReceiver receiver = new ResponseReceiver(new Handler());
        // Registers this handler as the receiver's listener, which is how onReceiveResult gets the
        // service's results.
        receiver.setListener(this);
        i.putExtra("rec", receiver);
        // The service reads whatever the holder contains when it handles the intent, so the params
        // must be stored here before startService runs.
        WebserviceRequest.getInstance().setParams(params);
        return i;
    }

    public String getCache(String methodName) {
        //Get cache from library
        Cache myCache = SmartApplication.getInstance().getRequestQueue().getCache();
        // The lookup key is the method name passed in.
        Cache.Entry entry = myCache.get(methodName);
        if (entry != null) {
            String responseData = "";
            try {
                // The cached bytes are decoded as UTF-8. If that encoding is unsupported,
                // responseData stays empty, and the method returns "" just as when no entry
                // exists.
                responseData = new String(entry.data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("Exception", e.getLocalizedMessage());
            }
            return responseData;
        }
        return "";
    }


    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // 200 comes from onResponse; any other code, including the 0 sent by onErrorResponse, is
        // passed on to onFailure.
        if (resultCode == 200) {
            if (mListener != null) {
                mListener.onSuccess(resultData.getString("method"), resultData.getString("response"));
            }
        } else {
            if (mListener != null)
                mListener.onFailure(resultData.getString("method"), resultData.getString("error"));
        }
    }

    public void removeCache(String mMethod) {
        Cache myCache = SmartApplication.getInstance().getRequestQueue().getCache();
        // Drops the single cache entry stored under this key.
        myCache.remove(mMethod);
    }

    public void removeAllCache() {
        Cache myCache = SmartApplication.getInstance().getRequestQueue().getCache();
        // Empties the whole Volley cache, including entries made by other callers.
        myCache.clear();

    }

    public void cancelRequest(String mMethod) {
        // Cancels every queued request tagged with this name; WebIntentService uses the method
        // name as the tag.
        SmartApplication.getInstance().getRequestQueue().cancelAll(mMethod);
    }


    /**
     * Callbacks
     * onSuccess: This method is called when a web call executes succesfully.
     * 1. method : String representing the web service name.
     * 2. response : String in JSON format. (Response of web call)
     * onFailure : This method is called when a web call fails
     * 1. method : String representing the web service name.
     * 2. message : Error message.
     */
    public interface WebServiceResponseCallBack {
        void onSuccess(String method, String response);

        void onFailure(String method, String message);

        void onCache(String method, String response);
    }

}
