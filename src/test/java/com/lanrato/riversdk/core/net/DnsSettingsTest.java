package com.lanrato.riversdk.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Bundle;

import com.lanrato.riversdk.common.utils.BundleUtils;

import java.net.UnknownHostException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.Dns;

/**
 * What DnsChain's providers meet here (DnsChain itself is not in the build yet): the system
 * resolver (LocalDnsProvider) sends every host ServerUrls builds from the manifest's domain to the
 * stand-in on loopback, and dns.google (GoogleDnsProvider) does not resolve, so that provider fails
 * and the chain goes on to the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class DnsSettingsTest {

    @Test
    public void serverHostsResolveToLoopbackAndNothingElseResolves() throws Exception {
        Bundle meta = BundleUtils.getBundle(RuntimeEnvironment.getApplication());
        String domain = meta.getString("RiverSDK.SLD") + "." + meta.getString("RiverSDK.TLD");
        assertEquals("sdkportal.example", domain);
        String[] hosts = {"gpassport", "gstore", "geventsapi", "gcollectdata", "gsupport", "gabres", "gfbapps", "vgm"};
        for (String host : hosts) {
            assertEquals("127.0.0.1", Dns.SYSTEM.lookup(host + "." + domain).get(0).getHostAddress());
        }
        assertEquals("127.0.0.1", Dns.SYSTEM.lookup("logcenter.example").get(0).getHostAddress());
        try {
            Dns.SYSTEM.lookup("dns.google");
            fail("dns.google resolved");
        } catch (UnknownHostException expected) {
        }
    }
}
