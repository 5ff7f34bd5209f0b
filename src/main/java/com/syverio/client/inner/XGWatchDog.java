/*
 * Measures how long SDK API steps take and reports each measurement once. A shared map keyed by
 * event id holds one JSON per API with the sessionId. onStart and onEnd stamp "start" and "end"
 * into that JSON in epoch milliseconds. On onEnd, if SDKFactory supplies a data monitor, the
 * recorded entries are sent as "time" events and then removed, so the next onStart for that id
 * begins a fresh entry. The XGAPI overloads log and delegate to the string forms.
 */
package com.syverio.client.inner;

import android.text.TextUtils;

import com.syverio.client.api.SDKFactory;
import com.syverio.client.api.utils.XGLog;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class XGWatchDog {

    /**
     * ConcurrentHashMap rejects null keys, so a null apiId throws inside the try blocks and is
     * only logged.
     */
    private static final Map<String, JSONObject> EVENT_MAP = new ConcurrentHashMap<>();
    /**
     * One random id per class load, attached to every entry so all timings from one process run
     * can be grouped.
     */
    private static final String SESSION_ID = UUID.randomUUID().toString();

    static {
        try {
            for (XGAPI api : XGAPI.values()) {
                EVENT_MAP.put(api.eventId, new JSONObject().put("sessionId", SESSION_ID));
            }
        } catch (JSONException e) {
            XGLog.e("error in init xg watch dog", e);
        }
    }

    private XGWatchDog() {
    }

    /**
     * api开始
     *
     * @param apiId
     */
    public static void onStart(String apiId) {
        try {
            JSONObject jsonObject = EVENT_MAP.get(apiId);
            if (jsonObject == null) {
                jsonObject = new JSONObject().put("sessionId", SESSION_ID);
                EVENT_MAP.put(apiId, jsonObject);
            }
            // Overwrites any earlier start, so calling onStart twice before onEnd measures from
            // the second call.
            jsonObject.put("start", System.currentTimeMillis());
        } catch (Exception e) {
            XGLog.e("error in xg api watch start", e);
        }
    }

    /**
     * Returns 0 for an empty or unparseable value. When "start" is absent, optString gives "" and
     * this returns 0, so the reported value is the raw end time narrowed to int.
     */
    private static long convertTs(String value) {
        long last = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                last = Long.parseLong(value);
            } catch (Exception e) {
                XGLog.e("xg api watch parse ts", e);
            }
        }
        return last;
    }

    /**
     * api结束
     *
     * @param apiId
     */
    public static void onEnd(String apiId) {
        // Reports every entry that has an "end", not only apiId. Anything already reported is
        // dropped from the map.
        try {
            JSONObject jsonObject = EVENT_MAP.get(apiId);
            if (jsonObject == null) {
                jsonObject = new JSONObject().put("sessionId", SESSION_ID);
                EVENT_MAP.put(apiId, jsonObject);
            }
            jsonObject.put("end", System.currentTimeMillis());
            XGDataMonitor xgDataMonitor = SDKFactory.getDataMonitor();
            // With no monitor, the end is stamped but nothing is sent or removed, so the entry
            // waits for a later onEnd that finds one.
            if (xgDataMonitor != null) {
                List<String> removeApiId = new LinkedList<>();
                // report every entry that has an end; entries still missing "end" throw and are skipped
                for (Map.Entry<String, JSONObject> map : EVENT_MAP.entrySet()) {
                    try {
                        JSONObject json = map.getValue();
                        if (json != null) {
                            String endTs = json.getString("end");
                            if (endTs != null) {
                                XGLog.i("xg api watch send:" + apiId);
                                // Example: start 1000 and end 1250 give eventValue 250.
                                xgDataMonitor.onEvent(null, map.getKey(), "time", (int) (convertTs(endTs) - convertTs(json.optString("start"))), json);
                                removeApiId.add(map.getKey());
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                // Entries whose send threw never reach this list, so they stay in the map for a
                // later onEnd.
                for (String id : removeApiId) {
                    EVENT_MAP.remove(id);
                }
            }
        } catch (Exception e) {
            XGLog.e("error in xg api watch over", e);
        }
        XGLog.i("xg api watch cache map size:" + EVENT_MAP.size());
    }

    /**
     * api开始
     *
     * @param api
     */
    public static void onStart(XGAPI api) {
        XGLog.i("xg api watch start:" + api.toString());
        onStart(api.eventId);
    }

    /**
     * api结束
     *
     * @param api
     */
    public static void onEnd(XGAPI api) {
        XGLog.i("xg api watch end:" + api.toString());
        onEnd(api.eventId);
    }

    /**
     * Event ids for the timed steps. The static block seeds one map entry per constant, and
     * eventId serves as both the map key and the reported event id.
     */
    public enum XGAPI {
        XG_Splash("xg_api/splash"),
        XG_LOAD("xg_api/load"),
        XG_ApplicationAttachBaseContext("xg_api/appattach"),
        XG_ApplicationCreate("xg_api/appcreate"),

        XG_OnCreate("xg_api/oncreate"),
        XG_OnStart("xg_api/onstart"),
        XG_OnResume("xg_api/onresume"),

        XG_LOGIN("xg_api/login"),
        XG_PAY("xg_api/pay"),

        ;
        private String eventId;

        XGAPI(String id) {
            this.eventId = id;
        }
    }
}
