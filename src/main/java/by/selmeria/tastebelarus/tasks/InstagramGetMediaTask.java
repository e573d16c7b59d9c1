/*
 * Fetches recent media for an Instagram tag off the UI thread and turns the JSON reply into an
 * array of InstagramImage objects. params[0] is the tag, and an optional params[1] is the
 * pagination cursor from a previous call. Slot 0 of the result holds the next cursor, or an empty
 * string when the reply has none. Slots 1 to n hold each item's thumbnail URL, link, "@"-prefixed
 * username, like count and comment count. A non-2xx status, or an exception before the array is
 * allocated, gives null.
 */
package by.selmeria.tastebelarus.tasks;

import android.os.AsyncTask;

import by.selmeria.tastebelarus.Constants;
import by.selmeria.tastebelarus.InstagramImage;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class InstagramGetMediaTask extends AsyncTask<String, Void, InstagramImage[]>{

	@Override
	protected InstagramImage[] doInBackground(String... params) {
		InstagramImage[] images = null;
		try {
			
			DefaultHttpClient httpClient = new DefaultHttpClient();
			String next_id;
			// With a single parameter no cursor is sent; params {"food", "123"} appends
			// "&max_tag_id=123" to fetch the page after that cursor.
			if (params.length == 1) next_id = ""; else next_id="&max_tag_id="+params[1];
			
			HttpGet httpGet = new HttpGet(Constants.INSTAGRAM_API+"/v1/tags/"+params[0]+"/media/recent?client_id="
	+Constants.INSTAGRAM_CLIENT_ID+"&count=18"+next_id);
			
			
			
			HttpResponse httpResponse = httpClient.execute(httpGet);
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
			// Only the first line of the body is read, so parsing relies on the whole JSON reply
			// being on that line.
			String json = reader.readLine();
			reader.close();
			httpClient.getConnectionManager().shutdown();
			JSONTokener tokener = new JSONTokener(json);
			JSONObject finalResult = new JSONObject(tokener);
			
			System.out.println("-------------------------------------------------");
			System.out.println(finalResult.toString());
			System.out.println("-------------------------------------------------");
			

			// The status is checked after parsing, so an error body that is not JSON throws first
			// and the task returns null through the catch.
			if (httpResponse.getStatusLine().getStatusCode()>=200 && httpResponse.getStatusLine().getStatusCode()<=299) {
					JSONArray dataArray = finalResult.getJSONArray("data");
					System.out.println("data count = "+dataArray.length());
					//space for pagination string
					images = new InstagramImage[dataArray.length()+1];
					//first cell for pagination string
					images[0] =new InstagramImage(finalResult.getJSONObject("pagination").isNull("next_max_tag_id")?"":finalResult.getJSONObject("pagination").getString("next_max_tag_id"));
						// Index i maps to data entry i-1 because slot 0 is taken; 18 data entries
						// give an array of 19.
						for (int i = 1; i<dataArray.length()+1;i++) {
							images[i] = new InstagramImage(dataArray.getJSONObject(i-1).getJSONObject("images").getJSONObject("thumbnail").getString("url"), 
															dataArray.getJSONObject(i-1).getString("link"),
															"@"+dataArray.getJSONObject(i-1).getJSONObject("user").getString("username"),
															dataArray.getJSONObject(i-1).getJSONObject("likes").getInt("count"),
															dataArray.getJSONObject(i-1).getJSONObject("comments").getInt("count"));
						}
			} else {
				System.out.println("");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return images;
	}
	
}
