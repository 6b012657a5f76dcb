/*
 * Runs the photo edit screen. It decodes the picture named in the launch extras, shows it, and
 * fills a horizontal strip with frame thumbnails loaded by Picasso; each frame is locked or
 * unlocked by its settings.itemFlags entry. Tapping an unlocked frame records selectedIndex and
 * then either reuses that frame's cached result in frameBitmaps or hands over to Links.start. When
 * the interstitial closes, processImage sends the photo through EffectApi, and fetchResult polls
 * until a result URL can be shown and cached. The seek bar then blends the photo with that result
 * through Links.blend, and saving writes currentBitmap as a PNG under the public Pictures folder
 * and opens a share dialog. A second route, UploadTask, pads the photo with a white border,
 * shrinks and encodes it, and posts it, raising effectType after each reply that lacks file_link.
 */
package com.talsato.photoeffectnew;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.graphics.BitmapCompat;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.effects.client.http.ResponseHandler;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import ads.BannerListener;
import effects.DeviceHelper;
import effects.EffectApi;
import effects.InterstitialHelper;
import effects.Links;
import effects.UriBitmapLoader;
import loader.ImageDecoder;
import quality.ImageQuality;
import util.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The activity is the click listener for the back and save buttons only; thumbnails use
 * frameClickListener, and each dialog button has its own listener.
 */
public class EditActivity extends Activity implements OnClickListener{

	ImageView backButton;
	
	ImageView saveButton;
	
	/**
	 * The five frame arrays share one index, the thumbnail's position in the strip, and
	 * populateFrames or populatePremiumFrames sizes them together.
	 */
	FrameLayout[] frameLayouts;
	
	ImageView[] frameImages;
	
	ImageView[] selectIcons;
	
	FrameLayout photoFrame;
	
	HorizontalScrollView scrollView;
	
	LinearLayout frameContainer,bottomLinear;
	
	/**
	 * Holds the processed result for each frame and is null until fetchResult stores one; a
	 * non-null entry lets a later tap show it without a new request.
	 */
	Bitmap[] frameBitmaps;
	
	SeekBar seekBar;
	
	/**
	 * sourceBitmap is the decoded original that buildAndUpload pads. currentBitmap is what the
	 * screen shows and what saveImage writes, so it must be set before a save.
	 */
	Bitmap sourceBitmap,currentBitmap;
	
	/**
	 * Stays -1 until a frame is tapped. applyBlend does nothing while it is -1, and processImage,
	 * fetchResult and buildAndUpload index arrays with it.
	 */
	int selectedIndex = -1;
	int previousIndex = -1;
	
	boolean flag = false;
	
	Handler saveDialogHandler,nativeDialogHandler,bannerHandler;
	
	Dialog saveDialog;
	
	ImageView dialogImage;
	
	ProgressBar dialogProgress,progressBar;
	
	/**
	 * saveImage sets it before the write and sets it back to null on failure; the save dialog
	 * preview and both share buttons read the file at this path.
	 */
	String savedPath;
	
	FrameLayout dialogAdBar,adBar,nativeFrame;
	
	/**
	 * Raw reply of the last UploadTask post; onPostExecute replaces it with the output file URL
	 * when the reply holds file_link.
	 */
	String serverResponse;
	
	DisplayImageOptions displayOptions;
	
	/**
	 * Passed to EffectApi as it is. buildAndUpload declares its own local serverName, so this
	 * field stays unchanged.
	 */
	String serverName = "";
	
	UploadTask uploadTask;
	
	/**
	 * Parsed from the imageUri extra; applyBlend and processImage reload the full photo from it
	 * through UriBitmapLoader.
	 */
	Uri imageUri;
	
	ImageView[] lockIcons;
	
	Dialog nativeDialog;
	
	TextView nativeDescText;
	
	Animation slideAnimation;
	
	TextView internetText;
	
	ImageView editedImage;
	
	DeviceHelper shareHelper;
	
	/**
	 * Size of the white-padded image, recorded in buildAndUpload when the padded file is first
	 * written.
	 */
	int resultWidth,resultHeight;
	
