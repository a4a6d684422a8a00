/*
 * Native graphics mode makes the drawing produce real pixels. The capture waits for both the
 * cached stores and the hidden status view, so the screenshot shows the loaded screen.
 */
package com.garrolia;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garrolia.controllers.local.Stores;
import com.garrolia.views.HomeActivity;

/**
 * The start command (see README): opens the launcher activity against the stub API server, waits
 * for the stores, and saves the window as target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final View status = home.findViewById(R.id.status);
		waitFor(() -> new Stores(mContext).getStores().length > 0 && status.getVisibility() == View.GONE);
		View root = home.getWindow().getDecorView();
		// The bitmap is sized from the laid-out decor view; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/home.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file);
	}
}
