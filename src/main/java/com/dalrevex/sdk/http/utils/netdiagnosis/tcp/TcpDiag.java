/*
 * Measures TCP connect latency to a host and port by opening and closing a socket count times in
 * sequence, then reports timing statistics to a Dispatcher. start builds an instance and hands its
 * run to Utils.runInBack. run calls tcpDiag, stamps dest and port on the result and passes it to
 * DispatcherManager.onSuccess with "completed". An exception thrown in start or run is printed and
 * dropped, and the callback then receives nothing.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis.tcp;

import android.util.Log;

import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.http.utils.netdiagnosis.Utils;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.TcpDiagResult;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

public final class TcpDiag {

    private final String TAG = TcpDiag.class.getSimpleName();
    private final String dest;
    private final int port;
    private final Dispatcher callback;
    /**
     * Number of connect attempts; it also sizes the timings array.
     */
    private final int count;

    private TcpDiag(String dest, int port, int count, Dispatcher callback) {
        this.dest = dest;
        this.port = port;
        this.count = count;
        this.callback = callback;
    }

    public static void start(String dest, int port, int count, Dispatcher callback) {
        try {
            final TcpDiag tcpDiag = new TcpDiag(
                    Utils.removeUrlProtocol(dest), port, count, callback
            );
            Utils.runInBack(new Runnable() {
                @Override
                public void run() {
                    tcpDiag.run();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void run() {
        try {
            TcpDiagResult tcpDiagResult = tcpDiag();
            tcpDiagResult.setDest(dest);
            tcpDiagResult.setPort(port);
            DispatcherManager.getInstance().onSuccess(this.callback,"completed",tcpDiagResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Probes one at a time with a 20000 ms connect timeout. A failure on the first attempt returns
     * at once with only loss set to 1, so later attempts never run; later failures are counted and
     * skipped. Example: count 4 with results 30 ms, fail, 50 ms, 40 ms fills times as {30, 50, 40,
     * 0} and calls parseResult with lastIndex 2 and loss 1.
     */
    private TcpDiagResult tcpDiag() {
        int lastIndex = -1;
        int[] times = new int[count];
        int loss = 0;
        int i = 0;
        while(true) {
            if(i >= count) {
                break;
            }
            long start = System.currentTimeMillis();
            InetSocketAddress socketAddress = new InetSocketAddress(dest, port);
            try {
                TcpDiagTools.connect(socketAddress, 20000);
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "socket connect error: " + e.getMessage());
                Log.d(TAG, (e instanceof SocketTimeoutException) ? "timeOut" : "notReach");
                loss++;
                if (i == 0) {
                    TcpDiagResult tcpDiagResult = new TcpDiagResult();
                    tcpDiagResult.setLoss(1);
                    return tcpDiagResult;
                }
                i++;
                continue;
            }
            int elapsed = (int) (System.currentTimeMillis() - start);
            // Subtracting loss packs the successful timings into the front of the array with no
            // gaps.
            times[i - loss] = elapsed;
            // Pads fast successes to about 100 ms, so 30 ms sleeps 70 ms; an elapsed of 0 skips
            // the sleep.
            if (100 > elapsed && elapsed > 0) {
                try {
                    Thread.sleep(100 - elapsed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // lastIndex holds the last filled index. A failed attempt stores no timing, so count probes
            // with loss failures leave it at count - loss - 1.
            lastIndex = i - loss;
            i++;
        }
        // Reached only when count is 0, because the first probe either succeeds and sets lastIndex
        // to 0 or returns early. This also keeps parseResult from dividing by zero.
        if(lastIndex == -1) {
            return new TcpDiagResult();
        }
        return TcpDiagTools.parseResult(times, lastIndex, loss);
    }

}