	InterstitialHelper interstitialAd;
	
	
	/**
	 * Sizes every view from settings.screenWidth and screenHeight against a 720 by 1280 reference,
	 * so a size written as screenHeight * 90 / 1280 becomes 135 px on a 1920 px tall screen. The
	 * save button starts disabled at half alpha and the seek bar starts hidden; fetchResult
	 * enables both once a processed result loads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Keeps the display from sleeping while this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Called with true here and in showSaveDialog; the back button, the home icon and countAd
		// call it with false.
		settings.loadOrShowInterstitial(getApplicationContext(), true);
		
		// fetchResult displays results through ImageLoader with these options, caching them both
		// in memory and on disk.
		displayOptions	=	 new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true).build();
		
		backButton = (ImageView)findViewById(R.id.back_btn);
		saveButton = (ImageView)findViewById(R.id.save_btn);
		
		photoFrame = (FrameLayout)findViewById(R.id.photo_frame);
		
		scrollView = (HorizontalScrollView)findViewById(R.id.horizontalview);
		
		frameContainer = (LinearLayout)findViewById(R.id.linear_scroll);
		
		bottomLinear = (LinearLayout)findViewById(R.id.bottom_linear);
		
		adBar = (FrameLayout)findViewById(R.id.adbar);
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		editedImage = (ImageView)findViewById(R.id.edited_image);
		
		seekBar = (SeekBar)findViewById(R.id.discreteSeekBar1);
		
		internetText = (TextView)findViewById(R.id.internet);
		internetText.setVisibility(View.GONE);
		
		slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.from_toptobottom);
		
		// The strip height is 200/1280 of the screen height, for example 300 px when screenHeight
		// is 1920.
		int dp_80 = (settings.screenHeight * 200)/1280;
		
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, dp_80);
		
		scrollView.setLayoutParams(params1);
		
		// Back and save are squares pinned to the top corners, 90/1280 of the screen height on a
		// side, for example 90 px on a 1280 px screen.
		int dp_50 = (settings.screenHeight * 90)/1280;
		
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(dp_50,dp_50, android.view.Gravity.LEFT|Gravity.TOP);
		backButton.setLayoutParams(params2);
		
		
		params2 = new FrameLayout.LayoutParams(dp_50,dp_50, android.view.Gravity.RIGHT|Gravity.TOP);
		saveButton.setLayoutParams(params2);
		
		// The name dp_50 is reused for the progress bar side, which is 120/720 of the width, for
		// example 180 px when screenWidth is 1080.
		dp_50 = (settings.screenWidth * 120)/720;
		
		params2 = new FrameLayout.LayoutParams(dp_50,dp_50, android.view.Gravity.CENTER);
		progressBar.setLayoutParams(params2);
		
		params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER);
		photoFrame.setLayoutParams(params2);
		
		
		// The seek bar width is 710/720 of the screen width, which leaves 5 px on each side at 720
		// px. Its inner padding below is 30/720 of the width.
		int dp_600 = (settings.screenWidth * 710)/720;
		
		FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(dp_600,ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER);
		params3.topMargin = params3.bottomMargin = (settings.screenHeight * 10)/1280;
		seekBar.setLayoutParams(params3);
		
		dp_600 = (settings.screenWidth * 30)/720;
		seekBar.setPadding(dp_600, 0, dp_600, 0);
		
		dp_80 = (settings.screenHeight * 70)/1280;
		
		FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,dp_80, android.view.Gravity.TOP);
		internetText.setLayoutParams(params4);
		
		// The size is set in raw pixels at 40/720 of the width, so it follows screen width and not
		// the user's font scale.
		internetText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (settings.screenWidth * 40)/720);
		
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		// Save stays off until fetchResult has a result to write, because before that
		// currentBitmap may be null.
		saveButton.setEnabled(false);
		
		ViewHelper.setAlpha(saveButton, 0.5f);
		
		seekBar.setVisibility(View.GONE);
		
		// The branch on SS.useFrameIds picks the thumbnail source: populatePremiumFrames works
		// from frameResIds and populateFrames from frameNames.
		if(SS.useFrameIds())
			populatePremiumFrames();
		else
			populateFrames();
		
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Each change reblends from the photo at imageUri. This includes setProgress calls
				// from resetSeekBar, which arrive here only when the value actually changes.
				applyBlend(progress);
			}
		});
		if (android.os.Build.VERSION.SDK_INT > 9) {
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
	    }
		
		// A missing extra or a decode error is only printed. The lines after the failing call are
		// skipped, so sourceBitmap or imageUri can stay null and the progress bar stays visible.
		try
		{
			Bundle bundle = getIntent().getExtras();
			
			// getInt returns 0 when the orientation extra is absent, and that value is passed to
			// ImageDecoder along with the path.
			sourceBitmap = ImageDecoder.decode(bundle.getString("path"),bundle.getInt("orientation"));
			
			editedImage.setImageBitmap(sourceBitmap);
			
			progressBar.setVisibility(View.GONE);
			imageUri = Uri.parse(bundle.getString("imageUri"));
			
		}
		catch(final Exception e)
		{
			e.printStackTrace();
		}
		
		// Lifting a finger on the strip counts toward the next interstitial. Returning false lets
		// the scroll view still handle the gesture.
		scrollView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					countAd();
				}
				return false;
			}
		});
		
		adBar.setVisibility(View.GONE);
		
		// adBar stays hidden until bannerHandler, which is handed to BannerListener below,
		// receives a message whose what equals Activity.RESULT_OK.
		bannerHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if(msg.what == Activity.RESULT_OK)
				{
					adBar.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		
		com.google.android.gms.ads.AdView mAdView = new com.google.android.gms.ads.AdView(this);
		mAdView.setAdUnitId(getResources().getString(R.string.banner_id));
		mAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
		mAdView.setAdListener(new BannerListener(this, bannerHandler));
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER_HORIZONTAL);
        adBar.addView(mAdView,params);
        
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
        shareHelper = new DeviceHelper(this);
        interstitialAd = new InterstitialHelper(this);
        // Each close of this interstitial starts a new effect request for the frame at
        // selectedIndex.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
			
			@Override
			public void onAdClosed() {
				processImage();
			}
		});
        
        // When the screen opens offline, the banner appears at once, without the slide animation
        // that later taps use.
        if(!SS.isOnline(getApplicationContext()))
        	internetText.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The frame waiting to be unlocked while VideoScreen runs; onActivityResult clears the lock at
	 * this index.
	 */
	int pendingIndex = 0;
	
