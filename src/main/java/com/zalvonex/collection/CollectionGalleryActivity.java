/*
 * Shows a JSON list of images as a paged grid of four thumbnails, and opens any image in a
 * full-window popup with actions to share, save, set as wallpaper, mark as favorite and show
 * attribution. onCreate reads the gallery settings and shows a loading layout, onPostCreate starts
 * a GalleryLoadTask, and onDataLoaded builds and sizes the grid once the images array is filled,
 * then calls showCurrentPage. The grid and the popup share the images array, currentPage and
 * currentImage: listener objects move currentImage, and closing the popup redraws the grid when
 * the page has changed. Favorites are kept as JSON text in shared preferences and rebuilt on each
 * change, and buildImageUrl derives every CDN image URL from an image's base name, the wallpaper
 * mode and the wallpaper height.
 */
package com.zalvonex.collection;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalvonex.main.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CollectionGalleryActivity extends BaseActivity {
    /**
     * Used in tracked page names; the value "Favorites" makes closeViewer reload the list from
     * preferences. It must be non-null by the time closeViewer runs, because closeViewer calls
     * equals on it.
     */
    String category;
    /**
     * Set by showCurrentPage for the page the grid is showing; hasNext is true only when an image
     * exists beyond the last slot of that page.
     */
    boolean hasNext;
    boolean hasPrevious;
    String cdnUrl;
    /**
     * Stays null until loading fills it; onDataLoaded leaves the activity when it is still null.
     */
    JSONArray images;
    TextView popupStatus;
    GestureDetector gestureDetector;
    JSONObject jsonData;
    private boolean favoritesChecked;
    /**
     * currentPage is the page holding the image the popup shows, and shownPage is the page the
     * grid last drew. They differ after swiping across a page boundary in the popup, which
     * closeViewer uses to decide whether to redraw.
     */
    public int currentPage;
    public int currentImage;
    public int shownPage;
    /**
     * Index shown before the latest showPopup call; comparing it with currentImage tells which
     * neighbour to preload.
     */
    public int previousImage;
    public View popupView;
    public ProgressBar popupProgress;

    /**
     * Lower bounds in pixels for the popup image size, applied before the padding deductions in
     * showPopup.
     */
    private static int minImageHeight = 310;
    private static int minImageWidth = 320;
    public boolean fullScreen;
    public boolean wallpaperMode;
    /**
     * Height used to pick the image size in wallpaper mode. It comes from WallpaperManager, or
     * from the screen height when that lookup fails or gives zero or less.
     */
    public int wallpaperHeight;

    WallpaperManager wallpaperManager;

    private TextView headerLeft;
    private String categoryDisplay;
    /**
     * These three arrays are indexed by grid slot and are sized to imagesPerPage in onDataLoaded;
     * imageObjects holds the JSON entry each slot shows.
     */
    private ImageView imageViews[];
    private TableRow cellRows[];
    private JSONObject imageObjects[];
    private int imagesPerPage;
    private TextView popupNotice;
    /**
     * Regular expression that a remote "img" URL must match in full (String.matches) before the
     * popup loads it directly.
     */
    private String remoteImagePattern;
    public PopupWindow popupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exitPending = true;
        currentPage = 0;
        cdnUrl = app.getConfigValue("CDN.URL");
        favoritesChecked = false;

        // Without extras none of the settings below are read, so the fields keep their defaults
        // and no layout or category is set.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fullScreen = app.getIntConfig("GALLERY.FullScreen") == 1;
            wallpaperMode = app.getIntConfig("GALLERY.Wallpaper") == 1;
            remoteImagePattern = app.getConfigString("GALLERY.RemoteImageMatch", "^https?://.*(tumblr\\.com|flickr\\.com|pinterest\\.com|pinimg\\.com|fbcdn|igcdn|i\\.imgur\\.com|instagram\\.com).*$");

            if (wallpaperMode) {
                // Any failure here leaves wallpaperManager null, which later turns setWallpaper
                // into a no-op.
                try {
                    wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                    wallpaperHeight = wallpaperManager.getDesiredMinimumHeight();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This also runs outside wallpaper mode, where wallpaperHeight is still 0, so the
            // field always ends up positive when extras exist.
            if (wallpaperHeight <= 0) {
                wallpaperHeight = app.screenHeight;
            }

            category = extras.getString("category");
            if (category != null) {
                categoryDisplay = extras.getString("categoryDisplay");
                if (categoryDisplay == null || categoryDisplay.length() == 0) {
                    categoryDisplay = category;
                }

                // The loading layout stays until onDataLoaded swaps in the grid layout.
                setContentView(LayoutIds.gallery_loading);
            }
            loadInterstitial();
        }
    }

    @Override
    public void onPause() {
        if (exiting)
            bonusAppLaunched = true;
        super.onPause();        
    }

    @Override
    public void onResume() {
        super.onResume();
        if (amazonAdLayout != null) {
            // Backdates the recorded ad load time by 60 seconds before asking for a refresh, every
            // time the activity comes back to the foreground.
            amazonAdLoadTime = app.nowSeconds() - 60;
            refreshAmazonAd();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Loading starts only after onCreate has set the content view; its results come back
        // through onDataLoaded.
        new GalleryLoadTask(this).execute();
    }

    @Override
    protected void onDataLoaded() {
        // A null array means nothing was loaded, so the else branch calls onBackPressed. With no
        // popup open, that leaves the activity.
        if (images != null) {
            super.onDataLoaded();
            // The layout and the slot lookups below depend on this count; each slot id must exist
            // in the chosen layout or findViewById returns null.
            imagesPerPage = 4;

            setContentView(LayoutIds.gallery4_hd);
            TableLayout adView = (TableLayout) findViewById(ViewIds.gallery_adview);
            showBannerAd(adView);

            headerLeft = (TextView) findViewById(ViewIds.gallery_header_left);
            app.applyTextScale(headerLeft);

            imageViews = new ImageView[imagesPerPage];
            cellRows = new TableRow[imagesPerPage];
            imageObjects = new JSONObject[imagesPerPage];

            imageViews[0] = (ImageView) findViewById(ViewIds.gallery_image_0);
            imageViews[1] = (ImageView) findViewById(ViewIds.gallery_image_1);
            imageViews[2] = (ImageView) findViewById(ViewIds.gallery_image_2);
            imageViews[3] = (ImageView) findViewById(ViewIds.gallery_image_3);

            cellRows[0] = (TableRow) findViewById(ViewIds.gallery_cell_0);
            cellRows[1] = (TableRow) findViewById(ViewIds.gallery_cell_1);
            cellRows[2] = (TableRow) findViewById(ViewIds.gallery_cell_2);
            cellRows[3] = (TableRow) findViewById(ViewIds.gallery_cell_3);

            if (imagesPerPage >= 6) {
                imageViews[4] = (ImageView) findViewById(ViewIds.gallery_image_4);
                imageViews[5] = (ImageView) findViewById(ViewIds.gallery_image_5);
                cellRows[4] = (TableRow) findViewById(ViewIds.gallery_cell_4);
                cellRows[5] = (TableRow) findViewById(ViewIds.gallery_cell_5);
            }

            if (imagesPerPage == 9) {
                imageViews[6] = (ImageView) findViewById(ViewIds.gallery_image_6);
                imageViews[7] = (ImageView) findViewById(ViewIds.gallery_image_7);
                imageViews[8] = (ImageView) findViewById(ViewIds.gallery_image_8);
                cellRows[6] = (TableRow) findViewById(ViewIds.gallery_cell_6);
                cellRows[7] = (TableRow) findViewById(ViewIds.gallery_cell_7);
                cellRows[8] = (TableRow) findViewById(ViewIds.gallery_cell_8);
            }

            // Available area for the grid. Example: a 480x800 screen at density 1.5 gives a width
            // of 480 - 54 = 426 and a height of 800 - 195 = 605, before the banner and
            // large-screen deductions.
            int sh = app.screenHeight;
            int sw = (int) (app.screenWidth - 36.0f * app.density);
            int h = (int) (sh - 130 * app.density);

            if (bannerView != null) {
                h -= bannerView.getHeight();
                if (app.screenSize == "xlarge")
                    h -= (100 * app.density);
            }

            if (app.isLargeScreen())
                h -= (60 * app.density);

            // Two columns and two rows: the example above gives cells 213 wide and 302 high.
            int w0 = sw / 2;
            int h0 = h / 2;

            if (imagesPerPage == 9) {
                w0 = (w0 / 3) * 2;
                h0 = (w0 / 3) * 2;
            }

            for (int i = 0; i < imagesPerPage; i++) {
                imageViews[i].setMinimumHeight(h0);
                imageViews[i].setMinimumWidth(w0);
                imageViews[i].setMaxHeight(h0);
                imageViews[i].setMaxWidth(w0);
                ((TableRow) imageViews[i].getParent()).setLayoutParams(new TableRow.LayoutParams(w0, h0));
            }

            // Grid swipes go through onTouchEvent to this detector; it exists only after data has
            // loaded.
            gestureDetector = new GestureDetector(this, new GalleryGestureListener(this));

            showCurrentPage();
        } else {
            onBackPressed();
        }
    }

    final void showCurrentPage() {
        // An empty array does nothing here, so the grid keeps whatever it showed before.
        JSONObject imageObj = images.optJSONObject(0);
        if (imageObj != null) {
            shownPage = currentPage;
            hasNext = false;
            hasPrevious = (currentPage > 0);
            // Rounds up so a partial last page counts: 10 images at 4 per page give 3 pages.
            int pageCount = (int) Math.ceil(images.length() / (imagesPerPage * 1.0)); 
            headerLeft.setText(" " + categoryDisplay + " ("+(currentPage+1)+"/"+pageCount+")");
            int cnt = imagesPerPage;
            // First absolute index on this page; page 2 covers indexes 8 to 11.
            int idx = currentPage * cnt;
            int jdx = 0;
            for (int i = 0; i < cnt; i++) {
                jdx = idx + i;
                // Each slot is hidden first, so slots past the end of the array stay hidden while
                // earlier slots are filled.
                imageViews[i].setVisibility(View.INVISIBLE);
                cellRows[i].setVisibility(View.INVISIBLE);
                if (i < images.length()) {
                    // optJSONObject returns null for an index past the end, so the slot is skipped
                    // and stays hidden.
                    imageObj = images.optJSONObject(jdx);
                    imageObjects[i] = imageObj;
                    if (imageObj == null)
                        continue;
                    String base = imageObj.optString("base");
                    if (base != null) {
                        imageViews[i].setVisibility(View.VISIBLE);
                        cellRows[i].setVisibility(View.VISIBLE);
                        // In wallpaper mode the thumbnail size depends on the wallpaper height;
                        // otherwise it is the fixed "_tn0.jpg" CDN thumbnail.
                        String url = (wallpaperMode ? buildImageUrl(base, true) : cdnUrl + "/" + base + "_tn0.jpg");
                        ImageLoadTask tn0 = new ImageLoadTask(imageViews[i], app, this, null, false);
                        tn0.load(url);
                        imageViews[i].setOnTouchListener(new ThumbnailTouchListener(this));
                        // The listener gets the absolute index jdx, not the slot number, so the
                        // popup opens the right entry on any page.
                        ImageClickListener clickListener = new ImageClickListener(this, jdx);
                        imageViews[i].setOnClickListener(clickListener);
                    }
                }
            }
            // another page exists when an image follows the last slot of this page
            if (++jdx < images.length())
                hasNext = true;
            
            String pageName = category + "/page/" + currentPage;
            app.trackPageView(pageName);

            checkPopupAd();
            refreshAd();
        }
    }

    /**
     * Out-of-range indexes give null here and do nothing.
     */
    void showImage(int index) {
        JSONObject imageObj = images.optJSONObject(index);
        if (imageObj != null) {
            showPopup(imageObj, index);
            checkPopupAd();
            refreshAd();
        }
    }

    private void showPopup(JSONObject imageObj, int index) {
        if (imageObj != null) {
            final String base = imageObj.optString("base");
            if (base != null) {
                // previousImage keeps the old index so the preload below can follow the direction
                // of travel.
                previousImage = currentImage;
                currentImage = index;
                // The popup and its view are built once and reused for every image until
                // closeViewer sets popupWindow back to null.
                boolean first = (popupWindow == null);
                if (popupWindow == null) {
                    LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                    popupView = inflater.inflate(LayoutIds.view_image_hd, null);
                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    popupStatus = (TextView) popupView.findViewById(ViewIds.popup_status);
                    popupNotice = (TextView) popupView.findViewById(ViewIds.popup_notice);
                    app.applyTextScale(popupStatus);
                    app.applyTextScale(popupNotice);
                }

                popupWindow.setContentView(popupView);
                View mainView = findViewById(ViewIds.gallery_main);

                ImageView popupImageView = (ImageView) popupView.findViewById(ViewIds.popup_image_view);

                try {
                    popupProgress = (ProgressBar) popupView.findViewById(ViewIds.popup_progress);
                    popupProgress.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                TableLayout popupMain = (TableLayout) popupView.findViewById(ViewIds.popup_main);

                // With a banner, the popup height becomes the screen height minus the banner's
                // layout height, and the banner gets a black background that closeViewer resets.
                if (bannerView != null) {
                    int newHeight = (app.screenHeight - bannerView.getLayoutParams().height);
                    popupWindow.setHeight(newHeight);
                    bannerView.setBackgroundColor(Color.BLACK);
                }
                popupMain.setBackgroundResource(DrawableIds.background);

                int artistMessageLines = app.getIntConfig("GALLERY.ArtistMessageLines");
                if (app.getIntConfig("GALLERY.NoticeOff") == 1)
                    popupNotice.setVisibility(View.GONE);

                // imageUrl is the full image (sized for the wallpaper in wallpaper mode), url is
                // the plain CDN ".jpg" handed to the share action, and the thumbnail URL is the
                // same key preloadImage fetches.
                String imageUrl = buildImageUrl(base, false);
                String url = cdnUrl + "/" + base + ".jpg";
                String thumbImageUrl = thumbnailUrl(base);

                // Each side is at least the fixed minimum before padding. Example: 800x480 at
                // density 1.5 gives a height of 800 - 210 = 590 and a width of 480 - 30 = 450,
                // before any layout, banner or message-line deductions.
                final int PAD_HEIGHT = 140;
                final int PAD_WIDTH = 20;
                float density = app.density;
                if (density < 0.01)
                    density = 1.0f;
                int imageHeight = minImageHeight;
                if (app.screenHeight > minImageHeight)
                    imageHeight = app.screenHeight;
                int imageWidth = minImageWidth;
                if (app.screenWidth > minImageWidth)
                    imageWidth = app.screenWidth;
                // The products are floats, and compound assignment truncates the result back to
                // int.
                imageWidth -= PAD_WIDTH * density;
                imageHeight -= PAD_HEIGHT * density;
                if (app.isLargeScreen())
                    imageHeight -= (60 * app.density);
                if (app.screenSize == "xlarge")
                    imageHeight -= (100 * app.density);
                if (bannerView != null)
                    imageHeight -= bannerView.getAdHeight() * density;
                // Each message line beyond the first takes 25dp: 3 lines remove 50 * density
                // pixels.
                if (artistMessageLines > 1)
                    imageHeight -= density * ((artistMessageLines - 1) * 25);

                popupImageView.setMinimumHeight(imageHeight);
                popupImageView.setMaxHeight(imageHeight);
                popupImageView.setMaxWidth(imageWidth);
                popupImageView.setMinimumWidth(imageWidth);
                popupImageView.setLayoutParams(new TableRow.LayoutParams(imageWidth, imageHeight));

                // A cached full bitmap is preferred; otherwise the cached thumbnail, or null, is
                // handed to ImageLoadTask as its starting bitmap.
                Bitmap fullImage = app.imageCache.get(imageUrl);
                Bitmap thumbImage = fullImage == null ? app.imageCache.get(thumbImageUrl) : fullImage;

                ImageLoadTask ilt = new ImageLoadTask(popupImageView, app, this, thumbImage, true);
                // In full-screen mode the image view is hidden and popupMain is handed to the task
                // as backgroundView.
                if (fullScreen) {
                    ilt.backgroundView = popupMain;
                    popupImageView.setVisibility(View.GONE);
                }

                if (app.actionBarColor != 0) {
                    TableLayout tl = (TableLayout) popupView.findViewById(ViewIds.view_action_bar);
                    tl.setBackgroundColor(app.actionBarColor);
                }

                try {
                    // A remote URL is used only when it starts with http: or https: and matches
                    // remoteImagePattern; the CDN imageUrl is then passed as its fallback.
                    String foundUrl = null;
                    String remoteUrl = imageObj.optString("img");
                    if (remoteUrl != null && remoteUrl.matches("^https?:.*$")) {
                        if (remoteUrl.matches(remoteImagePattern))
                            foundUrl = remoteUrl;
                    }
                    if (foundUrl != null) {
                        ilt.loadWithFallback(foundUrl, imageUrl);
                    } else {
                        ilt.load(imageUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Moving forward or staying put preloads the next image, moving back preloads the
                // previous one; preloadImage wraps at both ends.
                if (previousImage <= currentImage)
                    preloadImage(currentImage + 1);
                else
                    preloadImage(currentImage - 1);

                popupImageView.setOnClickListener(new PopupClickListener(this, this, popupImageView, imageObj));
                popupView.setOnClickListener(new ToggleVisibilityClickListener(this, this, popupImageView, imageObj));
                popupView.setOnTouchListener(new GalleryTouchListener(this));
                popupImageView.setOnTouchListener(new GalleryTouchRelayListener(this));
                ImageView cancelView = (ImageView) popupView.findViewById(ViewIds.i_action_cancel);
                cancelView.setOnClickListener(new PopupCancelClickListener(this, this));

                ImageView shareView = (ImageView) popupView.findViewById(ViewIds.i_action_share);
                shareView.setOnClickListener(new ShareImageClickListener(this, ilt, url, imageObj, this));

                ImageView aboutView = (ImageView) popupView.findViewById(ViewIds.i_action_about);
                aboutView.setOnClickListener(new AboutClickListener(this, imageObj));

                ImageView saveView = (ImageView) popupView.findViewById(ViewIds.i_action_save);
                saveView.setOnClickListener(new WallpaperSaveClickListener(this, ilt, this, base));

                ImageView favoritesView = (ImageView) popupView.findViewById(ViewIds.i_action_favorite);
                // The star icon reflects whether this base is already in the stored favorites,
                // which is read from preferences on every call.
                if (!favoritesChecked && isFavorite(base))
                    favoritesView.setImageResource(DrawableIds.i_rating_important_marked);
                else
                    favoritesView.setImageResource(DrawableIds.i_rating_important);
                favoritesView.setOnClickListener(new FavoriteClickListener(this, this, base, imageObj, favoritesView));

                // The swipe hint appears only the first time the popup is built; later images
                // start with a blank line.
                String artistMessage = " ";
                if (first)
                    artistMessage = "<< swipe left/right >>";

                if (artistMessageLines > 1) {
                    popupStatus.setLines(artistMessageLines);
                    popupStatus.setSingleLine(false);
                }

                // Resets any clickable source link left from the previous image before the new
                // text is set.
                clearText(popupStatus);
                if (app.getIntConfig("GALLERY.ArtistOnLoad") == 1) {
                    String art = artistMessage(imageObj);
                    if (art == null)
                        art = "";
                    if (art.length() > 0)
                        artistMessage = art;

                    String fmt = app.getConfigValue("GALLERY.ArtistMessage");
                    // A format with %U or %S goes through setArtistText, which can make the status
                    // line a clickable link; other formats show the plain message.
                    if (fmt != null && fmt.matches("^[\\s\\S]*%[US][\\s\\S]*$")) {
                        setArtistText(popupStatus, imageObj);
                    } else {
                        popupStatus.setText(artistMessage);
                    }
                } else {
                    popupStatus.setText(artistMessage);
                }

                // Anchored at the top of the main gallery view; the tracked page name uses the
                // image's absolute index.
                popupWindow.showAtLocation(mainView, Gravity.TOP, 0, 0);
                
                String pageName = category + "/image/" + currentImage;
                app.trackPageView(pageName);
            }
        }
    }

    /**
     * With no configured format the message is just the "art" value. Otherwise %A becomes the
     * artist, and %S, %U and %L are filled only when the text still holds one of them or the
     * artist is non-empty; if neither, the message is empty. Example: format "By %A (%L)" with art
     * "studio" and lic "cc" gives "By studio (" plus licenseName("cc") plus ")". Any exception
     * gives "".
     */
    private String artistMessage(JSONObject imageObj) {
        String message = "";
        String artist = imageObj.optString("art");
        try {
            message = app.getConfigValue("GALLERY.ArtistMessage");
            if (message != null && message.length() > 0) {
                message = message.replace("%A", artist);
                if (message.matches("^[\\s\\S]*%[ULS][\\s\\S]*$")
                 || artist.length() > 0) {
                    String license = licenseName(imageObj.optString("lic", ""));
                    message = message.replace("%S", shortenSource(imageObj.optString("src")))
                                     .replace("%U", imageObj.optString("src"))
                                     .replace("%L",license);
                } else {
                    message = "";
                }
            } else {
                message = artist;
            }
        } catch (Exception e) {
            e.printStackTrace();
            message = "";
        }
        return message.trim();
    }

    /**
     * Looks up a display name under "GALLERY.ArtistLicenseMap." plus the code; an unmapped, empty
     * or null code comes back unchanged.
     */
    String licenseName(String license) {
        if (license != null && license.length() > 0) {
            String licenseName = app.getConfigValue("GALLERY.ArtistLicenseMap." + license);
            if (licenseName != null)
                return licenseName;
        }
        return license;
    }

    /**
     * The no-op listener replaces any SourceLinkClickListener from an earlier image.
     */
    void clearText(TextView textView) {
        textView.setText(" ");
        textView.setClickable(false);
        textView.setOnClickListener(new StatusNoOpClickListener(this));
    }
    
    /**
     * Sources over 40 characters keep their first 24 and last 14 characters around "...": a
     * 50-character source becomes 41 characters. Because "." does not match a line break, a
     * multi-line source does not match and comes back unchanged.
     */
    private String shortenSource(String source) {
        try {
            if (source != null && source.length() > 40)
                source = source.replaceAll("^(.{24}).*(.{14})$","$1...$2");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return source;
    }

    /**
     * Shows the shortened source by default, or the full artist message when the configured format
     * contains %U or %S.
     */
    void setArtistText(TextView textView, JSONObject imageObj) {
        String base = imageObj.optString("base");
        String src = imageObj.optString("src");
        String message = shortenSource(src);
        String fmt = app.getConfigValue("GALLERY.ArtistMessage");
        if (fmt != null && fmt.matches("^[\\s\\S]*%[US][\\s\\S]*$"))
            message = artistMessage(imageObj);
        
        textView.setText(message);
        // Only a source containing an http or https URL becomes clickable, and the full,
        // unshortened src is passed to the link listener.
        if (src.matches("^.*https?://.*$")) {
            SpannableString sp = new SpannableString(message);
            textView.setText(sp);
            textView.setClickable(true);
            textView.setOnClickListener(new SourceLinkClickListener(this,src));
        }
    }

    /**
     * The folder is GALLERY.DownloadDirectory as given, or else VIEW.Title, or else NAME, with
     * spaces removed from the fallback names. It sits under the external storage root.
     */
    void saveImage(final Bitmap fullBitmap, String base, TextView statusView) {
        String externalRootPath = Environment.getExternalStorageDirectory().toString();
        String folderName = app.getConfigValue("GALLERY.DownloadDirectory");
        if (folderName == null) {
            folderName = app.getConfigValue("VIEW.Title");
            if (folderName == null)
                folderName = app.getConfigValue("NAME");
            folderName = folderName.replace(" ", "");
        }
        String outPath = null;
        if (folderName != null) {
            try {
                // Example: folder "Gallery" and base "a1" (hashCode 3056) give
                // "Gallery-save-a13056.jpg". The same base always gives the same name, so an
                // earlier save is deleted and overwritten.
                String outFilename = folderName + "-save-" + base + base.hashCode();
                File folderFile = new File(externalRootPath + "/" + folderName);
                folderFile.mkdirs();
                outFilename = outFilename + ".jpg";
                File f = new File(folderFile, outFilename);
                if (f.exists())
                    f.delete();
                FileOutputStream out = new FileOutputStream(f);
                try {
                    // JPEG at quality 95; the finally block closes the stream even when
                    // compression throws.
                    fullBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    out.flush();
                } finally {
                    out.close();
                }
                // outPath is set only after the file is written, so any exception above leaves it
                // null and reports a save error.
                Uri fileUri = Uri.fromFile(f); 
                outPath = fileUri.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (outPath != null) {
            try {
                // Asks the media scanner to index the new file so it shows up in photo albums.
                this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(outPath)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            statusView.setText("<< Saved to Album " + folderName + " >>");
            app.trackPageView("ACTION/Save");
        } else {
            statusView.setText("<< Save Error >>");
            app.trackPageView("ACTION/SaveError");
        }
    }

    /**
     * When wallpaperManager is null (not in wallpaper mode, or its lookup failed) nothing happens
     * and the status text is left unchanged.
     */
    void setWallpaper(final Bitmap fullBitmap, String base, TextView statusView) {
        if (wallpaperManager != null) {
            try {
                wallpaperManager.setBitmap(fullBitmap);
                statusView.setText("<< Save Wallpaper Success! >>");
                app.trackPageView("ACTION/Wallpaper");
            } catch (IOException e) {
                statusView.setText("<< Save Wallpaper Error >>");
                e.printStackTrace();
                app.trackPageView("ACTION/WallpaperError");
            }
        }
    }

    /**
     * Wraps at both ends: -1 becomes the last index and images.length() becomes 0, matching the
     * wrap in showNextImage and showPreviousImage.
     */
    private void preloadImage(int index) {
        if (images != null) {
            if (index < 0)
                index = images.length() - 1;
            if (index >= images.length())
                index = 0;

            JSONObject imageObj = images.optJSONObject(index);
            if (imageObj != null) {
                String base = imageObj.optString("base");
                if (base != null) {
                    // A throwaway ImageView receives the load, so the visible popup is not
                    // touched; the URL is the thumbnail key that showPopup later looks up in
                    // app.imageCache.
                    ImageView tempImageView = new ImageView(this);
                    String url = thumbnailUrl(base);
                    ImageLoadTask preLoad = new ImageLoadTask(tempImageView, app, this, null, false);
                    if (app.actionBarColor != 0) {
                        TableLayout tl = (TableLayout) popupView.findViewById(ViewIds.view_action_bar);
                        tl.setBackgroundColor(app.actionBarColor);
                    }
                    try {
                        preLoad.load(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private String thumbnailUrl(String base) {
        return buildImageUrl(base, true);
    }

    /**
     * Outside wallpaper mode this gives "<cdn>/<base>_tn0.jpg" or "<cdn>/<base>.jpg". In wallpaper
     * mode a height of 0 is treated as 1138. Thumbnails are 320 on large screens or heights of
     * 1000 and up, else 160. Full images step through 2000, 1600, 1138, 800 and 480. Example:
     * height 1280 gives "<cdn>/<base>_wfa_1600.jpg" for the full image and "_wfa_320.jpg" for the
     * thumbnail.
     */
    private String buildImageUrl(String base, boolean thumb) {
        if (base == null)
            base = "";
        String url = cdnUrl + "/" + base;
        String fmt = "";
        if (wallpaperMode) {
            int H = wallpaperHeight;
            if (H == 0)
                H = 1138;
            fmt = "wfa";
            String fmtSuffix = "";
            if (thumb) {
                if (app.isLargeScreen()) {
                    fmtSuffix = "320";
                } else {
                    if (H >= 1000) {
                        fmtSuffix = "320";
                    } else {
                        fmtSuffix = "160";
                    }
                }
            } else {
                if (H >= 1700) {
                    fmtSuffix = "2000";
                } else if (H >= 1200) {
                    fmtSuffix = "1600";
                } else if (H >= 900) {
                    fmtSuffix = "1138";
                } else if (H >= 560) {
                    fmtSuffix = "800";
                } else {
                    fmtSuffix = "480";
                }
            }
            url += "_" + fmt + "_" + fmtSuffix + ".jpg";

        } else {
            url += (thumb ? "_tn0.jpg" : ".jpg");
        }
        return url;
    }

    /**
     * Zero-based page of an absolute index: with 4 per page, indexes 0 to 3 give page 0 and index
     * 4 gives ceil(5 / 4) - 1 = 1.
     */
    private int pageForIndex(int index) {
        return (int) Math.ceil((index + 1) / (imagesPerPage * 1.0)) - 1;
    }

    /**
     * Past the last image it wraps to index 0 and page 0; otherwise currentPage follows the new
     * image so closeViewer can redraw the right page.
     */
    final void showNextImage() {
        boolean next = (currentImage + 1 < images.length());

        if (next) {
            currentPage = pageForIndex(currentImage + 1);
            showImage(currentImage + 1);
        } else {
            showImage(0);
            currentPage = 0;
        }
    }

    /**
     * Moves the popup to the previous image, wrapping from the first image to the last. As in
     * showNextImage, currentPage is kept on the page of the image being shown.
     */
    final void showPreviousImage() {
        boolean prev = (currentImage > 0);

        if (prev) {
            currentPage = pageForIndex(currentImage - 1);
            showImage(currentImage - 1);
        } else {
            // Wrapping back from index 0 lands on the last image and its page: with 10 images,
            // index 9 on page 2.
            currentPage = pageForIndex(images.length() - 1);
            showImage(images.length() - 1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go unhandled until onDataLoaded creates the detector.
        if (gestureDetector != null)
            return gestureDetector.onTouchEvent(event);
        else
            return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open popup first; only with no popup does it leave the activity.
        try {
            if (popupWindow != null)
                closeViewer();
            else
                super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeViewer() {
        if (popupWindow != null) {
            // In Favorites the list is reloaded and redrawn every time, because favorite toggles
            // in the popup may have changed what belongs in the grid.
            if (category.equals("Favorites")) {
                try {
                    images = loadFavorites();
                    showCurrentPage();
                } catch (Exception cx) {
                    cx.printStackTrace();
                }
            } else {
                // Other categories redraw only when swiping in the popup moved currentPage away
                // from the page the grid shows.
                if (shownPage != currentPage)
                    showCurrentPage();
            }
            if (bannerView != null)
                bannerView.setBackgroundColor(Color.TRANSPARENT);
            popupWindow.dismiss();
            // Clearing the field makes the next showPopup build a new popup, which shows the swipe
            // hint again.
            popupWindow = null;
        }
    }

    final JSONArray loadFavorites() {
        // Default used when nothing is stored. The unquoted key is accepted by JSONTokener, and
        // any parse failure, non-object value or missing "Images" key yields an empty array, so
        // callers never get null.
        String data = "{ Images: [] }";
        if (app.prefs != null)
            data = app.prefs.getString("Favorites", data);
        JSONArray imagesX = null;
        try {
            JSONObject dataObj = (JSONObject) new JSONTokener(data).nextValue();
            imagesX = dataObj.getJSONArray("Images");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imagesX == null)
            imagesX = new JSONArray();
        return imagesX;
    }

    /**
     * Linear scan by base over a freshly parsed copy of the stored list.
     */
    boolean isFavorite(final String base) {
        boolean favorite = false;
        if (base != null) {
            JSONArray favoritesArray = loadFavorites(); 
            for (int i = 0; i < favoritesArray.length(); i++) {
                JSONObject obj = favoritesArray.optJSONObject(i);
                if (obj != null) {
                    String oldbase = obj.optString("base");
                    if (oldbase != null && base.equals(oldbase)) {
                        favorite = true;
                        break;
                    }
                }
            }
        }
        return favorite;
    }

    void removeFavorite(JSONObject imageObj) {
        updateFavorites(imageObj,false);
    }
    void addFavorite(JSONObject obj) {
        updateFavorites(obj,true);
    }

    // rebuilds the favorites list without this image, putting it first when adding
    private void updateFavorites(JSONObject imageObj, boolean add) {
        if (imageObj != null) {
            String base = imageObj.optString("base");
            if (base != null) {
                JSONArray oldFavorites = loadFavorites(); 
                JSONArray favorites = new JSONArray();
                int k = 0;
                // A new favorite goes in at index 0, so the list runs most recent first. The loop
                // below drops every stored entry with the same base, so adding twice keeps one
                // copy, and removing an absent base rewrites the list unchanged.
                if (add) {
                    try {
                        favorites.put(k++, imageObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                for (int i = 0; i < oldFavorites.length(); i++) {
                    JSONObject obj = oldFavorites.optJSONObject(i);
                    if (obj != null) {
                        String oldbase = obj.optString("base");
                        if (oldbase != null && !base.equals(oldbase)) {
                            try {
                                favorites.put(k++, obj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // The text uses '=' between key and value and leaves the key unquoted. The
                // org.json tokenizer accepts both, so loadFavorites can read this back as an
                // object with an "Images" array.
                String text = "{ Images = " + favorites + " }";
                // commit writes the preferences synchronously, so a loadFavorites call right after
                // this sees the change.
                app.prefsEditor.putString("Favorites", text);
                app.prefsEditor.commit();
            }
        }
    }
    
    /**
     * Counts calls per day in preferences and limits only while app.proEnabled is true and
     * FEATURE.KeepImageLimit is positive. The count is stored even when the call is allowed.
     */
    final boolean shouldThrottle() {
        boolean limit = app.proEnabled;
        if (!limit)
            return false;
        int keepImageLimit = app.getIntConfig("FEATURE.KeepImageLimit");
        String dailyText = "ThrottleValue";

        if (keepImageLimit <= 0)
            return false;
        int dailyCount = app.prefs.getInt(dailyText, 0);
        String lastDay = app.prefs.getString("ThrottleDay", "");
        String nowDay = app.today();
        // A new day resets the count to 1. With a limit of 5, the first five calls on a day return
        // false, and the sixth shows the upgrade dialog and returns true.
        if (!nowDay.equals(lastDay)) {
            dailyCount = 1;
            app.prefsEditor.putString("ThrottleDay", nowDay);
            app.prefsEditor.putInt(dailyText, dailyCount);
        } else {
            dailyCount++;
            app.prefsEditor.putInt(dailyText, dailyCount);
        }
        app.prefsEditor.commit();
        if (dailyCount <= keepImageLimit)
            return false;

        app.trackPageView("ACTION/ThrottleAlert");

        String upgradeUrl = app.getConfigValue("APB.URL");
        String apbName = app.getConfigValue("APB.Name");
        if (apbName == null)
            apbName = app.getConfigValue("NAME");

        String message = app.getConfigValue("FEATURE.KeepImageLimitMessage");
        String upgradeTitle = "Upgrade to " + apbName + "!";
        // %@ becomes the product name and %L the daily limit.
        message = message.replace("%@", "" + apbName);
        message = message.replace("%L", "" + keepImageLimit);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(upgradeTitle);
        builder.setMessage(message);
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton("Upgrade to Pro!", new UpgradeYesClickListener(this, upgradeUrl));

        builder.setNegativeButton("No Thanks", new UpgradeNoClickListener(this));

        AlertDialog alert = builder.create();
        // The result stays true even if the dialog fails to show.
        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void refreshAd() {
        // Reloads the banner when the scheduled refresh time is less than 2 seconds away or
        // already past, then pushes the schedule back 10 seconds. Example: with the refresh due at
        // 1000, a call at 999 reloads and moves it to 1010, so a call at 1005 skips. A scheduled
        // time of 0 never reloads.
        if (bannerView != null && bannerNextRefreshTime > 0 && app.nowSeconds() + 2 > bannerNextRefreshTime) {
            app.logEvent("explicity banner ad reload called");
            bannerNextRefreshTime += 10;
            bannerView.loadAd();
        }
    }
}
