/*
 * Resolves host names through Google's public DNS-over-HTTPS JSON endpoint, as the middle-priority
 * provider in the chain. lookup runs the HTTP request on an executor from ExecutorUtils with a
 * three-second wait, then parses the JSON into InetAddress objects that carry the requested host
 * name. Timeouts, HTTP errors, bad JSON and a non-zero status all end in an empty list rather than
 * an exception, so the chain simply moves on.
 */
package com.lanrato.riversdk.core.net;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import app.net.client.HttpClientHolder;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleDnsProvider extends BaseDnsProvider {

    private static final String TAG = "GooglePublicDNS";

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * Created lazily by requestJson on its first call and reused afterwards.
     */
    private HttpClientHolder client;

    private String queryGoogle(final String hostname) {
        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() throws Exception {

                return requestJson("https://dns.google/resolve?name=" + hostname);
            }
        };

        Future<String> future = ExecutorUtils.getInstance().submit(callable, null);
        String ret = "";
        try {
            // Waits at most 3000 ms; a timeout, interruption or failure inside the task is caught
            // below and leaves the empty string, which parseResult turns into an empty list.
            ret = future.get(3000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            LogHelper.w(TAG, "Google public dns lookup of '" + hostname + "' timeout!!!");
            LogHelper.w(TAG, e);
        }
        return ret;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        long start = System.currentTimeMillis();
        String resultStr = queryGoogle(hostname);
        LogHelper.d(TAG, "lookup(" + hostname + ") cost:" + (System.currentTimeMillis() - start));

        List<InetAddress> addresses = parseResult(hostname, resultStr);
        LogHelper.d(TAG, "lookup(" + hostname + ") res:" + StringUtils.stringify(addresses));
        // Only a non-empty answer is reported; the returned list is never null but may be empty.
        if (addresses != null && addresses.size() > 0) {
            reportDns(getName(), hostname);
        }

        return addresses;
    }

    private String requestJson(String url) {

        if (client == null) {
            client = new HttpClientHolder.Builder().build();
        }

        try {
            Response response = client.newRequest().url(url).tag(url)
                    .header("Content-Type", "application/json")
                    .execute();

            // A null response or a status outside 200-299 falls through to the empty string.
            if (response != null && response.isSuccessful()) {

                return response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 解析结果
     *
     * @param jsonResultStr 请求返回字符串
     * @return ip
     */
    private List<InetAddress> parseResult(String hostname, String jsonResultStr) {
        LogHelper.d(TAG, "parseResult hostname=" + hostname + " jsonResultStr=" + jsonResultStr);
        List<InetAddress> addresses = new ArrayList<>();

        if (StringUtils.isEmpty(jsonResultStr)) {
            return addresses;
        }

        try {
            JSONObject obj = new JSONObject(jsonResultStr);

            // optInt yields 0 when Status is missing, so such a response is still parsed; any
            // other value is treated as a failed lookup.
            int status = obj.optInt("Status");
            if (status != 0) { // 解析失败
                return addresses;
            }

            JSONArray Question = obj.optJSONArray("Question");
            if (Question == null || Question.length() == 0) {
                return addresses;
            }

            JSONObject QuestionObj = null;
            int length = Question.length();
            for (int i = 0; i < length; i++) {
                QuestionObj = Question.getJSONObject(i);

                String name = QuestionObj.getString("name");

                // A prefix match lets a fully qualified question name such as "example.com." match
                // the requested "example.com".
                if (name.startsWith(hostname)) {

                    break;
                } else {
                    QuestionObj = null;
                }

            }

            // Null here means no question entry matched the requested host, so answers for another
            // name are ignored.
            if (QuestionObj == null) {
                return addresses;
            }

            JSONArray Answer = obj.optJSONArray("Answer");
            if (Answer == null || Answer.length() == 0) {
                return addresses;
            }

            length = Answer.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = Answer.getJSONObject(i);

                String data = item.getString("data");

                // Entries whose data is not an IP literal, such as alias names, are skipped rather
                // than failing the parse.
                if (!DeviceUtils.isIpv4(data) && !DeviceUtils.isIpv6(data)) {
                    continue;
                }

                // Only literal addresses reach getByName, so no system lookup happens.
                byte[] address = InetAddress.getByName(data).getAddress();

                if (DeviceUtils.isIpv4(data)) {
                    // getByAddress keeps the raw bytes but labels the address with the requested
                    // host name, so callers see the original host.
                    InetAddress inetAddress = Inet4Address.getByAddress(hostname, address);
                    addresses.add(inetAddress);
                } else if (DeviceUtils.isIpv6(data)) {
                    InetAddress inetAddress = Inet6Address.getByAddress(hostname, address);
                    addresses.add(inetAddress);
                }

            }
        } catch (JSONException | UnknownHostException e) {
            e.printStackTrace();
            // Clearing discards addresses already collected, so a malformed entry anywhere yields
            // an empty result instead of a partial one.
            addresses.clear();
        }
        return addresses;
    }

}
