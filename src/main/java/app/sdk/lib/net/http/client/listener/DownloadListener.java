package app.sdk.lib.net.http.client.listener;

/**
 * The download listener under the name the request classes import. All behaviour is in
 * app.net.client.listener.DownloadListener, the type HttpClientHolder.download takes.
 */
public abstract class DownloadListener extends app.net.client.listener.DownloadListener {
    public DownloadListener(String destFileDir, String destFileName) {
        // Only forwards; all behaviour is in the superclass.
        super(destFileDir, destFileName);
    }
}
