/*
 * Implements the OkHttp Dns interface by trying a fixed, priority-ordered list of providers until
 * one returns addresses, then handing the result to DnsManager for ordering. The provider list is
 * built and sorted once in a static block and shared by all instances. Successful system lookups
 * are also written to the in-memory cache for 90 seconds.
 */
package com.lanrato.riversdk.core.net;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.DnsManager;
import com.lanrato.riversdk.core.net.CacheDnsProvider;
import com.lanrato.riversdk.core.net.GoogleDnsProvider;
import com.lanrato.riversdk.core.net.LocalDnsProvider;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Dns;

public class DnsChain implements Dns {

    private static final String TAG = "RiverSDKDNS";

    private static final List<DnsProvider> PROVIDERS = new ArrayList<>();

    static {
        PROVIDERS.add(new LocalDnsProvider());
        PROVIDERS.add(new GoogleDnsProvider());
        PROVIDERS.add(new CacheDnsProvider()); // 缓存

        Collections.sort(PROVIDERS, new Comparator<DnsProvider>() {
            @Override
            public int compare(DnsProvider s1, DnsProvider s2) {
                if (s1 == null || s2 == null) {
                    return 0;
                }
                // Sorts by descending priority, giving the order LocalDNS (3), GooglePublicDNS
                // (2), CacheDNS (1).
                return (s2.getPriority() - s1.getPriority());
            }

        });
    }

    private List<InetAddress> resolveFromProviders(String host) throws UnknownHostException {
        for (DnsProvider provider : PROVIDERS) {
            LogHelper.i(TAG, "DNSService:" + provider.getName() + " Priority：" + provider.getPriority() + " state：" + provider.isEnabled());
            if (!provider.isEnabled()) {
                continue;
            }

            // An UnknownHostException from any provider leaves the loop and propagates to the
            // caller; null and empty lists both count as a miss.
            List<InetAddress> list = provider.lookup(host);
            if (list != null && list.size() > 0) {
                if (provider instanceof LocalDnsProvider) {
                    // Only system resolver results are cached; Google answers are not saved.
                    CacheDnsProvider.save(host, 90, list);
                }
                return list;
            }
        }
        return null;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> addresses = resolveFromProviders(hostname);

        if (addresses == null || addresses.size() == 0) {
            throw new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
        }

        return DnsManager.getInstance().sortAddresses(hostname, addresses);
    }
}
