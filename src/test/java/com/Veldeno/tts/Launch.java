/*
 * Resolves the launcher activity from the manifest instead of naming it, so the run follows
 * whichever activity the manifest declares. It then polls until the login button is enabled and
 * renders the decor view into a bitmap.
 */
package com.Veldeno.tts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way the launcher does, in Robolectric, its host here: the manifest's
 * MAIN/LAUNCHER activity, then LoadSplash runs. Prints the activity on screen and writes a
 * screenshot to target/launch.png. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
		launcher.setClassName(app, info.activityInfo.name);
		// setup() runs create, start, post-create, resume and visible, so the window is laid out
		// and the decor view has a size for the bitmap.
		Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();

		// LoadSplash runs on a background thread and reports on the main looper.
		View login = activity.findViewById(R.id.login_button);
		// The loop runs at most 500 rounds of 20 ms, about 10 s. Each sleep gives the background
		// thread time, and each idle runs what it posted. If login never enables, the loop simply
		// ends and the screenshot is still taken.
		for (int i = 0; i < 500 && !login.isEnabled(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("On screen: " + activity.getClass().getSimpleName());

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is resolved against the working directory's parent, so the PNG lands one level
		// above the working directory.
		File png = new File(System.getProperty("user.dir"), "../launch.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getCanonicalPath());
	}
}
