package com.lantatia.ott.amazetv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run under Robolectric: the app server stand-in, the network state and its
 * sticky broadcast, and the activity stack (started activities are created, finished ones
 * destroyed, results handed back).
 */
public class AppRun {
    public static final int PORT = Integer.getInteger("http.proxyPort", 8080);
    public static final int AMS_PORT = Integer.getInteger("appserver.amsPort", 9090);

    static {
        // A device's Spinner tells its listener when its selection changes, not on every setSelection call
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();
    private Process server;
    private HttpServer brokenServer;

    /** Starts a fresh stand-in (tests) unless one already listens on the port (the user's run). */
    public void startServer(String... flags) throws IOException, InterruptedException {
        if (listening()) {
            return;
        }
        List<String> command = new ArrayList<>(List.of("python3", "stubs/appserver/server.py", "--port", String.valueOf(PORT),
                "--ams-port", String.valueOf(AMS_PORT)));
        command.addAll(List.of(flags));
        server = new ProcessBuilder(command)
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/appserver.log")))
                .start();
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(50);
        }
    }

    /** In the stand-in's place, a server that answers every request with this body (an error page, a reply short of its fields). */
    public void serveOnly(String body) throws IOException, InterruptedException {
        stopServer();
        brokenServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        brokenServer.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        brokenServer.start();
    }

    public void stopServer() throws InterruptedException {
        if (brokenServer != null) {
            brokenServer.stop(0);
            brokenServer = null;
        }
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
    }

    private static boolean listening() {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Cuts the app off from the stand-in (its requests are refused), as a lost route to the server does, or joins it again. */
    public static void reachServer(boolean reach) {
        System.setProperty("http.proxyPort", String.valueOf(reach ? PORT : 1));
    }

    /** Takes a step while the app can't reach the stand-in, and lets the requests it started fail before the stand-in is back. */
    public void unreached(Runnable step) {
        reachServer(false);
        step.run();
        finishBackground();
        reachServer(true);
    }

    /** Holds back the app's background tasks (AsyncTask runs them one at a time) until the latch opens: a slow server. */
    public static CountDownLatch holdBackground() {
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return hold;
    }

    /** Waits until the background tasks started so far have ended, then handles their results. */
    public void finishBackground() {
        FutureTask<Void> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        try {
            last.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        settle();
    }

    /** The system's part: the network state and its sticky broadcast, as a device delivers it. */
    public void setNetwork(boolean connected) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass,
                intent == null ? null : intent.setClass(RuntimeEnvironment.getApplication(), activityClass));
        stack.add(controller);
        intents.add(controller.getIntent());
        controller.setup();
        settle();
        return controller.get();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs what is due on the main thread, then follows started and finished activities. */
    @SuppressWarnings("unchecked")
    public void settle() {
        for (boolean changed = true; changed; ) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                try {
                    launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                changed = true;
            }
            if (!stack.isEmpty() && turn(stack.get(stack.size() - 1))) {
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                if (activity.isFinishing()) {
                    int resultCode = shadowOf(activity).getResultCode();
                    Intent resultData = shadowOf(activity).getResultIntent();
                    Intent started = intents.remove(i);
                    stack.remove(i).pause().stop().destroy();
                    if (i > 0 && resultCode != Activity.RESULT_CANCELED) {
                        shadowOf(stack.get(i - 1).get()).receiveResult(started, resultCode, resultData);
                    }
                    changed = true;
                }
            }
        }
    }

    /** The system's part of a turn that the activity asks for: its new configuration. */
    private static boolean turn(ActivityController<? extends Activity> controller) {
        int requested = controller.get().getRequestedOrientation();
        int wanted = requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE || requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_LANDSCAPE : requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                || requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? Configuration.ORIENTATION_PORTRAIT : 0;
        if (wanted == 0 || wanted == controller.get().getResources().getConfiguration().orientation) {
            return false;
        }
        RuntimeEnvironment.setQualifiers(wanted == Configuration.ORIENTATION_LANDSCAPE ? "+land" : "+port");
        controller.configurationChange();
        return true;
    }

    /** The user leaves the app (the home key) and comes back to it: the top activity stops, then starts again. */
    public void leaveAndReturn() {
        stack.get(stack.size() - 1).pause().stop();
        settle();
        stack.get(stack.size() - 1).restart().resume();
        settle();
    }

    /** Waits, the main thread and the clock going on, until the condition holds or time is up. */
    public boolean await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            settle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Lets the app's clock run on (timers, delays, repeating tasks). */
    public void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    public <V extends View> V view(String idName) {
        return top().findViewById(id(idName));
    }

    private int id(String idName) {
        return idName.matches("\\d+") ? Integer.parseInt(idName)
                : top().getResources().getIdentifier(idName, "id", top().getPackageName());
    }

    /** The Nth (from 1) control with that id that the screen shows, counted as the screen lists them; null if none. */
    @SuppressWarnings("unchecked")
    public <V extends View> V shown(String idName, int n) {
        int id = id(idName);
        List<View> found = new ArrayList<>();
        for (View view : shownViews(top().getWindow().getDecorView(), new ArrayList<>())) {
            if (view.getId() == id && control(view)) {
                found.add(view);
            }
        }
        return n >= 1 && n <= found.size() ? (V) found.get(n - 1) : null;
    }

    /** Every shown view from this one down (a hidden view hides its children), in the order a person reads them. */
    private static List<View> shownViews(View view, List<View> into) {
        if (view.getVisibility() == View.VISIBLE) {
            into.add(view);
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                shownViews(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** A view a person acts on: one that takes taps, text or a choice of rows. */
    private static boolean control(View view) {
        return view.isClickable() || view instanceof EditText || view instanceof AdapterView || view instanceof RecyclerView;
    }

    public void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
    }

    public void tap(String idName) {
        view(idName).performClick();
        settle();
    }

    /** Taps a row of a RecyclerView, scrolled into view first as a person would. */
    public void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** A call to the app server stand-in: GET, or POST with a body when there is one. */
    public static JSONObject server(String path, String body) throws IOException, JSONException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path).openConnection(Proxy.NO_PROXY);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(IOUtils.toString(c.getInputStream(), StandardCharsets.UTF_8));
    }

    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The message of the dialog that is showing, or null. */
    public static String dialogMessage() {
        Dialog dialog = dialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Taps a button of the showing dialog: android.R.id.button1 is the positive one. */
    public void dialogButton(int buttonId) {
        dialog().findViewById(buttonId).performClick();
        settle();
    }

    /** Every shown text below a view, in order: what a person reads on the screen; with ids, each control's id too. */
    public static List<String> texts(View root, List<String> into, boolean withIds) {
        for (View view : shownViews(root, new ArrayList<>())) {
            String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
            String id = null;
            if (withIds && view.getId() != View.NO_ID && control(view)) {
                id = view.getId() >>> 24 == 0 ? String.valueOf(view.getId())
                        : view.getResources().getResourceEntryName(view.getId());
            }
            if (id != null || !text.isEmpty()) {
                into.add(id == null ? text : "[" + id + "] " + text);
            }
        }
        return into;
    }

    public List<String> screenTexts() {
        return texts(top().getWindow().getDecorView(), new ArrayList<>(), false);
    }
}
