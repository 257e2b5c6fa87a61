// Stand-in for the PersistentCookieJar library (com.franmontiel.persistentcookiejar), which is not
// served: only the members this SDK uses.
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * CookiePersistor that keeps each cookie in the SharedPreferences file "CookiePersistence", one
 * entry per cookie identity (scheme, domain, path, name), as its Set-Cookie form.
 */
public class SharedPrefsCookiePersistor implements CookiePersistor {
    private static final String PREFS_NAME = "CookiePersistence";

    private final SharedPreferences prefs;

    public SharedPrefsCookiePersistor(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Cookie cookie = decode(entry.getKey(), entry.getValue());
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    @Override
    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : cookies) {
            editor.putString(key(cookie), cookie.toString());
        }
        editor.apply();
    }

    @Override
    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : cookies) {
            editor.remove(key(cookie));
        }
        editor.apply();
    }

    @Override
    public void clear() {
        prefs.edit().clear().apply();
    }

    private static String key(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path()
                + "|" + cookie.name();
    }

    /**
     * Parses the stored Set-Cookie string against a URL on the cookie's own domain and path, so
     * host-only and domain cookies come back as they were saved.
     */
    private static Cookie decode(String key, Object value) {
        int bar = key.lastIndexOf('|');
        if (!(value instanceof String) || bar < 0) {
            return null;
        }
        String location = key.substring(0, bar);
        HttpUrl url = HttpUrl.parse(location.replaceFirst("^http://", "https://"));
        return url == null ? null : Cookie.parse(url, (String) value);
    }
}
