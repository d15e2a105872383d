/*
 * Provides a Runnable base class whose run wraps the subclass's Run and catches everything it
 * throws.
 */
package cn.privenex.sdk.utils;

import cn.privenex.sdk.report.bugman.BugMan;

public class RunnableFactory {
    /**
     * 捕获 Run() 中一切异常的 Runnable
     */
    public static abstract class SafeRunnable implements Runnable {
        @Override
        public final void run() {
            try {
                Run();
            } catch (Throwable e) {
                e.printStackTrace();
                BugMan.asyncReportException(this, "exp_SafeRunnable_run", e);
            }
        }

        public abstract void Run();
    }
}
