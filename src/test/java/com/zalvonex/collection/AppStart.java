/*
 * Starts the local server first and stops it in finally, even when the launch, a wait or the file
 * write fails. The two waitFor results are not asserted, so a timeout still prints whatever is on
 * screen and still saves the image.
 */
package com.zalvonex.collection;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: serves stubs/cdn on 127.0.0.1, launches the app's launcher activity, lets
 * the config and category loads finish, prints the texts on screen and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		CdnServer server = CdnServer.start();
		try {
			final Activity activity = AppHarness.launch().get();
			final ListView list = (ListView) activity.findViewById(ViewIds.category_list);
			// The adapter is awaited first because showCategories sets it; rows appear only after
			// a layout pass, which the looper idling inside waitFor lets happen.
			AppHarness.waitFor(() -> list.getAdapter() != null);
			AppHarness.waitFor(() -> list.getChildCount() > 0);
			View screen = activity.getWindow().getDecorView();
			for (String text : AppHarness.texts(screen))
				System.out.println(text);
			// The decor view must already be measured; a zero width or height makes createBitmap
			// throw IllegalArgumentException.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			// The target directory must exist, or FileOutputStream throws FileNotFoundException.
			FileOutputStream out = new FileOutputStream(new File("target/screen.png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Saved target/screen.png");
		}
		finally {
			server.stop();
		}
	}
}
