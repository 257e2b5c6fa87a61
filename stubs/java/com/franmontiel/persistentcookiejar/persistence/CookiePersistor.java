// Stand-in for the PersistentCookieJar library (com.franmontiel.persistentcookiejar), which is not
// served: only the members this SDK uses.
package com.franmontiel.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

/**
 * Stores cookies beyond the process: PersistentCookieJar loads them all at start and saves or
 * removes the persistent ones as they change.
 */
public interface CookiePersistor {

    List<Cookie> loadAll();

    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);

    void clear();
}
