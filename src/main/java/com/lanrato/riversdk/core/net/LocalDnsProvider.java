/*
 * Resolves host names with OkHttp's system resolver on a task from ExecutorUtils; with the highest
 * priority it is the provider the chain tries first.
 */
package com.lanrato.riversdk.core.net;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ExecutorUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import okhttp3.Dns;

public class LocalDnsProvider extends BaseDnsProvider {

    private static final String TAG = "LocalDNS";

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getPriority() {
        return 3;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public List<InetAddress> lookup(final String hostname) throws UnknownHostException {
        Callable<List<InetAddress>> callable = new Callable<List<InetAddress>>() {
            @Override
            public List<InetAddress> call() throws Exception {
                long tm = System.currentTimeMillis();
                List<InetAddress> addresses = Dns.SYSTEM.lookup(hostname);
                LogHelper.d(TAG, "lookup(" + hostname + ") cost:" + (System.currentTimeMillis() - tm));

                if (addresses != null && addresses.size() > 0) {
                    // The event is reported from inside the task, only when the system resolver
                    // returned addresses.
                    reportDns(getName(), hostname);
                }

                return addresses;
            }
        };

        Future<List<InetAddress>> future = ExecutorUtils.getInstance().submit(callable, 3000L, null);

        List<InetAddress> addresses = null;

        try {
            // get() sets no time limit of its own, so this call waits for the task's outcome.
            addresses = future.get();
        } catch (Exception ignored) {
            // Any failure, including an UnknownHostException from the resolver arriving wrapped in
            // the future's exception, is logged and turned into a null result, which the chain
            // treats as a miss.
            LogHelper.w(TAG, "Broken system behaviour for dns lookup of '" + hostname + "'");
            LogHelper.w(TAG, ignored);
        }

        return addresses;
    }
}
