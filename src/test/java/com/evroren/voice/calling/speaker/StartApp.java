/*
 * Launches whichever activity the manifest's launch intent names and prints the visible text and
 * seek-bar values of its view tree. It then draws the window at 480 by 800 into
 * target/main-screen.png. Native graphics mode makes drawing produce real pixels in the bitmap.
 */
package com.evroren.voice.calling.speaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * 在Robolectric中启动清单里的启动页, 打印主页内容并把截图存到 target/main-screen.png
 * (mvn test -Dtest=StartApp)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class is resolved from the launch intent, so the test follows whichever activity is
		// marked as the launcher.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		// Idling the main looper lets work posted during startup update the views before they are
		// printed.
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		print(root);

		// The decor view is measured and laid out by hand with exact specs, and the bitmap is
		// given the same 480 by 800 bounds.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		// The quality argument has no effect for PNG, which is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("截图: " + png.getAbsolutePath());
	}

	/**
	 * Walks the tree depth first. Hidden views are skipped along with their children, text views
	 * print their text, seek bars print progress over max, and other groups recurse. A view that
	 * is both a TextView and a group is printed as text and not descended into.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof SeekBar) {
			SeekBar seekBar = (SeekBar) view;
			System.out.println("音量 " + seekBar.getProgress() + "/" + seekBar.getMax());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
