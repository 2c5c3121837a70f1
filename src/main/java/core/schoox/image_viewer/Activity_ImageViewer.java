/*
 * Shows either one image or a swipeable list of images full screen, with each page held by an
 * ImageViewerFragment built from the image's source and the background flag. On first launch
 * onCreate reads the images, start position and three flags from the launching intent's extras;
 * after recreation it reads them from the bundle that onSaveInstanceState fills under the same six
 * keys. A local "show-instructions" broadcast fades out the "Pinch Out to Zoom In" overlay, but
 * only while showInstructions is true, and then clears that flag. The receiver is registered in
 * onResume and unregistered in onDestroy. Back and the toolbar home button both finish the
 * activity.
 */
package core.schoox.image_viewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import gallery.ImageViewerFragment;

import images.ImageData;

import java.io.Serializable;
import java.util.List;

public class Activity_ImageViewer extends SchooxActivity {
	private Activity_ImageViewer activity;
	private ImageData image;
	/**
	 * Raw list whose elements createFragment casts to ImageData; onSaveInstanceState casts it to
	 * Serializable, so the list passed in must be serializable.
	 */
	private List images;
	private int position;
	private boolean showInstructions;
	/**
	 * Decides whether the adapter reads the single image or the list; when the extra is absent it
	 * defaults to true, so a caller passing only "images" must set it to false.
	 */
	private boolean singleImage;
	private boolean showBackground;
	private Animation fadeAnimation;
	private RelativeLayout overlayLayout;
	private TextView instructionsText;
	private ImageAdapter adapter;
	private ViewPager2 viewPager;
	private Toolbar toolbar;

	private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) { @Override public void handleOnBackPressed() { finish(); } };

	/**
	 * Each constructor fills only one of the two fields, so singleImage must agree with the
	 * constructor used, or the other field is read as null. The outer singleImage and
	 * showBackground are read each time a page is created.
	 */
	private class ImageAdapter extends FragmentStateAdapter{
		private List images;
		private ImageData image;

		private ImageAdapter(FragmentActivity activity, List items) {
			super(activity);
			this.images=items;
		}
		private ImageAdapter(FragmentActivity activity, ImageData items) {
			super(activity);
			this.image=items;
		}

		@Override
		public int getItemCount() {
			if(singleImage){
				return 1;
			} else {
				return images.size();
			}
		}

		@Override
		public Fragment createFragment(int position) {
			// The local variable shadows the field; in list mode, position indexes straight into
			// the list.
			ImageData image = singleImage ? this.image :(ImageData)images.get(position);
			return ImageViewerFragment.newInstance(image.source,showBackground);
		}
	}
	/**
	 * Fires on the "show-instructions" action registered in onResume. Clearing the flag keeps a
	 * later broadcast from restarting the fade.
	 */
	private BroadcastReceiver instructionsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (showInstructions) {
				overlayLayout.startAnimation(fadeAnimation);
				showInstructions = false;
			}
		}
	};

	private void configureActionBar(){
		getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(activity, ColorRes.statusBarColor));
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null){
			getSupportActionBar().setHomeAsUpIndicator(DrawableRes.homeAsUpIndicator);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * Fades from fully opaque to transparent over 1000 ms after a 1000 ms start offset, so the
	 * hint stays readable for about a second before it fades. The end callback sets INVISIBLE so
	 * the faded overlay stays hidden once the animation stops applying its alpha.
	 */
	private void createFadeAnimation() {
		fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeAnimation.setDuration(1000);
		fadeAnimation.setStartOffset(1000);
		fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				overlayLayout.setVisibility(View.INVISIBLE);
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationStart(Animation animation) {
				overlayLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activityImageViewer);
		getOnBackPressedDispatcher().addCallback(this, backCallback);
		// A null bundle means a fresh launch, so the intent is the source; otherwise the saved
		// state wins. The defaults are the same in both branches.
		if(savedInstanceState == null){
			images = (List) getIntent().getExtras().getSerializable("images");
			image = (ImageData) getIntent().getExtras().getSerializable("image");
			position = getIntent().getExtras().getInt("position", 0);
			showInstructions = getIntent().getExtras().getBoolean("show_instructions", true);
			singleImage = getIntent().getExtras().getBoolean("single_image", true);
			showBackground = getIntent().getExtras().getBoolean("show_background", false);
		} else{
			images = (List)savedInstanceState.getSerializable("images");
			image = (ImageData)savedInstanceState.getSerializable("image");
			position = savedInstanceState.getInt("position", 0);
			showInstructions = savedInstanceState.getBoolean("show_instructions", true);
			singleImage = savedInstanceState.getBoolean("single_image", true);
			showBackground = savedInstanceState.getBoolean("show_background", false);
		}
		activity = this;
		toolbar =  findViewById(ViewIds.toolbar);
		overlayLayout = findViewById(ViewIds.instructionsLayout);
		instructionsText = findViewById(ViewIds.instructionsText);
		instructionsText.setText(AppUtils.translate("Pinch Out to Zoom In"));
		viewPager=findViewById(ViewIds.imagePager);
		createFadeAnimation();

		if(!singleImage){
			// A limit equal to the list size keeps every page's fragment alive; with 5 images the
			// limit is 5.
			viewPager.setOffscreenPageLimit(images.size());
			adapter = new ImageAdapter(this ,images);
		} else {
			adapter = new ImageAdapter(this, image);
		}

		viewPager.setAdapter(adapter);
		// In single mode the position is passed straight through to a one-page pager. In list mode
		// only 1..size-1 is applied, because 0 is already the first page; for example, position 7
		// with 3 images stays on the first image.
		if(singleImage){
			viewPager.setCurrentItem(position);
		} else if(position>0&&position<images.size()){
			viewPager.setCurrentItem(position);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onResume, so the receiver is dropped only when the
		// activity is destroyed.
		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(instructionsReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(instructionsReceiver, new IntentFilter("show-instructions"));
		// Runs on every resume, so the status bar colour and up indicator are applied again each
		// time.
		configureActionBar();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The cast requires the stored list to implement Serializable.
		outState.putSerializable("images", (Serializable) images);
		outState.putSerializable("image", image);
		outState.putInt("position", position);
		outState.putBoolean("show_instructions", showInstructions);
		outState.putBoolean("single_image", singleImage);
		outState.putBoolean("show_background", showBackground);
	}
}
