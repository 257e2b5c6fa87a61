/*
 * Stands in for Android and Unity as the program's host: the `start` script runs this class under
 * Robolectric. It starts the server stand-in, builds MainActivity through onCreate/onStart/onResume,
 * makes each call named in the system property start.calls (one a line) the way Unity does, or
 * `sdk.NAME args` on RiverSDKApi as a game's own Java code would, lets the main looper and the
 * SDK's background work run until they are quiet, and prints every toast, dialog and activity.
 * An activity of the app that is started (the SDK's login view, Google sign-in ...) is shown as
 * Android would, and its result goes back to the activity that started it when it finishes;
 * `click NAME` clicks the view of that id name or text in the front-most dialog that is showing,
 * else in the front activity, and `type NAME text` types into the text field of that id name there.
 */
package com.xm5.myapplication.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
    /** The activities shown, oldest (MainActivity) first, each with the intent that started it. */
    private static final List<Activity> shown = new ArrayList<>();
    private static final List<Intent> shownBy = new ArrayList<>();

    @Test
    public void start() throws Exception {
        StandInServer.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shown.add(activity);
        shownBy.add(null);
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
        if ((name.equals("click") || name.equals("type")) && arg != null) {
            String[] words = arg.split("\\s+", 2);
            Dialog dialog = frontDialog();
            View view = dialog == null ? null : find(dialog.getWindow().getDecorView(), words[0]);
            if (view == null) {
                view = find(shown.get(shown.size() - 1).getWindow().getDecorView(), words[0]);
            }
            if (view == null) {
                System.out.println("  no view " + words[0] + " in " + (dialog == null ? "" : dialog.getClass().getSimpleName() + " or ") + shown.get(shown.size() - 1).getClass().getSimpleName());
            } else if (name.equals("type")) {
                ((TextView) view).setText(words.length > 1 ? words[1] : "");
            } else {
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
            }
            return;
        }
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
     * turn for a String, Uri, Intent (ACTION_VIEW of that URI), int, long, double or boolean (null
     * for "null").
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
        if (t == Uri.class) {
            return Uri.parse(w);
        }
        if (t == Intent.class) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(w));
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

    /** The front-most dialog that is showing, or null. */
    private static Dialog frontDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The shown view of that id name, or else the shown one whose text is that name. */
    private static View find(View root, String name) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        if ((id != 0 && root.getId() == id) || (root instanceof TextView && name.equals(((TextView) root).getText().toString()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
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

    /** Shows an activity of the app that was started, as Android would. */
    @SuppressWarnings("unchecked")
    private static void show(Intent intent) {
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (Activity.class.isAssignableFrom(type) && type != MainActivity.class) {
                // Each started activity is built fresh through create, start and resume and put on
                // top, whatever launch mode or intent flags it carries, and the activity beneath
                // is not paused or stopped. Android honours the flags and pauses the previous
                // activity first.
                shown.add(Robolectric.buildActivity((Class<Activity>) type, intent).setup().get());
                shownBy.add(intent);
                System.out.println("  activity shown: " + type.getName());
            }
        } catch (ClassNotFoundException | NullPointerException notInTheApp) {
            // another app's activity (browser, store ...): only printed
        }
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
        for (int i = 0; i < shown.size(); i++) {
            Activity from = shown.get(i);
            while ((started = shadowOf(from.getApplication()).getNextStartedActivity()) != null
                    || (started = shadowOf(from).getNextStartedActivity()) != null) {
                System.out.println("  activity started: " + (started.getComponent() != null ? started.getComponent() : started.getAction() + " " + started.getData()) + " " + started.getExtras());
                show(started);
                any = true;
            }
        }
        for (int i = shown.size() - 1; i > 0; i--) {
            Activity top = shown.get(i);
            if (top.isFinishing()) {
                int code = shadowOf(top).getResultCode();
                Intent data = shadowOf(top).getResultIntent();
                System.out.println("  activity finished: " + top.getClass().getName() + " result " + code);
                // A finished top activity is only dropped from the list, not destroyed. The
                // activity beneath gets its result but is not resumed, whereas Android would
                // destroy the finished one, then deliver the result and resume the one beneath.
                shown.remove(i);
                Intent by = shownBy.remove(i);
                try {
                    shadowOf(shown.get(i - 1)).receiveResult(by, code, data);
                } catch (RuntimeException notForResult) {
                    // started without a request code: nobody waits for its result
                }
                any = true;
            }
        }
        return any;
    }
}
