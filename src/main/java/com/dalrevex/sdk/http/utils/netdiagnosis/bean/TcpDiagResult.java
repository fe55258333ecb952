/*
 * Plain bean that TcpDiag fills through its setters and Gson serializes twice: into
 * NetDiagStorage's JSON list and into the body NetDiag posts. The field names are therefore the
 * JSON keys in both places, and renaming one changes the stored and reported format. When stored
 * JSON lacks a field, Gson leaves it at its Java default, 0 or null. The implicit no-argument
 * constructor is what Gson uses to rebuild entries.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis.bean;

/** One TCP probe of dest:port: attempts, lost attempts and connect times in ms. */
public class TcpDiagResult {
    private String dest;
    private int port;
    private int count;
    private int loss;
    private int min;
    private int max;
    private int avg;
    private int total;

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLoss() {
        return loss;
    }

    public void setLoss(int loss) {
        this.loss = loss;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getAvg() {
        return avg;
    }

    public void setAvg(int avg) {
        this.avg = avg;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
