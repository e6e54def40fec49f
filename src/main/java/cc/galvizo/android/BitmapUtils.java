/*
 * Loads a drawable resource as a bitmap at least as large as a requested minimum size, optionally
 * keeping the image's proportions. The main loader reads only the image bounds first, works out a
 * target size, picks a power-of-two sample size through calculateInSampleSizeForMinSize, decodes,
 * and then either returns the decoded bitmap or resizes it, using createHighQualityScaledBitmap
 * when enlarging. The same BitmapFactory.Options object carries the bounds from the first decode
 * into the sample-size calculation and the second decode. Failures are logged and turned into a
 * null result rather than thrown.
 */
package cc.galvizo.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Declared abstract and holding only static methods, so it is used without instances; every method
 * logs through AdLog under the tag BitmapUtils.
 */
public abstract class BitmapUtils {

    /**
     * 从drawable中加载资源图片，并按照最小尺寸要求进行优化加载
     * 该方法会根据目标最小尺寸计算合适的inSampleSize，避免加载过大的图片导致OOM
     * 
     * @param context 上下文
     * @param resId 资源ID
     * @param minWidth 最小宽度
     * @param minHeight 最小高度
     * @param keepAspectRatio 是否保持宽高比
     * @return 加载出的Bitmap，如果失败返回null
     */
    public static Bitmap loadBitmapFromDrawableWithMinSize(Context context, int resId, int minWidth, int minHeight, boolean keepAspectRatio) {
        // The timestamps taken in this method feed only the debug and error log messages and never
        // affect the result.
        long startTime = System.currentTimeMillis();
        
        // A zero resource id or a non-positive minimum is rejected before any decoding, with a
        // null result.
        if (context == null || resId == 0 || minWidth <= 0 || minHeight <= 0) {
            AdLog.warn("BitmapUtils", "loadBitmapFromDrawableWithMinSize: invalid parameters");
            return null;
        }

        try {
            Resources resources = context.getResources();
            
            // 第一步：只解码图片边界，不加载实际像素数据
            BitmapFactory.Options options = new BitmapFactory.Options();
            long boundsStartTime = System.currentTimeMillis();
            // With inJustDecodeBounds set, decodeResource allocates no pixels and only fills
            // outWidth and outHeight on the options object, which is reused below.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, resId, options);
            long boundsTime = System.currentTimeMillis() - boundsStartTime;

            int originalWidth = options.outWidth;
            int originalHeight = options.outHeight;
            
            AdLog.debug("BitmapUtils", "loadBitmapFromDrawableWithMinSize original size: " + originalWidth + "x" + originalHeight +
                    ", minSize: " + minWidth + "x" + minHeight);
            
            long calcStartTime = System.currentTimeMillis();
            int targetWidth = minWidth;
            int targetHeight = minHeight;
            
            // 如果需要保持宽高比
            if (keepAspectRatio) {
                // Example: a 1000x500 image with minimum 300x300 gives ratio 2.0, calculatedHeight
                // 150 and calculatedWidth 600.
                float aspectRatio = (float) originalWidth / originalHeight;
                int calculatedHeight = (int) (minWidth / aspectRatio);
                int calculatedWidth = (int) (minHeight * aspectRatio);
                
                // 选择能保持原始比例且不小于最小尺寸的方案
                if (calculatedHeight >= minHeight) {
                    targetWidth = minWidth;
                    targetHeight = calculatedHeight;
                } else {
                    targetWidth = calculatedWidth;
                    targetHeight = minHeight;
                }
            }
            long calcTime = System.currentTimeMillis() - calcStartTime;
            
            // 计算合适的inSampleSize，避免图片过大导致OOM
            int sampleSize = calculateInSampleSizeForMinSize(options, Math.max(targetWidth, originalWidth / 4), 
                    Math.max(targetHeight, originalHeight / 4));
            // The sizes handed to the calculator are raised to at least a quarter of the original,
            // which limits subsampling; for the 1000x500 example it receives 600x300 and returns
            // 1.
            options.inSampleSize = sampleSize;
            // Must be cleared, otherwise the second decode would again return no bitmap.
            options.inJustDecodeBounds = false;
            // 解码配置
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inDither = true;
            // Density scaling is left on, so the decoded size is measured again below instead of
            // being derived from sampleSize.
            options.inScaled = true;
            
            // 加载实际像素数据
            long loadStartTime = System.currentTimeMillis();
            Bitmap decodedBitmap = BitmapFactory.decodeResource(resources, resId, options);
            long loadTime = System.currentTimeMillis() - loadStartTime;

            // A null decode falls through to the error log and a null return.
            if (decodedBitmap != null) {
                int width = decodedBitmap.getWidth();
                int height = decodedBitmap.getHeight();
                // A decode within 1.5 times the target is kept as is; 720x360 against 600x300
                // (ratio 1.2) is returned directly, while 1000x500 (ratio about 1.67) is scaled
                // down to exactly 600x300.
                AdLog.debug("BitmapUtils", "loadBitmapFromDrawableWithMinSize loaded size: " + width + "x" + height + ", target size: " + targetWidth + "x" + targetHeight);
                
                // 如果加载的图片已满足最小尺寸且不超过目标尺寸的1.5倍，直接返回
                if (width >= targetWidth && height >= targetHeight &&
                    Math.max((float) width / targetWidth, (float) height / targetHeight) <= 1.5f) {
                    long finalTime = System.currentTimeMillis() - startTime;
                    AdLog.debug("BitmapUtils", "loadBitmapFromDrawableWithMinSize direct return, time=" + finalTime + "ms (bounds=" + boundsTime + "ms, load=" + loadTime + "ms, calc=" + calcTime + "ms)");
                    return decodedBitmap;
                }
                
                long scaleStartTime = System.currentTimeMillis();
                Bitmap scaledBitmap = null;
                // If either side falls short of the target, the canvas-based path stretches the
                // whole image to exactly the target size.
                if (targetWidth > width || targetHeight > height) {
                    // 目标尺寸有一边大于当前尺寸时进行高质量放大
                    scaledBitmap = createHighQualityScaledBitmap(decodedBitmap, targetWidth, targetHeight);
                } else {
                    // 目标尺寸小于等于当前尺寸时进行缩小
                    scaledBitmap = Bitmap.createScaledBitmap(decodedBitmap, targetWidth, targetHeight, true);
                }
                long scaleTime = System.currentTimeMillis() - scaleStartTime;
                
                // 如果返回的是不同的bitmap对象，则回收原始的
                if (scaledBitmap != decodedBitmap && !decodedBitmap.isRecycled()) {
                    // Only the scaled bitmap reaches the caller, so the decoded one is released
                    // here; the identity check keeps a bitmap that was returned unchanged from
                    // being recycled.
                    decodedBitmap.recycle();
                }
                
                long finalTime = System.currentTimeMillis() - startTime;
                AdLog.debug("BitmapUtils", "loadBitmapFromDrawableWithMinSize success: " + targetWidth + "x" + targetHeight + 
                        ", keepAspectRatio=" + keepAspectRatio + ", time=" + finalTime + "ms (bounds=" + boundsTime + "ms, load=" + loadTime + "ms, calc=" + calcTime + "ms, scale=" + scaleTime + "ms)");
                return scaledBitmap;
            }
            
            long finalTime = System.currentTimeMillis() - startTime;
            AdLog.error("BitmapUtils", "loadBitmapFromDrawableWithMinSize: failed to decode resource, time=" + finalTime + "ms");
            return null;
            
        } catch (OutOfMemoryError e) {
            long finalTime = System.currentTimeMillis() - startTime;
            // OutOfMemoryError is an Error rather than an Exception, so it needs its own catch; it
            // also covers allocation failures inside createHighQualityScaledBitmap, which does not
            // catch them.
            AdLog.error("BitmapUtils", "loadBitmapFromDrawableWithMinSize OutOfMemoryError: " + e.getMessage() + ", time=" + finalTime + "ms");
            return null;
        } catch (Exception e) {
            long finalTime = System.currentTimeMillis() - startTime;
            AdLog.error("BitmapUtils", "loadBitmapFromDrawableWithMinSize error: " + e.getMessage() + ", time=" + finalTime + "ms");
            return null;
        }
    }

