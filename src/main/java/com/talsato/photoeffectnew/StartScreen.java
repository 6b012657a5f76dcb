/*
 * Runs the app's start screen. onCreate first records the screen size, which every later size
 * formula scales from a 720x1280 reference. It then decrypts three asset files into settings,
 * builds the button rows and always starts a banner ad. When SS.canShowAds allows it, onCreate
 * also shows a loading dialog, loads an interstitial, and starts a one-second delay thread plus
 * three AsyncTasks that fetch promoted apps, frame names and config. Gallery, camera and download
 * buttons check storage permissions first, and park the blocked action in pendingAction so
 * onRequestPermissionsResult can resume it. A picked or captured image returns through
 * onActivityResult to handlePickedImage, which resolves a file path and EXIF rotation before
 * starting EditActivity.
 */
package com.talsato.photoeffectnew;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import animated.AnimatedView;

import ads.BannerListener;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.squareup.picasso.Picasso;

import config.Links;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import model.TimedItem;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import util.HttpClient;
import util.StringCrypto;

public class StartScreen extends Activity
implements View.OnClickListener
{
  /**
   * hasPermissions requires both entries, and the same array is requested with request code 1 for
   * the gallery, camera and download actions alike.
   */
  private static final String[] PERMISSIONS = { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE" };
  /**
   * The two promo tiles. onCreate gives them fixed texts, icons and packageNames; AppListTask
   * replaces the texts and icons after a successful fetch.
   */
  LinearLayout valentineFrame, valentineGif, valentineLetter;
  TextView valentineGifText, valentineLetterText;
  ImageView valentineGifIcon, valentineLetterIcon;

  TextView downloadTitle;
  /**
   * Names the asset that readAssetFile opens, so it must be assigned right before each call.
   * onCreate and AppListTask both overwrite it, the latter from its background thread and from
   * onPostExecute.
   */
  public String assetFileName;

  /**
   * Passed to the main banner's BannerListener; a message with what == RESULT_OK makes adBar
   * visible.
   */
  Handler handler;
  Handler dialogHandler;
  /**
   * screenWidth and screenHeight on this object are written in onCreate and read by every scaling
   * expression in this class, e.g. 25 * 1080 / 720 = 37 px text on a 1080-pixel-wide screen.
   */
  SS settings = SS.getInstance();

  Animation exitAnimation;
  Dialog exitDialog;

  TextView rateView;

  /**
   * Set by openCamera to the MediaStore row the camera writes into, or by onActivityResult to the
   * gallery's returned uri; handlePickedImage reads it and passes its string form to EditActivity.
   */
  private Uri imageUri;
  FrameLayout adBar;

  /**
   * Bound in initViews to ids app1..app5. In onClick the index picks the action: 0 rate this app,
   * 1 share, 2 nothing, 3 DownloadGrid, 4 the app dialog.
   */
  LinearLayout[] appButtons = new LinearLayout[5];
  ImageView[] appIcons = new ImageView[5];
  TextView[] appTexts = new TextView[5];
  /**
   * Request codes that onActivityResult uses to tell a camera result (100) from a gallery result
   * (200).
   */
  private final int REQUEST_CAMERA = 100;

  private final int REQUEST_GALLERY = 200;
  Dialog appDialog;
  /**
   * onCreate appends this app's store link to this text before it can be shared from
   * appButtons[1].
   */
  String shareMessage = "Hey, I have found best Photo Effect & Editor app. Download from here: \n";

  /**
   * appNames, appPackages and appIconResIds are parallel arrays of six: index i in the app dialog
   * gets its label, icon and store target from the same index of all three.
   */
  String[] appNames = { "Photo Lab Effect\n-Magic Art", "Video Status\n-Lyrical Video Songs", "The Awesome Quotes\n-Millionaire Thoughts", "Boys Hair\nStyle 2018", "Photo Blending Effect\n-Double Exposure", "Water Paint\n-Photo Sketch Effect" };
  String[] appPackages = { "com.lab.PhotoLabEffects", "com.awesome.videostatus", "com.the.awesomeuotes", "com.hair.boynewhairstyle", "com.blend.photoblenddoubleexposure", "com.effect.photopaintsketch" };

  int[] appIconResIds = { R.drawable.icon_six_shattering, R.drawable.icon_video_status, R.drawable.icon_the_awesome_quotes, R.drawable.icon_boy_hair, R.drawable.icon_double_exposure, R.drawable.icon_water };

  LinearLayout topButtonsLayout, bottomButtonsLayout, galleryButton, cameraButton;
  /**
   * Sized six to match the parallel arrays. The entries stay null until showAppDialog first builds
   * the dialog, so before then the last loop in onClick matches no view.
   */
  LinearLayout[] dialogAppLayouts = new LinearLayout[6];
  ImageView galleryIcon, cameraIcon;
  ImageView[] dialogAppIcons = new ImageView[6];
  TextView galleryText, cameraText;
  TextView[] dialogAppTexts = new TextView[6];
  AnimatedView animatedView;
  FrameLayout appDialogAdBar;
  Dialog nativeDialog;
  FrameLayout nativeFrame;
  TextView nativeDescText;
  /**
   * Two slots each, one per promo tile. onCreate seeds packageNames; AppListTask overwrites all
   * three arrays from the first two entries of its response.
   */
  String[] packageNames = new String[2];
  String[] logoUrls = new String[2];
  String[] remoteNames = new String[2];
  /**
   * True only when SS.getFirstLaunch() was empty in this onCreate. It makes setupGrid build
   * default flags instead of parsing stored ones, and ConfigTask sets it back to false after a
   * successful fetch.
   */
  boolean firstRun = false;
  HttpClient httpClient = new HttpClient();

  /**
   * 0 = gallery, 1 = camera, 2 = DownloadGrid. onRequestPermissionsResult treats any value other
   * than 0 or 1 as DownloadGrid.
   */
  int pendingAction = 0;

  /**
   * Each callback only prints a line to standard output; no reward is granted or stored.
   */
  RewardedVideoAdListener rewardedVideoListener = new RewardedVideoAdListener()
  {
    @Override
    public final void onRewarded(RewardItem rewardItem)
    {
      System.out.println("wwwww: onRewarded! currency: " + rewardItem.getType() + "  amount: " + rewardItem.getAmount());
    }

    @Override
    public final void onRewardedVideoAdLeftApplication()
    {
      System.out.println("wwwww: onRewardedVideoAdLeftApplication");
    }

    @Override
    public final void onRewardedVideoAdClosed()
    {
      System.out.println("wwwww: onRewardedVideoAdClosed");
    }

    @Override
    public final void onRewardedVideoAdFailedToLoad(int errorCode)
    {
      System.out.println("wwwww: onRewardedVideoAdFailedToLoad");
    }

    @Override
    public final void onRewardedVideoAdLoaded()
    {
      System.out.println("wwwww: onRewardedVideoAdLoaded");
    }

    @Override
    public final void onRewardedVideoAdOpened()
    {
      System.out.println("wwwww: onRewardedVideoAdOpened");
    }

    @Override
    public final void onRewardedVideoStarted()
    {
      System.out.println("wwwww: onRewardedVideoStarted");
    }
  };

  /**
   * Orders TimedItem values by ascending timestamp.
   */
  private Comparator<TimedItem> itemComparator = new Comparator<TimedItem>()
  {
    @Override
    public final int compare(TimedItem first, TimedItem second)
    {
      long firstTime = first.timestamp;
      long secondTime = second.timestamp;
      // Explicit comparisons rather than subtraction, so two timestamps far apart cannot overflow
      // the int result; e.g. 5 vs 9 gives -1 and 9 vs 9 gives 0.
      return firstTime < secondTime ? -1 : firstTime > secondTime ? 1 : 0;
    }
  };

  private static boolean hasPermissions(Activity activity, String[] permissions)
  {
    // Returns true only when every permission is granted; an empty permission list gives true.
    for (String permission : permissions)
    {
      if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
        return false;
    }
    return true;
  }

  /**
   * Runs the text through StringCrypto.decrypt with a fixed key. On any exception the trace is
   * printed and the empty string is returned, so callers see "" rather than an exception.
   */
  public static String decrypt(String encrypted)
  {
    String decrypted = "";
    try
    {
      decrypted = StringCrypto.decrypt("YourSecKey", encrypted);
      return decrypted;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return decrypted;

  }

  /**
   * Returns the whole asset named by assetFileName decoded as UTF-8. The buffer is sized from
   * available() and filled by one read call. An IOException prints its trace and yields "".
   */
  public String readAssetFile(Context context)
  {
    String text = "";
    try
    {
      InputStream input = context.getAssets().open(this.assetFileName);
      byte[] buffer = new byte[input.available()];
      input.read(buffer);
      input.close();
      text = new String(buffer, "UTF-8");
      return text;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    return text;
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // The camera's photo was written to the imageUri created in openCamera, so the result intent
    // is not read.
    if (requestCode == REQUEST_CAMERA)
    {
      if (resultCode == RESULT_OK)
        try
        {
          // Any failure while resolving the path or starting EditActivity is printed and
          // swallowed, so the user stays on this screen.
          handlePickedImage();
          return;
        }
        catch (Exception localException2)
        {
          localException2.printStackTrace();
          return;
        }
    }
    else
    {
      // Only a successful gallery result continues. Its uri replaces imageUri before
      // resolving.
      if ((resultCode != RESULT_OK) || (requestCode != REQUEST_GALLERY))
        return;
      try
      {
        // A gallery result without an intent throws here and is caught below, so nothing opens.
        this.imageUri = data.getData();
        handlePickedImage();
        return;
      }
      catch (Exception localException1)
      {
        localException1.printStackTrace();
      }
    }
  }

  /**
   * Builds the exit dialog only on the first back press and reuses it afterwards. Each press only
   * shows the dialog; the activity is not finished here.
   */
  public void onBackPressed()
  {
    if (this.exitDialog == null)
    {
      this.exitDialog = new Dialog(this, R.style.Theme_Transparent);
      this.exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.exitDialog.setContentView(R.layout.exit);
      this.exitDialog.setCancelable(true);
      this.exitDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
      this.exitAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_anim);
      LinearLayout mainLinear = (LinearLayout)this.exitDialog.findViewById(R.id.main_linear);
      TextView titleText = (TextView)this.exitDialog.findViewById(R.id.title);
      TextView descText = (TextView)this.exitDialog.findViewById(R.id.desc);
      LinearLayout buttonLinear = (LinearLayout)this.exitDialog.findViewById(R.id.button_linear);
      TextView exitText = (TextView)this.exitDialog.findViewById(R.id.exit);
      this.rateView = ((TextView)this.exitDialog.findViewById(R.id.rate));
      TextView laterText = (TextView)this.exitDialog.findViewById(R.id.later);
      // Sizes scale with width; on a 1080-pixel-wide screen the title gets 45 * 1080 / 720 = 67
      // px, since integer division drops the .5.
      titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45 * this.settings.screenWidth / 720);
      descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35 * this.settings.screenWidth / 720);
      exitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 33 * this.settings.screenWidth / 720);
      this.rateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 33 * this.settings.screenWidth / 720);
      laterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 33 * this.settings.screenWidth / 720);
      // Shared height for the title and the button row, scaled from a 1280-pixel reference height:
      // 100 px at 1280, 150 px at 1920.
      int rowHeight = 100 * this.settings.screenHeight / 1280;
      LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
      titleParams.bottomMargin = (15 * this.settings.screenHeight / 1280);
      titleText.setLayoutParams(titleParams);
      int rowWidth = 670 * this.settings.screenWidth / 720;
      LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(rowWidth, rowHeight);
      buttonRowParams.bottomMargin = (15 * this.settings.screenHeight / 1280);
      buttonRowParams.topMargin = (55 * this.settings.screenHeight / 1280);
      buttonLinear.setLayoutParams(buttonRowParams);
      LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
      exitText.setLayoutParams(buttonParams);
      laterText.setLayoutParams(buttonParams);
      LinearLayout.LayoutParams rateParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
      rateParams.leftMargin = (20 * this.settings.screenWidth / 720);
      rateParams.rightMargin = (20 * this.settings.screenWidth / 720);
      this.rateView.setLayoutParams(rateParams);
      FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
      mainParams.leftMargin = (10 * this.settings.screenWidth / 720);
      mainParams.rightMargin = (10 * this.settings.screenWidth / 720);
      mainLinear.setLayoutParams(mainParams);
      // Exit starts the home screen in a new task and finishes this activity, leaving the app in
      // the background.
      exitText.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View paramView)
        {
          try
          {
            StartScreen.this.startActivity(new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            StartScreen.this.finish();
            return;
          }
          catch (Exception localException)
          {
            localException.printStackTrace();
          }
        }
      });
      this.rateView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View paramView)
        {
          if ((StartScreen.this.exitDialog != null) && (StartScreen.this.exitDialog.isShowing()))
            StartScreen.this.exitDialog.dismiss();
          try
          {
            // Tries the store app's market: scheme first, then the web store URL; if neither can
            // be handled, the click does nothing.
            StartScreen.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + StartScreen.this.getPackageName())));
            return;
          }
          catch (ActivityNotFoundException localActivityNotFoundException2)
          {
            try
            {
              StartScreen.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + StartScreen.this.getPackageName())));
              return;
            }
            catch (ActivityNotFoundException localActivityNotFoundException1)
            {
              return;
            }
          }
        }
      });
      // Later only dismisses the dialog; the back press that opened it has no other effect.
      laterText.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View paramView)
        {
          if ((StartScreen.this.exitDialog != null) && (StartScreen.this.exitDialog.isShowing()))
            StartScreen.this.exitDialog.dismiss();
        }
      });
    }
    // Starts the scale animation only while rateView has no animation attached, so reopening the
    // dialog does not restart it.
    if ((this.exitDialog != null) && (!this.exitDialog.isShowing()))
    {
      this.exitDialog.show();
      if (this.rateView.getAnimation() == null)
        this.rateView.startAnimation(this.exitAnimation);
    }
  }

  /**
   * Dispatches on the identity of the clicked view. Every button in the main layout and in the app
   * dialog routes here, because each registers this activity as its listener.
   */
  public void onClick(View view)
  {
    if (view == this.galleryButton)
    {
      if (hasPermissions(this, PERMISSIONS))
        openGallery();
      else
      {
        // Records the blocked action so that onRequestPermissionsResult can run it once both
        // permissions are granted.
        this.pendingAction = 0;
        android.support.v4.app.ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
      }
    }
    else if (view == this.cameraButton)
    {
      if (hasPermissions(this, PERMISSIONS))
        openCamera();
      else
      {
        this.pendingAction = 1;
        android.support.v4.app.ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
      }
    }
    else if (view == this.appButtons[0])
    {
      // Opens this app's own store page, falling back to the web URL when no app handles market:
      // links.
      String appUrl = "market://details?id=" + getPackageName();
      try
      {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(appUrl)));
      }
      catch (ActivityNotFoundException localActivityNotFoundException5)
      {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
      }
    }
    else if (view == this.appButtons[1])
    {
      // Plain-text share of shareMessage through a chooser; if no activity can handle it, a toast
      // is shown.
      Intent localIntent = new Intent("android.intent.action.SEND");
      localIntent.setType("text/plain");
      localIntent.putExtra("android.intent.extra.TEXT", this.shareMessage);
      try
      {
        startActivity(Intent.createChooser(localIntent, "Share App by..."));
      }
      catch (ActivityNotFoundException localActivityNotFoundException3)
      {
        Toast.makeText(getApplicationContext(), "No Application can found", Toast.LENGTH_SHORT).show();
      }
    }
    else if (view == this.appButtons[2])
    {
      // this button has no action
    }
    else if (view == this.appButtons[3])
    {
      // DownloadGrid also needs the storage permissions; without them the action is parked as
      // pendingAction 2.
      if (hasPermissions(this, PERMISSIONS))
        startActivity(new Intent(getApplicationContext(), DownloadGrid.class));
      else
      {
        this.pendingAction = 2;
        android.support.v4.app.ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
      }
    }
    else if (view == this.appButtons[4])
    {
      showAppDialog();
    }
    else if (view == this.valentineGif)
    {
      // Uses whatever packageNames holds at click time: the value seeded in onCreate, or the one
      // AppListTask fetched.
      try
      {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + this.packageNames[0])));
      }
      catch (ActivityNotFoundException localActivityNotFoundException4)
      {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + this.packageNames[0])));
      }
    }
    else if (view == this.valentineLetter)
    {
      try
      {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + this.packageNames[1])));
      }
      catch (ActivityNotFoundException localActivityNotFoundException2)
      {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + this.packageNames[1])));
      }
    }
    else
    {
      // Scans all six dialog entries without stopping early; each entry is a distinct view, so at
      // most one store page opens per click.
      int i = 0;
      while (i < this.dialogAppIcons.length)
      {
        if (view == this.dialogAppLayouts[i])
        {
          try
          {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + this.appPackages[i])));
          }
          catch (ActivityNotFoundException localActivityNotFoundException1)
          {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + this.appPackages[i])));
          }
        }
        i++;
      }
    }
  }
  /**
   * The steps below depend on their order: screen metrics before any sizing, asset URLs before the
   * tasks that use them, flags before setupGrid, and Links.init before ConfigTask reads
   * Links.urls.
   */
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.start_new);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // The package name is stored before settings.init and the two setup calls that follow.
    this.settings.packageName = getPackageName();
    this.settings.init();
    this.settings.setupPreferences(getApplicationContext());
    this.settings.setupContext(getApplicationContext());
    // Screen pixels must be stored here, before initViews, because initViews and layoutViews
    // compute every size from them.
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    this.settings.screenHeight = metrics.heightPixels;
    this.settings.screenWidth = metrics.widthPixels;
    this.assetFileName = "array_name.json";
    // Each readAssetFile call follows its own assetFileName assignment; keep every pair together and
    // in this order.
    this.settings.namesUrl = decrypt(readAssetFile(getApplicationContext()));
    this.assetFileName = "array_image.json";
    this.settings.baseUrl = decrypt(readAssetFile(getApplicationContext()));
    this.assetFileName = "array_key.json";
    SS.keyLink = decrypt(readAssetFile(getApplicationContext()));
    // 150 slots for the default flag patterns setupGrid writes; when stored flags exist, setupGrid
    // replaces this array with the parsed one, whose length is the stored count.
    this.settings.itemFlags = new String[150];
    // An empty first-launch marker means a first run: stored flags are cleared, the marker is set,
    // and firstRun steers setupGrid to the defaults.
    if (SS.getFirstLaunch().equals(""))
    {
      SS.setFlags("");
      SS.setFirstLaunch("1");
      this.firstRun = true;
    }
    initViews();
    // The banner bar starts hidden.
    this.adBar.setVisibility(View.GONE);
    this.handler = new Handler(new Handler.Callback()
    {
      public boolean handleMessage(Message msg)
      {
        // BannerListener sends RESULT_OK once the banner has loaded.
        if (msg.what == RESULT_OK)
          StartScreen.this.adBar.setVisibility(View.VISIBLE);
        return false;
      }
    });
    // The bottom banner loads on every start, whatever SS.canShowAds returns; BannerListener
    // reports back through handler.
    AdView adView = new AdView(this);
    adView.setAdUnitId(getResources().getString(R.string.banner_id));
    adView.setAdSize(AdSize.BANNER);
    adView.setAdListener(new BannerListener(this, this.handler));
    FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    adParams.topMargin = (3 * this.settings.screenHeight / 1280);
    this.adBar.addView(adView, adParams);
    adView.loadAd(new AdRequest.Builder().build());
    // A fresh activity instance starts from the field initializer, so the link is appended once
    // per instance.
    this.shareMessage += "\nhttp://play.google.com/store/apps/details?id=" + getPackageName();
    // Must run before ConfigTask, which decrypts Links.urls[7].
    Links.init(getApplicationContext());
    setupGrid();
    this.downloadTitle.setText("Download our awesome apps");

    // Fixed promo tile defaults that stay in place if AppListTask fails or returns fewer than two
    // entries.
    this.valentineGifText.setText("Photo Lab Effect\n-Magic Art");
    this.valentineLetterText.setText("Water Paint\n-Photo Sketch Effect");
    this.valentineGifIcon.setBackgroundResource(R.drawable.icon_six_shattering);
    this.valentineLetterIcon.setBackgroundResource(R.drawable.icon_water);
    this.packageNames[0] = "com.lab.PhotoLabEffects";
    this.packageNames[1] = "com.effect.photopaintsketch";

    // An empty stored config is replaced with StringCrypto.defaultConfig before SS.canShowAds is
    // asked.
    if (SS.getConfig().equals(""))
      SS.setConfig(StringCrypto.defaultConfig);
    // Everything in this block, including the loading dialog and all background work, runs only
    // when ads may be shown.
    if (SS.canShowAds(getApplicationContext())) {
      Context context = getApplicationContext();
      try
      {
        // Creation and load errors are swallowed by the empty catch, so a failed interstitial
        // leaves only StartDelay to close the loading dialog.
        final InterstitialAd interstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.interstitial_id_fb));
        interstitialAd.setAdListener(new InterstitialAdListener()
        {
          public void onInterstitialDisplayed(Ad paramAnonymousAd)
          {
          }

          public void onInterstitialDismissed(Ad paramAnonymousAd)
          {
          }

          public void onError(Ad paramAnonymousAd, AdError paramAnonymousAdError)
          {
          }

          public void onAdLoaded(Ad paramAnonymousAd)
          {
            try
            {
              // The loading dialog is closed before the interstitial is shown, so the ad does not
              // open beneath it.
              dismissNativeDialog(StartScreen.this);
              if (interstitialAd.isAdLoaded())
                interstitialAd.show();
            }
            catch (Exception localException)
            {
              localException.printStackTrace();
            }
          }

          public void onAdClicked(Ad paramAnonymousAd)
          {
          }

          public void onLoggingImpression(Ad paramAnonymousAd)
          {
          }
        });
        interstitialAd.loadAd();
      }
      catch (Exception localException2)
      {
      }
      // Built once per activity; it cannot be cancelled by the user, and in this file only
      // dismissNativeDialog closes it.
      if (this.nativeDialog == null)
      {
        this.nativeDialog = new Dialog(this, R.style.Theme_Transparent);
        this.nativeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.nativeDialog.setContentView(R.layout.native_dialog);
        this.nativeDialog.setCancelable(false);
        LinearLayout mainLinear = (LinearLayout)this.nativeDialog.findViewById(R.id.main_linear);
        this.nativeFrame = ((FrameLayout)this.nativeDialog.findViewById(R.id.native_frame));
        LinearLayout loaderLinear = (LinearLayout)this.nativeDialog.findViewById(R.id.loader_linear);
        this.nativeDescText = ((TextView)this.nativeDialog.findViewById(R.id.desc));
        loaderLinear.setVisibility(View.VISIBLE);
        mainLinear.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        int iconSize = 80 * this.settings.screenHeight / 1280;
        new LinearLayout.LayoutParams(iconSize, iconSize).rightMargin = 15 * this.settings.screenWidth / 720;
        int loaderHeight = 100 * this.settings.screenHeight / 1280;
        loaderLinear.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, loaderHeight));
        this.nativeDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.settings.scale(40));
      }

      // The native ad frame stays hidden; only the loader row is visible.
      this.nativeFrame.setVisibility(View.GONE);
      // The dialog stays up until the interstitial loads or StartDelay closes it about a second
      // later, whichever happens first.
      if ((this.nativeDialog != null) && (!this.nativeDialog.isShowing()))
        this.nativeDialog.show();

      new StartDelay().start();
      // With AsyncTask.execute on current platforms these run one after another on a shared
      // background thread, in the order ConfigTask, AppListTask, ImageListTask.
      new ConfigTask().execute(new String[0]);
      new AppListTask().execute(new String[0]);
      new ImageListTask().execute(new String[0]);
    }
  }

  /**
   * requestCode is not checked; every request here uses code 1, and the action comes from
   * pendingAction.
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Any denied result aborts. An empty results array also passes this check, so the pending
    // action then runs anyway.
    for (int result : grantResults)
    {
      if (result == PackageManager.PERMISSION_DENIED)
        return;
    }
    // 0 opens the gallery, 1 the camera, and any other value DownloadGrid.
    if (this.pendingAction == 0)
    {
      openGallery();
    }
    else if (this.pendingAction == 1)
    {
      openCamera();
    }
    else
    {
      startActivity(new Intent(getApplicationContext(), DownloadGrid.class));
    }
  }

  /**
   * Creates an empty MediaStore image row first and hands its uri to the camera as the output
   * target. The camera therefore writes into imageUri, and onActivityResult only has to resolve
   * that uri.
   */
  private void openCamera() {
    ContentValues values = new ContentValues();
    values.put("title", "Pic Art");
    values.put("description", "Six Sense");
    this.imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
    intent.putExtra("output", this.imageUri);
    startActivityForResult(intent, REQUEST_CAMERA);
  }

  /**
   * Returns the _data column of the first row the query finds, or null when the query yields no
   * row.
   */
  private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs)
  {
    Cursor cursor = null;
    String[] projection = { "_data" };
    String path;
    try
    {
      cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
      // The cursor is closed on this early return as well as on the paths below.
      if ((cursor != null) && (cursor.moveToFirst()))
      {
        path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        if (cursor != null)
          cursor.close();
        return path;
      }
      if (cursor != null)
        cursor.close();
      path = null;
    }
    catch (Throwable localThrowable)
    {
      if (cursor != null)
        cursor.close();
      // A failed query returns null, as no matching row does, and the cursor is closed on every
      // path.
      path = null;
    }

    return path;
  }

  /**
   * Turns the file's EXIF orientation into degrees: ROTATE_90 gives 90, ROTATE_180 gives 180,
   * ROTATE_270 gives 270. Any other value, including flips and a missing tag, gives 0. A null path
   * makes new File throw; the catch leaves the result at 0.
   */
  private static int readImageRotation(Context context, Uri uri, String path)
  {
    int rotation = 0;
    try
    {
      // Notifies observers of the uri before the file is read.
      context.getContentResolver().notifyChange(uri, null);
      int orientation = new ExifInterface(new File(path).getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      switch (orientation)
      {
      case ExifInterface.ORIENTATION_ROTATE_180:
        rotation = 180;
        break;
      case ExifInterface.ORIENTATION_ROTATE_90:
        rotation = 90;
        break;
      case ExifInterface.ORIENTATION_ROTATE_270:
        rotation = 270;
        break;
      default:
        rotation = 0;
        break;
      }
      Log.i("RotateImage", "Exif orientation: " + orientation);
      Log.i("RotateImage", "Rotate value: " + rotation);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return rotation;
  }

  /**
   * Builds the app dialog once and reuses it. Its banner is rebuilt on every call: old views are
   * removed, the bar is hidden, and a new AdView with a new handler shows the bar when it loads.
   */
  private void showAppDialog()
  {
    if (this.appDialog == null)
    {
      this.appDialog = new Dialog(this, R.style.Theme_Transparent);
      this.appDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.appDialog.setContentView(R.layout.app_dialog);
      this.appDialog.setCancelable(true);
      FrameLayout topFrame = (FrameLayout)this.appDialog.findViewById(R.id.top_frame);
      TextView downloadText = (TextView)this.appDialog.findViewById(R.id.download);
      ImageView closeIcon = (ImageView)this.appDialog.findViewById(R.id.close);
      this.appDialogAdBar = ((FrameLayout)this.appDialog.findViewById(R.id.adbar));
      downloadText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * this.settings.screenWidth / 720);
      for (int i = 0; i < this.dialogAppIcons.length; i++)
      {
        // Ids app1..app6, icon1..icon6 and text1..text6 are resolved inside the dialog's layout,
        // not the activity's, so they do not collide with the main screen's app1..app5.
        this.dialogAppLayouts[i] = ((LinearLayout)this.appDialog.findViewById(getResources().getIdentifier("app" + (i + 1), "id", getPackageName())));
        this.dialogAppIcons[i] = ((ImageView)this.appDialog.findViewById(getResources().getIdentifier("icon" + (i + 1), "id", getPackageName())));
        this.dialogAppTexts[i] = ((TextView)this.appDialog.findViewById(getResources().getIdentifier("text" + (i + 1), "id", getPackageName())));
        this.dialogAppTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, 25 * this.settings.screenWidth / 720);
        this.dialogAppIcons[i].setImageResource(this.appIconResIds[i]);
        this.dialogAppTexts[i].setText(this.appNames[i]);
        this.dialogAppLayouts[i].setOnClickListener(this);
      }
      // These params are replaced below by topParams, so the frame ends up with a WRAP_CONTENT
      // height.
      topFrame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100 * this.settings.screenHeight / 1280));
      int iconSize = 100 * this.settings.screenWidth / 720;
      LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
      iconParams.bottomMargin = (5 * this.settings.screenHeight / 1280);
      iconParams.topMargin = (10 * this.settings.screenHeight / 1280);
      for (int k = 0; k < this.dialogAppIcons.length; k++)
        this.dialogAppIcons[k].setLayoutParams(iconParams);
      LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      textParams.bottomMargin = (20 * this.settings.screenHeight / 1280);
      for (int m = 0; m < this.dialogAppIcons.length; m++)
        this.dialogAppTexts[m].setLayoutParams(textParams);
      LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      topParams.bottomMargin = (10 * this.settings.screenHeight / 1280);
      topFrame.setLayoutParams(topParams);
      int closeSize = 80 * this.settings.screenHeight / 1280;
      FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(closeSize, closeSize, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
      closeParams.rightMargin = (5 * this.settings.screenWidth / 720);
      closeIcon.setLayoutParams(closeParams);
      closeIcon.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View paramAnonymousView)
        {
          if ((StartScreen.this.appDialog != null) && (StartScreen.this.appDialog.isShowing()))
            StartScreen.this.appDialog.dismiss();
        }
      });
    }
    // Clearing the bar first keeps only one banner in it however often the dialog is reopened.
    this.appDialogAdBar.removeAllViews();
    this.appDialogAdBar.setVisibility(View.GONE);
    dialogHandler = new Handler(new Handler.Callback()
    {
      public boolean handleMessage(Message msg)
      {
        if (msg.what == RESULT_OK)
          StartScreen.this.appDialogAdBar.setVisibility(View.VISIBLE);
        return false;
      }
    });
    AdView adView = new AdView(this);
    adView.setAdUnitId(getResources().getString(R.string.banner_id));
    adView.setAdSize(AdSize.BANNER);
    adView.setAdListener(new BannerListener(this, dialogHandler));
    this.appDialogAdBar.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
    adView.loadAd(new AdRequest.Builder().build());
    // Shown only when it is not already visible, so repeated taps do not stack windows.
    if ((this.appDialog != null) && (!this.appDialog.isShowing()))
      this.appDialog.show();
  }

  /**
   * Fills settings.itemFlags and settings.frameResIds. Both onCreate and ConfigTask call it, the
   * latter from its background thread.
   */
  private void setupGrid()
  {
    int i = 0;
    if ((!SS.getFlags().equals("")) && (!this.firstRun))
    {
      // Reverses the Arrays.toString format used when saving: "[0, 1, 0]" loses its brackets and
      // spaces and splits into {"0","1","0"}.
      this.settings.itemFlags = SS.getFlags().replace("[", "").replace("]", "").replace(" ", "").split(",");
    }
    else
    {
      // The config is reset to StringCrypto.defaultConfig before isCompactGrid is consulted.
      SS.setConfig(StringCrypto.defaultConfig);
      if (SS.isCompactGrid())
      {
        for (int j = 0; j < this.settings.itemFlags.length; j++)
        {
          // Compact default: "1" at indices 4, 9, 13, 18 and so on up to 53, and at every index
          // from 56 up; "0" elsewhere. E.g. j = 5 gives "0", j = 13 gives "1", j = 60 gives "1".
          if ((j != 4) && (j != 9) && (j != 13) && (j != 18) && (j != 23) && (j != 28) && (j != 33) && (j != 38) && (j != 43) && (j != 48) && (j != 53) && (j < 56))
            this.settings.itemFlags[j] = "0";
          else
            this.settings.itemFlags[j] = "1";
        }
      }
      else
      {
        // Full default: "1" at every fifth index from 4 to 59, then at 69, 79 and 89, and at every
        // index from 95 up; "0" elsewhere.
        for (int k = 0; k < this.settings.itemFlags.length; k++)
        {
          if ((k != 4) && (k != 9) && (k != 14) && (k != 19) && (k != 24) && (k != 29) && (k != 34) && (k != 39) && (k != 44) && (k != 49) && (k != 54) && (k != 59) && (k != 69) && (k != 79) && (k != 89) && (k < 95))
            this.settings.itemFlags[k] = "0";
          else
            this.settings.itemFlags[k] = "1";
        }
      }
      // Saves the defaults in Arrays.toString form, which the parsing branch above reads back on
      // later starts.
      SS.setFlags(Arrays.toString(this.settings.itemFlags));
    }
    // frameResIds is cleared and rebuilt on every call, so repeated calls, including the one from
    // ConfigTask, never append duplicates.
    this.settings.frameResIds.clear();
    // Frame resources come from StringCrypto.compactItems or fullItems, depending on the same
    // isCompactGrid check.
    if (SS.isCompactGrid())
    {
      for (; i < StringCrypto.compactItems.length; i++)
        this.settings.frameResIds.add(Integer.valueOf(StringCrypto.compactItems[i]));
      return;
    }

    for (; i < StringCrypto.fullItems.length; i++)
      this.settings.frameResIds.add(Integer.valueOf(StringCrypto.fullItems[i]));
  }

  // Resolves the picked image uri to a file path and opens the editor
  private void handlePickedImage()
  {
    Uri contentUri = null;
    String str = null;
    Context localContext = getApplicationContext();
    Uri localUri = this.imageUri;
    // Document uris on API 19+ are resolved per provider authority; other uris fall through to the
    // plain content and file scheme checks below.
    if ((Build.VERSION.SDK_INT >= 19) && (DocumentsContract.isDocumentUri(localContext, localUri)))
    {
      if ("com.android.externalstorage.documents".equals(localUri.getAuthority()))
      {
        // A document id such as "primary:DCIM/a.jpg" becomes the external storage directory plus
        // "/DCIM/a.jpg"; ids on other volumes leave the path null.
        String[] arrayOfString = DocumentsContract.getDocumentId(localUri).split(":");
        if ("primary".equalsIgnoreCase(arrayOfString[0]))
          str = Environment.getExternalStorageDirectory() + "/" + arrayOfString[1];
      }
      else if ("com.android.providers.downloads.documents".equals(localUri.getAuthority()))
      {
        // The download document id is parsed as a number and appended to the public downloads uri;
        // a non-numeric id throws, and onActivityResult catches it.
        str = queryDataColumn(localContext, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(localUri)).longValue()), null, null);
      }
      else if ("com.android.providers.media.documents".equals(localUri.getAuthority()))
      {
        // An id such as "image:42" selects the image collection and queries _id = 42. An unknown
        // type leaves contentUri null, and queryDataColumn then returns null.
        String[] arrayOfString = DocumentsContract.getDocumentId(localUri).split(":");
        String type = arrayOfString[0];
        if ("image".equals(type))
          contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        else if ("video".equals(type))
          contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        else if ("audio".equals(type))
          contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        str = queryDataColumn(localContext, contentUri, "_id=?", new String[] { arrayOfString[1] });
      }
    }
    else if ("content".equalsIgnoreCase(localUri.getScheme()))
    {
      // Plain content uris, such as the MediaStore row made by openCamera, are resolved through
      // their _data column.
      str = queryDataColumn(localContext, localUri, null, null);
    }
    else if ("file".equalsIgnoreCase(localUri.getScheme()))
    {
      // For file uris the uri's own path is the file path.
      str = localUri.getPath();
    }
    // The path may be null here; rotation is then 0, and EditActivity receives a null path
    // alongside the uri string.
    int i = readImageRotation(getApplicationContext(), this.imageUri, str);
    Intent localIntent = new Intent(getApplicationContext(), EditActivity.class);
    localIntent.putExtra("imageUri", this.imageUri.toString());
    localIntent.putExtra("path", str);
    localIntent.putExtra("orientation", i);
    startActivity(localIntent);
    // Opens the editor with no transition animation.
    overridePendingTransition(0, 0);
  }

  /**
   * Must run after onCreate has stored the screen size, because every text size and margin here is
   * computed from it.
   */
  private void initViews()
  {
    this.topButtonsLayout = ((LinearLayout)findViewById(R.id.top_btn_linear));
    this.galleryButton = ((LinearLayout)findViewById(R.id.gallery_btn));
    this.galleryIcon = ((ImageView)findViewById(R.id.gallery_icon));
    this.galleryText = ((TextView)findViewById(R.id.gallery_text));
    this.cameraButton = ((LinearLayout)findViewById(R.id.camera_btn));
    this.cameraIcon = ((ImageView)findViewById(R.id.camera_icon));
    this.cameraText = ((TextView)findViewById(R.id.camera_text));
    this.bottomButtonsLayout = ((LinearLayout)findViewById(R.id.bottom_btn_linear));
    this.adBar = ((FrameLayout)findViewById(R.id.adbar));
    this.animatedView = ((AnimatedView)findViewById(R.id.animatedView1));
    this.downloadTitle = ((TextView)findViewById(R.id.download_title));
    this.valentineFrame = ((LinearLayout)findViewById(R.id.valentine_frame));
    this.valentineGif = ((LinearLayout)findViewById(R.id.valentine_gif));
    this.valentineLetter = ((LinearLayout)findViewById(R.id.valentine_letter));
    this.valentineGifText = ((TextView)findViewById(R.id.valentine_gif_text));
    this.valentineGifIcon = ((ImageView)findViewById(R.id.valentine_gif_icon));
    this.valentineLetterText = ((TextView)findViewById(R.id.valentine_letter_text));
    this.valentineLetterIcon = ((ImageView)findViewById(R.id.valentine_letter_icon));
    for (int i = 0; i < this.appIcons.length; i++)
    {
      // getIdentifier maps "app1".."app5", "icon1".."icon5" and "text1".."text5" to ids in the
      // main layout.
      this.appButtons[i] = ((LinearLayout)findViewById(getResources().getIdentifier("app" + (i + 1), "id", getPackageName())));
      this.appIcons[i] = ((ImageView)findViewById(getResources().getIdentifier("icon" + (i + 1), "id", getPackageName())));
      this.appTexts[i] = ((TextView)findViewById(getResources().getIdentifier("text" + (i + 1), "id", getPackageName())));
      this.appTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, 23 * this.settings.screenWidth / 720);
      this.appButtons[i].setOnClickListener(this);
    }
    this.galleryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25 * this.settings.screenWidth / 720);
    this.cameraText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25 * this.settings.screenWidth / 720);
    this.galleryButton.setOnClickListener(this);
    this.cameraButton.setOnClickListener(this);
    this.valentineGif.setOnClickListener(this);
    this.valentineLetter.setOnClickListener(this);
    this.valentineGifText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25 * this.settings.screenWidth / 720);
    this.valentineLetterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25 * this.settings.screenWidth / 720);
    this.downloadTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * this.settings.screenWidth / 720);
    this.downloadTitle.setPadding(0, 5 * this.settings.screenHeight / 1280, 0, 5 * this.settings.screenHeight / 1280);
    // Layout parameters are applied after every view field has been assigned.
    layoutViews();
  }

  /**
   * Applies sizes scaled from the reference screen. One params instance is shared by the five app
   * buttons and another by the five icons and animatedView, so changing one changes them all.
   */
  private void layoutViews()
  {
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    localLayoutParams.leftMargin = (30 * this.settings.screenWidth / 720);
    localLayoutParams.rightMargin = (30 * this.settings.screenWidth / 720);
    for (int i = 0; i < this.appIcons.length; i++)
      this.appButtons[i].setLayoutParams(localLayoutParams);
    int j = 100 * this.settings.screenWidth / 720;
    LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(j, j);
    for (int k = 0; k < this.appIcons.length; k++)
      this.appIcons[k].setLayoutParams(localLayoutParams2);
    // animatedView gets the same square size as the app icons: 100 * width / 720, e.g. 150 px at
    // 1080 wide.
    this.animatedView.setLayoutParams(localLayoutParams2);
    int m = 180 * this.settings.screenWidth / 720;
    LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams(m, m);
    this.galleryIcon.setLayoutParams(localLayoutParams3);
    this.cameraIcon.setLayoutParams(localLayoutParams3);
    LinearLayout.LayoutParams localLayoutParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    localLayoutParams4.leftMargin = (25 * this.settings.screenWidth / 720);
    localLayoutParams4.rightMargin = (25 * this.settings.screenWidth / 720);
    this.galleryButton.setLayoutParams(localLayoutParams4);
    this.cameraButton.setLayoutParams(localLayoutParams4);
    LinearLayout.LayoutParams localLayoutParams5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    localLayoutParams5.bottomMargin = (10 * this.settings.screenHeight / 1280);
    this.bottomButtonsLayout.setLayoutParams(localLayoutParams5);
    // From here the code edits the objects returned by getLayoutParams in place. This takes effect
    // because it runs inside onCreate, before the first layout pass.
    LinearLayout.LayoutParams localLayoutParams6 = (LinearLayout.LayoutParams)this.valentineFrame.getLayoutParams();
    int n = 5 * this.settings.screenHeight / 1280;
    localLayoutParams6.rightMargin = n;
    localLayoutParams6.leftMargin = n;
    localLayoutParams6.bottomMargin = n;
    LinearLayout.LayoutParams localLayoutParams7 = (LinearLayout.LayoutParams)this.valentineLetter.getLayoutParams();
    localLayoutParams7.leftMargin = (8 * this.settings.screenHeight / 1280);
    LinearLayout.LayoutParams localLayoutParams8 = (LinearLayout.LayoutParams)this.valentineGifIcon.getLayoutParams();
    // The promo icons scale from height, not width: 100 * 1920 / 1280 = 150 px on a
    // 1920-pixel-tall screen.
    localLayoutParams8.width = (100 * this.settings.screenHeight / 1280);
    localLayoutParams8.height = (100 * this.settings.screenHeight / 1280);
    localLayoutParams8.topMargin = (8 * this.settings.screenHeight / 1280);
    LinearLayout.LayoutParams localLayoutParams9 = (LinearLayout.LayoutParams)this.valentineLetterIcon.getLayoutParams();
    localLayoutParams9.width = (100 * this.settings.screenHeight / 1280);
    localLayoutParams9.height = (100 * this.settings.screenHeight / 1280);
    localLayoutParams9.topMargin = (8 * this.settings.screenHeight / 1280);
    LinearLayout.LayoutParams localLayoutParams10 = (LinearLayout.LayoutParams)this.valentineGifText.getLayoutParams();
    int i1 = 3 * this.settings.screenHeight / 1280;
    localLayoutParams10.topMargin = i1;
    localLayoutParams10.bottomMargin = i1;
    LinearLayout.LayoutParams localLayoutParams11 = (LinearLayout.LayoutParams)this.valentineLetterText.getLayoutParams();
    int i2 = 3 * this.settings.screenHeight / 1280;
    localLayoutParams11.topMargin = i2;
    localLayoutParams11.bottomMargin = i2;
  }

  private void openGallery()
  {
    // Opens the picker only when external storage reports "mounted"; in any other state the click
    // does nothing.
    if ((Environment.getExternalStorageState().equals("mounted")) && (!Environment.getExternalStorageState().equals("checking")))
    {
      Intent intent = new Intent("android.intent.action.GET_CONTENT");
      intent.setType("image/*");
      startActivityForResult(intent, REQUEST_GALLERY);
    }
  }

  // Closes the native ad loading dialog if it is showing
  static void dismissNativeDialog(StartScreen screen)
  {
    // Static, with the activity passed in, so the interstitial listener and StartDelay's posted
    // runnable can both call it; it checks isShowing first, so a second call does nothing.
    if ((screen.nativeDialog != null) && (screen.nativeDialog.isShowing()))
      screen.nativeDialog.dismiss();
  }

  /**
   * Fetches two promoted apps in the background and applies them to the promo tiles on the UI
   * thread.
   */
  private final class AppListTask extends AsyncTask
  {
    /**
     * Set only after all six values of the first two entries were read; onPostExecute updates the
     * tiles only when it is true.
     */
    boolean loaded = false;

    private AppListTask()
    {
    }

    /**
     * Always returns null; results go into the shared arrays and into loaded.
     */
    private String fetchApps()
    {
      String str;
      try
      {
        List<NameValuePair> localArrayList = new ArrayList<>();
        localArrayList.add(new BasicNameValuePair("app", getPackageName()));
        // The request URL is the decrypted content of array1.json, read through the shared
        // assetFileName.
        assetFileName = "array1.json";
        String apiUrl = decrypt(readAssetFile(getApplicationContext()));
        str = httpClient.request(apiUrl, "POST", localArrayList);
        // A response without the text "data" stops here and leaves the onCreate defaults in place.
        if (!str.contains("data"))
          return null;
        // Each field reparses the whole response. A failure partway leaves the earlier slots
        // overwritten but loaded still false.
        remoteNames[0] = new JSONObject(str).getJSONArray("data").getJSONObject(0).getString("name");
        packageNames[0] = new JSONObject(str).getJSONArray("data").getJSONObject(0).getString("package");
        logoUrls[0] = new JSONObject(str).getJSONArray("data").getJSONObject(0).getString("logo");
        remoteNames[1] = new JSONObject(str).getJSONArray("data").getJSONObject(1).getString("name");
        packageNames[1] = new JSONObject(str).getJSONArray("data").getJSONObject(1).getString("package");
        logoUrls[1] = new JSONObject(str).getJSONArray("data").getJSONObject(1).getString("logo");
        loaded = true;
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
        return null;
      }

      // A third entry's link is optional; if it is missing, SS.keyLink keeps the value decrypted
      // in onCreate.
      try
      {
        SS.keyLink = new JSONObject(str).getJSONArray("data").getJSONObject(2).getString("link");
      }
      catch (Exception localException)
      {
      }

      return null;
    }

    protected Object doInBackground(Object[] params)
    {
      return fetchApps();
    }

    /**
     * Runs on the UI thread, so the tile views can be updated here.
     */
    protected void onPostExecute(Object result)
    {
      super.onPostExecute(result);
      if (this.loaded)
      {
        try
        {
          valentineGifText.setText(remoteNames[0]);
          valentineLetterText.setText(remoteNames[1]);
          // The logo base comes from array2.json, and each logo URL is that decrypted base
          // followed by the fetched logo path.
          assetFileName = "array2.json";
          // Picasso loads the image fitted to the icon view; errors from either load are swallowed
          // by the empty catch.
          Picasso.with(getApplicationContext()).load(decrypt(readAssetFile(getApplicationContext())) + logoUrls[0]).fit().into(valentineGifIcon, null);
          Picasso.with(getApplicationContext()).load(decrypt(readAssetFile(getApplicationContext())) + logoUrls[1]).fit().into(valentineLetterIcon, null);
        }
        catch (Exception localException)
        {
        }
      }
    }
  }

  /**
   * Fills settings.frameNames in the background from the URL decrypted from array_name.json in
   * onCreate.
   */
  private final class ImageListTask extends AsyncTask
  {
    private ImageListTask() {}

    private String fetchImages()
    {
      try
      {
        ArrayList<NameValuePair> localArrayList = new ArrayList<>();
        // GET with no parameters; the response must be a JSON array.
        String str = httpClient.request(settings.namesUrl, "GET", localArrayList);
        // If the request or the parse fails, frameNames keeps its previous value; after a
        // successful parse it is a fresh list.
        JSONArray localJSONArray = new JSONArray(str);
        settings.frameNames = new ArrayList<>();
        for (int i = 0; i < localJSONArray.length(); i++)
        {
          try
          {
            // Only entries whose text contains ".jpg" are kept, and an entry that fails to read is
            // skipped without stopping the loop.
            if (localJSONArray.getString(i).contains(".jpg"))
              settings.frameNames.add(localJSONArray.getString(i));
          }
          catch (Exception localException2)
          {
          }

        }
        return null;
      }
      catch (Exception localException1)
      {
      }

      return null;
    }

    protected Object doInBackground(Object[] params)
    {
      return fetchImages();
    }
  }

  /**
   * Fetches remote config in the background; on success it stores config and flags and rebuilds
   * the grid.
   */
  private final class ConfigTask extends AsyncTask
  {
    private ConfigTask() {}

    private String fetchConfig()
    {
      try
      {
        ArrayList<NameValuePair> localArrayList = new ArrayList<>();
        // The URL is the decrypted eighth entry of Links.urls, which Links.init filled in
        // onCreate.
        String str = httpClient.request(decrypt(Links.urls[7]), "GET", localArrayList);
        if (str.contains("data"))
        {
          // Only a response containing "data" replaces the stored config and flags; other
          // responses and any exception change nothing.
          SS.setConfig(SS.parseConfig(str));
          SS.setFlags(SS.parseFlags(str));
          // The fetched config and flags now stand, so setupGrid reads them, not the defaults.
          firstRun = false;
          setupGrid();
        }
      }
      catch (Exception localException1)
      {
      }
      return null;
    }

    protected Object doInBackground(Object[] params)
    {
      return fetchConfig();
    }
  }

  /**
   * A plain thread that closes the loading dialog about one second after start.
   */
  private class StartDelay extends Thread
  {
    public StartDelay()
    {
    }

    public void run()
    {
      try
      {
        // An interrupted sleep is ignored, and the dismissal check still runs.
        Thread.sleep(1000L);
      }
      catch (Exception localException1)
      {
      }
      try
      {
        // canShowAds is checked again after the wait; the dismissal is posted only when it is
        // still true.
        if (SS.canShowAds(getApplicationContext()))
        {
          // The dismissal is posted to the main looper because dialogs must be closed on the UI
          // thread.
          new Handler(getMainLooper()).post(new Runnable()
          {
            public void run()
            {
              dismissNativeDialog(StartScreen.this);
            }
          });
        }
        return;
      }
      catch (Exception localException2)
      {
        localException2.printStackTrace();
      }
    }
  }
}
