package com.norsazo.cooper.infrastructure;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.norsazo.cooper.R;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that fits a product image inside an inset, rounded white tile, optionally
 * drawn faint.
 */
public class ProductImageTransform implements Transformation {

    private final int targetWidth;
    private final int targetHeight;
    private final boolean dimImage;
    private final int imageInset;
    private final DisplayMetrics metrics;

    public ProductImageTransform(int targetWidth, int targetHeight, boolean lowAlphaColourImage, Resources resources) {

        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.dimImage = lowAlphaColourImage;
        this.imageInset = resources.getDimensionPixelOffset(R.dimen.productImageInset);
        this.metrics = resources.getDisplayMetrics();
    }

    @Override
    @SuppressWarnings("HardCodedStringLiteral")
    public String key() {

        // The key must include every input that changes the output so Picasso's cache never serves
        // a tile built for other settings.
        return "product-" + metrics.density + "-" + targetWidth + "x" + targetHeight + "i" + imageInset + "d" + dimImage;
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {

        // Target size is in dp and turned into pixels, but is never larger than the source, e.g.
        // 100dp at density 2.0 gives 200px, or 150px for a 150px-wide source.
        int width = Math.min(Math.round(targetWidth * metrics.density), bitmap.getWidth());
        int height = Math.min(Math.round(targetHeight * metrics.density), bitmap.getHeight());

        RectF targetRect = new RectF(0, 0, width, height);
        Bitmap roundedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        roundedImage.setDensity(metrics.densityDpi);
        Canvas canvas = new Canvas(roundedImage);

        // Radius is a tenth of the longer side, e.g. 20px for a 200x150 tile.
        float cornerRoundingRadius = Math.max(width, height) / 10f;

        Paint maskingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskingPaint.setColor(0xffff0000);

        // draw a rounded rect for the mask
        canvas.drawRoundRect(targetRect, cornerRoundingRadius, cornerRoundingRadius, maskingPaint);

        // switch to SRC_IN so only pixels inside the mask are kept
        maskingPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // save a new transparent layer to draw the masked bitmap
        canvas.saveLayer(targetRect, maskingPaint, Canvas.ALL_SAVE_FLAG);

        // Add a white background
        Paint drawPaint = new Paint();
        drawPaint.setAntiAlias(true);
        drawPaint.setColor(Color.WHITE);
        canvas.drawRoundRect(targetRect, cornerRoundingRadius, cornerRoundingRadius, drawPaint);

        // Position the original bitmap so it is centered within the inset area
        RectF bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF drawRect = new RectF(imageInset, imageInset, width - imageInset, height - imageInset);

        Matrix imageMatrix = new Matrix();
        imageMatrix.setRectToRect(bitmapRect, drawRect, Matrix.ScaleToFit.CENTER);

        // draw the masked original bitmap
        Paint bitmapPaint = new Paint();
        // 64 of 255 alpha draws the image at about a quarter opacity.
        bitmapPaint.setAlpha(dimImage ? 64 : 255);
        canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);

        // Restoring the layer composites it onto the mask through SRC_IN, which is what clips the
        // corners.
        canvas.restore(); // pop bitmap transform layer

        // Picasso requires the input bitmap to be recycled when a new one is returned.
        bitmap.recycle();

        return roundedImage;
    }
}
