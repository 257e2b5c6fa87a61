/*
 * Measures how long each phase of an OkHttp call takes and reports the timings to RiverDataMonitor
 * once the call ends or fails. FACTORY gives every call its own listener, so calls share no timing
 * state. Each overridden event stores the milliseconds elapsed since the listener was created
 * under its ReportKeys name. A later event of the same name replaces the earlier one. callEnd or
 * callFailed then triggers report, which turns pairs of stored stamps into phase durations, adds
 * the URL and hands the map to reportConnectInfo.
 */
package app.net.client.listener;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class EventTimingListener extends EventListener {

    public static final String TAG = EventTimingListener.class.getSimpleName();

    /**
     * Shared by every client built by HttpClientHolder. The AtomicLong gives each call a distinct
     * id starting at 1, even when calls are created on several threads.
     */
    public static final Factory FACTORY = new Factory() {
        final AtomicLong nextCallId = new AtomicLong(1L);

        @Override
        public EventListener create(Call call) {
            long callId = nextCallId.getAndIncrement();
            // The start time is read from the wall clock in milliseconds at creation, so every
            // stored offset is in milliseconds, not nanoseconds.
            return new EventTimingListener(callId, call.request().url(), System.currentTimeMillis());
        }
    };

    private final long callId;
    private final long startTime;
    /**
     * Maps an event name to the milliseconds elapsed since startTime; only recordEvent and
     * recordFailure write to it.
     */
    private Map<String, Long> eventTimes;
    private HttpUrl url;

    /**
     * These names serve both as keys in eventTimes and as keys in the reported map. DNS_LOOKUP
     * through TOTAL name derived durations, while URL, MSG and IS_CALL_FAILED carry extra fields.
     */
    public static final class ReportKeys {
        public static final String URL = "url";
        public static final String MSG = "msg";
        public static final String IS_CALL_FAILED = "isCallFailed";
        public static final String CALL_START = "callStart";
        public static final String CALL_FAILED = "callFailed";
        public static final String CALL_END= "callEnd";
        public static final String DNS_START = "dnsStart";
        public static final String DNS_END = "dnsEnd";
        public static final String CONNECT_START  = "connectStart";
        public static final String CONNECT_FAILED  = "connectFailed";
        public static final String CONNECT_END     = "connectEnd";
        public static final String CONNECTION_ACQUIRED = "connectionAcquired";
        public static final String CONNECTION_RELEASED = "connectionReleased";
        public static final String SECURE_CONNECT_START = "secureConnectStart";
        public static final String SECURE_CONNECT_END = "secureConnectEnd";
        public static final String REQUEST_HEADERS_START = "requestHeadersStart";
        public static final String REQUEST_HEADERS_END = "requestHeadersEnd";
        public static final String REQUEST_BODY_START = "requestBodyStart";
        public static final String REQUEST_BODY_END = "requestBodyEnd";
        public static final String RESPONSE_HEADERS_START = "responseHeadersStart";
        public static final String RESPONSE_HEADERS_END = "responseHeadersEnd";
        public static final String RESPONSE_BODY_START = "responseBodyStart";
        public static final String RESPONSE_BODY_END = "responseBodyEnd";
        public static final String DNS_LOOKUP = "DNSLookup";
        public static final String TCP_CONNECT = "TCPConnect";
        public static final String TLS_HANDSHAKE = "TLSHandshake";
        public static final String REQUEST = "request";
        public static final String RESPONSE = "response";
        public static final String TOTAL = "total";
    }

    public EventTimingListener(long callId, HttpUrl url, long callStartNanos) {
        this.callId = callId;
        this.startTime = callStartNanos;
        this.eventTimes = new HashMap<>();
        this.url = url;
    }

    /**
     * Stores now minus startTime under name. Only the callEnd event triggers a report, and because
     * the offset is stored before reporting, the total can use it. A repeated event, such as a
     * second connectStart after a route fails, overwrites the earlier offset.
     */
    private void recordEvent(String name) {
        long now = System.currentTimeMillis();
        long t = now - startTime;
        eventTimes.put(name, t);

        if (name.equalsIgnoreCase(ReportKeys.CALL_END)) {
            report(new HashMap<String, Object>());
        }
    }

    @Override public void callEnd(Call call) {
        super.callEnd(call);
        recordEvent(ReportKeys.CALL_END);
    }

    /**
     * A failure goes through recordFailure instead of recordEvent so the exception message can be
     * attached to the report.
     */
    @Override public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        recordFailure(ioe);
    }

    @Override public void callStart(Call call) {
        super.callStart(call);
        recordEvent(ReportKeys.CALL_START);
    }

    @Override public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
                                     Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        recordEvent(ReportKeys.CONNECT_END);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress,
                              Proxy proxy, Protocol protocol,
                              IOException ioe) {
        super
                .connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // A connect failure does not end the call, since OkHttp may try another route, so no
        // report is sent here.
        recordEvent(ReportKeys.CONNECT_FAILED);
    }

    @Override public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        recordEvent(ReportKeys.CONNECT_START);
    }

    @Override public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        recordEvent(ReportKeys.CONNECTION_ACQUIRED);
    }

    @Override public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        recordEvent(ReportKeys.CONNECTION_RELEASED);
    }

    @Override public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        recordEvent(ReportKeys.DNS_END);
    }

    @Override public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        recordEvent(ReportKeys.DNS_START);
    }

    @Override public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        recordEvent(ReportKeys.REQUEST_BODY_END);
    }

    @Override public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        recordEvent(ReportKeys.REQUEST_BODY_START);
    }

    @Override public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        recordEvent(ReportKeys.REQUEST_HEADERS_END);
    }

    @Override public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        recordEvent(ReportKeys.REQUEST_HEADERS_START);
    }

    @Override public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        recordEvent(ReportKeys.RESPONSE_BODY_END);
    }

    @Override public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        recordEvent(ReportKeys.RESPONSE_BODY_START);
    }

    @Override public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        recordEvent(ReportKeys.RESPONSE_HEADERS_END);
    }

    @Override public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        recordEvent(ReportKeys.RESPONSE_HEADERS_START);
    }

    @Override public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        recordEvent(ReportKeys.SECURE_CONNECT_END);
    }

    @Override public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        recordEvent(ReportKeys.SECURE_CONNECT_START);
    }

    /**
     * Works like recordEvent for the failed case. It stores the offset under CALL_FAILED, puts the
     * exception message under MSG when an exception is given, and reports at once.
     */
    private void recordFailure(IOException e) {
        long now = System.currentTimeMillis();
        String eventName = ReportKeys.CALL_FAILED;
        long t = now - startTime;
        eventTimes.put(eventName, t);
        Map<String, Object> ext = new HashMap<>();
        if(e != null) {
            ext.put(ReportKeys.MSG, e.getMessage());
        }
        report(ext);
    }

    /**
     * Each duration is added only when both of its stamps were recorded. A reused pooled
     * connection skips the DNS and connect events, so it yields no DNS or TCP entry. Example:
     * dnsStart at 3 ms and dnsEnd at 15 ms give DNSLookup 12.
     */
    private void report(Map<String, Object> extParams) {
        if(eventTimes.get(ReportKeys.DNS_END) != null && eventTimes.get(ReportKeys.DNS_START) != null) {
            long dnsLookupTime = eventTimes.get(ReportKeys.DNS_END) - eventTimes.get(ReportKeys.DNS_START);
            extParams.put(ReportKeys.DNS_LOOKUP, dnsLookupTime);
        }

        // TCP time is measured up to secureConnectStart, not connectEnd, so it appears only for
        // calls that perform a TLS handshake.
        if(eventTimes.get(ReportKeys.SECURE_CONNECT_START) != null && eventTimes.get(ReportKeys.CONNECT_START) != null) {
            long tcpConnectTime = eventTimes.get(ReportKeys.SECURE_CONNECT_START) - eventTimes.get(ReportKeys.CONNECT_START);
            extParams.put(ReportKeys.TCP_CONNECT, tcpConnectTime);
        }

        if(eventTimes.get(ReportKeys.SECURE_CONNECT_END) != null && eventTimes.get(ReportKeys.SECURE_CONNECT_START) != null) {
            long tlsTime = eventTimes.get(ReportKeys.SECURE_CONNECT_END) - eventTimes.get(ReportKeys.SECURE_CONNECT_START);
            extParams.put(ReportKeys.TLS_HANDSHAKE, tlsTime);
        }

        // Request time needs requestBodyEnd, which OkHttp signals only when the request has a
        // body, so a request without a body reports no request time.
        if(eventTimes.get(ReportKeys.REQUEST_BODY_END) != null && eventTimes.get(ReportKeys.REQUEST_HEADERS_START) != null) {
            long requestTime = eventTimes.get(ReportKeys.REQUEST_BODY_END) - eventTimes.get(ReportKeys.REQUEST_HEADERS_START);
            extParams.put(ReportKeys.REQUEST, requestTime);
        }
        if(eventTimes.get(ReportKeys.RESPONSE_BODY_END) != null && eventTimes.get(ReportKeys.RESPONSE_HEADERS_START) != null) {
            long responseTime = eventTimes.get(ReportKeys.RESPONSE_BODY_END) - eventTimes.get(ReportKeys.RESPONSE_HEADERS_START);
            extParams.put(ReportKeys.RESPONSE, responseTime);
        }

        // Total runs from callStart to callEnd, or to callFailed when no callEnd was stored; only
        // the failure branch sets IS_CALL_FAILED. Example: callStart at 1 ms and callFailed at 250
        // ms give total 249 and isCallFailed true.
        if(eventTimes.get(ReportKeys.CALL_START) != null) {

            if(eventTimes.get(ReportKeys.CALL_END) != null) {
                long totalTime = eventTimes.get(ReportKeys.CALL_END) - eventTimes.get(ReportKeys.CALL_START);
                extParams.put(ReportKeys.TOTAL, totalTime);
            }
            else if(eventTimes.get(ReportKeys.CALL_FAILED) != null) {
                long totalTime = eventTimes.get(ReportKeys.CALL_FAILED) - eventTimes.get(ReportKeys.CALL_START);
                extParams.put(ReportKeys.TOTAL, totalTime);
                extParams.put(ReportKeys.IS_CALL_FAILED, true);
            }
        }

        if(this.url != null) {
            extParams.put(ReportKeys.URL, this.url.toString());
        }

        reportConnectInfo(extParams);
    }

    /**
     * Public hook that hands the finished map to the monitor; report builds this map fresh each
     * time.
     */
    public void reportConnectInfo(Map<String, Object> extParams) {
        RiverDataMonitor.getInstance().trackNetWorkLoadTime(extParams);
    }
}
