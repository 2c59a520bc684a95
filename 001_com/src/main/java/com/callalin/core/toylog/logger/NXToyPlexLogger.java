/*
 * Buffers structured log entries and posts them as JSON over a Volley request queue. addLog hands
 * each entry to a single-thread scheduled executor, which builds a masked field map, wraps it in a
 * POST request and stores it in logBuffer. Entries above DEBUG go to the front of the buffer and
 * are sent at once; the rest wait at the back. Every 60 seconds the same executor walks the buffer
 * from the front and queues unsent entries, sending lower levels only while setSendToServer(true)
 * is in effect. A success removes the entry through the executor, and a failure clears its sent
 * flag so a later cycle resends it.
 */
package com.callalin.core.toylog.logger;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.request.NXToyByteArrayRequest;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.constant.NXToyLogLevel;
import com.callalin.core.toylog.model.NXToyLog;
import com.callalin.core.toylog.model.NXToyLogRequest;
import com.callalin.core.toylog.model.NXToyStackTraceInfo;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NXToyPlexLogger extends NXToyLogger {

    private final String PLEX_SERVER_URL = "https://collector.example";

    /**
     * This is a soft cap. Once the buffer holds more than 1000 entries, addLog stops accepting
     * DEBUG entries but still accepts INFO and above, so the buffer itself can grow beyond this
     * size.
     */
    private final int MAXIMUM_LOG_BUFFER_SIZE = 1000;

    /**
     * Log building, the periodic send cycle and removal after success all run one at a time on
     * this one thread, so those changes to logBuffer never overlap each other.
     */
    private final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Holds requests in send order: entries above DEBUG are pushed to the front and lower ones
     * appended. An entry stays here until its request succeeds.
     */
    private final LinkedList<NXToyLogRequest> logBuffer = new LinkedList<>();
    /**
     * Tag sent with every entry from this logger: the current milliseconds times 10000 plus a
     * random 0..9998. For example, 1,000 ms gives a value from 10,000,000 to 10,009,998.
     */
    private final String instanceID = "" + (System.currentTimeMillis() * 10000 + new Random(System.currentTimeMillis()).nextInt(9999));

    /**
     * Uses its own queue with no cache, so log traffic is kept apart from other requests. It sends
     * nothing until start() is called in the constructor.
     */
    private final RequestQueue requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));

    /**
     * Used both as the first delay and as the gap between the end of one cycle and the start of
     * the next, in seconds.
     */
    private final int SCHEDULED_LOGGING_SECOND = 60;
    /**
     * Together with zero retries and a zero multiplier, each request gets a single try of up to 10
     * seconds. A failed entry waits for the next cycle instead of being retried at once.
     */
    private final int TIME_OUT_MILLISECOND = 10000;

    private final int RETRY_COUNT = 0;
    private final float backoffMultiplier = 0;

    /**
     * The limit is checked before the count goes up, so one cycle can queue up to 201 requests.
     */
    private final int MAXIMUM_SEND_LOG_COUNT = 200;

    // 서버로 로그를 전송 할 건지 여부
    private boolean sendToServer = false;

    /**
     * Schedules the send cycle first and then starts the request queue. The first cycle runs 60
     * seconds after construction.
     */
    public NXToyPlexLogger() {
        super();

        // 서버로 약 1분 간격으로 로그 전송
        scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {

            /*
             * 최대 전송 로그 개수를 넘길 경우 나머지 로그는 이번 주기에 전송하지 않음
             * 버퍼 앞쪽의 로그 부터 전송함
             * 전송 실패한 로그는 로그 큐에 남아있으므로 다음 사이클때 다시 전송함
             */
            @Override
            public void run() {

                int sendCount = 0;
                // Iterating straight over logBuffer works here because removals after success are
                // also submitted to this executor, so none of them can run during this loop.
                Iterator<NXToyLogRequest> iterator = logBuffer.iterator();
                NXToyLogRequest request;

                while (iterator.hasNext()) {
                    request = iterator.next();

                    // 최대 전송 로그 개수를 넘기면 나머지 로그는 다음 주기로 넘김
                    if (sendCount > MAXIMUM_SEND_LOG_COUNT) {
                        break;
                    }

                    // 이미 전송한 로그면 패스
                    if (request.isSentLog()) {
                        // A set flag means the request is queued or still waiting for its
                        // response. The error listener clears the flag again.
                        continue;
                    }

                    // INFO 레벨 이상의 로그는 무조건 전송함
                    if (request.getToyLog().getLogLevel().getValue() >= NXToyLogLevel.INFO.getValue()) {
                        sendCount++;
                        sendLogToServer(request);
                    } else {
                        /*
                         * DEBUG 레벨 이하의 로그는 sendToServer가 true 일 경우에만 전송
                         * INFO 레벨 이상의 로그는 버퍼 앞쪽에 들어가므로 sendToServer가 false면 더 이상 순회할 필요가 없다.
                         */
                        if (sendToServer) {
                            sendCount++;
                            sendLogToServer(request);
                        } else {
                            break;
                        }
                    }
                }
            }
        }, SCHEDULED_LOGGING_SECOND, SCHEDULED_LOGGING_SECOND, TimeUnit.SECONDS);

        // 로그 전송용 큐 시작
        requestQueue.start();
    }


    // 서버로 로그 전송
    @Override
    public void addLog(final NXToyLogLevel logLevel, final String integrationTestCode, final String message, final Map featureMap, final NXToyStackTraceInfo stackTraceInfo) {

        // 서버에 로그 전송 조건 1: DEBUG 레벨 미만의 로그는 전송하지 않음
        // 서버에 로그 전송 조건 2: 설정된 버퍼 크기 까지는 DEBUG 레벨 로그도 추가함. 그 이상은 INFO 레벨 이상만 추가
        if (logLevel.getValue() >= NXToyLogLevel.DEBUG.getValue() && (logLevel.getValue() >= NXToyLogLevel.INFO.getValue() || this.logBuffer.size() <= MAXIMUM_LOG_BUFFER_SIZE)) {
            // All of the work below runs on the executor thread. addLog returns at once, and
            // entries are built in the order they were submitted.
            scheduledExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    // Masking returns a new map. Password- and token-like keys become "hidden",
                    // null values become "null", and email strings are masked. The fixed fields
                    // added below overwrite any feature keys with the same names.
                    LinkedHashMap logMap = new LinkedHashMap((Map) maskPersonalDataInObject(featureMap));

                    // message
                    logMap.put("message", NXStringUtil.isNotNull(message) ? message : "");

                    // create date
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                    // Timestamps are formatted in UTC with milliseconds, whatever the device's
                    // time zone is.
                    dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String createDate = dateFormatter.format(Calendar.getInstance().getTime());
                    logMap.put("createDate", createDate);

                    // log level
                    logMap.put("logLevel", logLevel.toString());

                    // Any level not listed here leaves log_type unset.
                    switch (logLevel) {
                        case DEVELOP:
                        case VERBOSE:
                            logMap.put("log_type", "toy.sdk.aos-verbose");
                            break;

                        case DEBUG:
                        case INFO:
                            logMap.put("log_type", "toy.sdk.aos-debug");
                            break;

                        case ERROR:
                            logMap.put("log_type", "toy.sdk.aos-error");
                            break;
                    }

                    // class name
                    logMap.put("className", stackTraceInfo.getClassName());

                    // method name
                    logMap.put("methodName", stackTraceInfo.getMethodName());

                    // line number
                    logMap.put("lineNumber", stackTraceInfo.getLineNumber());

                    // instanceID
                    logMap.put("instanceID", instanceID);

                    // uuid & uuid2
                    NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
                    SharedPreferences pref = preferenceController.getPreference();
                    // UUIDs are read only when the preference store exists; otherwise both fields
                    // are empty strings.
                    logMap.put("uuid", pref != null ? preferenceController.getUUID() : "");
                    logMap.put("uuid2", pref != null ? preferenceController.getUUID2() : "");

                    // integrationTestCode : 값이 있을 경우에만 log에 추가
                    if (NXStringUtil.isNotNull(integrationTestCode)) {
                        logMap.put("integrationTestCode", integrationTestCode);
                    }

                    // serviceID and npsn(로그인 상태일 때만)
                    NXToySession session = NXToySessionManager.getInstance().getSession();
                    logMap.put("serviceID", session != null ? NXPApplicationConfigManager.getInstance().getServiceId() : "");
                    // npsn falls back to "0" when there is no session or when the user id is
                    // empty.
                    logMap.put("npsn", session != null && !NXStringUtil.isNullOrEmpty(session.getUserId()) ? session.getUserId() : "0");

                    // log to json
                    final String log = NXJsonUtil.toJsonString(logMap);

                    NXToyLog toyLog = new NXToyLog(logLevel, log);

                    // Created before the listeners so they can refer to it; its request and log
                    // are filled in further down.
                    final NXToyLogRequest toyLogRequest = new NXToyLogRequest();

                    // Log 전송 완료되었을 때
                    Response.Listener listener = new Response.Listener<byte[]>() {
                        @Override
                        public void onResponse(byte[] response) {
                            // Removal is handed to the executor so it cannot overlap a running
                            // send cycle.
                            scheduledExecutorService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    logBuffer.remove(toyLogRequest);
                                }
                            });
                        }
                    };

                    // Log 전송에 실패하였을 때
                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The entry is still in the buffer, so clearing the flag makes the
                            // next cycle queue it again.
                            toyLogRequest.setSentLog(false);
                        }
                    };

                    // Log 전송
                    NXToyByteArrayRequest nxToyByteArrayRequest = new NXToyByteArrayRequest(Request.Method.POST, PLEX_SERVER_URL, listener, errorListener) {
                        @Override
                        public byte[] getBody() {
                            // The body is encoded with the platform's default charset.
                            return log.getBytes();
                        }

                        @Override
                        public Priority getPriority() {
                            // Requests above DEBUG go ahead of lower-level requests waiting in the
                            // Volley queue.
                            if (logLevel.getValue() > NXToyLogLevel.DEBUG.getValue()) {
                                return Priority.IMMEDIATE;
                            } else {
                                return Priority.NORMAL;
                            }
                        }

                        @Override
                        public String getBodyContentType() {
                            return "application/json";
                        }
                    };

                    // retry policy
                    nxToyByteArrayRequest.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT_MILLISECOND, RETRY_COUNT, backoffMultiplier));
                    nxToyByteArrayRequest.setShouldCache(false);

                    toyLogRequest.setVolleyByteArrayRequest(nxToyByteArrayRequest);
                    toyLogRequest.setToyLog(toyLog);

                    // Entries above DEBUG are placed at the front and sent immediately instead of
                    // waiting for the cycle. DEBUG and lower are appended and go out only in a
                    // cycle while sendToServer is true.
                    if (logLevel.getValue() > NXToyLogLevel.DEBUG.getValue()) {
                        logBuffer.offerFirst(toyLogRequest);
                        sendLogToServer(toyLogRequest);
                    } else {
                        logBuffer.add(toyLogRequest);
                    }
                }
            });
        }
    }

    /**
     * Read at each cycle, so a change takes effect on the next run. Entries below INFO are sent
     * only while it is true.
     */
    public void setSendToServer(boolean sendToServer) {
        this.sendToServer = sendToServer;
    }

    /**
     * Marks the entry as sent before queueing, so later cycles skip it until a response or an
     * error arrives. Entries without a built request are ignored.
     */
    private void sendLogToServer(NXToyLogRequest log) {

        if (log == null || log.getVolleyByteArrayRequest() == null) {
            return;
        }

        log.setSentLog(true);
        requestQueue.add(log.getVolleyByteArrayRequest());
    }

    /**
     * Recursively copies a value for logging. Wrappers and strings without an email are returned
     * unchanged. Bundles, NXClassInfo, lists and maps are rebuilt with their contents masked. Any
     * other object becomes its toString().
     */
    private Object maskPersonalDataInObject(Object object) {

        // if the given object is null return the null.
        if (object == null) {
            return null;
        }

        if (object.getClass().isPrimitive() ||
                object instanceof Byte ||
                object instanceof Short ||
                object instanceof Integer ||
                object instanceof Long ||
                object instanceof Float ||
                object instanceof Double ||
                object instanceof Character ||
                object instanceof Boolean ||
                object instanceof Void) {
            return object;
        } else if (object instanceof String) {
            // if the given object is string and contain email, masking it.
            if (NXStringUtil.containsEmail((String) object)) {
                return NXStringUtil.getMaskedEmail((String) object);
            } else {
                return object;
            }
        } else if (object instanceof NXClassInfo) {
            // NXClassInfo is flattened through toMap and then masked like any other map.
            return maskPersonalDataInObject(new LinkedHashMap(((NXClassInfo) object).toMap()));
        } else if (object instanceof Bundle) {
            Bundle bundledData = (Bundle) object;

            Map<String, Object> convertedMap = new LinkedHashMap<String, Object>();

            for (String key : bundledData.keySet()) {
                Object value = bundledData.get(key);

                // Null bundle values become the string "null" before the map is masked.
                if (value == null) {
                    convertedMap.put(key, "null");
                } else {
                    convertedMap.put(key, value);
                }
            }

            return maskPersonalDataInObject(convertedMap);

        } else if (object instanceof List) {
            List inputList = (List) object;
            List outputList = new ArrayList();

            // List elements are masked one by one. A null element stays null, unlike a null map
            // value, which becomes the string "null".
            for (Object element : inputList) {
                outputList.add(maskPersonalDataInObject(element));
            }

            return outputList;
        } else if (object instanceof Map) {

            // Only String keys are compared with this list, and the comparison ignores case. For
            // example, "PASSWORD" or "AccessToken" both become "hidden", but a non-String key
            // never does.
            String[] excludeKeys = {"pw", "password", "pass_word", "passwd", "token", "thirdPartyToken", "accessToken", "key_accessToken", "nptoken", "access_Token", "PhoneNumber", "Phone_Number"};

            Map<Object, Object> inputMap = (Map<Object, Object>) object;
            Map outputMap = new LinkedHashMap();

            for (Object key : inputMap.keySet()) {
                if (key instanceof String) {

                    boolean isKeyOfHiddenAttribute = false;

                    for (String str : excludeKeys) {
                        if (((String) key).equalsIgnoreCase(str)) {
                            isKeyOfHiddenAttribute = true;
                            outputMap.put(key, "hidden");
                            break;
                        }
                    }

                    if (isKeyOfHiddenAttribute) {
                        continue;
                    }
                }

                // The value is masked recursively, so nested maps and lists get the same key
                // hiding.
                Object changedObject = maskPersonalDataInObject(inputMap.get(key));

                if (changedObject == null) {
                    outputMap.put(key, "null");
                } else {
                    outputMap.put(key, changedObject);
                }

            }
            return outputMap;
        } else {
            // for object.
            return object.toString();
        }

    }
}
