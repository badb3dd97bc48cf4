package com.draletia.buildingexam;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.draletia.buildingexam.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.luck.picture.lib.rxbus2.RxBus;
import examserver.ExamServer;
import examserver.Store;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the device's part for the app under Robolectric. Starts the stand-in exam server, launches
 * SplashActivity, follows every activity and service the app starts, runs the main looper while background work
 * completes, then executes the steps of -Dlaunch.script (default: wait for MainActivity, dump, shot).
 * Steps, one a line: wait ms | tap id-or-text | type id text | back | dump | shot file.png
 * Run: mvn -q test -Dtest=AppLauncher [-Dlaunch.script=steps.txt]. Tests reuse its static helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents for other apps (deep links, browser) that the app started, oldest first. */
    public static final List<Intent> external = new ArrayList<>();
    static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    @Test
    public void launch() throws Exception {
        start();
        String script = System.getProperty("launch.script");
        if (script == null) {
            waitFor("MainActivity", 10000);
            step("wait 3000");
            step("dump");
            step("shot target/launch.png");
        } else {
            for (String line : Files.readAllLines(Paths.get(script))) {
                step(line);
            }
        }
    }

    /** Starts the server (once) and the app at SplashActivity, as a new process: what an earlier start left is ended. */
    public static void start() {
        ExamServer.start();
        stop();
        external.clear();
        push(Robolectric.buildActivity(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)));
        run(500);
    }

    /** Ends the app as its process would end: its activities are destroyed, its services and RxJava threads stop. */
    public static void stop() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
            // activities of an earlier test went with that test's application
            if (c.get().getApplication() == RuntimeEnvironment.getApplication() && !c.get().isDestroyed()) {
                c.get().finish();
                c.pause().stop().destroy();
            }
        }
        services.clear();
        Schedulers.shutdown();
        Schedulers.start();
        // A new process starts with empty process-wide state: Glide, the event bus, and the main thread's
        // RecyclerView prefetcher, which still lists the lists of the screens an earlier test left.
        Glide.tearDown();
        try {
            Field bus = RxBus.class.getDeclaredField("bus");
            bus.setAccessible(true);
            bus.set(RxBus.getDefault(), PublishSubject.create().toSerialized());
            Field gapWorker = Class.forName("android.support.v7.widget.GapWorker").getDeclaredField("sGapWorker");
            gapWorker.setAccessible(true);
            ((ThreadLocal<?>) gapWorker.get(null)).remove();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Test setup: an account registered through the server's endpoints, with the SMS code from its log. */
    public static void newAccount(String phone, String pwd) throws IOException {
        ExamServer.start();
        serverGet("AuthCodeSend.ashx?loginCode=" + phone);
        serverGet("UserRegister.ashx?id=" + UUID.randomUUID() + "&loginCode=" + phone + "&loginPwd=" + pwd
                + "&authCode=" + ExamServer.store().smsCode(phone));
    }

    public static Store store() {
        return ExamServer.store();
    }

    public static String serverGet(String path) throws IOException {
        Request request = new Request.Builder().url("http://exam-server.example:8080/App/" + path).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** Logs in through the app's own login screen, reached from the My tab, and waits for MainActivity. */
    public static void login(String phone, String pwd) {
        tap("rb_mine");
        tap("l_user_data");
        waitFor("LoginActivity", 3000);
        type("et_login_code", phone);
        type("et_login_psd", pwd);
        tap("b_login");
        waitFor("MainActivity", 5000);
        run(1000);
    }

    /** Runs the main looper for ms of simulated time (and as much real time), following started activities. */
    public static void run(long ms) {
        for (long t = 0; t <= ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** Runs until the top activity's simple class name is name, or fails after ms. */
    public static void waitFor(String name, long ms) {
        for (long t = 0; t < ms; t += 200) {
            if (top() != null && top().getClass().getSimpleName().equals(name)) {
                return;
            }
            run(200);
        }
        throw new AssertionError("not reached: " + name + ", top is " + top());
    }

    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private static void follow() {
        for (boolean changed = true; changed; ) {
            changed = false;
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing() || c.get().isDestroyed()) {
                    stack.remove(i);
                    boolean wasTop = i == stack.size();
                    if (!c.get().isDestroyed()) {
                        c.pause().stop().destroy();
                    }
                    if (wasTop && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().start().resume();
                    }
                    changed = true;
                    break;
                }
            }
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null && service.getComponent() != null) {
                startService(service);
                changed = true;
            }
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                open(intent);
                changed = true;
            }
        }
    }

    /** A started service is created once and then hears every later start until it stops itself, as on a device. */
    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> c = services.get(cls);
            if (c == null || shadowOf(c.get()).isStoppedBySelf()) {
                c = Robolectric.buildService(cls, intent).create();
                services.put(cls, c);
            }
            c.withIntent(intent).startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void open(Intent intent) {
        if (intent.getComponent() == null) {
            System.out.println("[launcher] intent for another app: " + intent);
            external.add(intent);
            return;
        }
        Class<? extends Activity> cls;
        int launchMode;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            launchMode = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
                c.get().finish();
                c.pause().stop().destroy();
            }
        }
        if (launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getClass() == cls) {
                    while (stack.size() > i + 1) {
                        ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
                        c.get().finish();
                        c.pause().stop().destroy();
                    }
                    stack.get(i).newIntent(intent).restart().start().resume();
                    return;
                }
            }
        }
        push(Robolectric.buildActivity(cls, intent));
    }

    private static void push(ActivityController<? extends Activity> c) {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        stack.add(c);
        c.setup();
        if (stack.size() > 1 && stack.get(stack.size() - 2).get() != c.get()) {
            ActivityController<? extends Activity> prev = stack.get(stack.size() - 2);
            if (!prev.get().isFinishing()) {
                prev.stop();
            }
        }
    }

    /** The root view of the topmost window of the top activity: popup, dialog, else the activity itself. */
    @SuppressWarnings("unchecked")
    public static View topWindow() {
        View decor = top().getWindow().getDecorView();
        try {
            Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
            Object global = wmg.getMethod("getInstance").invoke(null);
            Field f = wmg.getDeclaredField("mViews");
            f.setAccessible(true);
            List<View> views = (List<View>) f.get(global);
            for (int i = views.size() - 1; i >= 0; i--) {
                View v = views.get(i);
                if (v != decor && v.isShown() && activityOf(v.getContext()) == top()) {
                    return v;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return decor;
    }

    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** A shown view in the topmost window by id name or by its exact text. */
    public static View find(String key) {
        View v = find(topWindow(), key, true);
        if (v == null) {
            v = find(topWindow(), key, false); // shown but scrolled out of the screen
        }
        if (v == null) {
            throw new AssertionError("no view '" + key + "' in the top window");
        }
        return v;
    }

    /** Shown and at least partly on the screen (pages of a pager beside the current one are not). */
    private static boolean visible(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    private static View find(View v, String key, boolean onScreen) {
        if (onScreen ? !visible(v) : !v.isShown()) {
            return null;
        }
        if (v.getId() != View.NO_ID && v.getId() == id(key)) {
            return v;
        }
        if (v instanceof TextView && key.equals(String.valueOf(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), key, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.draletia.buildingexam");
    }

    public static void tap(String key) {
        View v = find(key);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        run(300);
    }

    public static void type(String key, String text) {
        ((EditText) find(key)).setText(text);
        run(100);
    }

    public static String text(String key) {
        return String.valueOf(((TextView) find(key)).getText());
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        } else {
            top().onBackPressed();
        }
        run(300);
    }

    /** Current activity, dialog and every shown view with its id name, class and text; the latest toast. */
    public static String dump() {
        StringBuilder sb = new StringBuilder("activity: " + top().getClass().getSimpleName() + "\n");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("dialog: ").append(dialog.getClass().getSimpleName()).append('\n');
        }
        dump(topWindow(), sb, "");
        sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        return sb.toString();
    }

    private static void dump(View v, StringBuilder sb, String indent) {
        if (!visible(v)) {
            return;
        }
        String name = v.getId() > 0 ? RuntimeEnvironment.getApplication().getResources().getResourceEntryName(v.getId()) : "";
        if (v instanceof TextView || !name.isEmpty()) {
            sb.append(indent).append(name).append(' ').append(v.getClass().getSimpleName());
            if (v instanceof TextView) {
                sb.append(" \"").append(((TextView) v).getText()).append('"');
            }
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), sb, indent + " ");
            }
        }
    }

    public static void shot(String file) throws Exception {
        View root = topWindow();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static void step(String line) throws Exception {
        String[] p = line.trim().split(" ", 3);
        switch (p[0]) {
            case "wait":
                run(Long.parseLong(p[1]));
                break;
            case "tap":
                tap(line.trim().substring(4));
                break;
            case "type":
                type(p[1], p.length > 2 ? p[2] : "");
                break;
            case "back":
                back();
                break;
            case "dump":
                System.out.print(dump());
                break;
            case "shot":
                shot(p[1]);
                System.out.println("[launcher] shot " + p[1]);
                break;
            default:
                if (!p[0].isEmpty() && !p[0].startsWith("#")) {
                    throw new IllegalArgumentException("unknown step: " + line);
                }
        }
    }
}
