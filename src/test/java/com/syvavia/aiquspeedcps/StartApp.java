/*
 * Runs the launch path by hand instead of asserting anything: it starts MainActivity and follows
 * it to LoginActivity. For each screen it prints every text in the decor view and writes a PNG
 * rendering of it. Native graphics mode is what makes the drawn bitmap hold real pixels.
 */
package com.syvavia.aiquspeedcps;

import static com.syvavia.aiquspeedcps.AppTestSupport.texts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valnonor.sdk.ui.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.agent.StubAgent;

/**
 * Starts the app as a person would (`mvn test -Dtest=StartApp`): the host's part under Robolectric,
 * with the stand-ins up. Prints what each screen shows and saves a picture of it in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws IOException {
		AppTestSupport.server();
		// The agent is registered before MainActivity is built, so it is already present while the
		// activity starts.
		StubAgent.register(RuntimeEnvironment.getApplication());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		show("main", main);
		LoginActivity login = AppTestSupport.startNext(main, LoginActivity.class);
		// Gives the login screen half a second to finish loading before it is captured.
		AppTestSupport.settle(500);
		show("login", login);
	}

	static void show(String name, Activity activity) throws IOException {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ") shows:");
		for (String text : texts(root)) {
			System.out.println("  " + text);
		}
		// Before layout a view can measure 0 by 0, and Bitmap.createBitmap throws on a zero size,
		// so each side is at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// mkdirs returns false when the directory already exists; either way it is there for the
		// write below.
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  picture: " + file.getPath());
	}
}
