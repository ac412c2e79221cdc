/*
 * Captures either an activity's whole window or a single view into an ARGB_8888 bitmap, can stamp
 * a rotated text watermark on it, and can compress the result into a new MediaStore image row. The
 * take methods build the bitmap. The save methods call them, pick a filename suffix from the
 * compression format, and insert a row titled with the caller's title plus a local timestamp. They
 * then stream the compressed bytes into the returned Uri. Watermark is a Paint that carries its
 * own text, angle and anchor position, and its drawText changes the text size only for the
 * duration of the call.
 */
package com.soldario.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("NewApi")
public final class Screenshot {
  public static final String PNG_SUFFIX = ".png";
  public static final String JPG_SUFFIX = ".jpg";
  public static final String WEBP_SUFFIX = ".webp";

  public static class Watermark extends Paint {
    public static enum WatermarkPosition {
      LeftTop, CenterTop, RightTop, LeftCenter, Center, RightCenter, LeftBottom, CenterBottom, RightBottom
    }

    private String mText;
    private double mDegrees;
    private WatermarkPosition mPosition;

    /**
     * Center alignment matters because drawText passes the bounds' horizontal center as the x
     * coordinate, so the glyphs are centered on the measured box.
     */
    public Watermark() {
      mDegrees = 0;
      mPosition = WatermarkPosition.RightBottom;
      this.setTextAlign(Paint.Align.CENTER);
    }

    public void drawText(final Canvas canvas) {
      final float textSize = getTextSize();
      // Converts the size to the canvas density: on a 320 dpi canvas the ratio is 320/160 = 2, so
      // a size of 40 draws at 20.
      setTextSize(textSize / ((float) canvas.getDensity() / DisplayMetrics.DENSITY_DEFAULT));
      // Measured after resizing, so every offset below uses the size that is actually drawn.
      final Rect bounds = getTextBounds();

      int height = canvas.getHeight();
      int width = canvas.getWidth();
      float shiftX = 0;
      float shiftY = 0;
      final Matrix matrix = new Matrix();
      // The shifts place the measured text box on the canvas. For example, RightTop on a 1080-wide
      // canvas with a 200-wide box and spacing 30 gives shiftX 850. Center on a 1920-high canvas
      // with a 40-high box gives (1880)/2 + 40 = 980, using integer division.
      switch (mPosition) {
      default:
        break;
      case LeftTop:
        shiftX = getFontSpacing();
        shiftY = bounds.height();
        break;
      case LeftCenter:
        shiftX = getFontSpacing();
        shiftY = (height - bounds.height()) / 2 + bounds.height();
        break;
      case LeftBottom:
        shiftX = getFontSpacing();
        // The bottom rows subtract only half the text height: with height 1920 and a 40-high box,
        // y is 1900.
        shiftY = (height - bounds.height() / 2);
        break;
      case Center:
        shiftX = (width - bounds.width()) / 2;
        shiftY = (height - bounds.height()) / 2 + bounds.height();
        break;
      case CenterTop:
        shiftX = (width - bounds.width()) / 2;
        shiftY = bounds.height();
        break;
      case CenterBottom:
        shiftX = (width - bounds.width()) / 2;
        shiftY = (height - bounds.height() / 2);
        break;
      case RightTop:
        shiftX = width - bounds.width() - getFontSpacing();
        shiftY = bounds.height();
        break;
      case RightBottom:
        shiftX = width - bounds.width() - getFontSpacing();
        shiftY = (height - bounds.height() / 2);
        break;
      case RightCenter:
        shiftX = width - bounds.width() - getFontSpacing();
        shiftY = (height - bounds.height()) / 2 + bounds.height();
        break;
      }

      matrix.preTranslate(shiftX, shiftY);

      final RectF innerRec = new RectF(bounds);

      // Maps the untranslated bounds through the translation to get the box's on-canvas rectangle,
      // whose center becomes the rotation pivot.
      matrix.mapRect(innerRec);

      // rotate around the center of the translated text bounds
      matrix.postRotate((float) mDegrees, innerRec.centerX(), innerRec.centerY());

      canvas.save();
      // setMatrix replaces the canvas's current matrix instead of concatenating with it. The
      // surrounding save and restore bring the previous matrix back for later drawing.
      canvas.setMatrix(matrix);
      canvas.drawText(mText, bounds.centerX(), bounds.bottom, this);
      canvas.restore();

      // Restores the caller's size so repeated calls don't shrink the text again each time.
      setTextSize(textSize);
    }

    /**
     * Allocates a fresh Rect on each call, and mText must be set first because its length is read.
     */
    public Rect getTextBounds() {
      Rect bounds = new Rect();
      getTextBounds(mText, 0, mText.length(), bounds);
      return bounds;
    }

