/*
 * Builds the media section of an ad request. The public constructor fills an App block with the
 * host package name and version, a Browser block with the system and generated Chrome user agents,
 * and an empty Site block. The App and Browser constructors also copy these values into
 * CoreConstant static fields as a side effect. Serialization comes from JSONBeanFrm. cloneBean
 * makes a copy that shares the same App, Browser and Site objects.
 */
package cn.privenex.sdk.bean.request;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.privenex.sdk.common.CoreConstant;
import cn.privenex.sdk.delegate.LotAdFactoryDelegate;
import cn.privenex.sdk.utils.APKUtils;
import cn.privenex.sdk.utils.JSONBeanFrm;
import cn.privenex.sdk.utils.TraceLogUtils;
import cn.privenex.sdk.utils.UserAgentUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Media object of an ad request
 *
 */

public class Media extends JSONBeanFrm {
    public int type = 1;
    public App app;
    public Browser browser;
    public Site site;

    /**
     * Both values are read from shared SDK state each time an instance is built, and that includes
     * the copy made by cloneBean.
     */
    public int [] support_feature = LotAdFactoryDelegate.NSDK_SUPPORT_FEATURE;
    public List<Integer> abtest_hit_id = TraceLogUtils.getSDKAbExIds();

    /**
     * Leaves app, browser and site null; cloneBean is its only caller and sets those fields
     * straight after.
     */
    private Media(){}

    public Media(@NonNull Context context){
        app = new App(context);
        browser = new Browser(context);
        site = new Site();
    }

    @Override
    public Media cloneBean() {
        // This is a shallow copy: the clone points at the same nested objects, so changing a field
        // of app or site through either instance shows in both.
        Media tempBean = new Media();
        tempBean.type = this.type;
        tempBean.app = this.app;
        tempBean.browser = this.browser;
        tempBean.site = this.site;

        return tempBean;
    }

    public static class App extends JSONBeanFrm {
        public String package_name = "";
        public String app_version = "";
        public int app_version_code = 0;
        public String sdk_version = "2.200-inner";
        public String addon = "";

        /**
         * Writes the package name and version into CoreConstant before copying them into the
         * fields, so building any App refreshes those global values.
         */
        public App(@NonNull Context context) {
            // package name
            CoreConstant.PKGID = context.getPackageName();
            // app version
            CoreConstant.APP_VERSION_NAME = APKUtils.getAppVersionName(context);
            CoreConstant.APP_VERSION_CODE = APKUtils.getAppVersionCode(context);

            package_name = CoreConstant.PKGID;
            app_version = CoreConstant.APP_VERSION_NAME;
            app_version_code = CoreConstant.APP_VERSION_CODE;
        }

        @Override
        public JSONObject marshal() {
            return super.marshal();
        }

        static class Addon extends JSONBeanFrm{
            public String phone = "";
        }
    }

    public static class Site extends JSONBeanFrm {
        public int content_id;
        public String domain;
        public String title;
        public String keywords;
        public String config;
        public String urls;
    }

    public static class Browser extends JSONBeanFrm {
        public String user_agent = System.getProperty("http.agent");

        // chrome userAgent
        public String chrome_user_agent = "";

        public Browser(@NonNull Context context) {
            String chrome_ua = UserAgentUtils.makeUserAgent(context);
            // An empty generated agent keeps chrome_user_agent at "" and leaves
            // CoreConstant.CHROME_UA unchanged.
            if(!TextUtils.isEmpty(chrome_ua)) {
                this.chrome_user_agent = chrome_ua;
                CoreConstant.CHROME_UA = this.chrome_user_agent;
            }
        }
    }
}
