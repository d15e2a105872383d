/*
 * Wraps a MockWebServer in a JUnit ExternalResource. before() starts the server and points
 * REPORT_HOST at its port, and after() clears the host and shuts the server down; next() hands
 * back the received requests in arrival order.
 */
package cn.privenex.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.privenex.sdk.common.CoreConstant;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;

/** 测试用本机上报服务：REPORT_HOST 指向它，按序取出收到的上报 */
public class ReportServer extends ExternalResource {
    public final MockWebServer server = new MockWebServer();

    @Override
    protected void before() throws Throwable {
        // The dispatcher answers every request with a default empty response whatever its path, so
        // the reporter never sees an error status.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse();
            }
        });
        server.start();
        CoreConstant.REPORT_HOST = "http://127.0.0.1:" + server.getPort();
    }

    @Override
    protected void after() {
        // The host is cleared before shutdown, so a report sent after the test finds no host
        // instead of a closed port.
        CoreConstant.REPORT_HOST = "";
        try {
            server.shutdown();
        } catch (IOException ignored) {
        }
    }

    /** 下一条上报；type 不为 null 时检查其类型 */
    public HttpUrl next(String type) throws InterruptedException {
        // takeRequest returns null when nothing arrives within five seconds; assertNotNull turns
        // that into a test failure instead of a NullPointerException.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(request);
        if (type != null) {
            assertEquals(type, request.getRequestUrl().queryParameter("type"));
        }
        return request.getRequestUrl();
    }
}
