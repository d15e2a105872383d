/*
 * Singleton that maps an incentive type to a request object.
 */
package cn.privenex.sdk.incite.video;

/**
 * 按激励类型生成请求，目前只有激励视频（type 1）
 */
public class InciteADFactory {
    private static final InciteADFactory sInstance = new InciteADFactory();

    public static InciteADFactory getInstance() {
        return sInstance;
    }

    public IInciteADRequest generateInciteRequest(InciteADRequestParams params) {
        // For null params or any other type the result is null, so callers must check it before
        // calling request().
        if (params != null && params.inciteType == 1) {
            return new InciteVideoRequest(params);
        }
        return null;
    }
}
