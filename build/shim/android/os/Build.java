package android.os;

/**
 * Test class path only, ahead of android-all: RxJava 1 reads Build.VERSION through the JVM's own
 * class loader, where android-all's Build cannot initialise. Robolectric's sandbox still loads the
 * real Build for the app.
 */
public class Build {
    public static class VERSION {
        public static final int SDK_INT = 0;
    }
}
