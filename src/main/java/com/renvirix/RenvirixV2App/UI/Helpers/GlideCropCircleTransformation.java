/*
 * Draws the largest centred square of the source into a square bitmap as an anti-aliased circle.
 * The bitmap comes from Glide's pool when one is free. The requested outWidth and outHeight are
 * not used: the output edge is always the source's shorter side.
 */
package com.renvirix.RenvirixV2App.UI.Helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Glide transformation that centre-crops a bitmap to a square and clips it to a circle, used for
 * user avatars.
 */
public class GlideCropCircleTransformation implements Transformation<Bitmap> {
    /**
     * Returned by getId, which Glide uses as this transformation's part of the cache key.
     */
    private static final String ID = "GlideCropCircleTransformation()";

    private BitmapPool mBitmapPool;

    public GlideCropCircleTransformation(BitmapPool pool) {
        mBitmapPool = pool;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int size = Math.min(source.getWidth(), source.getHeight());

        // The pool may have no bitmap of this size and config; then a new one is made.
        Bitmap result = mBitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null)
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        // Shift the source so its centre square lines up with the result bitmap.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // E.g. a 300×200 source gives size 200 and a shift of (-50, 0), so source columns 50 to
        // 249 fill the result.
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);

        Canvas canvas = new Canvas(result);
        float radius = size / 2f;
        // Centre and radius are both half the size, so the circle touches all four edges.
        canvas.drawCircle(radius, radius, radius, paint);

        return BitmapResource.obtain(result, mBitmapPool);
    }

    @Override
    public String getId() {
        return ID;
    }
}
