package com.lanrato.riversdk.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.host.StandInServer;
import com.xm5.myapplication.MainActivity;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * DnsChain (Local, then Google, then Cache) in the running game, against the hosts file that
 * points the SDK's hosts at the server stand-in. Nothing leaves the machine, so GoogleDnsProvider's
 * look-ups (of dns.google itself) fail here.
 */
@RunWith(RobolectricTestRunner.class)
public class DnsChainTest {

    @Test
    public void sdkHostsResolveToTheStandInAndAFailedLookupFallsBackToTheCache() throws Exception {
        StandInServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        DnsChain chain = new DnsChain();
        List<String> hosts = new ArrayList<>(ApiPaths.getServerUrls());
        hosts.add(StandInServer.LOGCENTER);
        String standIn = InetAddress.getByName(StandInServer.hostName("gpassport")).getHostAddress();
        for (String host : hosts) {
            // The host name is the message, so a failure names the host that went elsewhere.
            assertEquals(host, standIn, chain.lookup(host).get(0).getHostAddress());
        }

        // Local and Google fail for a name the hosts file does not know; Google's own client must
        // not resolve dns.google through this chain again (that recursion spawned threads
        // without end).
        String gone = "gone.sdkportal.example";
        // Twenty threads of margin allow the clients' own pools. A lookup recursion grows past
        // that without end.
        int threads = Thread.activeCount();
        try {
            chain.lookup(gone);
            fail(gone + " resolved");
        } catch (UnknownHostException expected) {
        }
        assertTrue("threads: " + threads + " -> " + Thread.activeCount(), Thread.activeCount() < threads + 20);
        // An answer the chain kept earlier (it keeps Local's for 90 s) is the last resort.
        CacheDnsProvider.save(gone, 90, chain.lookup(hosts.get(0)));
        // Local and Google still fail here, so this answer can only come from the cache.
        assertEquals(standIn, chain.lookup(gone).get(0).getHostAddress());
    }
}
