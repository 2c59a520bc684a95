/*
 * Gathers device, app and network facts through static helpers: battery level and charging state
 * from the sticky battery broadcast, language codes from the default locale, version data from the
 * package, SIM and connectivity details, and the advertising ID fetched on a background thread.
 * Manifest meta-data is read lazily into the shared metaData bundle and reused by later meta
 * lookups once it is non-null. That meta-data picks the app store, an optional market URL and
 * whether network checks use NetworkCapabilities. openStorePage builds a store URI from config,
 * meta-data and the chosen store, and isNetworkUsable reduces the network state to a yes/no answer
 * that honours the cellular setting.
 */
package com.callalin.pub.bar;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Set;

/**
 * Provides device-related information.
 */
class DeviceInfo {

    /**
     * Cache of the application's manifest meta-data, filled by the first meta lookup; while it
     * stays null (not yet read, no meta-data, or the lookup threw) every lookup queries the
     * PackageManager again.
     */
    static Bundle metaData;

    /*
    * 주어진 배터리 정보의 intent에서 배터리 잔량을 가져옵니다.
    */
    static float getBatteryLevel(Intent batteryIntent) {
        if (batteryIntent != null) {
            // Level divided by scale gives a fraction, e.g. level 45 with scale 100 gives 0.45;
            // scale defaults to 1, so with both extras missing the result is -1 / 1 = -1.0.
            return ((float) batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) / batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 1));
        } else {
            // -1 marks a missing battery intent, which getBatteryIntent returns when there is no
            // sticky battery broadcast.
            return -1;
        }
    }

    /*
    * true 이면 API 23 이상에서 NetworkCapabilities 로 네트워크 연결 상태를 확인합니다.
    */
    private static boolean netCapabilityEnabled = true;

    /*
    * 셋팅 밸류 중 최소값을 가져온다.
    */
    static int getMinSettingValue(Context context, String[] settings) {
        if (context == null || settings == null) {
            return -1;
        } else {
            // Starting at Integer.MAX_VALUE lets any real state lower it, so an empty settings
            // array returns Integer.MAX_VALUE rather than -1.
            int minValue = Integer.MAX_VALUE;
            for (String s : settings) {
                // Keeps the smallest state across all keys, e.g. states 2, 0 and 1 give 0.
                if (minValue > getSettingState(context, s)) {
                    minValue = getSettingState(context, s);
                }
            }
            return minValue;
        }
    }

    /*
    * 기본 로케일의 국가 정보를 가져옵니다.
    */
    static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    private static String getMetaString(Context context, String metaName) {
        // A null default lets callers detect an absent key with a plain null check, as
        // resolveMarketStore and getMarketUrlMeta do.
        return getMetaStringOrDefault(context, metaName, null);
    }

    /*
    * 메타 데이터안에 있는 값을 가져옵니다.
    */
    private static String getMetaStringOrDefault(Context context, String metaName, String defaultValue) {
        try {
            // Shares the metaData cache with getMetaBoolean, so whichever lookup runs first fills
            // it for both.
            if (metaData == null) {
                metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            }

            if (metaData != null) {
                String metaString = metaData.getString(metaName);
                // Bundle.getString gives null for a missing key or a non-string value, and both
                // fall back to the default with an info log.
                if (metaString == null) {
                    Logger.info("Could not find value of " + metaName + ". instead return default. (" + defaultValue + ")");
                    return defaultValue;
                } else {
                    return metaString;
                }
            }
        } catch (Exception e) {
            // Any failure, such as the package name not being found or a null context, is printed
            // and the default is returned.
            e.printStackTrace();
        }

        return defaultValue;
    }

    /*
    * SystemProperties 에 접근하기 위한 메서드입니다. (Java 함수 (Class<SystemProperties>.get(String)) 를 컴파일 하기 위해 Java reflection 이 필요합니다.)
    */
    static String getSystemProperty(String key) {
        String value;
        try {
            // The class is looked up by name at runtime, and get(String) is called statically by
            // passing null as the receiver to invoke.
            String sClass = "android.os.SystemProperties";
            // java class 가 아니므로(android only) 코드상에서 컴파일 되지 않음.
            Class<?> classDescriptor = Class.forName(sClass);

            // Trying to call:
            // - SystemProperties.get(String)
            Method getDescriptor = classDescriptor.getDeclaredMethod("get", String.class);

            // java class 가 아니므로(android only) 코드상에서 컴파일 되지 않음.
            value = (String) getDescriptor.invoke(null, key);
        } catch (Exception e) {
            // Any reflection failure, whether class, method or call, yields an empty string
            // instead of an exception.
            value = "";
        }
        return value;
    }

    /*
    * 프리퍼런스 내용을 삭제합니다.
    */
    static void clearPreferences(Context context) {
        // Only the nxpub_dm preference file is wiped; apply commits the change to disk
        // asynchronously.
        SharedPreferences.Editor editor = getPreferences(context, "nxpub_dm").edit();
        editor.clear();
        editor.apply();
    }

    private static void notifyAdvertisingId(Context context, AdvertisingIdCallback callback) {
        // Runs on the worker thread started by getAdvertisingIdAsync because getAdvertisingId
        // blocks; a null ID is still passed to the callback.
        String advertisingId = getAdvertisingId(context);
        if (callback != null) {
            callback.onResult(advertisingId);
        }
    }

    /*
    * 어드밴스먼트 아이디를 비동기로 콜백에 보냅니다.
    */
    static void getAdvertisingIdAsync(final Context context, final AdvertisingIdCallback callback) {
        // A new thread is created for every request, and the callback runs on that thread, so
        // callers that touch UI from it need to switch threads themselves.
        Thread th = new Thread(() -> notifyAdvertisingId(context, callback));
        th.setPriority(Thread.MAX_PRIORITY);
        th.start();
    }

    static boolean isPermissionGranted(Context context, int appVersion, String value) {
        return SettingsStore.isGranted(context, appVersion, value);
    }

    static boolean areAllPermissionsGranted(Context context, int permission, Set<String> list) {
        // SettingsStore is refreshed once before the loop; the loop does not stop at the first
        // denied value, so isGranted runs for every entry, and an empty set returns true.
        SettingsStore.refresh(context);
        boolean allAgree = true;
        for (String value : list) {
            if (!isPermissionGranted(context, permission, value)) {
                if (allAgree) {
                    allAgree = false;
                }
            }
        }

        return allAgree;
    }

    /**
     * Same lazy metaData fill as getMetaStringOrDefault; on any exception the supplied default is
     * returned.
     */
    private static boolean getMetaBoolean(Context context, String metaName, boolean defaultValue) {
        try {
            if (metaData == null) {
                metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            }

            if (metaData != null) {
                // getBoolean with a default covers a missing key, so the caller's default also
                // applies when the bundle exists but lacks the entry.
                return metaData.getBoolean(metaName, defaultValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    /*
    * 인풋 키와 콘텍스트를 통해 세팅 밸류를 가져옵니다. (Int)
    */
    static int getSettingValue(Context context, String key) {
        return SettingsStore.getValue(context, key);
    }

    /*
    * 인풋 키와 콘텍스트를 통해 세팅 상태를 가져옵니다. (Int)
    */
    static int getSettingState(Context context, String key) {
        return SettingsStore.getState(context, key);
    }

    /*
    * 배터리 상태를 가져옵니다
    */
    static int getChargingState(Intent batteryIntent) {
        if (batteryIntent != null) {
            // Maps BatteryManager statuses onto a 0-4 scale: 0 unknown, 1 discharging, 2 charging,
            // 3 full, 4 not charging; an absent extra reads as 0 and any unlisted status also
            // gives 0.
            switch (batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0)) {
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                    return 0;
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    return 4;
                case BatteryManager.BATTERY_STATUS_FULL:
                    return 3;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    return 1;
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    return 2;
                default:
                    return 0;
            }
        } else {
            // -1 keeps "no battery data" apart from the 0 that means an unknown status.
            return -1;
        }
    }

    static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /*
    * 언어 코드를 가져옵니다. 중국어는 지역에 따라 zh_cn / zh_tw 로 구분하고, 그 외 지역은 en 을 사용합니다.
    */
    static String getLanguageCode() {
        String language = getLanguage();
        // Only Chinese is rewritten: country CN gives zh_cn; TW, HK, MO or SG give zh_tw; any
        // other country, including an empty one, gives en. Other languages pass through unchanged,
        // e.g. ko stays ko.
        if (language.equals("zh")) {
            String country = Locale.getDefault().getCountry();
            if (country.equalsIgnoreCase("CN")) {
                language = "zh_cn";
            } else if (country.equalsIgnoreCase("TW") || country.equalsIgnoreCase("HK")
                    || country.equalsIgnoreCase("MO") || country.equalsIgnoreCase("SG")) {
                language = "zh_tw";
            } else {
                language = "en";
            }
        }
        return language;
    }

    static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /*
    * 앱 이름(라벨)을 가져옵니다.
    */
    static String getAppName(Context context) {
        // loadLabel resolves the label resource, or falls back to a name, through the
        // PackageManager, and toString turns the CharSequence into plain text.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    static interface AdvertisingIdCallback {
        void onResult(String advertisingId);
    }

    static Intent getBatteryIntent(Context context) {
        // A null receiver makes registerReceiver return the current sticky battery broadcast
        // without registering anything; the result may be null, which the battery helpers turn
        // into -1.
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    static SharedPreferences getPreferences(Context context, String fileName) {
        // Goes through the application context so the returned preferences hold no Activity
        // reference; MODE_PRIVATE keeps the file private to this app.
        return context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    static String getDeviceModel() {
        return Build.MODEL;
    }

    /*
    * 앱의 버전 코드를 가져옵니다.
    */
    static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null) {
            // -1 is returned only when getPackageInfo could not find the package.
            return packageInfo.versionCode;
        } else {
            return -1;
        }
    }

    static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    static String getSdkVersion() {
        return "248";
    }

    static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null) {
            return packageInfo.versionName;
        } else {
            return null;
        }
    }

    static String getSimOperator(Context context) {
        return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
    }

    static String getSimOperatorName(Context context) {
        return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName();
    }

    /*
    * 현재 네트워크 타입에 대해 받아옵니다.
    */
    static int getNetworkType(Context context) {
        // Returns a ConnectivityManager TYPE_ constant such as TYPE_WIFI, or -1 when there is no
        // active network.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null) {
            return info.getType();
        } else {
            return -1;
        }
    }

    /*
    * 현재 사용 가능한 메모리 양을 받아옵니다.
    */
    static long getAvailableMemory(Context context) {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        // availMem is the system's available memory in bytes, as filled in by getMemoryInfo.
        return memoryInfo.availMem;
    }

    static String getAdvertisingId(Context context) {
        String reason = null;
        try {
            // Blocking Play services call; it has to run off the main thread, which
            // getAdvertisingIdAsync provides.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return (info != null) ? info.getId() : null;
        } catch (NoClassDefFoundError ignored) {
            // Raised when the Play services ads classes are absent at runtime; it is logged as a
            // warning and null is returned.
            Logger.warn("Can not find Google Play ads library");
        } catch (GooglePlayServicesNotAvailableException e) {
            reason = "Google Play is not installed on this device";
        } catch (GooglePlayServicesRepairableException ignored) {
            reason = "there was a recoverable error connecting to Google Play Services";
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the two Play-services exceptions set a reason; every failure path ends by returning
        // null.
        if (reason != null) {
            Logger.info(reason);
        }
        return null;
    }

    static String getStoreKey(Context context) {
        // Yields the enum constant's name: playstore, onestore or galaxystore.
        return resolveMarketStore(context).toString();
    }

    private static MarketStore resolveMarketStore(Context context) {
        // The SDK's own store key wins; the other SDK's key is consulted only when the first is
        // absent.
        String storeHint = getMetaString(context, "com.callalin.pub.store");
        if (storeHint == null) {
            storeHint = getMetaString(context, "com.tapjoy.appstore");
            if (storeHint != null) {
                Logger.info("Could not find store key. instead use other sdk's store key.");
            }
        }

        MarketStore marketStore;
        // Matching ignores case: null or a Google alias gives playstore, "ONE" gives onestore,
        // "Samsung" gives galaxystore, and any unrecognised hint also ends as playstore but with a
        // warning.
        if (storeHint == null || storeHint.equalsIgnoreCase("playstore") ||
                storeHint.equalsIgnoreCase("google") ||
                storeHint.equalsIgnoreCase("googleplaystore")) {
            marketStore = MarketStore.playstore;
        } else if (isOnestore(storeHint)) {
            marketStore = MarketStore.onestore;
        } else if (isGalaxystore(storeHint)) {
            marketStore = MarketStore.galaxystore;
        } else {
            String reason = "Could not find proper store value. use the default value (playstore)";
            Logger.warn(reason);
            marketStore = MarketStore.playstore;
        }
        return marketStore;
    }

    private static Uri buildMarketUri(Context context) {
        // URL sources in order: the NXPatcher config URL, then a validated manifest URL, then a
        // URL built for the resolved store.
        String marketUri = NXPatcher.getConfig().getMarketUrl();
        if (TextUtils.isEmpty(marketUri)) {
            marketUri = getMarketUrlMeta(context);
            if (TextUtils.isEmpty(marketUri)) {
                switch (resolveMarketStore(context)) {
                    case onestore:
                        String onestoreId = NXPatcher.getConfig().getAppId();
                        if (onestoreId != null) {
                            // Onestore needs an app ID from the config; without one an error is
                            // logged, marketUri stays empty and the method returns null.
                            marketUri = "https://onesto.re/" + onestoreId;
                        } else {
                            String warning = "Could not find onestore appId.";
                            Logger.error(warning);
                        }
                        break;
                    case galaxystore:
                        String samsungappsId = getAppId(context);
                        marketUri = "http://apps.samsung.com/appquery/appDetail.as?appId=" + samsungappsId;
                        break;
                    default:
                        marketUri = "https://play.google.com/store/apps/details?id=" + getAppId(context);
                        break;
                }
            }
        }
        // An empty or null URL means nothing could be formed, which openStorePage reports as
        // false.
        return TextUtils.isEmpty(marketUri) ? null : Uri.parse(marketUri);
    }

    private static String getMarketUrlMeta(Context context) {
        String marketUrl = getMetaString(context, "com.callalin.pub.market.url");
        if (!TextUtils.isEmpty(marketUrl)) {
            // A URL failing isStoreUrl is discarded with a warning, so buildMarketUri falls back
            // to the store-built URL.
            if (!isStoreUrl(marketUrl)) {
                String msg = "Market Url is invalid. please check market url meta-data in AndroidManifest.xml file.\n";
                Logger.warn(msg);
                marketUrl = null;
            }
        } else {
            // Empty meta values are turned into null so callers only have to check one case.
            marketUrl = null;
        }
        return marketUrl;
    }

    private static boolean isStoreUrl(String urlStr) {
        return urlStr.startsWith("https://play.google.com/store/apps/details?id=") ||
                urlStr.startsWith("https://onesto.re/") ||
                urlStr.startsWith("http://apps.samsung.com/appquery/appDetail.as?appId=") ||
                urlStr.startsWith("market://details?id=") ||
                urlStr.startsWith("onestore://common/product/") ||
                urlStr.startsWith("samsungapps://ProductDetail/") ||
                urlStr.startsWith("http");
    }

    private static boolean isOnestore(String storeHint) {
        return storeHint.equalsIgnoreCase("onestore") ||
                storeHint.equalsIgnoreCase("one");
    }

    private static boolean isGalaxystore(String storeHint) {
        return storeHint.equalsIgnoreCase("samsungapps") ||
                storeHint.equalsIgnoreCase("galaxystore") ||
                storeHint.equalsIgnoreCase("galaxy") ||
                storeHint.equalsIgnoreCase("samsung");
    }

    /*
    * 네트워크 연결 상태를 체크합니다. (1: Wi-Fi, 0: 모바일, 2: 기타 연결, -1: 연결 없음)
    */
    private static int getNetworkState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }

        boolean hasCapability = false;

        // From API 23, when netCapabilityEnabled allows it, the network must be validated;
        // otherwise connected-or-connecting on the legacy NetworkInfo is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && connectivityManager != null && netCapabilityEnabled) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (capabilities != null) {
                hasCapability = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
        } else if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            hasCapability = true;
        }

        // The type always comes from NetworkInfo, even on the capability path; e.g. validated
        // Wi-Fi gives 1, validated mobile gives 0, validated ethernet gives 2.
        if (networkInfo != null && hasCapability) {
            boolean wifi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            boolean mobile = networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;

            if (wifi) {
                return 1;
            } else if (mobile) {
                return 0;
            } else {
                return 2;
            }
        } else {
            return -1;
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            // Flags 0 fetch only the basic package fields, which is all versionCode and
            // versionName need.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    static String getAppId(Context context) {
        return context.getPackageName();
    }

    static boolean openStorePage(Context context) {
        Uri uri = buildMarketUri(context);
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // this flag forces Android to start the store in a new Task rather
            // than an Activity to be launched on top of the game's current activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Without NEW_TASK, starting an activity from a non-Activity context fails; if no app
            // handles the URI, ActivityNotFoundException reaches the caller.
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    static boolean isNetworkUsable(Context context) {
        if (context == null) {
            return false;
        }

        // State 0 (mobile) is usable only when the config allows cellular; Wi-Fi (1) and other
        // links (2) count as usable, and -1 does not.
        int networkState = getNetworkState(context);
        if (networkState == -1) {
            return false;
        } else if (networkState == 0) {
            return NXPatcher.getConfig().getAllowCellular();
        } else {
            return true;
        }
    }

    static void loadNetCapabilityFlag(Context context) {
        // Stores the manifest flag for getNetworkState; until this runs the field keeps its
        // initial true, and an absent key also gives true.
        netCapabilityEnabled = getMetaBoolean(context, "com.callalin.pub.NetCapabilitiesEnabled", true);
    }

    /**
     * Constant names double as store keys through getStoreKey, so renaming one changes the string
     * callers receive.
     */
    enum MarketStore {
        playstore,
        onestore,
        galaxystore,
    }
}
