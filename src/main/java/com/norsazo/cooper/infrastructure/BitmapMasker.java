package com.norsazo.cooper.infrastructure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

import com.norsazo.cooper.InterfaceStyle;
import com.norsazo.cooper.R;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that cuts an image to the app's colour chip shape (see InterfaceStyle),
 * so palette and collection pictures look like the colour chips beside them.
 */
public class BitmapMasker implements Transformation {

    private final InterfaceStyle style;
    private final String chipShape;

    public BitmapMasker(Context context) {
        style = InterfaceStyle.from(context);
        // Used only in the cache key, so images masked for one chip shape are never reused for
        // another.
        chipShape = context.getString(R.string.colourChipShape);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // ARGB_8888 has an alpha channel, so everything outside the chip shape stays transparent.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        // The bounds match the source size, so the shader maps the image one to one onto the
        // shape.
        ShapeDrawable mask = style.getShapeDrawableForBounds(new Rect(0, 0, source.getWidth(), source.getHeight()));
        // CLAMP repeats edge pixels if the shape reaches past the bitmap instead of tiling the
        // image.
        mask.getPaint().setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        mask.draw(new Canvas(result));

        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Masked images are cached per chip shape.
        return "BitmapMasker(" + chipShape + ")";
    }
}
