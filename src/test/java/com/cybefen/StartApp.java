/*
 * Starts the real CybeFen host and waits until the first tab's public sharing list has rows. It
 * then draws the whole window into a bitmap, writes it as a PNG, and walks the view tree to print
 * every visible text. The picture and the printout come from the same decor view, so they describe
 * the same moment.
 */
package com.cybefen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cybefen.android.apps.CybeFen;
import com.cybefen.android.apps.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches CybeFen under Robolectric against the web-service stand-in, waits for the
 * first tab's list, saves a picture of the screen to target/cybefen-start.png and prints the
 * texts it shows. Run with the README's start command; the test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends HostHarness {

	@Test
	public void start() throws Exception {
		CybeFen app = startApp();
		// The list is looked up within the flipper's child 0, which is the first tab's screen.
		ListView list = (ListView) ((ViewFlipper) app.findViewById(R.id.flipper)).getChildAt(0)
				.findViewById(R.id.public_sharing_list);
		waitFor("the first tab's list", () -> list.getAdapter() != null && list.getCount() > 0);

		View screen = app.getWindow().getDecorView();
		// The bitmap is as large as the laid-out decor view. The class-level NATIVE graphics mode
		// is what lets draw put real pixels into it.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// FileOutputStream fails if the target directory does not exist. Try-with-resources closes
		// the file even when compress throws.
		try (FileOutputStream out = new FileOutputStream("target/cybefen-start.png")) {
			// The quality value of 100 is ignored for PNG, which is lossless.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to target/cybefen-start.png; it shows:");
		printTexts(screen);
	}

	private static void printTexts(View view) {
		// A hidden view ends the walk, so nothing inside a hidden parent is printed.
		if (!view.isShown()) {
			return;
		}
		// Buttons are TextViews too, so tab labels print as well; empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