    /**
     * 创建高质量的缩放bitmap
     * 使用抗锯齿和平滑缩放技术
     * 
     * @param source 原始bitmap
     * @param targetWidth 目标宽度
     * @param targetHeight 目标高度
     * @return 缩放后的高质量bitmap，原始bitmap为空或已回收时返回null
     */
    public static Bitmap createHighQualityScaledBitmap(Bitmap source, int targetWidth, int targetHeight) {
        long startTime = System.currentTimeMillis();
        
        // Returns null for a missing or recycled source instead of drawing from it.
        if (source == null || source.isRecycled()) {
            return null;
        }

        try {
            // 使用高质量缩放
            long createStartTime = System.currentTimeMillis();
            // The result always has exactly the requested size in ARGB_8888, whatever the source
            // proportions.
            Bitmap result = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            long createBitmapTime = System.currentTimeMillis() - createStartTime;
            
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            
            // The full source rectangle is mapped onto the full destination, so the image is
            // stretched independently on each axis; filtering and dithering smooth the resampling.
            Rect srcRect = new Rect(0, 0, source.getWidth(), source.getHeight());
            Rect dstRect = new Rect(0, 0, targetWidth, targetHeight);
            
            long drawStartTime = System.currentTimeMillis();
            canvas.drawBitmap(source, srcRect, dstRect, paint);
            long drawTime = System.currentTimeMillis() - drawStartTime;
            
            long totalTime = System.currentTimeMillis() - startTime;
            AdLog.debug("BitmapUtils", "createHighQualityScaledBitmap: " + 
                   source.getWidth() + "x" + source.getHeight() + " -> " + targetWidth + "x" + targetHeight + 
                   ", time=" + totalTime + "ms (create=" + createBitmapTime + "ms, draw=" + drawTime + "ms)");
            return result;
        } catch (Exception e) {
            long totalTime = System.currentTimeMillis() - startTime;
            AdLog.error("BitmapUtils", "createHighQualityScaledBitmap error: " + e.getMessage() + ", time=" + totalTime + "ms");
            // On an Exception the plain filtered Bitmap.createScaledBitmap is used instead, so
            // callers still get a bitmap of the target size.
            return Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
        }
    }

