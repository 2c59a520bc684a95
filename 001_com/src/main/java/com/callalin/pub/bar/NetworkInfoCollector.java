package com.callalin.pub.bar;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class NetworkInfoCollector {

    private String carrierCode;
    private String carrierName;
    private int connectionType;
    private String ip;
    /**
     * Placeholder kept until a lookup succeeds; it is also the test for stopping further lookups.
     */
    private final String defaultIp = "0.0.0.0";
    private final String ipUrl = "https://api.vendor.example/sdk/ip.nx";

    /**
     * Cleared once a real IP has been seen and never set back.
     */
    private boolean needsCheck;

    NetworkInfoCollector(Context context)
    {
        carrierCode = DeviceInfo.getSimOperator(context);
        carrierName = DeviceInfo.getSimOperatorName(context);
        connectionType = DeviceInfo.getNetworkType(context);
        ip = defaultIp;
        needsCheck = true;

        checkIpAddress(context, null);
    }

    private void stopChecking() {
        needsCheck = false;
    }

    /**
     * Runs on RequestHelper's thread, so ip changes after this returns. handler runs after any
     * reply, including an error, or at once when no lookup is needed.
     */
    private void checkIpAddress(final Context context, final NXReport.ICheckIPAddressHandler handler) {
        if (shouldCheck()) {
            RequestHelper.sendRequest(context, RequestHelper.HttpMethod.GET, ipUrl, null, new RequestHelper.ResponseHandler() {
                @Override
                public void onResponse(RequestResult requestResult) {
                    if(requestResult.getError() == null)
                    {
                        JSONObject result = null;
                        if(requestResult.getJson() != null)
                            result = requestResult.getJson().optJSONObject("result");

                        // A reply without result.ip leaves ip unchanged, so the next refresh tries
                        // again.
                        if (result != null && result.has("ip"))
                            ip = result.optString("ip", defaultIp);

                        if (!TextUtils.equals(defaultIp, ip))
                            stopChecking();
                    }

                    if(handler != null)
                        handler.onResult();
                }
            });
        }
        else {
            if(handler != null)
                handler.onResult();
        }
    }

    private boolean shouldCheck() {

        return needsCheck;

    }

    void refresh(Context context, NXReport.ICheckIPAddressHandler handler)
    {
        carrierCode = DeviceInfo.getSimOperator(context);
        carrierName = DeviceInfo.getSimOperatorName(context);
        connectionType = DeviceInfo.getNetworkType(context);

        checkIpAddress(context, handler);
    }

    JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        try {
            json.put("carrier_code", carrierCode);
            json.put("connection_type", connectionType);
            json.put("carrier_name", carrierName);
            json.put("ip", ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