	/**
	 * Inflates one item per frameNames entry and adds it to frameContainer. settings.itemFlags is
	 * read with the same index, so it needs at least as many entries as frameNames. An entry equal
	 * to "0", ignoring case, hides the lock icon, and any other value shows it. Thumbnails are
	 * squares of 180/720 of the width with 7/720 side margins, for example 270 px with 10 px
	 * margins at 1080 px wide.
	 */
	private void populateFrames()
	{
		frameLayouts = new FrameLayout[settings.frameNames.size()];
		frameImages = new ImageView[settings.frameNames.size()];
		selectIcons = new ImageView[settings.frameNames.size()];
		frameBitmaps = new Bitmap[settings.frameNames.size()];
		lockIcons = new ImageView[settings.frameNames.size()];
		
		int dp_60 = (settings.screenWidth * 180)/720;
		int height = (settings.screenWidth * 40)/720;
		
		for(int i = 0;i < settings.frameNames.size();i++)
		{
			View view = getLayoutInflater().inflate(R.layout.frame_list_item, null);
			
			frameLayouts[i] = (FrameLayout)view.findViewById(R.id.frame);
			
			selectIcons[i] = (ImageView)view.findViewById(R.id.select);
			
			frameImages[i] = (ImageView)view.findViewById(R.id.image);
			
			TextView text = (TextView)view.findViewById(R.id.name);
			
			lockIcons[i] = (ImageView)view.findViewById(R.id.lock);
			
			// The select icon is always visible; frameClickListener marks the chosen frame by
			// swapping the icon's background, not its visibility.
			selectIcons[i].setVisibility(View.VISIBLE);
			
			FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(dp_60, dp_60, android.view.Gravity.CENTER);
			
			int dp_current  = (settings.screenWidth * 7)/720;
			
			params1.leftMargin = params1.rightMargin = dp_current;
			
			frameLayouts[i].setLayoutParams(params1);
			
			FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,height, android.view.Gravity.BOTTOM);
			
			text.setLayoutParams(params3);
			
			if(settings.itemFlags[i].equalsIgnoreCase("0"))
				lockIcons[i].setVisibility(View.GONE);
			else
				lockIcons[i].setVisibility(View.VISIBLE);
			
			// The thumbnail URL is settings.baseUrl followed by the frame name. The callbacks are
			// empty, so a failed load leaves the image view as it was.
			Picasso.with(getApplicationContext()).load(settings.baseUrl + settings.frameNames.get(i))
			.into(frameImages[i], new Callback(){

				@Override
				public void onSuccess() {
				}

				@Override
				public void onError() {
				}});
			
			frameImages[i].setOnClickListener(frameClickListener);
			
			frameContainer.addView(view);
		}
	}
	
	/**
	 * Uses the same layout as populateFrames, but the item count comes from frameResIds and each
	 * thumbnail URL comes from SS.frameUrl with that id. itemFlags is again read by the same
	 * index.
	 */
	private void populatePremiumFrames()
	{
		frameLayouts = new FrameLayout[settings.frameResIds.size()];
		frameImages = new ImageView[settings.frameResIds.size()];
		selectIcons = new ImageView[settings.frameResIds.size()];
		frameBitmaps = new Bitmap[settings.frameResIds.size()];
		lockIcons = new ImageView[settings.frameResIds.size()];
		
		int dp_60 = (settings.screenWidth * 180)/720;
		int height = (settings.screenWidth * 40)/720;
		
		for(int i = 0;i < settings.frameResIds.size();i++)
		{
			View view = getLayoutInflater().inflate(R.layout.frame_list_item, null);
			
			frameLayouts[i] = (FrameLayout)view.findViewById(R.id.frame);
			
			selectIcons[i] = (ImageView)view.findViewById(R.id.select);
			
			frameImages[i] = (ImageView)view.findViewById(R.id.image);
			
			TextView text = (TextView)view.findViewById(R.id.name);
			
			lockIcons[i] = (ImageView)view.findViewById(R.id.lock);
			
			selectIcons[i].setVisibility(View.VISIBLE);
			
			FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(dp_60, dp_60, android.view.Gravity.CENTER);
			
			int dp_current  = (settings.screenWidth * 7)/720;
			
			params1.leftMargin = params1.rightMargin = dp_current;
			
			frameLayouts[i].setLayoutParams(params1);
			
			FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,height, android.view.Gravity.BOTTOM);
			
			text.setLayoutParams(params3);
			
			if(settings.itemFlags[i].equalsIgnoreCase("0"))
				lockIcons[i].setVisibility(View.GONE);
			else
				lockIcons[i].setVisibility(View.VISIBLE);
			
			Picasso.with(getApplicationContext()).load(SS.frameUrl(settings.frameResIds.get(i).intValue()))
			.into(frameImages[i], new Callback(){

				@Override
				public void onSuccess() {
				}

				@Override
				public void onError() {
				}});
			
			
			frameImages[i].setOnClickListener(frameClickListener);
			
			frameContainer.addView(view);
		}
	}
	
	/**
	 * The back key is ignored. The back button and the save dialog's home icon are the ways out,
	 * and both call loadOrShowInterstitial(false) before finish.
	 */
	@Override
	public void onBackPressed()
	{
	}

	/**
	 * Back finishes the activity right after the interstitial call with false. Save runs only when
	 * SS.isOnline reports true; otherwise the offline banner slides in once and stays until a tap
	 * on an unlocked frame hides it.
	 */
	@Override
	public void onClick(View v) {
		
		if(v == backButton)
		{
			settings.loadOrShowInterstitial(getApplicationContext(), false);
			finish();
		}
		else if(v == saveButton)
		{
			if(SS.isOnline(getApplicationContext()))
				new SaveImageTask().execute();
			else
			{
				if(internetText.getVisibility() == View.GONE)
        		{
        			internetText.setVisibility(View.VISIBLE);
        			internetText.startAnimation(slideAnimation);
        		}
			}
		}
	}

	/**
	 * Handles thumbnail taps. While online, the loop walks every thumbnail: the tapped one is
	 * handled and every other one loses its highlight. A tap on an unlocked frame counts toward an
	 * ad, hides the offline banner and highlights the frame. If that frame has no cached result,
	 * Links.start is called; if it has one, the result is shown at once, and a repeat tap on the
	 * already selected frame changes nothing. A tap on a locked frame saves pendingIndex and opens
	 * VideoScreen with request code 701.
	 */
	private OnClickListener frameClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(SS.isOnline(getApplicationContext()))
			{
				for(int i = 0;i < frameImages.length;i++)
				{
					if(v == frameImages[i])
					{	
						if(settings.itemFlags[i].equalsIgnoreCase("0"))
						{
							countAd();
							
							internetText.setVisibility(View.GONE);
							
							selectIcons[i].setBackgroundResource(R.drawable.selected);
							
							if(frameBitmaps[i] == null)
							{
								selectedIndex = i;
								
								// frameBitmaps[i] is null here, so any applyBlend this reset
								// triggers returns without drawing.
								resetSeekBar();
								
								Links.start(EditActivity.this);
							}
							else
							{
								if(selectedIndex != i)
								{
									selectedIndex  = i;
									// Resetting first means that any blend fired by setProgress is
									// overwritten by the plain cached result assigned next.
									resetSeekBar();
									
									currentBitmap = frameBitmaps[i];
									
									editedImage.setImageBitmap(currentBitmap);
								}
							}
						}
						else
						{
							// The highlight of a locked frame is left as it was; only the other
							// thumbnails are cleared.
							pendingIndex = i;
							
							Intent intent = new Intent(EditActivity.this,VideoScreen.class);
							startActivityForResult(intent, 701);
						}
					}
					else
					{
						selectIcons[i].setBackgroundResource(0);
					}
				}
			}
			else
			{
				if(internetText.getVisibility() == View.GONE)
        		{
        			internetText.setVisibility(View.VISIBLE);
        			internetText.startAnimation(slideAnimation);
        		}
			}
		}
	};
	
	/**
	 * Other request codes and results are ignored, so a cancelled video leaves the frame locked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A watched video unlocks the frame that was tapped
		if(requestCode == 701 && resultCode == Activity.RESULT_OK)
		{
			settings.itemFlags[pendingIndex] = "0";
			
			// The flags are stored as Arrays.toString text, for example "[0, 0, 1]" for three
			// entries where only the last is still locked.
			SS.setFlags(Arrays.toString(settings.itemFlags));
			
			lockIcons[pendingIndex].setVisibility(View.GONE);
		}
	}
	
	String tempPath = "";
	
	/**
	 * Passes progress straight to Links.blend, together with the photo reloaded from imageUri
	 * (size argument 1920) and the frame's cached result. With no frame chosen, or no result yet
	 * for it, the display is left alone.
	 */
	private void applyBlend(int progress)
	{
		if(selectedIndex != -1)
		{
			Bitmap frame = frameBitmaps[selectedIndex];
			
			if(frame != null)
			{
				currentBitmap = Links.blend(UriBitmapLoader.load(imageUri, getContentResolver(), 1920), frame, progress);
				editedImage.setImageBitmap(currentBitmap);
			}
		}
	}
	
	/**
	 * Writes currentBitmap on a background thread. Then, on the UI thread, it asks the media
	 * scanner to index the file and opens the save dialog. A failed write leaves savedPath null,
	 * and then a toast tells of it and no dialog opens.
	 */
	class SaveImageTask extends AsyncTask
	{

		@Override
		protected Object doInBackground(Object... params) {
			saveImage();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(savedPath == null)
			{
				progressBar.setVisibility(View.GONE);
				Toast.makeText(EditActivity.this, "The photo could not be saved.", Toast.LENGTH_LONG).show();
				return;
			}
			try {
				// On API 19 and above only the new file is scanned; older versions get a
				// media-mounted broadcast for the whole public Pictures folder.
				if (android.os.Build.VERSION.SDK_INT >= 19) {  //Build.VERSION_CODES.KITKAT
		            Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
		            Uri contentUri = Uri.fromFile(new File(savedPath));
		            mediaScanIntent.setData(contentUri);
		            sendBroadcast(mediaScanIntent);
		        } else {
		        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
		                Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES))));
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			progressBar.setVisibility(View.GONE);
			
			showSaveDialog();
		
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Runs on the SaveImageTask worker thread. The target folder is "Pic Photo Art Effect" under
	 * the public Pictures directory, created with its parents if absent. The file name carries a
	 * timestamp to the second, so two saves in the same second use the same path and the later
	 * write replaces the earlier file. savedPath is set before writing so that the compress check
	 * and the catch blocks can clear it.
	 */
	private void saveImage()
	{
		File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		
		file = new File(file,"Pic Photo Art Effect");

	    if (!file.exists()) {
	        file.mkdirs();
	    }
	    
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    
	    String fileName = "photo_art_" + timeStamp + ".png";
	    
	    savedPath = file.getPath() + File.separator + fileName;
	    
	    FileOutputStream out = null;
	    try {
            String filename = savedPath;
            out = new FileOutputStream(filename);
            // compress answers false when the stream fails, as on a full disk
            if(!currentBitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
            	savedPath = null;
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            savedPath = null;
        } catch (IOException e) {
            e.printStackTrace();
            savedPath = null;
        } finally {
        	// The stream is closed on every path. A failure to close is printed and does not clear
        	// savedPath.
        	try {
        		if(out != null)
        			out.close();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
	}
	
	/**
	 * The first call builds the dialog and its listeners, and later calls reuse them. Each call
	 * replaces the banner, reloads the preview from savedPath and shows the dialog. The dialog is
	 * not cancelable, so the close and home icons are the only ways out: close only dismisses it,
	 * while home also leaves the screen.
	 */
	private void showSaveDialog()
	{
		if(saveDialog == null)
		{
			saveDialog = new Dialog(this, R.style.Theme_Transparent);
			
			saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			
			saveDialog.setContentView(R.layout.save_dialog);
			
			saveDialog.setCancelable(false);
			
			LinearLayout mainLinear = (LinearLayout)saveDialog.findViewById(R.id.main_linear);
			
			FrameLayout topLinear = (FrameLayout)saveDialog.findViewById(R.id.top_linear);
			
			ImageView homeIcon = (ImageView)saveDialog.findViewById(R.id.home);
			
			TextView text = (TextView)saveDialog.findViewById(R.id.title);
			
			ImageView closeIcon = (ImageView)saveDialog.findViewById(R.id.close);
			
			FrameLayout imageFrame = (FrameLayout)saveDialog.findViewById(R.id.image_frame);
			
			dialogImage = (ImageView)saveDialog.findViewById(R.id.image);
			
			dialogProgress = (ProgressBar)saveDialog.findViewById(R.id.progressBar1);
			
			dialogAdBar = (FrameLayout)saveDialog.findViewById(R.id.adbar);
			
			LinearLayout buttonLinear = (LinearLayout)saveDialog.findViewById(R.id.button_linear);
			
			LinearLayout whatsAppBtn = (LinearLayout)saveDialog.findViewById(R.id.whatsapp_btn);
			ImageView whatsAppIcon = (ImageView)saveDialog.findViewById(R.id.whatsappicon);
			TextView whatsAppText = (TextView)saveDialog.findViewById(R.id.whatsapptext);
			
			LinearLayout shareBtn = (LinearLayout)saveDialog.findViewById(R.id.share_btn);
			ImageView shareIcon = (ImageView)saveDialog.findViewById(R.id.shareicon);
			TextView shareText = (TextView)saveDialog.findViewById(R.id.sharetext);
			
			LinearLayout rateBtn = (LinearLayout)saveDialog.findViewById(R.id.rate_btn);
			ImageView rateIcon = (ImageView)saveDialog.findViewById(R.id.rateicon);
			TextView rateText = (TextView)saveDialog.findViewById(R.id.ratetext);
			
			text.setPadding((settings.screenWidth * 15)/720, 0, 0, 0);
			
			int dp_80 =  (settings.screenHeight * 100)/1280;
			
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, dp_80);
	        
	        topLinear.setLayoutParams(params1);
	        
	        
	        
	        params1 = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        
	        buttonLinear.setLayoutParams(params1);
	        
	        buttonLinear.setPadding(0, (settings.screenHeight * 15)/1280, 0, (settings.screenHeight * 25)/1280);
	        
	        dp_80 =  (settings.screenWidth * 80)/720;
	        
	        params1 = new LinearLayout.LayoutParams(dp_80,dp_80);
	        params1.bottomMargin = (settings.screenWidth * 5)/720;
	        whatsAppIcon.setLayoutParams(params1);
	        shareIcon.setLayoutParams(params1);
	        rateIcon.setLayoutParams(params1);
	        
	        // The preview area is a square as wide as the screen, for example 1080 by 1080 px on a
	        // 1080 px wide device.
	        dp_80 =  (settings.screenWidth);
	        
	        params1 = new LinearLayout.LayoutParams(dp_80,dp_80);
	        
	        imageFrame.setLayoutParams(params1);
	        
	        dp_80 =  (settings.screenHeight * 80)/1280;
	        
	        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(dp_80,dp_80,Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	        
	        params2.rightMargin = (settings.screenWidth * 15)/720;
	        
	        closeIcon.setLayoutParams(params2);
	        
	        params2 = new FrameLayout.LayoutParams((settings.screenHeight * 90)/1280,(settings.screenHeight * 90)/1280,Gravity.LEFT | Gravity.CENTER_VERTICAL);
	        
	        params2.leftMargin = (settings.screenWidth * 15)/720;
	        
	        homeIcon.setLayoutParams(params2);
	        
	        params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
	    	
	        mainLinear.setLayoutParams(params2);
	        
	        params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,Gravity.CENTER);
	    	
	        dialogImage.setLayoutParams(params2);
	        
	        // The preview spinner is one tenth of the width, for example 108 px at 1080 px.
	        dp_80 = (settings.screenWidth) / 10;
	        
	        params2 = new FrameLayout.LayoutParams(dp_80, dp_80,Gravity.CENTER);
	    	
	        dialogProgress.setLayoutParams(params2);
	        
	        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scale(40));
	        
	        whatsAppText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scale(27));
	        shareText.setTextSize(TypedValue.COMPLEX_UNIT_PX,  settings.scale(30));
	        rateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scale(30));
	        
	        rateBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try
					{
						// Opens the market: URI for this app's own package. If no app handles it,
						// startActivity throws and the error is only printed.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
	        
			closeIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					saveDialog.dismiss();
				}
			});
			
			homeIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					saveDialog.dismiss();
					
					settings.loadOrShowInterstitial(getApplicationContext(), false);
					
					finish();
				}
			});
			
			
			// Both share buttons first count toward an ad, then send savedPath as a file URI
			// stream. This one also limits the target to the com.whatsapp package, and shows a
			// toast instead when isWhatsAppInstalled returns false.
			whatsAppBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					countAd();
					
					if(isWhatsAppInstalled())
					{
						File mediaFile = new File(savedPath);
						
						Intent share = new Intent(Intent.ACTION_SEND); 
				    	share.setType("image/*"); 
				    	share.setPackage("com.whatsapp");
				    	share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mediaFile));
				    	startActivity(Intent.createChooser(share, "Share Image"));
					}
					else
					{
						Toast.makeText(EditActivity.this, "Whatsapp have not been installed.", Toast.LENGTH_LONG).show();
					}
				}
			});
			
			shareBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					countAd();
					
					File mediaFile = new File(savedPath);
					
					Intent share = new Intent(Intent.ACTION_SEND); 
			    	share.setType("image/*"); 
			    	share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mediaFile));
			    	startActivity(Intent.createChooser(share, "Share Image"));
				}
			});
		}
		
		// Each call drops the previous banner and hides the bar until saveDialogHandler gets
		// RESULT_OK, so repeated saves do not stack ad views.
		dialogAdBar.removeAllViews();
		dialogAdBar.setVisibility(View.GONE);
		
		saveDialogHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if(msg.what == Activity.RESULT_OK)
				{
					dialogAdBar.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		
		com.google.android.gms.ads.AdView mAdView = new com.google.android.gms.ads.AdView(this);
		mAdView.setAdUnitId(getResources().getString(R.string.banner_id));
		mAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
		mAdView.setAdListener(new BannerListener(this, saveDialogHandler));
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER_HORIZONTAL);
        dialogAdBar.addView(mAdView,params);
        
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
        // The main spinner goes away, and the dialog's own spinner covers the preview until
        // Picasso answers.
        progressBar.setVisibility(View.GONE);
        dialogProgress.setVisibility(View.VISIBLE);
        
        Picasso picasso = Picasso.with(getApplicationContext());
        
        RequestCreator requestCreator = picasso.load(new File(savedPath));
        
        // Success and error are handled alike: both hide the spinner and show the image view.
        requestCreator.into(dialogImage, 
        		 new Callback() {
		        	
					@Override
					public void onSuccess() {
						dialogProgress.setVisibility(View.GONE);
						dialogImage.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onError() {
						dialogProgress.setVisibility(View.GONE);
						dialogImage.setVisibility(View.VISIBLE);
					}
				});
        
    	settings.loadOrShowInterstitial(getApplicationContext(), true);
        
		// saveDialog is always built by this point; the isShowing check stops a second show while
		// the dialog is already up.
		if(saveDialog != null && !saveDialog.isShowing())
			saveDialog.show();
	}
	
	/**
	 * Counts taps toward an ad. Once the counter passes adThreshold it returns to 0 and
	 * loadOrShowInterstitial(false) is called. With adThreshold 3, this happens on the fourth call.
	 */
	private void countAd()
	{
		settings.adCounter++;
		
		if(settings.adCounter > settings.adThreshold)
		{
			settings.adCounter = 0;
			
			settings.loadOrShowInterstitial(getApplicationContext(), false);
		}
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException when no package named com.whatsapp is installed,
	 * and that case returns false.
	 */
	final boolean isWhatsAppInstalled()
	{
		PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
                pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
                app_installed = false;
        }
        return app_installed;
	}
	
	
	/**
	 * Shows a non-cancelable waiting dialog while an effect is processed; the first call builds it
	 * and later calls reuse it. Each call picks one of two ad views at random for nativeFrame, and
	 * dismissNativeDialog closes the dialog when processing ends or fails.
	 */
	private void showNativeDialog()
	{
		if(nativeDialog == null)
		{
			nativeDialog = new Dialog(this, R.style.Theme_Transparent);
			
			nativeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			
			nativeDialog.setContentView(R.layout.native_dialog);
			
			nativeDialog.setCancelable(false);
			
			LinearLayout mainLinear = (LinearLayout)nativeDialog.findViewById(R.id.main_linear);
			
			nativeFrame = (FrameLayout)nativeDialog.findViewById(R.id.native_frame);
			
			LinearLayout topLinear = (LinearLayout)nativeDialog.findViewById(R.id.loader_linear);
			
			nativeDescText = (TextView)nativeDialog.findViewById(R.id.desc);
			
			topLinear.setVisibility(View.VISIBLE);
			
	        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
	    	
	        mainLinear.setLayoutParams(params2);
	        
	        int dp_50 = settings.screenHeight * 80 / 1280;
	        
	        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(dp_50, dp_50);
	    	
	        params1.rightMargin = (settings.screenWidth * 15)/720;
	        
	        int dp_50x = settings.screenHeight * 100 / 1280;
	        
	        LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp_50x);
	    	
	        topLinear.setLayoutParams(params7);
	        
	        nativeDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scale(40));
		}
		
		// Randomly shows either an AdMob or a Facebook banner
		int i = new Random().nextInt(2);
		nativeFrame.setVisibility(View.GONE);
		
		if(i == 1)
		{
			nativeFrame.setVisibility(View.VISIBLE);
	        
	        nativeFrame.removeAllViews();
	        
	        // The net effect of these lines is that the frame is emptied and hidden, and it
	        // appears only when nativeDialogHandler receives RESULT_OK from BannerListener.
	        nativeFrame.setVisibility(View.GONE);
	        
	        nativeDialogHandler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					if(msg.what == Activity.RESULT_OK)
					{
						nativeFrame.setVisibility(View.VISIBLE);
					}
					return false;
				}
			});
			
			com.google.android.gms.ads.AdView mAdView = new com.google.android.gms.ads.AdView(this);
			mAdView.setAdUnitId(getResources().getString(R.string.banner_id));
			mAdView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
			mAdView.setAdListener(new BannerListener(this, nativeDialogHandler));
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER_HORIZONTAL);
	        nativeFrame.addView(mAdView,params);
	        
	        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
			.build();
			
			mAdView.loadAd(adRequest);
		}
		else
		{
			// The Facebook banner frame is shown right away, before its ad loads. If building the
			// banner fails, the error is printed and the frame stays empty but visible.
			nativeFrame.setVisibility(View.VISIBLE);
			
			nativeFrame.removeAllViews();
			try
			{
				AdView adView = new AdView(this,getResources().getString(R.string.banner_id_fb),AdSize.BANNER_HEIGHT_50);
				
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER_HORIZONTAL);
				adView.setLayoutParams(params);
				
				nativeFrame.addView(adView);
				
				adView.loadAd();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		if(nativeDialog != null && !nativeDialog.isShowing())
			nativeDialog.show();
	}
	
	/**
	 * Both checks let this be called from any failure path, even if the dialog was never built or
	 * has already closed.
	 */
	private void dismissNativeDialog()
	{
		if(nativeDialog != null && nativeDialog.isShowing())
			nativeDialog.dismiss();
	}
	
	/**
	 * Every newly chosen frame starts at 100. The change listener then calls applyBlend, but only
	 * if the progress actually moves.
	 */
	private void resetSeekBar()
	{
		seekBar.setProgress(100);
	}
	
	/**
	 * Runs when the interstitial closes. It requires selectedIndex >= 0, because the frame id is
	 * read from frameResIds at that index. On failure the dialog closes and the offline banner
	 * shows; a new tap on the frame tries again.
	 */
	public final void processImage()
	{
		showNativeDialog();
		
		// The size argument is 1920 when DeviceHelper reports high resolution, and 1080 otherwise.
		Bitmap bitmap = UriBitmapLoader.load(imageUri, getContentResolver(),shareHelper.isHighResolution() ? 1920 : 1080);
		
		// The frame id is the frameResIds entry at selectedIndex, widened to Long for the request.
		EffectApi.process(getApplicationContext(),bitmap,serverName,imageUri,16l,Long.valueOf(settings.frameResIds.get(selectedIndex).intValue()),ImageQuality.Level.NORMAL,shareHelper.getOptions(),new ResponseHandler() {
			
			@Override
			public void onSuccess(byte[] array) {
				// The decoded answer is kept in settings, where fetchResult later reads the task
				// id through settings.getTaskId.
				settings.processAnswer = SS.fromBytes(array);
				
				// Only the first poll is delayed, by 2500 ms after the answer arrives.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								fetchResult();
							}
						});
					}
				}, 2500);
				
				
			}
			
			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				dismissNativeDialog();
				internetText.setVisibility(View.VISIBLE);
			}
		});
	}
	
	
	/**
	 * Polls for the result of the task id kept in settings. Long.valueOf throws
	 * NumberFormatException if the id is not a decimal number. A not-yet-ready answer calls this
	 * method again at once, with no delay; a network failure closes the dialog as processImage's
	 * does.
	 */
	public final void fetchResult()
	{
		String taskId = settings.getTaskId();
		
		EffectApi.getResult(serverName,Long.valueOf(taskId),new ResponseHandler() {
			
			@Override
			public void onSuccess(byte[] array) {
				settings.pollAnswer = SS.fromBytes(array);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Polls again until the result is ready
						if(settings.isResultReady())
						{
							// The URL comes from settings.getResultUrl. ImageLoader puts the image
							// into editedImage and passes the same bitmap to onLoadingComplete.
							ImageLoader.getInstance().displayImage(settings.getResultUrl(), editedImage, displayOptions,new SimpleImageLoadingListener() {
							
							@Override
							public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
								try
								{
									// Caching the result under selectedIndex lets
									// frameClickListener show it on a later tap without a new
									// request, and gives applyBlend the second image it blends.
									frameBitmaps[selectedIndex] = loadedImage;
									currentBitmap = loadedImage;
									
									ViewHelper.setAlpha(saveButton, 1.0f);
				    				saveButton.setEnabled(true);
				    				
				    				seekBar.setVisibility(View.VISIBLE);
								}
				        		catch(Exception e)
				        		{
				        			e.printStackTrace();
				        		}
								dismissNativeDialog();
							}
							
							@Override
							public void onLoadingFailed(String uri, View view, FailReason failReason) {
								// When the image fails to load, only the dialog closes; the save
								// button and the seek bar keep their earlier state.
								dismissNativeDialog();
							}
						});
						}
						else
							fetchResult();
					}
				});
			}
			
			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				
				dismissNativeDialog();
				internetText.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Starts the upload route. Any running UploadTask is cancelled, and effectType goes back to 1
	 * so the first try uses the larger 800 by 1280 reference in decodeScaled. A new task then runs
	 * while the waiting dialog shows.
	 */
	public final void startUpload()
	{
		showNativeDialog();
		
		if(uploadTask != null)
			uploadTask.cancel(true);
		
		effectType = 1;
		
		uploadTask = new UploadTask();
		uploadTask.execute();
	}
	
	/**
	 * encodedImage keeps the last Base64 payload, which the useRemote branch of buildAndUpload
	 * posts again without rebuilding. effectType picks the upload size: 1 for the first try, one
	 * higher after each failed reply.
	 */
	String encodedImage;
	int effectType = 1;
	boolean useRemote = false;
	
	/**
	 * Builds and posts the image on a worker thread, then reads serverResponse on the UI thread. A
	 * reply with file_link hands over to fetchResult. Any other reply starts a new task with
	 * effectType one higher: at 2, decodeScaled switches to the 480 by 800 reference, and at 3,
	 * encodeImage also scales the image down and compresses it harder.
	 */
	class UploadTask extends AsyncTask
	{
		@Override
		protected Object doInBackground(Object... params) {
			return buildAndUpload();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			
			// If the reply holds file_link but is not valid JSON, the parse error is printed and
			// neither fetchResult nor a retry follows.
			if(serverResponse.contains("file_link"))
			{
				try {
					JSONObject object = new JSONObject(serverResponse);
					
					// The answer also names the task that fetchResult polls.
					settings.processAnswer = serverResponse;
					
					// For example, a file_link of "a.png" gives SS.SERVER_BASE followed by
					// "output/a.png".
					serverResponse = SS.SERVER_BASE + "output/" + object.getString("file_link");
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							fetchResult();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else
			{
				// Retry with the next, smaller upload size
				effectType++;
				
				uploadTask = new UploadTask();
				uploadTask.execute();
			}
		}

		/**
		 * Takes the endpoint from the second underscore-separated segment of the selected frame
		 * name with jpg removed, so "frame_sepia.jpg" gives "sepia". replaceAll takes a regular
		 * expression, so its dot matches any single character before jpg. The padded image is
		 * built and written only while tempPath is empty; later tries, including retries at a
		 * higher effectType, reuse that file.
		 */
		private String buildAndUpload() {
			String serverName = settings.frameNames.get(selectedIndex).split("_")[1].replaceAll(".jpg", "");
			
			if(useRemote)
			{
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("fileToUpload",encodedImage));
				String url = SS.SERVER_BASE + serverName;
				
				serverResponse = new HttpClient().request(url, "POST", params);
			}
			else
			{
				if(tempPath.equals(""))
				{
					// Pads the source image with a white border on every side
					Bitmap sideBitmap = createWhiteBitmap(settings.screenHeight * 100/1280, sourceBitmap.getHeight() + settings.screenHeight * 100/1280 * 2);
					Bitmap edgeBitmap = createWhiteBitmap(sourceBitmap.getWidth(), settings.screenHeight * 100/1280);
					Bitmap finaBitmap = combineThree(
										sideBitmap,
										appendVertical(appendVertical(edgeBitmap,sourceBitmap),edgeBitmap), 
										sideBitmap);
					
					resultWidth = finaBitmap.getWidth();
					resultHeight = finaBitmap.getHeight();
					
					// The file goes in the private app directory that getDir returns for tempSave.
					tempPath = getDir("tempSave", Context.MODE_PRIVATE).getPath() + File.separator + "tempImage.png";
					
					try
					{
						FileOutputStream out = new FileOutputStream(tempPath);
						finaBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.flush();
						out.close();
					}
					catch(FileNotFoundException e)
					{
						e.printStackTrace();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
					
					// The padded bitmap is recycled once written; later steps read the file back
					// through decodeScaled.
					finaBitmap.recycle();
				}
				
				// decodeScaled reads the file on every try, so the decoded size follows the
				// current effectType even though the padded file is reused.
				Bitmap bitmap = decodeScaled(tempPath, effectType);
						
			   encodedImage = encodeImage(bitmap,effectType);
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("fileToUpload",encodedImage));
				String url = SS.SERVER_BASE + serverName;
				
				serverResponse = new HttpClient().request(url, "POST", params);
			}
				
			return null;
		}
	}
	
	/**
	 * Returns the image as Base64 PNG text. Any type other than 3 keeps full size at quality 100.
	 * For type 3, the bitmap's allocated bytes decide: under 512,000, it is fit into 1024 by 1024
	 * at quality 50. Otherwise it is fit into 512 by 512, and quality is 25,600,000 divided by the
	 * byte count (2,048,000 bytes give 12), raised to 1 if the division gives 0.
	 */
	private static String encodeImage(Bitmap bitmap,int effectType)
	   {
		   String img = "";
		   
		   // Effect type 3 sends a downscaled, more compressed image
		   if(effectType == 3)
		   {
			   int size = BitmapCompat.getAllocationByteCount(bitmap);
			   if(size < 512 * 1000)
			   {
				   ByteArrayOutputStream stream = new ByteArrayOutputStream();
					
					bitmap = scaleBitmap(bitmap, 1024, 1024);
					
					bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
					byte[] byteArray = stream.toByteArray();
					
					img = Base64.encodeToString(byteArray, Base64.DEFAULT);
			   }
			   else
			   {
				   size = (25600 * 1000 / size);
				   
				   if(size == 0)
					   size = 1;
				   
				   	ByteArrayOutputStream stream = new ByteArrayOutputStream();
					
					bitmap = scaleBitmap(bitmap, 512, 512);
					
					bitmap.compress(Bitmap.CompressFormat.PNG, size, stream);
					byte[] byteArray = stream.toByteArray();
					
					img = Base64.encodeToString(byteArray, Base64.DEFAULT);
			   }
		   }
		   else
		   {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				
				img = Base64.encodeToString(byteArray, Base64.DEFAULT);
		   }
		   
		  return img;
		   
	   }
	
	/**
	 * Scales up or down to fit inside maxWidth by maxHeight while keeping the aspect ratio,
	 * because ScaleToFit.CENTER uses the smaller of the two ratios. For example, 480 by 800 into
	 * 512 by 512 uses 0.64 and gives about 307 by 512. The height parameter comes before the
	 * width.
	 */
	private static Bitmap scaleBitmap(Bitmap bm, int maxHeight, int maxWidth) {
	    Matrix m = new Matrix();
	    m.setRectToRect(new RectF(0, 0, bm.getWidth(), bm.getHeight()), new RectF(0, 0, maxWidth, maxHeight), Matrix.ScaleToFit.CENTER);
	    return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	}
	
	/**
	 * Lays three bitmaps side by side, left to right. The result is as tall as the first bitmap
	 * and the others are drawn from the top, so taller parts are clipped and shorter ones leave
	 * transparent space below.
	 */
	public static Bitmap combineThree(Bitmap arrBitmap1,
			Bitmap arrBitmap_2, Bitmap arrBitmap_3) {
		Bitmap combinedBitmap = Bitmap.createBitmap(arrBitmap1.getWidth()
				+ arrBitmap_2.getWidth() + arrBitmap_3.getWidth(),
				arrBitmap1.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(combinedBitmap);
		canvas.drawBitmap(arrBitmap1, 0f, 0f, null);
		canvas.drawBitmap(arrBitmap_2, arrBitmap1.getWidth(), 0f, null);
		canvas.drawBitmap(arrBitmap_3, arrBitmap1.getWidth()
				+ arrBitmap_2.getWidth(), 0f, null);

		return combinedBitmap;
	}
	
	/**
	 * Scales to the largest size that fits maxWidth by maxHeight at the same aspect ratio. For
	 * 1000 by 500 into 400 by 400, the ratio 2 is above 1, so the height becomes 400 / 2 = 200 and
	 * the result is 400 by 200. A zero or negative bound returns the input unchanged.
	 */
	private static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
		if (maxHeight > 0 && maxWidth > 0) {
			float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
			if ((float) maxWidth / maxHeight > ratio) {
				maxWidth = (int) (ratio * maxHeight);
			} else {
				maxHeight = (int) (maxWidth / ratio);
			}
			bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);
		}
		return bitmap;
	}
	
	/**
	 * Returns a new opaque white bitmap of the given size; createBitmap needs both sides to be
	 * positive.
	 */
	public static Bitmap createWhiteBitmap(int arrWidth, int arrHeight) {
		Bitmap draw = Bitmap.createBitmap(arrWidth, arrHeight,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(draw);

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FFFFFF"));
        c.drawRect(0, 0, arrWidth, arrHeight, paint);
		return draw;
	}
	
	/**
	 * Stacks the second bitmap under the first. The width is the first bitmap's, so a wider second
	 * bitmap is clipped on the right.
	 */
	public static Bitmap appendVertical(Bitmap arrBitmap1, Bitmap arrBitmap_2) {
		Bitmap combinedBitmap = Bitmap.createBitmap(arrBitmap1.getWidth(), arrBitmap1.getHeight()
				+ arrBitmap_2.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(combinedBitmap);
		canvas.drawBitmap(arrBitmap1, 0f, 0f, null);
		canvas.drawBitmap(arrBitmap_2, 0f, arrBitmap1.getHeight(), null);

		return combinedBitmap;
	}
	
	/**
	 * Reads the file at path into a bitmap that fits a reference box: 800 by 1280 for effectType 1
	 * and 480 by 800 otherwise. It reads only the bounds first, then picks the output size and an
	 * inSampleSize and decodes at that sample. It draws the result scaled onto a bitmap of exactly
	 * the output size, rotates it by the file's EXIF orientation, and finally round-trips it
	 * through JPEG at quality 70.
	 */
	public static Bitmap decodeScaled(String path,int effectType) {
        
    	int finalWidth,finalHeight;
    	
    	if(effectType == 1)
    	{
    		finalWidth = 800;
    		finalHeight = 1280;
    	}
    	else
    	{
    		finalWidth = 480;
    		finalHeight = 800;
    	}
    	BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap decodedBitmap = BitmapFactory.decodeFile(path, options);
        
        final int height = options.outHeight;
        final int width = options.outWidth;
        
        int outWidth = width;
        int outHeight = height;
        
   	 int referenceWidth =  (finalWidth);
   	 int referenceHeight =  (finalHeight);
   	
   	
   	 float aspectRatio=  (float)width/height;
   	 float referenceAspectRatio = (float)referenceWidth/referenceHeight;
   	
        // Fits the image into the reference size, keeping its aspect ratio
        if (height > referenceHeight || width > referenceWidth) {
        	
        	if(aspectRatio<referenceAspectRatio)
        	{
                   outHeight = referenceHeight;
                   outWidth = (int)((float)referenceHeight/height*width);
               }
        	else if(aspectRatio>referenceAspectRatio)
        	{
                   outHeight = (int)((float)referenceWidth/width*height);
                   outWidth = referenceWidth;
              }
        	else
        	{
                   outWidth = referenceWidth;
                   outHeight = referenceHeight;
            }
            
        }
        
        // For the 3000 by 4000 case this gives 4, so the decoder returns 750 by 1000.
        int inSampleSize = calculateSampleSize(options, outWidth, outHeight);
        
        // Decode bitmap with inSampleSize set
        options.inSampleSize = inSampleSize;
      
        options.inJustDecodeBounds = false;
        
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];
        
        try
        {
        	decodedBitmap = BitmapFactory.decodeFile(path, options);
        }
        catch(OutOfMemoryError e)
        {
        	e.printStackTrace();
        }
        
        Bitmap priExpor = null;
        
        try
        {
        	priExpor = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        }
        catch(OutOfMemoryError e)
        {
        	e.printStackTrace();
        }
        
        // After the real decode, options.outWidth and outHeight hold the sampled size. These
        // factors stretch it to the exact output size, for example 800 / 750 and 1066 / 1000.
        float invScaleX = (float) outWidth / options.outWidth;
        float invScaleY = (float) outHeight / options.outHeight;
        float pivotX = outWidth / 2.0f;
        float pivotY = outHeight / 2.0f;

        Matrix m = new Matrix();
        m.setScale(invScaleX, invScaleY, pivotX, pivotY);

        Canvas priExpocanvas = new Canvas(priExpor);
        priExpocanvas.setMatrix(m);
        // Drawing the bitmap centred on the pivot, with the scale applied about that same pivot,
        // makes it cover the whole output.
        priExpocanvas.drawBitmap(decodedBitmap, pivotX - decodedBitmap.getWidth() / 2, pivotY - decodedBitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
		
		try {
			// Orientations other than 90, 180 and 270 leave the matrix as identity, and an
			// IOException keeps the unrotated bitmap.
			ExifInterface exif = new ExifInterface(path);
			
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			
			Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
               
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            // A rotation of 90 or 270 swaps the width and height of the result.
            Bitmap rotatedBitmap = Bitmap.createBitmap(priExpor, 0, 0, priExpor.getWidth(), priExpor.getHeight(), matrix, true); // rotating bitmap
            
            priExpor = rotatedBitmap;
            
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        
        // The round trip returns a new bitmap with quality-70 JPEG compression applied and no
        // alpha channel.
        priExpor.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        byte[] byteArray = stream.toByteArray();
    	
    	return BitmapFactory.decodeByteArray(byteArray , 0, byteArray.length);
    }
	
	/**
	 * Starts from the rounded size ratio, taking the smaller of the height and width ratios, then
	 * raises the sample until the decoded pixel count is at most twice the requested area. For
	 * 3000 by 4000 against 800 by 1066, both ratios round to 4, and 12,000,000 / 16 = 750,000 is
	 * under 1,705,600, so 4 is kept. Ratios under 1.5 round to 1, which the loop then checks.
	 */
	private static int calculateSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            
            final int heightRatio = Math.round((float) height / (float)
                    reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            
            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        final float totalPixels = width * height;

        // Anything more than 2x the requested pixels we'll sample down further
        final float totalReqiredPixelsCap = reqWidth * reqHeight * 2;

        while (totalPixels / (inSampleSize * inSampleSize) >
                totalReqiredPixelsCap) {
            inSampleSize++;
        }
        
        return inSampleSize;
	    }
	
	/**
	 * Instance field initializers run when the activity object is constructed, so settings is
	 * already set when onCreate runs, even though it is declared last.
	 */
	SS settings = SS.getInstance();
}
