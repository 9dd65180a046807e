package pudding.host;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The program's start (README): the backend stand-in, then the app from its launcher under
 * Robolectric, following each activity the app starts and saving a PNG of every screen it reaches
 * into target/screens/. Run with: mvn -q test -Dtest=HostLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HostLauncher {

    /** Runs before Robolectric creates the Application, so the app starts pointed at the stand-in. */
    @BeforeClass
    public static void server() {
        System.out.println("backend stand-in: " + Host.startServer());
    }

    @Test
    public void run() throws Exception {
        File dir = new File("target/screens");
        int index = 0;
        for (Activity activity = Host.launch(); activity != null; activity = Host.next(8000)) {
            Host.waitFor(() -> false, 1500);
            System.out.println("screen: " + Host.screenshot(activity, dir, ++index));
        }
    }
}
