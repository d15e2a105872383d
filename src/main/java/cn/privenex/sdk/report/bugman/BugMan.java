/*
 * Logs an exception and sends it as an "exception" report through NetUtils, carrying the key, the
 * message, the reporting class and at most the first five stack frames. The short overload takes
 * the message from the throwable itself.
 */
package cn.privenex.sdk.report.bugman;

import cn.privenex.sdk.bean.TraceRcvBean;
import cn.privenex.sdk.utils.FactoryUtils;
import cn.privenex.sdk.utils.LogMan;
import cn.privenex.sdk.utils.NetUtils;

/**
 * 异常上报：以 type=exception 经 NetUtils 发出 key、消息、来源类与调用栈前几行
 */
public class BugMan {
    private static final int STACK_LINES = 5;

    public static void asyncReportException(Object tag, String key, Throwable t) {
        asyncReportException(tag, key, t.getMessage(), t);
    }

    public static void asyncReportException(Object tag, String key, String msg, Throwable t) {
        LogMan.e("BugMan", key + ": " + t);
        StringBuilder stack = new StringBuilder(t.toString());
        StackTraceElement[] elements = t.getStackTrace();
        // Truncates the trace: a 12-frame exception sends its toString line plus 5 "at" lines.
        for (int i = 0; i < elements.length && i < STACK_LINES; i++)
            stack.append("\n\tat ").append(elements[i]);
        NetUtils.AsyncBidsdkRcvReport(null, new TraceRcvBean("", 0), "exception", new FactoryUtils.MapFactory()
                .append("opt_key", key)
                .append("opt_msg", msg)
                .append("opt_class", (tag instanceof Class ? (Class) tag : tag.getClass()).getName())
                .append("opt_stack", stack.toString())
                .getMap());
    }
}
