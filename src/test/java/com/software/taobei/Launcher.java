package com.software.taobei;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test; `mvn test -Prun`): the stand-in backend on a free loopback port, then the app as Android
 * starts it, into the home tab; prints the screen's texts and writes target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTestBase {
	@Test
	public void start() throws Exception {
		System.out.println("stand-in backend at " + server.address());
		MainActivity main = launchApp();
		View screen = main.getWindow().getDecorView();
		waitFor("the home data", () -> texts(screen).size() > 8);
		System.out.println("== " + main.getTabHost().getCurrentTabTag());
		for (String text : texts(screen)) System.out.println(text);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screenshot.png");
	}
}
