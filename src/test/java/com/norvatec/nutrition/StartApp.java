package com.norvatec.nutrition;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README, Start): the stand-in server, then the app as a phone starts it from
 * its launcher, twice (a first start, then a later one with the preferences kept). Each time it
 * follows the activities the app starts until none comes, prints the texts of the screen reached
 * and saves its picture under target/. Not a test: run it with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.server();
		show(launch(), "target/start-first.png");
		show(launch(), "target/start.png");
	}

	/** The launcher activity, then each one it starts, until 3 s pass with no new one. */
	static Activity launch() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent next = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		Activity a = null;
		for (int quiet = 0; quiet < 30; quiet++) {
			if (next != null) {
				a = (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				quiet = 0;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(30);
			next = shadowOf(a).getNextStartedActivity();
		}
		return a;
	}

	static void show(Activity a, String png) throws Exception {
		View screen = a.getWindow().getDecorView();
		System.out.println("== " + a.getClass().getSimpleName() + " (" + png + ")\n" + TestSupport.texts(screen, true));
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
