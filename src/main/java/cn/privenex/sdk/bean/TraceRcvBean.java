/*
 * Final pair of an ad's search id and idea id, fixed at construction.
 */
package cn.privenex.sdk.bean;

/**
 * 上报所带的广告标识：search id 与 idea id
 */
public class TraceRcvBean {
    public final String searchid;
    public final int ideaId;

    public TraceRcvBean(String searchid, int ideaId) {
        this.searchid = searchid;
        this.ideaId = ideaId;
    }
}