    /**
     * 为最小尺寸要求计算合适的inSampleSize
     * 避免因图片过大而导致的OOM
     * 
     * @param options BitmapFactory.Options
     * @param minWidth 最小宽度
     * @param minHeight 最小高度
     * @return 合适的inSampleSize值
     */
    public static int calculateInSampleSizeForMinSize(BitmapFactory.Options options, int minWidth, int minHeight) {
        // Relies on outWidth and outHeight already having been filled by a bounds-only decode with
        // these options.
        final int height = options.outHeight;
        final int width = options.outWidth;

        // 允许一定的余量，避免过度缩小影响质量
        int targetWidth = (int) (minWidth * 1.2f);  // 20%的余量
        int targetHeight = (int) (minHeight * 1.2f);
        // Example: a 4000x3000 image with minimum 1000x750 gives targets 1200x900; a sample size
        // of 2 leaves 2000x1500 and is accepted, while 4 would give 1000 wide, below 1200, so the
        // result is 2.
        int inSampleSize = 1;
        
        // 逐步翻倍采样率，直到再翻倍会使任一边小于目标尺寸
        while (true) {
            int nextSampleSize = inSampleSize * 2;
            // The loop stops before either side would drop below its target, so the result is the
            // largest power of two that keeps both sides at or above their targets, or 1.
            if (width / nextSampleSize < targetWidth || height / nextSampleSize < targetHeight) {
                break;
            }
            inSampleSize = nextSampleSize;
        }
        
        AdLog.debug("BitmapUtils", "calculateInSampleSizeForMinSize: original=" + width + "x" + height + 
                ", target=" + targetWidth + "x" + targetHeight + ", sampleSize=" + inSampleSize);

        return inSampleSize;
    }
}
