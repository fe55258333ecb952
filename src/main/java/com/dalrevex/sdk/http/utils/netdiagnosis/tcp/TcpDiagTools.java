package com.dalrevex.sdk.http.utils.netdiagnosis.tcp;

import com.dalrevex.sdk.http.utils.netdiagnosis.bean.TcpDiagResult;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpDiagTools {

    /**
     * Reads times[0] through times[lastIndex] inclusive, so lastIndex is the last index, not a length, and a
     * lastIndex of -1 would divide by zero. For example, {30, 50, 40} with lastIndex 2 gives count 3,
     * min 30, max 50, total 120 and avg 40. avg uses integer division.
     */
    public static TcpDiagResult parseResult(int[] times, int lastIndex, int loss) {
        TcpDiagResult tcpDiagResult = new TcpDiagResult();
        int max = 0, min = 1000000, total = 0;

        for (int i = 0; i <= lastIndex; i++) {
            if (times[i] > max)
                max = times[i];
            if (times[i] < min)
                min = times[i];
            total += times[i];
        }

        int count = lastIndex + 1;
        tcpDiagResult.setCount(count);
        tcpDiagResult.setLoss(loss);
        tcpDiagResult.setMin(min);
        tcpDiagResult.setMax(max);
        tcpDiagResult.setAvg(total / count);
        tcpDiagResult.setTotal(total);
        return tcpDiagResult;
    }

    /**
     * Only checks that the connection opens, then closes the socket right away. Connect errors
     * reach the caller; close errors are only printed.
     */
    public static void connect(InetSocketAddress socketAddress, int timeout) throws IOException {
        Socket socket = null;
        try {
            socket = new Socket();
            socket.connect(socketAddress, timeout);
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
