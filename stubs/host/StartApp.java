// Host stand-in (not part of the app): plays the device that runs the app. Robolectric launches the launcher
// SplashScreen with the stand-in server up, follows each screen it opens, and saves a PNG of each under
// target/screens/. With -Dstart.contact=<10-digit number> it signs in on the login screen with that number (as a
// user would) and then launches the app again, now with a saved profile.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import in.quavaria.learning.AppTestRunner;
import in.quavaria.learning.R;
import in.quavaria.learning.SplashScreen;
import stubserver.StubServer;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class, "in.quavaria.learning.com.squareup.picasso");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        Activity screen = launch("1");
        String contact = System.getProperty("start.contact", "");
        if (!contact.isEmpty()) {
            screen.findViewById(R.id.signupmobile).performClick();
            run(500);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((TextView) dialog.findViewById(R.id.contact_1)).setText(contact);
            dialog.findViewById(R.id.mobilebutton).performClick();
            follow(3);
            launch("4");
        }
        StubServer.get().stop();
    }

    /** Starts the launcher and the screen it opens; returns that screen. */
    private Activity launch(String step) throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shot(splash, step + "-" + splash.getClass().getSimpleName());
        return follow(Integer.parseInt(step) + 1);
    }

    /** Waits for the app to open its next screen, shows it, lets it load, and saves its picture. */
    private Activity follow(int step) throws Exception {
        Intent next = null;
        for (long end = System.currentTimeMillis() + 15000; next == null && System.currentTimeMillis() < end; ) {
            run(50);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) throw new IllegalStateException("the app opened no screen");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, next).setup().get();
        run(4000);
        shot(screen, step + "-" + type.getSimpleName());
        return screen;
    }

    private static void run(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void shot(Activity screen, String name) throws Exception {
        View decor = screen.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (FileOutputStream o = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screen: " + out);
    }
}
