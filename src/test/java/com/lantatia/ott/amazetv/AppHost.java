package com.lantatia.ott.amazetv;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Starts the app as its host does (run.sh): the manifest's launcher, with a connected network,
 * then reads a person's input line by line and prints the screen that is showing after each.
 *   type ID TEXT | tap ID | item ID N | select ID N | ok | cancel | back | wait SECONDS | quit
 * The app's clock follows the real one.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private long clock = System.currentTimeMillis();

    @Test
    public void run() throws Exception {
        AppRun run = new AppRun();
        run.startServer();
        run.setNetwork(true);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        run.launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        pass(run, 3000);
        show(run);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            pass(run, 0);
            String[] word = line.trim().split(" ", 3);
            try {
                switch (word[0]) {
                    case "type": run.type(word[1], word.length > 2 ? word[2] : ""); break;
                    case "tap": run.tap(word[1]); break;
                    case "item": item(run, word[1], Integer.parseInt(word[2])); break;
                    case "select": ((Spinner) run.view(word[1])).setSelection(Integer.parseInt(word[2])); break;
                    case "ok": run.dialogButton(android.R.id.button1); break;
                    case "cancel": run.dialogButton(android.R.id.button2); break;
                    case "back": run.top().onBackPressed(); break;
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

    /** The app's clock follows the real one, as on a device. */
    private void pass(AppRun run, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            long now = System.currentTimeMillis();
            run.advance(Duration.ofMillis(now - clock));
            clock = now;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private static void item(AppRun run, String listId, int position) {
        View list = run.view(listId);
        if (list instanceof RecyclerView) {
            run.tapRow(listId, position);
        } else {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            adapterView.performItemClick(adapterView.getChildAt(position - adapterView.getFirstVisiblePosition()),
                    position, adapterView.getItemIdAtPosition(position));
        }
    }

    private static void show(AppRun run) {
        Activity top = run.top();
        System.out.println("== " + (top == null ? "(the app has closed)" : top.getClass().getSimpleName()
                + (top.getTitle() == null ? "" : " - " + top.getTitle())));
        if (top != null) {
            System.out.println("   " + String.join(" | ", AppRun.texts(top.getWindow().getDecorView(), new ArrayList<>(), true)));
        }
        String message = AppRun.dialogMessage();
        if (message != null) {
            System.out.println("   [dialog] " + message);
        }
        System.out.flush();
    }
}
