/*
 * Keeps HTTP cookies for OkHttp clients in one shared in-memory jar and copies each received
 * cookie into the Android WebView CookieManager. The jar's persistor stores and loads nothing, so
 * cookies last only as long as the process and none are restored at start. Both CookieJar methods
 * are synchronized on the single instance, so concurrent calls from different clients take turns.
 */
package app.net.client;

import android.webkit.CookieManager;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class PersistentCookieManager implements CookieJar {

    private static final PersistentCookieManager INSTANCE = new PersistentCookieManager();
    private PersistentCookieJar cookieJar;

    private PersistentCookieManager() {
        cookieJar = new PersistentCookieJar(new SetCookieCache(),
                new EmptyCookiePersistor());
    }

    public static PersistentCookieManager get() {
        return INSTANCE;
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        return cookieJar.loadForRequest(url);
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Each cookie is stored in the jar first, then copied to the WebView store under the full
        // response URL in its Set-Cookie string form.
        cookieJar.saveFromResponse(url, cookies);

        for (Cookie cookie : cookies) {
            CookieManager.getInstance().setCookie(url.toString(), cookie.toString());
        }
    }

    /**
     * Meets the CookiePersistor contract with no-ops, so PersistentCookieJar keeps only its
     * in-memory cache.
     */
    private static class EmptyCookiePersistor implements CookiePersistor {
        @Override
        public void clear() {
            // do nothing
        }

        @Override
        public List<Cookie> loadAll() {
            return Collections.emptyList();
        }

        @Override
        public void removeAll(Collection<Cookie> cookies) {
            // do nothing
        }

        @Override
        public void saveAll(Collection<Cookie> cookies) {
            // do nothing
        }
    }
}
