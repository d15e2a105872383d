/*
 * Collects user and device signals for an ad request and fills them in lazily when the object is
 * serialized. marshal first calls updateValue, which does nothing until setBundleObj has supplied
 * a Bundle. With a bundle, it copies the label, dtu_id and anti-spam value from it, matches the
 * stored installed-app list against check lists from GlobalConfig, and probes for VPN interfaces
 * and an HTTP proxy. The label can gain ",2" and ",3" suffixes from those matches. setBundleObj
 * must therefore be called before marshal for any of these fields to move off their defaults.
 */
package cn.privenex.sdk.bean.request;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.privenex.sdk.bean.config.GlobalConfig;
import cn.privenex.sdk.common.UniBundle;
import cn.privenex.sdk.report.ReportManager;
import cn.privenex.sdk.utils.JSONBeanFrm;
import cn.privenex.sdk.utils.JsonUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class UserProfile extends JSONBeanFrm {

    public String label = "";

    public int app_warning = 0;

    public int vpn = 0;

    public int anti_spam_sdk_hit = 0;

    public int proxy = 0;

    public String dtu_id;

    private static final String USER_PROFILE_LABEL = "user_label";
    private static final String USER_DTU_ID = "dtu_id";
    private static final String USER_ANTI_SPAM_SDK_HIT = "anti_spam_sdk_hit";

    public void setBundleObj(Bundle obj) {
        this.mExtraBundle = obj;
    }

    private Bundle mExtraBundle;
    private Context mContext;

    UserProfile(Context context){
        mContext = context;
    }

    private void updateValue() {
        if(mExtraBundle != null) {
            updateUserDatas();
        }
    }

    private void updateUserDatas() {
        // label and dtu_id are re-read from the bundle on every call, so the ",2" and ",3"
        // suffixes added below do not pile up across repeated marshal calls. A missing or empty
        // label becomes "0", and a missing dtu_id becomes "waimei".
        label = mExtraBundle.getString(USER_PROFILE_LABEL,"");
        if(TextUtils.isEmpty(label)){
            label = "0";
        }

        dtu_id = mExtraBundle.getString(USER_DTU_ID,"");
        if(TextUtils.isEmpty(dtu_id)){
            dtu_id = "waimei";
        }

        // Bundle.getInt returns 0 when the key is absent.
        anti_spam_sdk_hit = mExtraBundle.getInt(USER_ANTI_SPAM_SDK_HIT);

        // A missing, empty or unparsable stored list leaves phoneAppList null, which skips all
        // three package checks below; parse errors are only printed.
        String phoneJson = UniBundle.getString("phoneAppListNew","");
        List<ReportManager.AppModel> phoneAppList = null;
        if(!TextUtils.isEmpty(phoneJson)){
            try {
                phoneAppList = JsonUtils.parseJsonToBeanList(phoneJson,ReportManager.AppModel.class);
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
        if(phoneAppList != null){
            List<String> apps = GlobalConfig.getInstance().getAppInstallCheckList();
            if (apps != null && !apps.isEmpty()) {
                // app_warning becomes 1 as soon as any installed package equals any entry in the
                // check list. The break leaves only the inner loop, so later packages are still
                // scanned but cannot change the result.
                for(int phonei = 0; phonei < phoneAppList.size(); phonei++){
                    for (int appi = 0; appi < apps.size(); appi++) {
                        String pckName = apps.get(appi);
                        if (pckName.equals(phoneAppList.get(phonei).package_name)) {
                            app_warning = 1;
                            break;
                        }
                    }
                }
            }
        }

        vpn = isDeviceInVPN();
        boolean isProxy = isWifiProxy(mContext);
        if(isProxy){
            proxy = 1;
        }
        if( phoneAppList != null ){
            List<String> apps = GlobalConfig.getInstance().getAppStudyCheckList();
            int androidAppCheckCntLimit = GlobalConfig.getInstance().getAppStudyInstallCount();

            int count = 0;
            boolean overNumLimit = false;
            if (apps != null && !apps.isEmpty()) {
                // Counts matches between installed packages and the study list, and appends ",2"
                // once the count reaches the configured limit; overNumLimit then stops the outer
                // loop. Example: with label "0", a limit of 2 and two installed packages on the
                // list, the label becomes "0,2". A package listed twice in the check list counts
                // twice.
                for(int phonei = 0; phonei < phoneAppList.size(); phonei++){
                    if (overNumLimit) {
                        break;
                    }

                    for (int appi = 0; appi < apps.size(); appi++) {
                        String pckName = apps.get(appi);
                        if (pckName.equals(phoneAppList.get(phonei).package_name)) {
                            count++;
                            if (count >= androidAppCheckCntLimit) {
                                label = label + ",2";
                                overNumLimit = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        if( phoneAppList != null ){
            //app 成人类
            List<String> adultApps = GlobalConfig.getInstance().getAppAdultCheckList();
            int androidAdultAppCheckCntLimit = GlobalConfig.getInstance().getAppAdultInstallCount();
            int adultCount = 0;
            boolean overAdultNumLimit = false;
            if (adultApps != null && !adultApps.isEmpty()) {
                // Same counting as above, but against the adult list and appending ",3". When both
                // limits are reached, a label of "0" ends as "0,2,3".
                for(int phonei = 0; phonei < phoneAppList.size(); phonei++){
                    if (overAdultNumLimit) {
                        break;
                    }

                    for (int appi = 0; appi < adultApps.size(); appi++) {
                        String pckName = adultApps.get(appi);
                        if (pckName.equals(phoneAppList.get(phonei).package_name)) {
                            adultCount++;
                            if (adultCount >= androidAdultAppCheckCntLimit) {
                                label = label + ",3";
                                overAdultNumLimit = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public JSONObject marshal() {
        // Refreshes the fields before the base class serializes them, so once a bundle is set the
        // JSON reflects device state at the moment of serialization.
        updateValue();
        return super.marshal();
    }

    /**
     * Returns 1 when a network interface named tun0 or ppp0 exists. Returns 0 otherwise, including
     * when listing the interfaces throws.
     */
    public int isDeviceInVPN() {
        try {
            List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : networkInterfaces) {
                if (intf.getName().equals("tun0") || intf.getName().equals("ppp0")) {
                    return 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * On API 14 and later, the proxy comes from the http.proxyHost and http.proxyPort system
     * properties, and a missing port is read as -1; earlier versions ask android.net.Proxy. A
     * proxy counts only when both a host and a port are present, so a host with no port gives
     * false.
     */
    private boolean isWifiProxy(Context context){
        final boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        String proxyAddress;
        int proxyPort;
        if (IS_ICS_OR_LATER) {
            proxyAddress = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            proxyPort = TextUtils.isEmpty(portStr) ? -1 : Integer.parseInt(portStr);
        } else {
            proxyAddress = Proxy.getHost(context);
            proxyPort = Proxy.getPort(context);
        }
        return (!TextUtils.isEmpty(proxyAddress)) && (proxyPort != -1);
    }

}
