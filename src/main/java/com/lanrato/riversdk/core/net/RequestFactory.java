/*
 * Chooses a request class from the message's integer request method, with separate entry points
 * for asynchronous and synchronous requests. A method code that its entry point does not know
 * returns null.
 */
package com.lanrato.riversdk.core.net;

import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.net.AsyncRequest;
import com.lanrato.riversdk.core.net.DownloadRequest;
import com.lanrato.riversdk.core.net.GetRequest;
import com.lanrato.riversdk.core.net.PostRequest;
import com.lanrato.riversdk.core.net.UploadRequest;
import com.lanrato.riversdk.core.net.SyncGetRequest;
import com.lanrato.riversdk.core.net.SyncPostRequest;
import com.lanrato.riversdk.core.net.SyncRequest;

import app.net.client.HttpClientHolder;

/**
 * Each call builds a new request object bound to the given proxy; nothing is cached.
 */
public class RequestFactory {

    /**
     * Codes 2, 4, 5 and 6 map to GET, POST, upload and download; for example, code 1 passed here
     * returns null, because it is only known to createSync.
     */
    public static AsyncRequest create(HttpClientHolder proxy, NetRequestMessage netMessage) {
        int requestMethod = netMessage.getRequestMethod();
        switch (requestMethod) {
            case 2:
                return new GetRequest(proxy);
            case 4:
                return new PostRequest(proxy);
            case 5:
                return new UploadRequest(proxy);
            case 6:
                return new DownloadRequest(proxy);
        }
        return null;
    }

    /**
     * Only codes 1 and 3 give a result, SyncGetRequest and SyncPostRequest; any other code returns
     * null.
     */
    public static SyncRequest createSync(HttpClientHolder proxy, NetRequestMessage netMessage) {
        int requestMethod = netMessage.getRequestMethod();
        switch (requestMethod) {
            case 1:
                return new SyncGetRequest(proxy);
            case 3:
                return new SyncPostRequest(proxy);
            default:
                return null;
        }
    }

}
