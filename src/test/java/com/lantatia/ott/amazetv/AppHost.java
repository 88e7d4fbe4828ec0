package com.lantatia.ott.amazetv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as its host does (run.sh): the manifest's launcher, with a connected network,
 * then reads a person's input line by line and prints the screen that is showing after each.
 *   type ID TEXT | tap ID [N] | item ID N | select ID N | ok | cancel | back | start | wait SECONDS | quit
 * An ID names the first shown control with that id (tap ID N: the Nth, as the screen lists them);
 * start opens the launcher again, as a person taps the app's icon. After each command it prints new
 * toasts, dialogs shown and closed meanwhile, and the showing dialog. The app's clock follows the real one.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private long clock = System.currentTimeMillis();
    private int toasts;
    private int dialogs;

    @Test
    public void run() throws Exception {
        AppRun run = new AppRun();
        run.startServer();
        run.setNetwork(true);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        run.launch(launcherClass, new Intent(launcher));
        pass(run, 3000);
        show(run);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            pass(run, 0);
            String[] word = line.trim().split(" ", 3);
            try {
                switch (word[0]) {
                    case "type": ((TextView) shown(run, word[1], 1)).setText(word.length > 2 ? word[2] : ""); break;
                    case "tap": shown(run, word[1], word.length > 2 ? Integer.parseInt(word[2]) : 1).performClick(); break;
                    case "item": item(run, shown(run, word[1], 1), Integer.parseInt(word[2])); break;
                    case "select": ((Spinner) shown(run, word[1], 1)).setSelection(Integer.parseInt(word[2])); break;
                    case "ok": run.dialogButton(android.R.id.button1); break;
                    case "cancel": run.dialogButton(android.R.id.button2); break;
                    case "back": run.top().onBackPressed(); break;
                    case "start": run.launch(launcherClass, new Intent(launcher)); break;
                    case "wait": pass(run, (long) (Double.parseDouble(word[1]) * 1000)); break;
                    default: System.out.println("? " + line); continue;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            pass(run, 1500);
            show(run);
        }
        run.stopServer();
    }

    /** The app's clock follows the real one, and the screen is drawn (which moves sliding views on), as on a device. */
    private void pass(AppRun run, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            long now = System.currentTimeMillis();
            run.advance(Duration.ofMillis(now - clock));
            clock = now;
            if (run.top() != null) {
                run.top().getWindow().getDecorView().draw(new Canvas());
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** The Nth shown control with that id: a person acts on what the screen shows, never on a hidden view. */
    private static View shown(AppRun run, String idName, int n) {
        View view = run.shown(idName, n);
        for (View v = run.view(idName); view == null && v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof DrawerLayout && ((DrawerLayout.LayoutParams) v.getLayoutParams()).gravity != Gravity.NO_GRAVITY) {
                ((DrawerLayout) v.getParent()).openDrawer(v, false); // in a closed drawer: a person swipes it open first
                run.settle();
                view = run.shown(idName, n);
            }
        }
        if (view == null) {
            throw new IllegalArgumentException("no shown control " + idName + " " + n);
        }
        return view;
    }

    private static void item(AppRun run, View list, int position) {
        if (list instanceof RecyclerView) {
            run.tapRow((RecyclerView) list, position);
        } else {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            adapterView.performItemClick(adapterView.getChildAt(position - adapterView.getFirstVisiblePosition()),
                    position, adapterView.getItemIdAtPosition(position));
        }
    }

    private void show(AppRun run) {
        Activity top = run.top();
        System.out.println("== " + (top == null ? "(the app has closed)" : top.getClass().getSimpleName()
                + (top.getTitle() == null ? "" : " - " + top.getTitle())));
        if (top != null) {
            System.out.println("   " + line(top.getWindow(), true));
        }
        List<Toast> shownToasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (Toast toast : shownToasts.subList(toasts, shownToasts.size())) {
            System.out.println("   [toast] " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        toasts = shownToasts.size();
        Dialog showing = AppRun.dialog();
        List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : shownDialogs.subList(dialogs, shownDialogs.size())) {
            if (dialog != showing) {
                System.out.println("   [dialog, closed] " + line(dialog.getWindow(), false));
            }
        }
        dialogs = shownDialogs.size();
        if (showing != null) {
            System.out.println("   [dialog] " + line(showing.getWindow(), true));
        }
        System.out.flush();
    }

    /** What a window shows, on one line. */
    private static String line(Window window, boolean withIds) {
        return String.join(" | ", AppRun.texts(window.getDecorView(), new ArrayList<>(), withIds));
    }
}
