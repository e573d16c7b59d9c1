/*
 * Loads a named picture into an ImageView, using the app's private file storage as a cache.
 * doInBackground decodes "<name>.jpg" from that storage if it exists. Otherwise it downloads the
 * picture from PICTURES_HOST and writes it back as a quality-100 JPEG for the next load.
 * onPostExecute then sets the bitmap on the view on the UI thread, and that bitmap is null if
 * loading failed.
 */
package by.selmeria.tastebelarus.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import by.selmeria.tastebelarus.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
	ImageView bmImage;
	Context context;
	public LoadImageTask(ImageView bmImage, Context context) {
		this.bmImage = bmImage;
		this.context = context;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
	        Bitmap mIcon = null;
	        // getFileStreamPath resolves the same directory that openFileOutput writes to, so the
	        // lookup and the cache write use one path.
	        File file = context.getFileStreamPath(params[0]+".jpg");
	        if (!file.exists()) {
	        	System.out.println("file not exists");
	        	String urldisplay = Constants.PICTURES_HOST+params[0]+".jpg";
		        try {
					InputStream in = new URL(urldisplay).openStream();
		            mIcon = BitmapFactory.decodeStream(in);
		            in.close();
		        } catch (Exception e) {
		            Log.e("Error", e.getMessage());
		            e.printStackTrace();
		        }
		        FileOutputStream out = null;
		        try {
		           // MODE_PRIVATE overwrites any existing file.
		           out = context.openFileOutput(params[0]+".jpg", Context.MODE_PRIVATE);
		           // The decoded bitmap is re-encoded rather than the downloaded bytes copied; a
		           // failed download leaves mIcon null, which throws here and lands in the catch.
		           mIcon.compress(Bitmap.CompressFormat.JPEG, 100, out); 
		        } catch (Exception e) {
		           e.printStackTrace();
		           // Leaves no empty cache file behind, so a later load downloads again.
		           file.delete();
		        } finally {
		               // out is still null if openFileOutput threw; catching Throwable absorbs the
		               // resulting exception.
		               try{out.close();}catch(Throwable ignore) {}
		        }
	        } else {
	        	System.out.println("file exists");
	        	try {
					FileInputStream fi = new FileInputStream(file);
		           mIcon = BitmapFactory.decodeStream(fi);
		           fi.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        	
	        }
	        return mIcon;
	}
	
	@Override
    protected void onPostExecute(Bitmap result) {
		 bmImage.setImageBitmap(result);
    }
}
