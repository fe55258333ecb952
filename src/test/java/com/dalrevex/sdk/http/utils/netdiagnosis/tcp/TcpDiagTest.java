package com.dalrevex.sdk.http.utils.netdiagnosis.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.TcpDiagResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The network probe: TcpDiag against a local listener and against a closed port. */
@RunWith(RobolectricTestRunner.class)
public class TcpDiagTest {

    /**
     * Waits on the CompletableFuture until onSuccess completes it with the result. If no callback
     * comes within 10 s, get throws a TimeoutException and the test fails.
     */
    private static TcpDiagResult probe(String dest, int port, int count) throws Exception {
        CompletableFuture<TcpDiagResult> result = new CompletableFuture<>();
        TcpDiag.start(dest, port, count, new DispatcherSuccess<TcpDiagResult>() {
            @Override
            public void onSuccess(String msg, TcpDiagResult data) {
                result.complete(data);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void probesAListeningPort() throws Exception {
        // Port 0 lets the system choose a free port. With a backlog of 10, the kernel completes
        // the queued connections even though accept is never called, so all three attempts
        // connect.
        try (ServerSocket server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"))) {
            TcpDiagResult r = probe("http://127.0.0.1", server.getLocalPort(), 3);

            // The destination is given with a scheme, but the result reports the bare host.
            assertEquals("127.0.0.1", r.getDest());
            assertEquals(server.getLocalPort(), r.getPort());
            assertEquals(3, r.getCount());
            assertEquals(0, r.getLoss());
            assertTrue(r.getMin() <= r.getAvg() && r.getAvg() <= r.getMax());
            // avg is total divided by count in integer arithmetic, so a total of 7 over 3 attempts
            // gives 2.
            assertEquals(r.getTotal() / 3, r.getAvg());
        }
    }

    @Test
    public void attemptsLostAfterTheFirstAddNoTiming() throws Exception {
        TcpDiagResult r = null;
        // Closing the listener races with the later attempts, so a run may see no loss. Up to 10
        // runs are tried until one loses at least one attempt.
        for (int run = 0; run < 10 && (r == null || r.getLoss() == 0); run++) {
            // The port takes the first connection, then closes.
            ServerSocket server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
            new Thread(() -> {
                try (ServerSocket s = server) {
                    s.accept().close();
                } catch (Exception ignored) {
                }
            }).start();
            r = probe("127.0.0.1", server.getLocalPort(), 5);
        }
        assertTrue(r.getLoss() > 0);
        // count holds only the successful attempts, so successes and losses add up to the 5
        // requested.
        assertEquals(5, r.getCount() + r.getLoss());
        // avg divides by the successes, not by 5, because lost attempts add nothing to total.
        assertEquals(r.getTotal() / r.getCount(), r.getAvg());
    }

    @Test
    public void aPortNobodyListensOnIsALoss() throws Exception {
        int port;
        // Binding and at once closing the socket gives a port that was free a moment ago and now
        // has no listener.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = server.getLocalPort();
        }
        TcpDiagResult r = probe("127.0.0.1", port, 3);

        // Three attempts were requested, yet only one loss and no success are recorded, so a
        // failure before anything has connected ends the probe.
        assertEquals(1, r.getLoss());
        assertEquals(0, r.getCount());
    }
}
