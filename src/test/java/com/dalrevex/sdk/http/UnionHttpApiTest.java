/*
 * Checks that UnionHttpApi reports each outcome of a request through a DispatcherCallback method
 * on the main thread. setUp starts BackendServer and initialises the API. The test then covers a
 * success, a server-side failure with code and message, and an error when nothing is listening.
 * For the last case baseUrl is changed by reflection, and init is called again in a finally block.
 */
package com.dalrevex.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.bean.UnionIpInfo;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.SignInWithAccount;
import com.dalrevex.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class UnionHttpApiTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records the one outcome, and whether it arrived on the main thread. */
    static class Outcome<T> implements DispatcherCallback<T> {
        /**
         * volatile because the callback may write these from another thread while await() polls
         * them.
         */
        volatile String result;
        volatile boolean onMain;

        private void set(String value) {
            // Recorded together with the result so that await() can fail when the callback ran off
            // the main looper.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            result = value;
        }

        public void onSuccess(String msg, T data) {
            set("success " + data);
        }

        public void onFailure(int code, String msg) {
            set("failure " + code + " " + msg);
        }

        public void onError(Exception e) {
            set("error");
        }

        String await() throws InterruptedException {
            // Waits up to five seconds, idling the main looper so posted callbacks can run; if
            // nothing arrives, onMain stays false and the assertion fails.
            long end = System.currentTimeMillis() + 5000;
            while (result == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(onMain);
            return result;
        }
    }

    @Before
    public void setUp() {
        BackendServer.start();
        UnionHttpApi.init(context);
    }

    @Test
    public void successFailureAndError() throws Exception {
        Outcome<UnionIpInfo> ip = new Outcome<UnionIpInfo>() {
            @Override
            public void onSuccess(String msg, UnionIpInfo data) {
                // Passes null up so that the recorded text is the fixed "success null", while the
                // real data is checked for ip 127.0.0.1.
                super.onSuccess(msg, null);
                assertEquals("127.0.0.1", data.ip);
            }
        };
        UnionHttpApi.getIpInfo(context, ip, new TypeToken<Resp<UnionIpInfo>>() {
        });
        assertEquals("success null", ip.await());

        Outcome<UnionUser> login = new Outcome<>();
        UnionHttpApi.loginByUsernameAndPwd(context, new SignInWithAccount("nobody@example.com", "pw"), login, new TypeToken<Resp<UnionUser>>() {
        });
        // An unknown account gives onFailure with the server's code 1001 and its message.
        assertEquals("failure 1001 account does not exist", login.await());

        // A port nobody listens on.
        Field baseUrl = UnionHttpApi.class.getDeclaredField("baseUrl");
        baseUrl.setAccessible(true);
        int port;
        // Binding port 0 and closing the socket leaves a port that was free a moment ago, so the
        // request gets a connection error and ends in onError.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        baseUrl.set(null, "http://127.0.0.1:" + port);
        try {
            Outcome<UnionIpInfo> down = new Outcome<>();
            UnionHttpApi.getIpInfo(context, down, new TypeToken<Resp<UnionIpInfo>>() {
            });
            assertEquals("error", down.await());
        } finally {
            // In finally, so init runs again even when the assertion above fails.
            UnionHttpApi.init(context);
        }
    }
}
