/*
 * Shows the food list in a ViewPager that seems endless, with buttons to share the current dish's
 * picture or to photograph a dish for Instagram. onCreateView takes the list from MainActivity,
 * makes the pager 44 copies of it long and opens in the middle, and every page index maps to a
 * dish by index modulo list size. Sharing runs PictureResave to write the dish's drawable to a
 * PNG, then passes its file URI to ShareDialog. The camera flow keeps the photo path in
 * mCurrentPhotoPath so onActivityResult can scan it, mark the dish as tasted and send it on.
 */
package by.selmeria.tastebelarus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MainFragment extends Fragment {

	/**
	 * The same list the adapter holds; every position-to-dish lookup indexes it modulo its size.
	 */
	ArrayList<FoodData> food;

	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;

	private int centerPage = 0;
	private int maxPages = 0;
	/**
	 * Snapshot of the fragment view, taken in onPause and used up by onDestroyView.
	 */
	private Bitmap b = null;

	static final int REQUEST_TAKE_PHOTO = 1;

	/**
	 * Absolute path of the last file made by createImageFile; onActivityResult reads it back after
	 * the camera returns.
	 */
	String mCurrentPhotoPath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.fragment_main,
				container, false);

		food = ((MainActivity) getActivity()).getFoodData();
		// With 5 dishes the pager has 220 pages and opens at 110, and 110 % 5 = 0, so the first
		// dish shows first with 110 pages to scroll either way; an empty list gives 0 pages.
		maxPages = food.size() * 44;
		centerPage = food.size() * 22;

		// Instantiate a ViewPager and a PagerAdapter.
		mPager = (ViewPager) rootView.findViewById(R.id.pager);
		mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager(),
				food);
		mPager.setAdapter(mPagerAdapter);
		// false skips the scroll animation for the long jump to the centre.
		mPager.setCurrentItem(centerPage, false);
		mPager.setPageTransformer(true, new RotatePageTransformer());

		// SHARE INTEGRATION
		final Button btnShare = (Button) rootView.findViewById(R.id.btn_share);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Stays disabled until the task ends or is cancelled, so a second tap can't start
				// another write to the same file.
				btnShare.setEnabled(false);

				// The file name carries the dish id, so each dish reuses one temp file and later
				// shares overwrite it.
				PictureResave ps = new PictureResave("tastebelarus_share_temp_" + food.get(mPager.getCurrentItem() % food.size()).id + ".PNG") {
					@Override
					protected void onPreExecute() {
						btnShare.setEnabled(false);
						super.onPreExecute();
					}

					@Override
					protected void onCancelled() {
						btnShare.setEnabled(true);
						super.onCancelled();
					}

					@Override
					protected void onPostExecute(Void result) {
						// super must run first, because PictureResave.onPostExecute sets
						// tempFileUri, which the bundle below reads.
						super.onPostExecute(result);
						btnShare.setEnabled(true);
						ShareDialog dialog = new ShareDialog();
						Bundle b = new Bundle();
						b.putString(Constants.BUNDLE_ARG_URI,
								tempFileUri.toString());
						b.putString(Constants.BUNDLE_ARG_NAME_ENG,
								food.get(mPager.getCurrentItem() % food.size()).name_eng);
						dialog.setArguments(b);
						dialog.show(getActivity().getSupportFragmentManager(),
								"NoticeDialogFragment");
					}

				};

				// The drawable resource id is the only argument; doInBackground reads it as
				// resId[0].
				ps.execute(food.get(mPager.getCurrentItem() % food.size()).drawableId);
			}
		});

		Button btnInstagram = (Button) rootView
				.findViewById(R.id.btn_instagram);
		btnInstagram.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Used only to check that the Instagram package is installed; this intent is never
				// launched.
				Intent intent = getActivity().getPackageManager()
						.getLaunchIntentForPackage("com.instagram.android");
				if (intent != null) {
					dispatchTakePictureIntent();
				} else {
					Toast.makeText(getActivity(), "Instagram app not found",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		return rootView;
	}

	/**
	 * Moves relative to centerPage, so id lands on dish id % size: with 5 dishes, id 2 goes to
	 * page 112, and 112 % 5 = 2. mPager is set in onCreateView, so that must have run.
	 */
	public void setCurrentPage(int id) {
		mPager.setCurrentItem(centerPage + id, true);
	}

	/* ANIMATIONS BG HELPERS */
	@Override
	public void onPause() {
		// Taken while the view is still laid out; onDestroyView later shows this image as the root
		// background.
		b = loadBitmapFromView(getView());
		super.onPause();
	}

	public static Bitmap loadBitmapFromView(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// Lays the view out again at its own size so draw() fills the whole bitmap.
		v.layout(0, 0, v.getWidth(), v.getHeight());
		v.draw(c);
		return b;
	}

	@Override
	public void onDestroyView() {
		// Shows the onPause snapshot as a static background for root_layout while the fragment
		// view is torn down.
		BitmapDrawable bd = new BitmapDrawable(getResources(), b);
		// setBackground exists only from API 16, so older versions need setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			getView().findViewById(R.id.root_layout).setBackgroundDrawable(bd);
		} else {
			getView().findViewById(R.id.root_layout).setBackground(bd);
		}
		// Drops only the field's reference; the drawable still holds the bitmap.
		b = null;
		super.onDestroyView();
	}

	/* VIEW PAGER CLASSES */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<FoodData> food;

		public ScreenSlidePagerAdapter(FragmentManager fm,
				ArrayList<FoodData> food) {
			super(fm);
			this.food = food;
		}

		@Override
		public Fragment getItem(int pos) {
			// Maps any of the maxPages positions onto the list: page 113 with 5 dishes builds dish
			// 3.
			int position = pos % food.size();

			Bundle bundle = new Bundle();
			bundle.putInt(Constants.BUNDLE_ARG_ID, food.get(position).id);
			bundle.putInt(Constants.BUNDLE_ARG_SOUND_ID,
					food.get(position).soundId);
			bundle.putInt(Constants.BUNDLE_ARG_DRAWABLE_ID,
					food.get(position).drawableId);
			bundle.putString(Constants.BUNDLE_ARG_NAME_ENG,
					food.get(position).name_eng);
			bundle.putString(Constants.BUNDLE_ARG_NAME_RUS,
					food.get(position).name_rus);
			bundle.putString(Constants.BUNDLE_ARG_TRANSCRIPTION,
					food.get(position).transcription);
			bundle.putBooleanArray(Constants.BUNDLE_ARG_PROPERTIES,
					food.get(position).properties);
			bundle.putString(Constants.BUNDLE_ARG_DESCRIPTION,
					food.get(position).description);

			// Each page gets all its data through arguments, which the fragment state adapter
			// keeps when it saves and rebuilds pages.
			ScreenSlidePageFragment sspf = new ScreenSlidePageFragment();
			sspf.setArguments(bundle);
			return sspf;
		}

		@Override
		public int getCount() {
			return maxPages;
		}
	}

	public class RotatePageTransformer implements ViewPager.PageTransformer {
		@Override
		public void transformPage(View view, float position) {
			// position is 0 for the centred page, -1 fully left and 1 fully right, so pages turn
			// up to 30 degrees about the Y axis: 0.5 gives -15.
			view.setRotationY(position * -30);
		}
	}

	/* TASK FOR PREPEARING HIGHT QUALITY IMAGES TO SHARE */
	Uri tempFileUri;

	/**
	 * Writes a drawable resource to a PNG in Constants.TEMP_FILES_DIR off the UI thread, behind a
	 * progress dialog whose back press cancels the task. On success onPostExecute stores the file
	 * URI in tempFileUri for the caller's subclass.
	 */
	private class PictureResave extends AsyncTask<Integer, Void, Void> {

		ProgressDialog progress;

		File file;
		/**
		 * This default is replaced by the constructor argument.
		 */
		String filename = "tastebelarus_share_temp_n.PNG";

		public PictureResave(String filename) {
			this.filename = filename;
		}

		@Override
		protected void onPreExecute() {

			// mkdir creates only the last directory level, and its result is not checked.
			File temp = new File(Constants.TEMP_FILES_DIR);
			if (!temp.exists()) {
			    temp.mkdir();
			}
			file = new File(Constants.TEMP_FILES_DIR, filename);

			progress = new ProgressDialog(getActivity()) {
				@Override
				public void onBackPressed() {
					// cancel(true) interrupts the background thread and sends completion to
					// onCancelled instead of onPostExecute.
					PictureResave.this.cancel(true);
					super.onBackPressed();
				}
			};
			progress.setMessage("Prepearing picture...");
			progress.show();
		}

		@Override
		protected Void doInBackground(Integer... resId) {
			// Decodes the full-size resource, which is why this runs on the background thread.
			Bitmap bm = BitmapFactory.decodeResource(getResources(), resId[0]);
			FileOutputStream outStream = null;
			try {
				outStream = new FileOutputStream(file);
				// PNG is lossless, so the quality value 100 does not change the output.
				bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try{outStream.close();}catch(Throwable ignore) {}
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			System.out.println("Task canceled");
			// Removes a partly written file so a later share does not pick up a cut-off image.
			if (file.exists()) {
				if (file.delete()) {
					System.out.println("async task file Deleted :" + Uri.fromFile(file));
				} else {
					System.out.println("async task file not Deleted :" + Uri.fromFile(file));
				}
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			progress.dismiss();
			// Set here so the subclass can read it in its own onPostExecute after calling super.
			tempFileUri = Uri.fromFile(file);
			super.onPostExecute(result);
		}

	}
	
	/* INSTAGRAM INTEGRATION */
	private void dispatchTakePictureIntent() {
	    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // Ensure that there's a camera activity to handle the intent
	    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
	        // Create the File where the photo should go
	        File photoFile = null;
	        try {
	            // On IOException photoFile stays null and the camera is not started.
	            photoFile = createImageFile();
	        } catch (IOException ex) {
	            ex.printStackTrace();
	        }
	        // Continue only if the File was successfully created
	        if (photoFile != null) {
	            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
	                    Uri.fromFile(photoFile));
	            // The result comes back to onActivityResult under this request code.
	            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
	        }else{
	        	System.out.println("null");
	        }
	    }
	}
	
	private File createImageFile() throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
	    		Locale.getDefault() ).format(new Date());
	    // createTempFile adds random digits between this prefix and ".jpg", so two photos taken in
	    // the same second still get different names.
	    String imageFileName = "JPEG_" + timeStamp + "_";
	    
	    File storageDir = new File(Constants.TEMP_FILES_DIR);
	    if (!storageDir.exists()) {
	        storageDir.mkdir();
	    }
	    System.out.println(storageDir);
	    File image = File.createTempFile(
	        imageFileName,  /* prefix */
	        ".jpg",         /* suffix */
	        storageDir      /* directory */
	    );

	    // Keep the path for the gallery scan and the Instagram share
	    mCurrentPhotoPath = image.getAbsolutePath();
	    return image;
	}
	
	private void galleryAddPic() {
	    // Asks the media scanner to index the new photo so it shows up in the gallery.
	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    File f = new File(mCurrentPhotoPath);
	    Uri contentUri = Uri.fromFile(f);
	    mediaScanIntent.setData(contentUri);
	    getActivity().sendBroadcast(mediaScanIntent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (resultCode == Activity.RESULT_OK) {
	        if(requestCode == REQUEST_TAKE_PHOTO){
	        	galleryAddPic();
	        	
	    		File f = new File(mCurrentPhotoPath);
	    		Uri contentUri = Uri.fromFile(f);

	    		SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_MULTI_PROCESS);
	    		// Marks the dish on the current page as tasted under PREFS_TASTED_PREFIX plus its
	    		// id, in the same package-named prefs that SplashActivity opens; commit writes
	    		// synchronously before the drawer is refreshed.
	    		prefs.edit().putBoolean(Constants.PREFS_TASTED_PREFIX + food.get(mPager.getCurrentItem() % food.size()).id, true).commit();
	    		((MainActivity)getActivity()).updateNavigationDrawer();

	        	Intent i = new Intent(Intent.ACTION_SEND);
	        	i.setType("image/*");
	        	i.putExtra(android.content.Intent.EXTRA_STREAM, contentUri);
	        	// Sends the photo only to the Instagram package, which the button's onClick
	        	// checked for.
	        	i.setPackage("com.instagram.android");
	        	startActivity(i);
	        }
	    }
	}

}
