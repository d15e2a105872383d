package cn.privenex.sdk.delegate;

public class LotAdFactoryDelegate {
    // 本 SDK 支持的特性列表，随请求上报
    public static final int[] NSDK_SUPPORT_FEATURE = {};
}
