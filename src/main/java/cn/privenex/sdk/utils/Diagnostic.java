/*
 * Assembles a plain-text diagnostic report about the device, the SDK build, the host app and
 * optionally one ad, and can place a gzip-compressed, Base64-encoded copy on the clipboard. A
 * process-wide singleton holds the application Context and is created on the first getInstance
 * call with double-checked locking. getAll stitches the hardware, SDK and app sections between
 * fixed BEGIN/END markers, adding an ad section only when the addon map is non-empty.
 * createDebugData builds such a map from an AdsObject, and mapToKeyValueDump renders it,
 * pretty-printing the serialized ad through formatString. getAllActivityFromRuntime separately
 * lists the app's declared activities in the same compressed, encoded form.
 */
package cn.privenex.sdk.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import cn.privenex.sdk.bean.response.AdsObject;
import cn.privenex.sdk.common.CoreConstant;
import cn.privenex.sdk.common.SdkVersion;
import cn.privenex.sdk.delegate.LotAdFactoryDelegate;
import cn.privenex.sdk.exception.NoSuchMaterialException;
import cn.privenex.sdk.report.bugman.BugMan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class Diagnostic {
    /**
     * Holds the application context from getInstance, the only caller of the private constructor,
     * so the singleton never keeps an Activity alive.
     */
    private Context mContext;

    private static volatile Diagnostic instance = null;


    /**
     * 获得诊断助手的单例
     */
    public static Diagnostic getInstance(@NonNull Context context) {
        // The context argument matters only on the first call; later calls return the existing
        // instance whatever context they pass.
        if (instance == null) {
            synchronized (Diagnostic.class) {
                if (instance == null) {
                    instance = new Diagnostic(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private Diagnostic(@NonNull Context context) {
        mContext = context;
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * 获取硬件及系统信息
     * @return
     */
    public String getHWInfo() {
        // Identifier and network values come from static CoreConstant fields, so the report shows
        // whatever those fields hold at call time.
        return new StringBuilder()
                .append("FINGERPRINT: ").append(Build.FINGERPRINT).append("\n")
                .append("BRAND: ").append(Build.BRAND).append("\n")
                .append("MODEL: ").append(Build.MODEL).append("\n")
                .append("IMEI: ").append(CoreConstant.DEVIMEI).append("\n")
                .append("IMSI: ").append(CoreConstant.DEVIMSI).append("\n")
                .append("ANDROIDID: ").append(CoreConstant.DEVANDROIDID).append("\n")
                .append("NETTYPE: ").append(CoreConstant.NETWORKTYPE).append("\n")
                .append("ROOTED: ").append(isDeviceRoot()).append("\n")
                .toString();
    }

    public static boolean isDeviceRoot() {
        // The device counts as rooted when any directory on PATH holds an executable regular file
        // named su; an empty or missing PATH yields false.
        String path = System.getenv("PATH");
        if (!TextUtils.isEmpty(path)) {
            // Example: PATH "/sbin:/system/bin" checks /sbin/su, then /system/bin/su, and stops at
            // the first executable match.
            String[] pathList = path.split(":");
            if (!ContainerUtils.isEmptyArray(pathList)) {
                for (String pathItem : pathList) {
                    File file = new File(pathItem + "/su");
                    if (file.isFile() && file.canExecute()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public String getAisdkInfo() {
        String featureflag = "";
        // Joins the feature flags with commas and no trailing comma; flags a and b give "a,b", and
        // an empty array gives "".
        for (int i = 0; i < LotAdFactoryDelegate.NSDK_SUPPORT_FEATURE.length; i++) {
            featureflag += LotAdFactoryDelegate.NSDK_SUPPORT_FEATURE[i];
            if (i + 1 != LotAdFactoryDelegate.NSDK_SUPPORT_FEATURE.length)
                featureflag += ",";
        }
        return new StringBuilder()
                .append("CORE_VER: ").append("2.200-inner").append("\n")
                .append("BS_VER: ").append(SdkVersion.shellVersion).append("\n")
                .append("LIFETIME_ID: ").append(CoreConstant.LIFETIME_ID).append("\n")
                .append("FEATUREFLAG: ").append(featureflag).append("\n")
                .toString();
    }

    /**
     * 获取当前App的信息
     */
    public String getAppInfo() {
        String packName = "";
        String appName = "";
        String appVersion = "";
        String appVerCode = "";
        String MinSDK = "";
        String TargetSDK = "";
        String InstTime = "";
        String LastUpdTime = "";

        PackageManager pm = getContext().getPackageManager();
        packName = getContext().getPackageName();
        try {
            // If a lookup fails, fields already filled keep their values and the rest stay empty,
            // so the report is still produced.
            ApplicationInfo currentAppInfo = pm.getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            PackageInfo currentPkgInfo = pm.getPackageInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            appName = String.valueOf(currentAppInfo.loadLabel(pm));
            appVersion = currentPkgInfo.versionName;
            appVerCode = String.valueOf(currentPkgInfo.versionCode);

            // minSdkVersion is read only above API 23; on API 23 and below MINSDK stays empty.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                MinSDK = String.valueOf(currentAppInfo.minSdkVersion);
            }
            TargetSDK = String.valueOf(currentAppInfo.targetSdkVersion);
            InstTime = String.valueOf(currentPkgInfo.firstInstallTime);
            LastUpdTime = String.valueOf(currentPkgInfo.lastUpdateTime);
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions and other Throwables are reported under separate keys, and neither stops
            // the method from returning a report.
            BugMan.asyncReportException(this,"exp_Diagnostic_getAppInfo1",e);
        } catch (Throwable e) {
            e.printStackTrace();
            BugMan.asyncReportException(this,"exp_Diagnostic_getAppInfo2",e);
        }

        return new StringBuilder()
                .append("PKGNAME: ").append(packName).append("\n")
                .append("APPNAME: ").append(appName).append("\n")
                .append("APPVERSION: ").append(appVersion).append("\n")
                .append("APPVERCODE: ").append(appVerCode).append("\n")
                .append("MINSDK: ").append(MinSDK).append("\n")
                .append("TARGETSDK: ").append(TargetSDK).append("\n")
                .append("INSTTIME: ").append(InstTime).append("\n")
                .append("LASTUPDTIME: ").append(LastUpdTime).append("\n")
                .toString();
    }

    /**
     * 获取所有信息
     * @return
     */
    public String getAll(Map<String, String> addon) {
        // The ad section is added only for a non-empty addon map; unlike the other sections, its
        // end marker has no trailing newline.
        return new StringBuilder()
                .append("==== BEGIN DEVICE INFORMATION ====\n")
                .append(getHWInfo())
                .append("==== END DEVICE INFORMATION ====\n")
                .append("==== BEGIN SDK INFORMATION ====\n")
                .append(getAisdkInfo())
                .append("==== END SDK INFORMATION ====\n")
                .append("==== BEGIN APP INFORMATION ====\n")
                .append(getAppInfo())
                .append("==== END APP INFORMATION ====\n")
                .append(ContainerUtils.isEmptyMap(addon) ? "" :  ("==== BEGIN AD INFORMATION ====\n" + mapToKeyValueDump(addon) +  "\n==== END AD INFORMATION ===="))
                .toString();
    }

    public String getAll() {
        // Passes an empty map, so the report holds only the device, SDK and app sections.
        return getAll(Collections.<String,String>emptyMap());
    }

    /**
     * 生成广告调试数据
     * @return
     */
    public Map<String, String> createDebugData(AdsObject adsObject) {
        Map<String, String> map = new HashMap<>();
        try {
            // 清空点击、曝光及通用内容后再序列化
            if(null != adsObject){
                // Clearing the click and impression lists and the common body changes the caller's
                // AdsObject itself before serialization, so the object keeps those cleared values
                // afterwards.
                adsObject.getNativeMaterial().clk.clear();
                adsObject.getNativeMaterial().imp.clear();
                adsObject.getNativeMaterial().common_body = "";

                // Only the "adsObject" key is pretty-printed by mapToKeyValueDump; the other keys
                // are dumped as plain lines.
                map.put("iclicashsid", adsObject.getSearchID());
                map.put("ideaid", String.valueOf(adsObject.getIdeaId()));
                map.put("userid", String.valueOf(adsObject.getNativeMaterial().user_id));
                map.put("expfeat", ""+adsObject.getExpFeature());
                map.put("adsObject", JSONPaser.toJSONString(adsObject));
            }
        } catch (NoSuchMaterialException e) {
            // On a missing material or any other failure, the map keeps whatever entries were put
            // before the failure, possibly none.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public String mapToKeyValueDump(@NonNull Map<String, String> map) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // Entries with an empty key or value are skipped, so they produce no line in the dump.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }

            // adsobj会经过一遍格式化成方便阅读的
            if (key.equals("adsObject")) {
                // The serialized ad starts on its own line after the key so the indented JSON
                // begins at column zero.
                stringBuilder.append(key.toUpperCase());
                stringBuilder.append(": ");
                stringBuilder.append('\n');
                stringBuilder.append(formatString(value));
                stringBuilder.append('\n');
            } else {
                stringBuilder.append(key.toUpperCase());
                stringBuilder.append(": ");
                stringBuilder.append(value);
                stringBuilder.append('\n');
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 将诊断信息拷贝到剪切板
     *
     * @return
     */
    public boolean getAllAndCopyToClipBoard(@NonNull Map<String, String> addon) {
        // The whole report is gzip-compressed and Base64-encoded, so the clipboard text must be
        // decoded and decompressed before it can be read.
        String content = getAll(addon);

        boolean success = false;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream gostream = new GZIPOutputStream(baos);

            gostream.write(content.getBytes());
            gostream.flush();
            // Closing the gzip stream writes its trailer; the byte array is read only after close
            // so the compressed data is complete.
            gostream.close();

            String encodeResult = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("sysinfo", encodeResult);
            clipboardManager.setPrimaryClip(clipData);

            // Any failure, such as a missing clipboard service, leaves the result false instead of
            // throwing.
            success = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return success;
    }

    public boolean getAllAndCopyToClipBoard() {
        return getAllAndCopyToClipBoard(Collections.<String,String>emptyMap());
    }

    public String getAllActivityFromRuntime() throws PackageManager.NameNotFoundException, IOException {
        // Lookup errors propagate to the caller as the declared exceptions.
        PackageInfo info = getContext().getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        if (info != null && !ContainerUtils.isEmptyArray(info.activities)) {
            StringBuilder activityListDump = new StringBuilder();
            for (int i = 0; i < info.activities.length; i++) {
                ActivityInfo activityInfo = info.activities[i];
                // A '|' follows each name, for example "a.Main|a.Settings|"; null entries and
                // empty names are skipped.
                if (activityInfo != null && !TextUtils.isEmpty(activityInfo.name)) {
                    activityListDump.append(activityInfo.name);
                    activityListDump.append('|');
                }
            }

            // Returns the empty string when no activity names were collected.
            if (activityListDump.length() > 0) {
                return Base64.encodeToString(new GnuZip.GzipByteBundle(activityListDump.toString().getBytes()).toByteArray(), Base64.DEFAULT);
            }
        }
        return "";
    }


    /**
     * Indents JSON-like text by keeping the current depth as a string of tabs. An opening brace or
     * bracket ends its line and adds a tab, a closing one removes a tab and starts a new line, and
     * each comma starts a new line. Example: {"a":1} becomes "{", a new line with a tab and "a":1,
     * then a new line with "}".
     */
    public String formatString(String text) {
        StringBuilder json = new StringBuilder();
        String indentString = "";
        for (int i = 0; i < text.length(); i++) {
            char letter = text.charAt(i);
            switch (letter) {
                case '{':
                case '[':
                    json.append(indentString + letter + "\n");
                    indentString = indentString + "\t";
                    json.append(indentString);
                    break;
                case '}':
                case ']':
                    // Removes one tab; at depth zero the indent simply stays empty.
                    indentString = indentString.replaceFirst("\t", "");
                    json.append("\n" + indentString + letter);
                    break;
                case ',':
                    json.append(letter + "\n" + indentString);
                    break;
                default:
                    json.append(letter);
                    break;
            }
        }
        return json.toString();
    }
}
