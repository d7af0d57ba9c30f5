/*
 * Loads one image into an ImageView off the UI thread, scaled to fit the view, and can also paint
 * a screen-cropped copy as a layout background. onPreExecute records which page and image the
 * activity shows and draws a placeholder. The background step looks in the application's memory
 * cache, then in gzip'd Base64 copies bundled in assets, then at the URL and a fallback URL, and
 * shrinks, caches and fits what it decodes. onPostExecute puts the bitmap in the view. Stale
 * checks stop or discard the work once the page or popup image has changed, and, as with any
 * AsyncTask, each instance can run only once.
 */
package com.zalvonex.collection;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.zalvonex.main.MainApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

  /**
   * Held weakly so a pending task does not keep the view alive; every use checks for null.
   */
  private final WeakReference<ImageView> imageViewRef;
  private MainApplication app;
  private CollectionGalleryActivity activity;
  /**
   * When true, a successful, current load hides the activity's popup progress view.
   */
  public boolean hideProgress;
  private AssetManager assets;
  /**
   * True only when the "CACHE.ImageAssets" config value is 1.
   */
  private boolean useAssetCache;

  /**
   * Snapshot of the activity's page and image taken in onPreExecute; isStale compares these
   * against the live values.
   */
  public int pageIndex;
  public int imageIndex;
  private String url;
  /**
   * Tried only when the main URL fails or returns under 1000 bytes.
   */
  private String fallbackUrl;
  public Bitmap placeholder;
  /**
   * Set when the load finishes, even if stale or null; the share listener reads it to decide
   * whether a bitmap is ready.
   */
  public Bitmap result;

  /**
   * When set, scaleToView leaves bitmaps unscaled and applyBackground also paints a cropped copy
   * onto this layout.
   */
  public TableLayout backgroundView;

  public ImageLoadTask(ImageView imageView, MainApplication app, CollectionGalleryActivity activity, Bitmap placeholder, boolean hideProgress) {
    this.app = app;
    this.activity = activity;
    this.assets = this.activity.getAssets();
    this.useAssetCache = this.app.getIntConfig("CACHE.ImageAssets") == 1;

    this.hideProgress = hideProgress;

    imageViewRef = new WeakReference<ImageView>(imageView);
    if (imageView == null) {
      throw new RuntimeException("no imageView passed to ImageLoad() constructor");
    }
    if (app == null) {
      throw new RuntimeException("no appParam passed to ImageLoad() constructor");
    }
    if (activity == null) {
      throw new RuntimeException("no activityParam passed to ImageLoad() constructor");
    }
    this.placeholder = placeholder;
  }

  public void loadWithFallback(String url, String fallbackUrl) {
    this.fallbackUrl = fallbackUrl;
    load(url);
  }

  @SuppressLint("NewApi")
  public void load(String url) {
    try {
      // Since Honeycomb, plain execute() runs tasks one at a time, so the thread pool lets several
      // images load in parallel.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
      } else {
        this.execute(url);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Order is: stale check, memory cache, asset cache, network, fallback, decode, shrink, cache,
   * fit to view. Any exception outside the inner guards yields null.
   */
  protected Bitmap decodeInBackground(String... params) {
    Bitmap decodedBitmap = null;
    this.url = params[0];
    try {
      if (isStale()) return null;
      decodedBitmap = app.imageCache.get(this.url);  // see if we have cached
      if (decodedBitmap == null) {
        // check the assets cache
        if (this.assets != null && useAssetCache) {
          try {
            String fileName = url.replaceAll("^.*/","").replaceAll(".jpg$", "");
            InputStream istream = null;
            try {
              istream = this.assets.open("cache/" + fileName + ".skj");
            } catch (Exception e) {
              // not bundled in the assets
            }
            if (istream != null) {
              // The asset holds gzip-compressed Base64 text of the image bytes, so it is unzipped,
              // then Base64-decoded, then decoded as a bitmap.
              try (InputStream assetStream = istream;
                   GZIPInputStream gis = new GZIPInputStream(new BufferedInputStream(istream))) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int b;
                byte[] d = new byte[1024];
                while ((b = gis.read(d)) != -1)
                  baos.write(d, 0, b);
                byte[] decoded = Base64.decode(baos.toByteArray(), Base64.DEFAULT);
                decodedBitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                // If the asset bytes do not decode to a real bitmap, the code falls through to the
                // network load.
                if (decodedBitmap != null && decodedBitmap.getWidth() > 0) {
                  decodedBitmap = this.scaleToView(decodedBitmap);
                  app.imageCache.put(this.url, decodedBitmap);
                  return decodedBitmap;
                }
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        boolean didGc = false;
        // The pattern matches names whose last four characters before "jpg" are digits, or whose
        // last three are 800 to 999. For example, "1234.jpg" and "850.jpg" match and "799.jpg"
        // does not. The collection runs on its own thread so this one is not blocked.
        if (activity.wallpaperMode && this.url.matches("^.*([0-9][0-9]|[89])[0-9][0-9].jpg$")) {
          try {
            new Thread(new GcRunnable(this)).start();
            didGc = true;
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        BitmapFactory.Options imageOptions = new BitmapFactory.Options();
        try {
          // Lets older Android versions that honor this flag reclaim the decoded pixels under
          // memory pressure.
          imageOptions.inPurgeable = true;
        } catch (Exception e1) {
          e1.printStackTrace();
        }
        byte[] resultByte = null;
        try {
          // Checked before connecting and again once the stream opens, so a task whose page has
          // changed stops before downloading.
          if (isStale()) return null;
          try (InputStream is = (new URL(this.url)).openConnection().getInputStream()) {
            if (isStale()) return null;
            byte[] buffer = new byte[4096];
            int n = - 1;
            ByteArrayOutputStream output = new ByteArrayOutputStream( 4096 );
            while ( (n = is.read( buffer )) != -1)
            {
              if (n > 0) output.write( buffer, 0, n );
            }
            resultByte = output.toByteArray();
          }
        } catch (Exception e) {
          e.printStackTrace();
          resultByte = null;
        }
        // didn't load or got a tiny image?
        if (fallbackUrl != null && (resultByte == null || resultByte.length < 1000)) {
          try (InputStream is = (new URL(fallbackUrl)).openConnection().getInputStream()) {
            byte[] buffer = new byte[4096];
            int n = - 1;
            ByteArrayOutputStream output = new ByteArrayOutputStream( 4096 );
            while ( (n = is.read( buffer )) != -1)
            {
              if (n > 0) output.write( buffer, 0, n );
            }
            resultByte = output.toByteArray();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        if (resultByte == null) return null;
        if (isStale()) return null;
        decodedBitmap = BitmapFactory.decodeByteArray(resultByte, 0, resultByte.length, imageOptions);
        if (decodedBitmap == null) return null;
        try {
          int w = decodedBitmap.getWidth();
          int h = decodedBitmap.getHeight();
          Bitmap shrunk = null;
          // Caps the longer side at 2048 and keeps the aspect ratio. For 4096x3000 the factor is
          // 2, giving 2048x1500. For 1000x4096 the second test picks 2, giving 500x2048. For
          // 3000x2500 the factor is 3000/2048, giving 2048x1706.
          if (w > 2048 || h > 2048) {
            float scaleFactor = 1.0f;
            if (w > 2048) scaleFactor = w / 2048.0f;
            if (h > 2048 && h > w) scaleFactor = h / 2048.0f;
            Bitmap scaled = Bitmap.createScaledBitmap(decodedBitmap, (int) (w / scaleFactor), (int) (h / scaleFactor), false);
            if (scaled != null) shrunk = scaled;
          } else {
            shrunk = decodedBitmap;
          }

          decodedBitmap = shrunk;
          // The size test uses the original width and height, so 1000x1000 (1,000,000 pixels) is
          // cached and 1200x1000 is not. Any bitmap shrunk above is therefore never cached.
          if (decodedBitmap != null && (w * h < 1200 * 1000)) {
            try {
              app.imageCache.put(this.url, decodedBitmap);
            } catch (Exception e) {
              e.printStackTrace();
              // If caching fails, the bitmap is returned without being fitted to the view.
              return decodedBitmap;
            }
          }
          // The cache holds the unfitted bitmap, so a cache hit is fitted again for whichever view
          // asks.
          decodedBitmap = this.scaleToView(decodedBitmap);
        } catch (Exception e) {
          e.printStackTrace();
        }

      } else {
        decodedBitmap = this.scaleToView(decodedBitmap);
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return decodedBitmap;
  }

  /**
   * Fits the image inside the view and only ever shrinks it, using the smaller axis factor. For a
   * 2000x1000 image in a 1000x1000 view, the factors are 0.5 and 1, so the result is 1000x500. A
   * view not yet laid out (size 0) gets the image unchanged, as does a factor of 0.01 or less.
   */
  protected Bitmap scaleToView(Bitmap img) {
    if (this.backgroundView != null) {
      return img;
    }
    float scaleFactor = 1;
    // scale to fit ImageView
    try {
      if (imageViewRef != null) {
        ImageView imageView = imageViewRef.get();
        if (imageView != null) {
          int destWidth = imageView.getWidth();
          int destHeight = imageView.getHeight();
          if (destWidth == 0 || destHeight == 0) {
            return img;
          }
          float tempScaleFactorX = 1;
          float tempScaleFactorY = 1;
          if (img.getHeight() > destHeight) {
            tempScaleFactorY = (float) destHeight / img.getHeight();
          }

          if (img.getWidth() > destWidth) {
            tempScaleFactorX = (float) destWidth / img.getWidth();
          }
          // use the smaller factor so the whole image fits
          if (tempScaleFactorY < tempScaleFactorX) {
            scaleFactor = tempScaleFactorY;
          } else {
            scaleFactor = tempScaleFactorX;
          }

          if (scaleFactor < 1.0f && scaleFactor > 0.01f) {
            return Bitmap.createScaledBitmap(img, (int) (scaleFactor * (float) img.getWidth()), (int) (scaleFactor * (float) img.getHeight()), true);
          } else {
            return img;
          }

        }
      }
    } catch (Exception e) {

      e.printStackTrace();
    }
    return img;
  }

  /**
   * While the popup is open, only the current image index matters; otherwise only the current page
   * does. Both values are compared with the snapshot taken in onPreExecute.
   */
  protected boolean isStale() {
    if (activity != null) {
      if (activity.popupWindow != null) {
        if (this.imageIndex != activity.currentImage) {
          app.logEvent("oops we have already moved images in viewer, don't load image! old image: " + this.imageIndex + "current image " + activity.currentImage);
          return true;
        }
      } else {
        if (this.pageIndex != activity.currentPage) {
          app.logEvent("oops we have already moved pages, don't load image! old page: " + this.pageIndex + "current page " + activity.currentPage);
          return true;
        }
      }

    }
    return false;
  }

  /**
   * Runs on the UI thread. The result is stored first, but it is shown only if the task is still
   * current and the view still exists.
   */
  protected void onImageLoaded(Bitmap result) {
    this.result = result;

    app.logEvent("result: " + result);
    if (!this.isStale()) {
      // check ref in case view has been recycled
      if (this.result != null && imageViewRef != null) {
        ImageView imageView = imageViewRef.get();
        // The progress view is hidden only for a non-null, current result and only when
        // hideProgress was requested.
        if (activity != null && activity.popupProgress != null && this.hideProgress) {
          activity.popupProgress.setVisibility(View.INVISIBLE);
        }
        if (imageView != null) {
          imageView.setImageBitmap(result);
          applyBackground(result);
        }
      }
    }
  }

  @Override
  protected Bitmap doInBackground(String... params) {
    return decodeInBackground(params);
  }
  @Override
  protected void onPostExecute(Bitmap result) {
    onImageLoaded(result);
  }

  @Override
  protected void onPreExecute() {
    // Taken on the UI thread before the background work starts, so the snapshot matches what was
    // on screen when the load began.
    if (activity != null) {
      this.pageIndex = activity.currentPage;
      this.imageIndex = activity.currentImage;
    }

    if (imageViewRef != null) {
      ImageView imageView = imageViewRef.get();
      if (imageView != null) {
        if (this.placeholder != null) {
          // The placeholder is fitted to the view and, if a backgroundView is set, also painted as
          // the background until the real image arrives.
          imageView.setImageBitmap(scaleToView(this.placeholder));
          applyBackground(this.placeholder);
        } else {
          // With no placeholder, the view shows the trans drawable resource instead.
          imageView.setImageResource(R.drawable.trans);
        }
      }
    }
  }

  /**
   * Scales the bitmap to the screen height, centre-crops any excess width and height, then drops
   * the banner's height from the bottom. For a 1080x1920 screen, a 1000x1000 bitmap scales to
   * 1920x1920. It is then cropped from x = 420 to 1080x1920, and with a 150-pixel banner it
   * becomes 1080x1770.
   */
  private void applyBackground(Bitmap backgroundBitmap) {
    if (this.backgroundView != null && backgroundBitmap != null) {

      // scale the image to fit the screen
      int screenHeight = app.screenHeight;
      int screenWidth = app.screenWidth;

      if (backgroundBitmap.getHeight() > 0) {
        // scale to the screen height, keeping the aspect ratio
        float heightRatio = screenHeight/(1.0f * backgroundBitmap.getHeight());
        if (screenHeight != backgroundBitmap.getHeight()) {
          backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap,(int)(backgroundBitmap.getWidth() * heightRatio),(int)(backgroundBitmap.getHeight() * heightRatio) , true);
        }
      }

      int imageWidth = backgroundBitmap.getWidth();
      int imageHeight = backgroundBitmap.getHeight();

      int finalWidth = imageWidth;
      int finalHeight = imageHeight;

      int startX = 0;
      int startY = 0;
      if (imageWidth > screenWidth) {
        // crop off sides
        int totalWidthCrop = imageWidth - screenWidth;
        startX = totalWidthCrop / 2;

        finalWidth = screenWidth;
      }
      if (imageHeight > screenHeight) {
        // crop off top and bottom
        int totalHeightCrop = imageHeight - screenHeight;
        startY = totalHeightCrop / 2;

        finalHeight = screenHeight;
      }

      if (activity.bannerView != null) {
        // Uses the banner's layout-params height, and the crop keeps its start row, so the rows
        // removed come off the bottom of the window.
        int bannerHeight = activity.bannerView.getLayoutParams().height;
        finalHeight = finalHeight - bannerHeight;
      }

      Bitmap croppedBitmap = Bitmap.createBitmap(backgroundBitmap, startX, startY, finalWidth, finalHeight);

      Drawable d = new BitmapDrawable(activity.getResources(), croppedBitmap);
      this.backgroundView.setBackgroundDrawable(d);
    }
  }
}
