/*
 * Runs one system ping to an IP and turns the reported round trip into whole milliseconds, or
 * UNAVAILABLE when ping fails, prints no time or throws.
 */
package com.lanrato.riversdk.core.net.dns.speedtest.probe;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.IpScoreCalculator;
import com.lanrato.riversdk.core.net.SpeedTestStrategy;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Measures RTT with one ICMP echo through the system's ping command (one second timeout). Used
 * after SocketSpeedTest when that finds no value.
 */
public class PingSpeedTest extends SpeedTestStrategy {

    public static final String TAG = "PingTest";

    /**
     * Matches both "time=12.3 ms" and "time<1 ms" forms, capturing only the number.
     */
    private static final Pattern TIME_PATTERN = Pattern.compile("time[=<]\\s*([0-9.]+)\\s*ms");

    @Override
    public int measure(String host, String ip) {
        Process process = null;
        try {
            process = new ProcessBuilder("ping", "-c", "1", "-W", "1", ip)
                    .redirectErrorStream(true)
                    .start();
            // The whole output is read before waitFor, so the process cannot block on a full
            // output pipe.
            StringBuilder output = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
            }
            // A nonzero exit, such as no reply, yields UNAVAILABLE without parsing.
            if (process.waitFor() != 0) {
                return IpScoreCalculator.UNAVAILABLE;
            }
            Matcher matcher = TIME_PATTERN.matcher(output);
            if (matcher.find()) {
                // Rounds to nearest: 12.6 ms gives 13, 0.4 ms gives 0.
                return (int) Math.round(Double.parseDouble(matcher.group(1)));
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "ping " + ip + " error:" + e);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        // Reached also when the exit code is zero but no time appears in the output.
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
