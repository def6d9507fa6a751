/*
 * Runs SplashActivity in Robolectric, then lays out its window at 480 by 800, prints every visible
 * text and writes the drawn screen to target/start.png. A RuntimeException during start or the
 * wait is printed rather than thrown, so the layout, text and picture steps still run on whatever
 * the screen reached.
 */
package com.smart.remote.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start (mvn -Pstart test): runs the launcher activity in Robolectric, the host, with the
 * product's resources, as a user's install would. Prints what the screen shows and writes it to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashStart {

	@Test
	public void start() throws Exception {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
		try {
			controller.setup();
			// Sleeps past the splash delay, then idles the looper so that the next screen's start
			// is recorded before it is printed.
			Thread.sleep(3500);
			ShadowLooper.idleMainLooper();
			System.out.println("Next screen: " + Shadows.shadowOf(controller.get()).getNextStartedActivity());
		} catch (RuntimeException e) {
			System.out.println("SplashActivity stopped: " + e);
		}
		// Measures and lays out at exactly 480 by 800, the size of the bitmap it is drawn into.
		View screen = controller.get().getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		printTexts(screen);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// The quality value does not matter for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/start.png");
	}

	/**
	 * Walks the view tree depth first: a visible TextView is printed and not descended, a hidden
	 * TextView is skipped, and a ViewGroup's children are visited whatever its visibility.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			System.out.println("Screen shows: " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
