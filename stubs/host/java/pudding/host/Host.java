package pudding.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import pudding.server.StandInServer;

/**
 * Stand-in for the device that hosts the app, under Robolectric: it starts the backend stand-in,
 * launches the app's launcher activity the way the launcher does (Robolectric has already created
 * the manifest's Application), starts each activity the app asks for, runs the main thread while
 * the app's background work (HTTP calls) finishes, and saves what a screen shows as a PNG.
 */
public final class Host {

    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();

    private Host() {
    }

    /**
     * Ends every activity started so far, newest first, as the system does when the app's task
     * goes away, so none of their windows draws again.
     */
    public static void closeAll() {
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = STARTED.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        STARTED.clear();
        idle();
    }

    /** Starts the backend stand-in (once per process) and points the app at it. */
    public static String startServer() {
        try {
            return StandInServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity the manifest names for MAIN/LAUNCHER. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        intent.setClassName(app, found.get(0).activityInfo.name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(intent);
    }

    /** Creates, starts and resumes the activity an intent names, as the activity manager does. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            STARTED.add(controller);
            Activity activity = controller.setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits up to timeoutMs for the app to start another activity and starts it; null when none
     * was asked for.
     */
    public static Activity next(long timeoutMs) {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = ownActivity(app, Shadows.shadowOf(app).getNextStartedActivity())) != null, timeoutMs);
        return started[0] == null ? null : start(started[0]);
    }

    /**
     * The intent with the app's activity it names or resolves to; null for what the system or
     * another app would show (a permission request, a browser, the dialer).
     */
    private static Intent ownActivity(Application app, Intent intent) {
        if (intent != null && intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                return null;
            }
            intent.setClassName(app, info.activityInfo.name);
        }
        return intent;
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread, letting time pass, until the condition holds or timeoutMs has passed;
     * background threads (HTTP calls) run meanwhile. Returns whether the condition held.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /**
     * Runs the main thread until the backend has been quiet for a moment, so the answers to what
     * the app asked for arrive while its screens are still current.
     */
    public static void settle() {
        waitFor(() -> StandInServer.quietFor() > 200, 5000);
    }

    /** Draws the activity's window into a PNG file in dir, named after the activity. */
    public static File screenshot(Activity activity, File dir, int index) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", index, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
