/*
 * Measures RTT as the wall-clock time of a TCP connect to the IP on port 80, and always reports
 * itself active.
 */
package com.lanrato.riversdk.core.net;

import com.lanrato.riversdk.core.net.IpScoreCalculator;
import com.lanrato.riversdk.core.net.SpeedTestStrategy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * SocketSpeedTest 使用 SOCKET 来测量 RTT，用于拨测。
 */
public class SocketSpeedTest extends SpeedTestStrategy {
    private static final String TAG = "SocketTest";

    @Override
    public int measure(String host, String ip) {
        Socket socket = null;
        try {
            long start = System.currentTimeMillis();
            socket = new Socket();
            // The connect times out after 1000 ms; a timeout, refusal or bad address is printed
            // and ends in UNAVAILABLE.
            socket.connect(new InetSocketAddress(ip, 80), 1000);
            // currentTimeMillis gives millisecond resolution, so a very fast connect can read 0,
            // which IpScoreCalculator accepts.
            int rtt = (int) (System.currentTimeMillis() - start);
            return rtt;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closing in finally releases the socket on both the success and failure paths.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return IpScoreCalculator.UNAVAILABLE;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public boolean isActive() {
        return true;
    }
}
