/*
 * Test helpers that reset the app's static state, start activities under Robolectric and drive the
 * home activity's fragments and lists. reset snapshots the non-final statics of every compiled app
 * class on its first call, then writes them back on each call. The start helpers resolve an
 * intent's component class and run the full lifecycle. shown, layout, tapRow and back all drain
 * the main looper, so fragment transactions and posted work have run before a test reads views.
 */
package com.welrolio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.TestStore;
import com.welrolio.android.ui.activity.KamasutraHomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the app as Android does and drives its screens. Robolectric keeps the app's classes
 * loaded across tests, so every static field of the app is put back to its first value before
 * each test.
 */
public final class AppTestSupport {

    private static Map<Field, Object> initialStatics;

    private AppTestSupport() {
    }

    public static void reset() throws Exception {
        TestStore.clear();
        // The snapshot is taken once per JVM, at the first reset, before any test body has run, so
        // it holds the values the static initializers gave.
        if (initialStatics == null) {
            initialStatics = new HashMap<>();
            for (Class<?> type : appClasses()) {
                for (Field field : type.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    // Static finals are left out because Field.set throws on them. Synthetic
                    // fields are not the app's declared state.
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        initialStatics.put(field, copy(field.get(null)));
                    }
                }
            }
        }
        for (Map.Entry<Field, Object> entry : initialStatics.entrySet()) {
            // Each restore hands out a fresh copy, so a test that mutates a restored list or int
            // array never alters the snapshot the next reset uses.
            entry.getKey().set(null, copy(entry.getValue()));
        }
        Field appContext = KamasutraApplication.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        // appContext is set after the restore, because the restore puts back its first value and
        // each test runs with its own application object.
        appContext.set(null, RuntimeEnvironment.getApplication());
    }

    private static Object copy(Object value) {
        // Only ArrayList and int[] are copied. Any other value is shared between the snapshot and
        // the field.
        if (value instanceof ArrayList) {
            return new ArrayList<>((ArrayList<?>) value);
        } else if (value instanceof int[]) {
            return ((int[]) value).clone();
        }
        return value;
    }

    private static ArrayList<Class<?>> appClasses() throws ClassNotFoundException {
        ArrayList<Class<?>> classes = new ArrayList<>();
        // Class files are found under target/classes relative to the working directory, so tests
        // must run from the module root.
        File root = new File("target/classes");
        collect(root, new File(root, "com/welrolio/android"), classes);
        return classes;
    }

    private static void collect(File root, File dir, ArrayList<Class<?>> classes) throws ClassNotFoundException {
        for (File file : dir.listFiles()) {
            String name = file.getPath().substring(root.getPath().length() + 1);
            if (file.isDirectory()) {
                collect(root, file, classes);
            } else if (name.endsWith(".class") && !name.matches(".*/R(\\$.*)?\\.class")) {
                // Classes load without initializing. Reading a static field through Field.get
                // initializes the class first.
                classes.add(Class.forName(name.replace(".class", "").replace('/', '.'), false,
                        AppTestSupport.class.getClassLoader()));
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher activity the manifest names. */
    public static Activity startLauncher() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(launch);
    }

    /** Starts the launcher activity and follows the screen it opens. */
    public static Activity launch() throws Exception {
        // getNextStartedActivity is the intent the launcher activity fired during its setup, so
        // this second start follows it to the next screen.
        return start(shadowOf(startLauncher()).getNextStartedActivity());
    }

    public static KamasutraHomeActivity startHome() throws Exception {
        return (KamasutraHomeActivity) launch();
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static Fragment shown(KamasutraHomeActivity home) {
        idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
    }

    /** The list of the screen shown in the home activity, laid out. */
    public static ListView list(KamasutraHomeActivity home) {
        ListView list = shown(home).getView().findViewById(android.R.id.list);
        layout(list);
        return list;
    }

    /** Goes back one screen, as the action bar's up button does. */
    public static void back(KamasutraHomeActivity home) {
        home.getSupportFragmentManager().popBackStackImmediate();
        idle();
    }

    /** Taps row `position` of the shown screen's list (headers count, as in the app). */
    public static void tapRow(ListView list, int position) {
        layout(list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        idle();
    }

    public static void layout(View view) {
        View root = view.getRootView();
        // Measures and lays out the whole window at a fixed 480 by 800 pixels, so list and grid
        // views create the child rows the tests read.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        idle();
    }

    /**
     * Collects depth-first, in child order, so index n of the result is the nth TextView in the
     * tree.
     */
    public static ArrayList<String> texts(View view) {
        ArrayList<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
