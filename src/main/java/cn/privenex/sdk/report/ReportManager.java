/*
 * Holds report data models; AppModel carries an app's package name.
 */
package cn.privenex.sdk.report;

public class ReportManager {
    public static class AppModel {
        public String package_name;
    }
}
