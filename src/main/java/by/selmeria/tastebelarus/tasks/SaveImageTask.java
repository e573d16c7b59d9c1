/*
 * Downloads a picture from a full URL, re-encodes it as a quality-100 JPEG in the public Downloads
 * directory and returns a file Uri. The file name embeds System.currentTimeMillis(), so each run
 * writes a new file. onPostExecute is empty, so a caller gets the Uri only through get() or an
 * override.
 */
package by.selmeria.tastebelarus.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at URL params[0] and stores it as a JPEG in the public Downloads folder.
 * Returns the file's Uri, or null if the download or the write failed.
 */
public class SaveImageTask extends AsyncTask<String, Void, Uri> {
	Context context;
	public SaveImageTask(Context context) {
		this.context = context;
	}

	@Override
	protected Uri doInBackground(String... params) {
        Bitmap mIcon = null;
        
        
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
        		"share_image_"+System.currentTimeMillis()+".jpg");
        // Creates the Downloads directory if it is missing, so that opening the FileOutputStream
        // does not fail for want of a parent folder.
        file.getParentFile().mkdirs();
        if (!file.exists()) {
        	System.out.println("file not exists");
        	String urldisplay = params[0]; 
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
	           out = new FileOutputStream(file);
	           // compress returns false when encoding fails, and the task then reports failure
	           // with null; the finally block still closes the stream.
	           if (!mIcon.compress(Bitmap.CompressFormat.JPEG, 100, out)) return null;
	        } catch (Exception e) {
	           e.printStackTrace();
	           return null;
	        } finally {
	               // out is null if the FileOutputStream constructor threw; the Throwable catch
	               // absorbs that.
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
        return Uri.fromFile(file);
	}
	
	@Override
    protected void onPostExecute(Uri result) {
    }
	
	
}