    public int getTextHeight() {
      return getTextBounds().height();
    }

    public int getTextWidth() {
      return getTextBounds().width();
    }

    public void setRotation(final double degrees) {
      mDegrees = degrees;
    }

    public double getRotation() {
      return mDegrees;
    }

    public void setText(final String text) {
      mText = text;
    }

    public String getText() {
      return mText;
    }

    public void setPosition(final WatermarkPosition position) {
      mPosition = position;
    }

    public WatermarkPosition getPosition() {
      return mPosition;
    }
  }

  /**
   * The decor view must already be laid out. A zero width or height makes Bitmap.createBitmap
   * throw.
   */
  public static Bitmap takeFullScreenshot(final Activity activity, final Watermark watermark) {
    // View: get windowBackground
    TypedArray typedArray = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
    int backgroundResourceId = typedArray.getResourceId(0, 0);
    // Released right after reading, because a TypedArray is a pooled resource.
    typedArray.recycle();
    Drawable windowBackground = activity.getResources().getDrawable(backgroundResourceId);

    // Create a bitmap for the content of the screenshot.
    Bitmap bitmap = Bitmap.createBitmap(activity.getWindow().getDecorView().getWidth(), activity
        .getWindow().getDecorView().getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);

    // The theme background is painted first so that areas the decor view leaves transparent still
    // show the window background.
    windowBackground.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
    windowBackground.draw(canvas);
    activity.getWindow().getDecorView().draw(canvas);

    if (null != watermark) {
      watermark.drawText(canvas);
    }

    return bitmap;
  }

  public static Bitmap takeViewScreenshot(final View view, final Watermark watermark) {
    // Remembers whether the caching was already on, so only a cache built here gets torn down
    // afterwards.
    boolean enabled = view.isDrawingCacheEnabled();
    if (!enabled) {
      view.setDrawingCacheEnabled(true);
      view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
      view.buildDrawingCache(true);
    }

    // Copied because the cache bitmap belongs to the view and is destroyed below. The copy is
    // mutable (true) so the watermark Canvas can draw on it.
    Bitmap bitmap = view.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, true);

    // place watermark
    if (null != watermark) {
      Canvas canvas = new Canvas(bitmap);
      watermark.drawText(canvas);
    }

    if (!enabled) {
      view.destroyDrawingCache();
      view.setDrawingCacheEnabled(enabled);
    }
    return bitmap;
  }

  public static Uri saveFullScreenshot(final Activity activity, final Bitmap.CompressFormat format, final int quality, final String title,
      final Watermark watermark) throws IOException {
    String suffix = "";
    // The suffix stays empty for any format other than the three listed.
    Bitmap bitmap = takeFullScreenshot(activity, watermark);

    switch (format) {
    default:
      // nothing
      break;
    case PNG:
      suffix = PNG_SUFFIX;
      break;
    case JPEG:
      suffix = JPG_SUFFIX;
      break;
    case WEBP:
      suffix = WEBP_SUFFIX;
      break;
    }

    ContentValues values = new ContentValues();
    // The stored title is the caller's title, then the timestamp, then the suffix, with no
    // separator between them.
    values.put(MediaStore.Images.Media.TITLE, title
        + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(new Date())
        + suffix);
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
    Uri uri = activity
        .getContentResolver()
        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            values);

    OutputStream outstream;
    try {
      outstream = activity.getContentResolver().openOutputStream(uri);
      // PNG is lossless, so quality has no effect for that format. A failed write returns false.
      if (!bitmap.compress(format, quality, outstream)) uri = null;
      outstream.close();
    } catch (Exception e) {
      System.err.println(e.toString());
      uri = null;
    }

    return uri;
  }

  /**
   * Works like saveFullScreenshot, but it captures only the given view and reaches the content
   * resolver through the view's context.
   */
  public static Uri saveViewScreenshot(final View view, final Bitmap.CompressFormat format, final int quality, final String title,
      final Watermark watermark) throws IOException {
    String suffix = "";
    Bitmap bitmap = takeViewScreenshot(view, watermark);

    switch (format) {
    default:
      // nothing
      break;
    case PNG:
      suffix = PNG_SUFFIX;
      break;
    case JPEG:
      suffix = JPG_SUFFIX;
      break;
    case WEBP:
      suffix = WEBP_SUFFIX;
      break;
    }

    ContentValues values = new ContentValues();
    values.put(MediaStore.Images.Media.TITLE, title
        + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(new Date())
        + suffix);
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
    Uri uri = view.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

    OutputStream outstream;
    try {
      outstream = view.getContext().getContentResolver().openOutputStream(uri);
      if (!bitmap.compress(format, quality, outstream)) uri = null;
      outstream.close();
    } catch (Exception e) {
      System.err.println(e.toString());
      uri = null;
    }

    return uri;
  }
}
