/*
 * Helpers for drawing a cart count onto an icon and for turning dp sizes into screen pixels using
 * the display density.
 */
package com.garrolia.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.garrolia.R;

public class ImageHelper {

    /**
     * A copy of the cart icon with the item count drawn in its centre, sized by
     * R.dimen.cart_icon_text_size. The given bitmap is left unchanged.
     */
    public static Bitmap getCartBitmap(Context context, Bitmap cart, int count) {
        // The copy is a fresh, mutable ARGB_8888 bitmap that a Canvas can draw on. Drawing on the
        // passed bitmap would change the caller's icon, and a Canvas cannot wrap an immutable
        // bitmap.
        Bitmap bitmap = cart.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(context.getResources().getDimension(R.dimen.cart_icon_text_size));
        // The baseline is moved down by half the glyph height so the text is centred vertically.
        float y = bitmap.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(String.valueOf(count), bitmap.getWidth() / 2f, y, paint);
        return bitmap;
    }

    /**
     * Converts density-independent pixels to whole screen pixels for this device.
     */
    public static int convertDpToPixel(float dp, Context context) {
        // The cast truncates toward zero. For example, 2 dp at density 1.5 gives 3, while 1.3 dp
        // at density 1.5 gives 1.95, returned as 1.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
