/*
 * Opens the app's entry screen under native graphics, draws the decor view into an ARGB bitmap
 * saved as a PNG, and prints the text of every visible TextView, indented, by walking the tree
 * depth first. It asserts nothing.
 */
package com.zalralor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a device would, with Robolectric as the device and the stand-in server up:
 * the launcher's screen opens, a screenshot goes to target/launch.png and its texts are printed.
 * Run: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void start() throws Exception {
		Device.start();
		Activity screen = Device.launch();
		View root = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which the setup call in Device.launch
		// has already produced.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/launch.png");
		// PNG is lossless, so the quality of 100 has no effect on the output.
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/launch.png");
		print(root);
	}

	private void print(View view) {
		// isShown is false inside hidden parents, so only text that is actually on screen gets
		// printed.
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  " + ((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
