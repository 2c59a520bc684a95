/*
 * Sends HTTP requests through one Volley queue from a single background HandlerThread and turns
 * each reply or failure into a JSONObject. sendRequest and dispatchRequest post work to that
 * thread, which blocks on each JSON reply, so requests run one at a time in posting order.
 * Failures are folded into an "error" object with a code and message instead of being thrown.
 * Thread, handler and queue are static and built on first use; the thread's first task installs
 * the Play Services security provider.
 */
package com.callalin.pub.bar;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

class RequestHelper {

    private static RequestQueue requestQueue;
    private static Handler handler;
    /**
     * Requests to exactly this URL are sent without waiting and yield a null response.
     */
    private static String logUrl = "https://log.vendor.example";

    enum HttpMethod { GET, POST, PUT, DELETE };

    /**
     * The trailing return only satisfies the compiler; every enum value is handled above.
     */
    private static int toVolleyMethod(HttpMethod method)
    {
        switch (method){
            case GET:
                return Request.Method.GET;
            case POST:
                return Request.Method.POST;
            case PUT:
                return Request.Method.PUT;
            case DELETE:
                return Request.Method.DELETE;
        }
        return 0;
    }

    static String resolveHost(String url) {
        if(TextUtils.isEmpty(url))
            return url;

        if(url.contains("://"))
            url = url.substring(url.lastIndexOf("://") + 3);

        String hostName;
        if(url.contains("/"))
            hostName = url.substring(0, url.indexOf("/"));
        else
            hostName = url;

        try {
            InetAddress inetAddress = InetAddress.getByName(hostName);
            if(inetAddress != null)
                return inetAddress.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return "0.0.0.0";
    }

    /**
     * Waits up to 150 seconds on the Volley future and never throws; the result is the reply or a
     * JSON object with an "error" entry.
     */
    private static JSONObject awaitResponse(final Context context, RequestFuture<JSONObject> future)
    {
        JSONObject response;
        try
        {
            response = future.get(150, TimeUnit.SECONDS);
        }
        catch (InterruptedException | ExecutionException | TimeoutException e)
        {
            response = new JSONObject();

            // Checks in order: a timeout of this wait, then a NoConnectionError, then HTTP 400,
            // 401 or 403, then 5xx. Anything else goes to handleException.
            if(e instanceof TimeoutException){
                NXPatcher.Error error = NXPatcher.Error.timedOut();
                putError(response, error.getCode(), error.getMessage());
                return response;
            }

            if(e.getCause() instanceof VolleyError){

                if(e.getCause() instanceof NoConnectionError){
                    NXPatcher.Error error = NXPatcher.Error.connectionError();
                    putError(response, error.getCode(), error.getMessage());
                    return response;
                }

                NetworkResponse networkResponse = ((VolleyError) e.getCause()).networkResponse;
                if(networkResponse != null) {
                    switch (networkResponse.statusCode)
                    {
                        // For these codes the status is copied, and the server's own "error"
                        // object is passed through when the body has one.
                        case 400:
                        case 403:
                        case 401:
                        {
                            try {
                                response.put("status", networkResponse.statusCode);
                                String netResStr = new String(networkResponse.data, "UTF-8");
                                JSONObject netResJson = new JSONObject(netResStr);
                                if (netResJson.has("error")) {
                                    response.put("error", netResJson.getJSONObject("error"));
                                }
                                else {
                                    NXPatcher.Error error = NXPatcher.Error.serverFailed(Integer.toString(networkResponse.statusCode));
                                    putError(response, error.getCode(), error.getMessage());
                                }
                            } catch (JSONException | UnsupportedEncodingException e1) {
                                e1.printStackTrace();

                                handleException(context, response, e1);
                            }
                        }
                        return response;
                    }

                    // Other statuses, such as 404, fall through to handleException.
                    if (networkResponse.statusCode >= 500 && networkResponse.statusCode < 600) {
                        NXPatcher.Error error = NXPatcher.Error.serverFailed(Integer.toString(networkResponse.statusCode));
                        putError(response, error.getCode(), error.getMessage());
                        return response;
                    }
                }
            }
            handleException(context, response, e);
        }
        catch (Exception e)
        {
            response = new JSONObject();

            handleException(context, response, e);
        }
        return response;
    }

    interface ResponseHandler{
        void onResponse(RequestResult requestResult);
    }

    /**
     * Returns at once. handler runs later on the request thread and gets a RequestResult built
     * from null for the log URL.
     */
    static void sendRequest(final Context context, final HttpMethod method, final String url, final JSONObject body, final ResponseHandler handler)
    {
        getHandler(context).post(new Runnable() {
            @Override
            public void run() {
                if(handler != null)
                    handler.onResponse(new RequestResult(context, executeRequest(context, method, url, body)));
                else
                    executeRequest(context, method, url, body);
            }
        });
    }

    /**
     * Same as sendRequest, but method, URL, body and handler come from the PendingRequest; getBody
     * runs on the request thread.
     */
    static void dispatchRequest(final Context context, final PendingRequest request)
    {
        getHandler(context).post(new Runnable() {
            @Override
            public void run() {
                JSONObject response = executeRequest(context, request.getMethod(), request.getUrl(), request.getBody(context));
                if(request.getHandler() != null)
                    request.getHandler().onResponse(new RequestResult(context, response));
            }
        });
    }

    /**
     * Marks the response with the generic unexpected-response error and sends the exception to
     * NXReport.
     */
    private static void handleException(Context context, JSONObject response, Exception e)
    {
        NXPatcher.Error error = NXPatcher.Error.unexpectedNetworkResponse();
        putError(response, error.getCode(), error.getMessage());
        NXReport.getInstance().reportError(e.getLocalizedMessage(), SettingsStore.getStackTraceString(e));
    }

    /**
     * A code of 0 or below is left out, so the error then carries only the message.
     */
    private static void putError(JSONObject response, int code, String message)
    {
        try
        {
            JSONObject errorJson = new JSONObject();
            if(code > 0)
                errorJson.put("code", code);
            errorJson.put("message", message);
            response.put("error", errorJson);
        }
        catch (JSONException je)
        {
            je.printStackTrace();
        }
    }

    /**
     * Created on the first call, from whatever thread makes it. The provider installation is
     * posted first, so the looper runs it before any request posted later.
     */
    private static Handler getHandler(final Context context)
    {
        if(handler == null) {
            HandlerThread requestThread = new HandlerThread("com.callalin.pub.bar.network");
            requestThread.start();
            handler = new Handler(requestThread.getLooper());

            handler.post(new Runnable() {
                @Override
                public void run() {
                    installSecurityProvider(context);
                }
            });
        }
        return handler;
    }

    /**
     * For the log URL, a StringRequest carrying the JSON body as raw bytes is queued and null is
     * returned without waiting. Other URLs use a JsonObjectRequest whose future serves as both
     * listeners, and awaitResponse blocks this thread on it.
     */
    private static JSONObject executeRequest(final Context context, HttpMethod method, final String url, final JSONObject body)
    {

        Logger.debug("Request : " + url + (body == null ? "" : body.toString()));
        if(TextUtils.equals(logUrl, url)) {

            StringRequest request = new StringRequest(toVolleyMethod(method), url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.debug("Response : " + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null)
                        Logger.debug("Response : " + error.getLocalizedMessage());
                }
            }) {
                @Override
                public byte[] getBody() {
                    return (body == null ? "" : body.toString()).getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            // 30-second initial timeout, up to 2 retries, each retry's timeout grown by a factor
            // of 1.5.
            request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 2, 1.5f));
            getRequestQueue(context).add(request);
            return null;

        } else {

            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            JsonObjectRequest request = new JsonObjectRequest(toVolleyMethod(method), url, body, future, future);
            request.setRetryPolicy(new DefaultRetryPolicy(30*1000, 2,1.5f));
            getRequestQueue(context).add(request);
            JSONObject response = awaitResponse(context, future);
            Logger.debug("Response : " + response.toString());
            return response;

        }

    }

    /**
     * Built on first use and then kept for the life of the class.
     */
    private static RequestQueue getRequestQueue(Context context)
    {
        if(requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    /**
     * Failures are only printed, and requests go ahead afterwards.
     */
    private static void installSecurityProvider(Context context)
    {
        try {
            ProviderInstaller.installIfNeeded(context);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }
}
