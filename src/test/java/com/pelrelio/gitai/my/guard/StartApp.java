package com.pelrelio.gitai.my.guard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (mvn test -Dtest=StartApp), not one of the tests: it launches the
 * manifest's launcher screen on the device stand-in with one Google account, runs the start path
 * as a user would (sign in, skip the email alerts setup), then saves a PNG of the screen shown as
 * target/screen.png and prints that screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Device.addGoogleAccount("guard@example.com");
		String app = RuntimeEnvironment.getApplication().getPackageName();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app);
		Activity splash = Device.launch(launcher);
		OnBoardingActivity onBoarding = Device.follow(splash);
		onBoarding.findViewById(R.id.onBoarding_signIn).performClick();
		Device.waitFor("the main screen", () -> org.robolectric.Shadows.shadowOf(onBoarding).peekNextStartedActivity() != null);
		Activity welcome = Device.follow(onBoarding);
		Activity emailSetup = Device.follow(welcome);
		emailSetup.findViewById(R.id.onBoarding1_skip).performClick();
		Activity shown = Device.follow(emailSetup);

		View screen = shown.findViewById(android.R.id.content);
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen shown: " + shown.getClass().getSimpleName() + ", saved as " + png.getAbsolutePath());
		printTexts(screen);
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
