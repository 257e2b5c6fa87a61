/*
 * Stands in for Android and Unity as the program's host: the `start` script runs this class under
 * Robolectric. It starts the server stand-in, builds MainActivity through onCreate/onStart/onResume,
 * makes each call named in the system property start.calls (one a line) the way Unity does, or
 * `sdk.NAME args` on RiverSDKApi as a game's own Java code would, lets the main looper and the
 * SDK's background work run until they are quiet, and prints every toast, dialog and activity.
 */
package com.xm5.myapplication.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.host.StandInServer;
import com.xm5.myapplication.MainActivity;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartProgram {
    private final Set<Object> seen = new HashSet<>();
    private int toasts;

    @Test
    public void start() throws Exception {
        StandInServer.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        settle(activity);
        for (String call : System.getProperty("start.calls", "").split("\n")) {
            if (!call.trim().isEmpty()) {
                System.out.println("> " + call);
                run(activity, call.trim());
                settle(activity);
            }
        }
    }

    /** Runs one call: "Name" or "Name argument" on MainActivity, "sdk.name args..." on RiverSDKApi. */
    static void run(MainActivity activity, String call) throws Exception {
        int space = call.indexOf(' ');
        String name = space < 0 ? call : call.substring(0, space);
        String arg = space < 0 ? null : call.substring(space + 1).trim();
        if (name.startsWith("sdk.")) {
            callSdk(activity, name.substring(4), arg == null ? new String[0] : arg.split("\\s+"));
            return;
        }
        for (Method m : MainActivity.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == (arg == null ? 0 : 1)) {
                m.setAccessible(true);
                if (arg == null) {
                    m.invoke(activity);
                } else {
                    m.invoke(activity, arg);
                }
                return;
            }
        }
        System.out.println("  no MainActivity method " + name + (arg == null ? "()" : "(String)"));
    }

    /**
     * Calls RiverSDKApi's method of that name whose parameters the words can fill: the running
     * activity for an Activity or Context, a printing callback for a callback, and each word in
     * turn for a String, int, long, double or boolean (null for "null").
     */
    static void callSdk(Activity activity, String name, String[] words) throws Exception {
        for (Method m : RiverSDKApi.class.getMethods()) {
            if (!m.getName().equals(name)) {
                continue;
            }
            Object[] args = new Object[m.getParameterCount()];
            int word = 0;
            boolean fits = true;
            Class<?>[] types = m.getParameterTypes();
            for (int i = 0; i < types.length && fits; i++) {
                Class<?> t = types[i];
                if (t.isAssignableFrom(activity.getClass())) {
                    args[i] = activity;
                } else if (t.isInterface() && word >= words.length) {
                    args[i] = printing(t);
                } else if (word < words.length) {
                    args[i] = value(t, words[word++]);
                    fits = args[i] != null || "null".equals(words[word - 1]);
                } else {
                    fits = false;
                }
            }
            if (fits && word == words.length) {
                Object result = m.invoke(RiverSDKApi.getInstance(), args);
                if (m.getReturnType() != void.class) {
                    System.out.println("  " + name + " returned " + result);
                }
                return;
            }
        }
        System.out.println("  no RiverSDKApi method " + name + " for " + words.length + " argument(s)");
    }

    private static Object value(Class<?> t, String w) {
        if ("null".equals(w)) {
            return null;
        }
        if (t == String.class) {
            return w;
        }
        try {
            if (t == int.class || t == Integer.class) {
                return Integer.parseInt(w);
            }
            if (t == long.class || t == Long.class) {
                return Long.parseLong(w);
            }
            if (t == double.class || t == Double.class) {
                return Double.parseDouble(w);
            }
            if (t == boolean.class || t == Boolean.class) {
                return Boolean.parseBoolean(w);
            }
            if (t.isEnum()) {
                for (Object c : t.getEnumConstants()) {
                    if (c.toString().equals(w)) {
                        return c;
                    }
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
    }

    /** A callback of any SDK callback interface that prints what it is called with. */
    private static Object printing(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            StringBuilder text = new StringBuilder("  callback " + type.getSimpleName() + "." + method.getName() + "(");
            for (int i = 0; args != null && i < args.length; i++) {
                text.append(i > 0 ? ", " : "").append(args[i]);
            }
            System.out.println(text.append(")"));
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    /** Runs the main looper and waits for background work until nothing new happens for 1.5 s. */
    void settle(Activity activity) throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 30000;
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 1500) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            ShadowLooper.idleMainLooper();
            busy |= report(activity);
            if (busy) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
    }

    /** Runs an activity of the program's own (e.g. the SDK's purchase screen) as Android would. */
    private static void launch(Intent started) {
        if (started.getComponent() == null) {
            return;
        }
        try {
            Class<?> type = Class.forName(started.getComponent().getClassName());
            if (Activity.class.isAssignableFrom(type)) {
                Robolectric.buildActivity(type.asSubclass(Activity.class), started).setup();
            }
        } catch (Throwable e) {
            System.out.println("  activity " + started.getComponent().getClassName() + " failed: " + e);
        }
    }

    /** Prints toasts, dialogs and started activities not printed before; true when there was one. */
    private boolean report(Activity activity) {
        boolean any = false;
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            any = true;
        }
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (seen.add(dialog)) {
                System.out.println("  dialog: " + dialog.getClass().getName() + (dialog.isShowing() ? "" : " (closed)"));
                any = true;
            }
        }
        Intent started;
        while ((started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null
                || (started = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("  activity started: " + started.getComponent() + " " + started.getExtras());
            launch(started);
            any = true;
        }
        return any;
    }
}
