/*
 * Stand-in for the Android device and the system around the app: it launches the app from its
 * launcher under Robolectric, plays the part of the activity manager (starts the activities the app
 * asks for, hands results back, answers permission and role requests as a user who allows them, save the
 * permissions the start's refuse command names), lets the main looper and background work settle, and
 * shows the screen as text. The start (Start) and the tests drive the app through it. No app logic lives here.
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    /** One started activity and what the host needs to hand its result back. */
    static class Entry {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode = -1;
    }

    final List<Entry> stack = new ArrayList<>();
    /** What the screen print tells besides the views: the apps outside that the app started, taps that did nothing. */
    final List<String> outside = new ArrayList<>();
    final java.util.Set<Object> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    Application app;

    /** Starts the app from its launcher activity, as a tap on its icon does. */
    public Host start() {
        // The app's classes, and so its static observer lists, outlive a run in this JVM: the last
        // run's screens end first, as they do with its process on a device.
        if (running != null) running.end();
        running = this;
        app = RuntimeEnvironment.getApplication();
        restorePreferences();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
            launch.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        launch(launch, -1);
        settle();
        return this;
    }

    static Host running;

    void end() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                if (i == stack.size() - 1) stack.get(i).controller.pause().stop();
                stack.get(i).controller.destroy();
            } catch (RuntimeException e) {
                // already stopped, or its looper is gone with the last run
            }
        }
        stack.clear();
    }

    public Activity activity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Runs one typed command and returns the screen after it. */
    public String command(String line) {
        String[] w = line.trim().split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "tap":
                try {
                    View v = find(arg);
                    android.text.style.ClickableSpan link = v instanceof TextView ? link((TextView) v, arg) : null;
                    if (link != null) link.onClick(v);
                    else click(v, false);
                } catch (IllegalArgumentException e) {
                    if (!openNotification(arg)) throw e;
                }
                break;
            case "long": click(find(arg), true); break;
            case "type": {
                String[] a = arg.split("\\s+", 2);
                View v = find(a[0]);
                v.requestFocus();
                focus();
                ((EditText) v).setText(a.length > 1 ? a[1] : "");
                break;
            }
            case "swipe": {
                String[] a = arg.split("\\s+", 2);
                swipe(find(a[0]), a.length > 1 ? a[1] : "left");
                break;
            }
            case "back": back(); break;
            case "menu": menu(arg); break;
            case "alarm": alarms(arg); break;
            case "network": network(arg); break;
            case "pick": pick(new File(arg)); break;
            case "refuse": refuse(arg); break;
            case "taps": {
                String[] a = arg.split("\\s+", 2);
                for (int i = Integer.parseInt(a[0]); i > 0; i--) {
                    click(find(a[1]), false);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
                break;
            }
            case "shot": shot(new File(arg)); return "saved " + arg;
            case "": break;
            default:
                if (!extra(w[0], arg)) throw new IllegalArgumentException("unknown command: " + w[0]);
        }
        settle();
        return screen();
    }

    /** Commands that later parts of the device add (the camera's scan, an incoming SMS). */
    protected boolean extra(String name, String arg) {
        if (name.equals("sms")) {
            String[] a = arg.split("\\s+", 2);
            Device.receiveSms(a[0], a.length > 1 ? a[1] : "");
            return true;
        }
        if (!name.equals("scan")) return false;
        Camera.scan(activity(), arg);
        return true;
    }

    /** A tap on a view, or on the list row that holds it, as a finger on the screen would do. */
    void click(View v, boolean longPress) {
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        android.text.style.ClickableSpan[] links = text instanceof android.text.Spanned
                ? ((android.text.Spanned) text).getSpans(0, text.length(), android.text.style.ClickableSpan.class) : null;
        if (!longPress && links != null && links.length > 0 && ((TextView) v).getMovementMethod() != null) {
            links[0].onClick(v);
            return;
        }
        for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
            // The touch goes to the nearest clickable view; a list row that is one takes it itself.
            if (row.isClickable()) break;
            if (row.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                if (!longPress) {
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                } else if (list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
                }
                return;
            }
        }
        while (!v.isClickable() && !(longPress && v.isLongClickable()) && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        // A disabled view takes the touch and does nothing with it.
        if (!v.isEnabled()) {
            outside.add("[disabled] " + (idName(v.getId()) != null ? idName(v.getId()) : v instanceof TextView ? ((TextView) v).getText() : v) + ": the tap does nothing");
            return;
        }
        if (longPress) v.performLongClick();
        else v.performClick();
    }

    /** Robolectric's activity answers getCurrentFocus from a field: the view that holds the focus. */
    void focus() {
        Activity a = activity();
        if (a != null) shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());
    }

    /** A finger drawn across a view, to the left (the next page) or to the right, or down it (a pull). */
    void swipe(View v, String direction) {
        boolean right = direction.equals("right"), down = direction.equals("down");
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f, from = right ? 0.1f : 0.9f, to = right ? 0.9f : 0.1f;
        float fromX = down ? x : v.getWidth() * from, toX = down ? x : v.getWidth() * to;
        float fromY = down ? v.getHeight() * 0.1f : y, toY = down ? v.getHeight() * 0.9f : y;
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 50, android.view.MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 550, android.view.MotionEvent.ACTION_UP, toX, toY, 0));
        // Once the finger is up the screen draws the frames of what the gesture set moving (a pull's spinner).
        for (int i = 0; i < 30; i++) {
            frame();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    void back() {
        Dialog d = dialog();
        if (d != null) {
            d.onBackPressed();
        } else if (activity() != null) {
            activity().onBackPressed();
        }
    }

    void menu(String name) {
        Activity a = activity();
        Menu menu = shadowOf(a).getOptionsMenu();
        if (menu == null) {
            a.invalidateOptionsMenu();
            settle();
            menu = shadowOf(a).getOptionsMenu();
        }
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (name.equals(idName(item.getItemId())) || name.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                a.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
                return;
            }
        }
        throw new IllegalArgumentException("no menu item " + name);
    }

    /**
     * Fires the alarms that are due, each by its own clock. When none is (or, given a receiver's
     * class name, when none of its alarms is), time passes on the device until the first one is.
     */
    void alarms(String receiver) {
        ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        long wait = Long.MAX_VALUE;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            ComponentName target = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent().getComponent();
            if (receiver.isEmpty() || target != null && ("." + target.getClassName()).endsWith("." + receiver)) wait = Math.min(wait, Math.max(0, alarm.getTriggerAtMs() - now(alarm)));
        }
        if (wait == Long.MAX_VALUE && !receiver.isEmpty()) throw new IllegalArgumentException("no alarm for " + receiver);
        if (wait != Long.MAX_VALUE && wait > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            if (alarm.getTriggerAtMs() <= now(alarm)) alarms.fireAlarm(alarm);
        }
    }

    static long now(ShadowAlarmManager.ScheduledAlarm alarm) {
        boolean elapsed = alarm.type == android.app.AlarmManager.ELAPSED_REALTIME || alarm.type == android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP;
        return elapsed ? android.os.SystemClock.elapsedRealtime() : org.robolectric.shadows.ShadowSystem.currentTimeMillis();
    }

    /** The device's network changes to none, wifi or mobile, and the system says so. */
    public void network(String kind) {
        int type = kind.equals("wifi") ? android.net.ConnectivityManager.TYPE_WIFI : kind.equals("mobile") ? android.net.ConnectivityManager.TYPE_MOBILE : -1;
        if (type < 0 && !kind.equals("none")) throw new IllegalArgumentException("network none, wifi or mobile");
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
                : org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, type, 0, true, android.net.NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Finds a shown view by its id name or its text: the dialog's first, then the activity's; "id/key" looks inside the view id. */
    public View find(String key) {
        int slash = key.indexOf('/');
        if (slash > 0 && !key.contains(":")) {
            View found = find(find(key.substring(0, slash)), key.substring(slash + 1));
            if (found == null) throw new IllegalArgumentException("nothing shown is called " + key);
            return found;
        }
        View found = null;
        Dialog d = dialog();
        for (View popup : popups()) if (found == null) found = find(popup, key);
        if (found == null && d != null && d.getWindow() != null) found = find(d.getWindow().getDecorView(), key);
        if (found == null && activity() != null) found = find(activity().getWindow().getDecorView(), key);
        if (found == null) throw new IllegalArgumentException("nothing shown is called " + key);
        return found;
    }

    /** The popup windows shown over the screen (popup menus), newest first. */
    static List<View> popups() {
        List<View> popups = new ArrayList<>();
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            for (View v : org.robolectric.util.ReflectionHelpers.<List<View>>getField(global, "mViews")) {
                if (v.getClass().getName().endsWith("PopupDecorView") && v.isShown()) popups.add(0, v);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return popups;
    }

    /** The link of a shown text that reads key, or null. */
    static android.text.style.ClickableSpan link(TextView v, String key) {
        if (!(v.getText() instanceof android.text.Spanned) || v.getMovementMethod() == null) return null;
        android.text.Spanned text = (android.text.Spanned) v.getText();
        for (android.text.style.ClickableSpan span : text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)) {
            if (key.equalsIgnoreCase(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().trim())) return span;
        }
        return null;
    }

    View find(View v, String key) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (key.equals(idName(v.getId()))
                || (v instanceof TextView && key.equalsIgnoreCase(((TextView) v).getText().toString().trim()))
                || (v instanceof TextView && link((TextView) v, key) != null)
                || (!(v instanceof TextView) && key.equalsIgnoreCase(String.valueOf(v.getContentDescription())))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = find(g.getChildAt(i), key);
                if (r != null) return r;
            }
        }
        return null;
    }

    String idName(int id) {
        if (id == View.NO_ID || (id >>> 24) == 0) return null;
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) return d;
        // An earlier dialog shown again (a progress dialog) is on the screen as well.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            d = shown.get(i);
            if (d.isShowing() && d.getWindow() != null && d.getWindow().getDecorView().isAttachedToWindow()) return d;
        }
        return null;
    }

    /** Lets the main looper, its delayed messages and background threads settle. */
    public void settle() {
        for (int round = 0; round < 12; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            frame();
            answerPermissions();
            followIntents();
            focus();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        savePreferences();
    }

    /**
     * The phone keeps the app's data between runs: its preferences, the permissions granted to it and
     * the engine's session, each phone its own, in the store folder under the phone's ANDROID_ID.
     */
    public static File phoneFile(String name) {
        String id = android.provider.Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        return new File(System.getProperty("standin.store", "target/standin-store"), "device/" + id + "/" + name);
    }

    /** The app whose preferences were put back: a launch in the same process keeps its own. */
    static Application restored;

    /** Puts back the preferences (each file, key to [type, value]) and the permissions the app had when the last run ended. */
    void restorePreferences() {
        File file = phoneFile("preferences.json"), permissions = phoneFile("permissions.json");
        if (restored == app) return;
        restored = app;
        try {
            if (permissions.isFile()) {
                org.json.JSONArray granted = new org.json.JSONArray(new String(java.nio.file.Files.readAllBytes(permissions.toPath()), java.nio.charset.StandardCharsets.UTF_8));
                for (int i = 0; i < granted.length(); i++) shadowOf(app).grantPermissions(granted.getString(i));
            }
            if (!file.isFile()) return;
            org.json.JSONObject files = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8));
            for (java.util.Iterator<String> names = files.keys(); names.hasNext(); ) {
                String name = names.next();
                org.json.JSONObject values = files.getJSONObject(name);
                android.content.SharedPreferences.Editor editor = app.getSharedPreferences(name, 0).edit();
                for (java.util.Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    org.json.JSONArray v = values.getJSONArray(key);
                    switch (v.getString(0)) {
                        case "Boolean": editor.putBoolean(key, v.getBoolean(1)); break;
                        case "Integer": editor.putInt(key, v.getInt(1)); break;
                        case "Long": editor.putLong(key, v.getLong(1)); break;
                        case "Float": editor.putFloat(key, (float) v.getDouble(1)); break;
                        case "String": editor.putString(key, v.getString(1)); break;
                        default: {
                            java.util.Set<String> set = new java.util.HashSet<>();
                            for (int i = 0; i < v.getJSONArray(1).length(); i++) set.add(v.getJSONArray(1).getString(i));
                            editor.putStringSet(key, set);
                        }
                    }
                }
                editor.commit();
            }
        } catch (java.io.IOException | org.json.JSONException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    /** Saves the app's preferences and its granted permissions as they are now, for the next run. */
    void savePreferences() {
        if (app == null) return;
        String[] names = new File(app.getDataDir(), "shared_prefs").list();
        try {
            org.json.JSONObject files = new org.json.JSONObject();
            for (String xml : names == null ? new String[0] : names) {
                if (!xml.endsWith(".xml")) continue;
                String name = xml.substring(0, xml.length() - 4);
                org.json.JSONObject values = new org.json.JSONObject();
                for (java.util.Map.Entry<String, ?> e : app.getSharedPreferences(name, 0).getAll().entrySet()) {
                    boolean set = e.getValue() instanceof java.util.Set;
                    values.put(e.getKey(), new org.json.JSONArray().put(set ? "Set" : e.getValue().getClass().getSimpleName())
                            .put(set ? new org.json.JSONArray((java.util.Set<?>) e.getValue()) : e.getValue()));
                }
                files.put(name, values);
            }
            org.json.JSONArray granted = new org.json.JSONArray();
            for (String p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
                if (app.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED) granted.put(p);
            }
            File file = phoneFile("preferences.json");
            file.getParentFile().mkdirs();
            java.nio.file.Files.write(file.toPath(), files.toString(2).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            java.nio.file.Files.write(phoneFile("permissions.json").toPath(), granted.toString(2).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (java.io.IOException | org.json.JSONException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Cannot save the app's preferences", e);
        }
    }

    /**
     * The screen draws a frame of the top activity, which moves its views' scroll animations on (drawers, pagers)
     * and their view animations, which run on the frame's time.
     */
    void frame() {
        Activity a = activity();
        if (a == null || a.getWindow() == null) return;
        View root = a.getWindow().getDecorView();
        Object attachInfo = org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo");
        if (attachInfo != null) org.robolectric.util.ReflectionHelpers.setField(attachInfo, "mDrawingTime", android.os.SystemClock.uptimeMillis());
        android.graphics.Picture picture = new android.graphics.Picture();
        root.draw(picture.beginRecording(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1)));
        picture.endRecording();
    }

    /** The permissions the user refuses (the start's refuse command). */
    final java.util.Set<String> refused = new java.util.HashSet<>();

    /** The user turns a permission off in the app's settings, and refuses it whenever the app asks for it. */
    void refuse(String permission) {
        String name = permission.contains(".") ? permission : "android.permission." + permission;
        refused.add(name);
        shadowOf(app).denyPermissions(name);
    }

    /** A user who allows what the app asks for, save the permissions refused. */
    void answerPermissions() {
        for (Entry e : new ArrayList<>(stack)) {
            Activity a = e.controller.get();
            ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
            if (req == null || answered.contains(req)) continue;
            answered.add(req);
            // The system's permission dialog is an activity over the app's: it pauses it, and
            // the app resumes once the answer is in.
            boolean top = e == stack.get(stack.size() - 1);
            if (top) e.controller.pause();
            int[] granted = new int[req.requestedPermissions.length];
            for (int i = 0; i < granted.length; i++) {
                boolean allow = !refused.contains(req.requestedPermissions[i]);
                if (allow) shadowOf(app).grantPermissions(req.requestedPermissions[i]);
                granted[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
            // The answered request is over: the activity may ask again (else Android cancels the next ask).
            org.robolectric.util.ReflectionHelpers.setField(a, "mHasCurrentPermissionsRequest", false);
            if (top) e.controller.resume().postResume();
        }
    }

    /** Starts the activities the app asked for, and hands results back from finished ones. */
    void followIntents() {
        // Robolectric lists each start twice, with its request code and without: one list is enough.
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(app).getNextStartedActivityForResult()) != null) {
            launch(r.intent, r.requestCode);
        }
        shadowOf(app).clearNextStartedActivities();
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            Activity a = e.controller.get();
            if (!a.isFinishing() && !a.isDestroyed()) continue;
            boolean top = i == stack.size() - 1;
            stack.remove(i);
            // Only the top one runs; those below it were stopped when another one started over them.
            if (top) e.controller.pause().stop();
            e.controller.destroy();
            if (i > 0 && e.requestCode >= 0) {
                ShadowActivity parent = shadowOf(stack.get(i - 1).controller.get());
                parent.receiveResult(e.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            if (top && !stack.isEmpty()) stack.get(stack.size() - 1).controller.restart().resume().postResume();
        }
    }

    /** The activity that last asked an app outside for a result (a file picker), and what it asked. */
    Activity picking;
    Intent pickIntent;

    /** The user picks a file in the app outside that the app asked for one. */
    void pick(File file) {
        if (picking == null) throw new IllegalStateException("no app outside is asked for a file");
        shadowOf(picking).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file.getAbsoluteFile())));
        picking = null;
    }

    void launch(Intent intent, int requestCode) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            if (android.app.role.RoleManager.ACTION_REQUEST_ROLE.equals(intent.getAction()) && !stack.isEmpty()) {
                grantRole(intent);
                return;
            }
            outside.add(describe(intent));
            if (requestCode >= 0 && !stack.isEmpty()) {
                picking = stack.get(stack.size() - 1).controller.get();
                pickIntent = intent;
            }
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("the app starts a missing activity " + info.activityInfo.name, e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Entry e : stack) e.controller.get().finish();
        }
        // Clearing the top closes the activity's instance in the task and those above it; it starts anew.
        for (int i = 0; (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && i < stack.size(); i++) {
            if (stack.get(i).controller.get().getClass() == cls) {
                for (Entry e : stack.subList(i, stack.size())) e.controller.get().finish();
                break;
            }
        }
        if (!stack.isEmpty()) stack.get(stack.size() - 1).controller.pause().stop();
        Entry e = new Entry();
        e.intent = intent;
        e.requestCode = requestCode;
        e.controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(e);
    }

    /** The device's role request, answered by a user who allows: the app now holds the role. */
    void grantRole(Intent request) {
        String role = request.getStringExtra(Intent.EXTRA_ROLE_NAME);
        ((org.robolectric.shadows.ShadowRoleManager) org.robolectric.shadow.api.Shadow.extract(
                app.getSystemService(android.app.role.RoleManager.class))).addHeldRole(role);
        if (android.app.role.RoleManager.ROLE_SMS.equals(role)) {
            org.robolectric.shadows.ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        }
        shadowOf(activity()).receiveResult(request, Activity.RESULT_OK, null);
    }

    /** The notifications the status bar shows. */
    List<android.app.Notification> notifications() {
        return shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** A tap on the shown notification with this title sends its content intent. */
    boolean openNotification(String title) {
        for (android.app.Notification n : notifications()) {
            if (n.contentIntent != null && title.equalsIgnoreCase(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))) {
                try {
                    n.contentIntent.send();
                    return true;
                } catch (android.app.PendingIntent.CanceledException e) {
                    return false;
                }
            }
        }
        return false;
    }

    static String describe(Intent i) {
        StringBuilder b = new StringBuilder("[outside the app] ").append(i.getAction());
        if (i.getData() != null) b.append(' ').append(i.getData());
        if (i.getType() != null) b.append(' ').append(i.getType());
        if (i.getExtras() != null) {
            for (String k : i.getExtras().keySet()) {
                Object v = i.getExtras().get(k);
                b.append(' ').append(k).append('=').append(v instanceof Intent ? "{" + describe((Intent) v).substring("[outside the app] ".length()) + "}" : v);
            }
        }
        return b.toString();
    }

    /** The screen as text: the activity, the dialog if one shows, and each shown view. */
    public String screen() {
        StringBuilder b = new StringBuilder();
        Activity a = activity();
        b.append("== ").append(a == null ? "(no activity)" : a.getClass().getSimpleName()).append('\n');
        if (a != null) dump(a.getWindow().getDecorView(), b, "  ");
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) {
            b.append("-- dialog\n");
            dump(d.getWindow().getDecorView(), b, "  ");
        }
        for (View popup : popups()) {
            b.append("-- popup\n");
            dump(popup, b, "  ");
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast() != null) {
            b.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            ShadowToast.reset();
        }
        for (android.app.Notification n : notifications()) {
            b.append("-- notification: ").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE));
            CharSequence text = n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
            if (text != null) b.append(" \"").append(text).append('"');
            int max = n.extras.getInt(android.app.Notification.EXTRA_PROGRESS_MAX);
            if (max > 0) b.append(" progress ").append(n.extras.getInt(android.app.Notification.EXTRA_PROGRESS)).append('/').append(max);
            b.append('\n');
        }
        for (String o : outside) b.append("-- ").append(o).append('\n');
        outside.clear();
        return b.toString();
    }

    void dump(View v, StringBuilder b, String indent) {
        // Robolectric's web view measures nothing: it shows where its parent does.
        View area = v instanceof android.webkit.WebView && v.getParent() instanceof View ? (View) v.getParent() : v;
        if (v.getVisibility() != View.VISIBLE || area.getParent() instanceof View && !area.getGlobalVisibleRect(new android.graphics.Rect())) return;
        String id = idName(v.getId());
        // A web view shows the page it loads; a video player, how far it is.
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : v instanceof android.webkit.WebView ? ((android.webkit.WebView) v).getUrl() : v.getContentDescription();
        com.google.android.exoplayer2.SimpleExoPlayer player = v instanceof com.google.android.exoplayer2.ui.SimpleExoPlayerView
                ? ((com.google.android.exoplayer2.ui.SimpleExoPlayerView) v).getPlayer() : null;
        boolean leaf = !(v instanceof ViewGroup);
        if (id != null || (text != null && text.length() > 0) || player != null || leaf && (v.isClickable() || v instanceof Checkable)) {
            b.append(indent).append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
            if (text != null && text.length() > 0) b.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
            if (player != null) b.append(" [video ").append(new String[] {"idle", "buffering", player.getPlayWhenReady() ? "playing" : "paused", "ended"}[player.getPlaybackState() - 1]).append(']');
            if (v instanceof Checkable) b.append(((Checkable) v).isChecked() ? " [checked]" : " [unchecked]");
            if (!v.isEnabled()) b.append(" [disabled]");
            b.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), b, indent);
        }
    }

    /** Draws the activity (and a shown dialog over it) into a PNG file. */
    public void shot(File file) {
        View root = activity().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) {
            View dv = d.getWindow().getDecorView();
            canvas.save();
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
