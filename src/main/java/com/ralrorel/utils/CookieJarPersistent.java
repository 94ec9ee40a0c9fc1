/*
 * Holds cookies in an in-memory list that okhttp reads and updates under the instance lock. The
 * constructor loads the stored set once, and each saveFromResponse writes the persistent cookies
 * back as one string set. Each stored line is a url built from the cookie's scheme, domain and
 * path, then a space, then the cookie text. The constructor parses that text back against the url.
 */
package com.ralrorel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookie jar that keeps the servers' cookies in the app's preferences, so a session lasts between
 * starts of the app.
 */
public class CookieJarPersistent implements CookieJar {
    private static final String PREFERENCES = "cookies";
    private static final String KEY = "cookies";

    private final SharedPreferences preferences;
    private final List<Cookie> cookies = new ArrayList<>();

    public CookieJarPersistent(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        for (String line : preferences.getStringSet(KEY, new HashSet<String>())) {
            int split = line.indexOf(' ');
            HttpUrl url = HttpUrl.parse(line.substring(0, split));
            Cookie cookie = url == null ? null : Cookie.parse(url, line.substring(split + 1));
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
        for (Cookie cookie : received) {
            for (int i = cookies.size() - 1; i >= 0; i--) {
                Cookie old = cookies.get(i);
                // A received cookie replaces any held one with the same name, domain and path.
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain()) && old.path().equals(cookie.path())) {
                    cookies.remove(i);
                }
            }
            cookies.add(cookie);
        }
        save();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        // The loop runs backwards so that removing entry i does not shift the entries still to
        // visit.
        for (int i = cookies.size() - 1; i >= 0; i--) {
            Cookie cookie = cookies.get(i);
            // Expired cookies are dropped only from the list here; the stored set changes on the
            // next save.
            if (cookie.expiresAt() < now) {
                cookies.remove(i);
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    private void save() {
        Set<String> lines = new HashSet<>();
        for (Cookie cookie : cookies) {
            // Session cookies stay in memory only, so they are gone after the next start.
            if (cookie.persistent()) {
                lines.add((cookie.secure() ? "https://" : "http://") + cookie.domain() + cookie.path() + " " + cookie);
            }
        }
        preferences.edit().putStringSet(KEY, lines).apply();
    }
}
