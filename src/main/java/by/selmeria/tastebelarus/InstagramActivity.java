/*
 * Turns the English dish name in its intent into a lowercase tag with underscores for spaces
 * (Potato Pancakes gives potato_pancakes) and fills a grid from InstagramGetMediaTask results, one
 * page per task. onCreate asks for the first page, and the scroll listener asks for the next
 * whenever the end of the grid shows. The loading flag and nextMaxTagId are shared by loadMedia,
 * its onPostExecute and onScroll, all on the main thread, so only one fetch runs at a time.
 */
package by.selmeria.tastebelarus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import by.selmeria.tastebelarus.tasks.InstagramGetMediaTask;

import com.squareup.picasso.Picasso;

/**
 * Shows the recent Instagram media of a dish's tag, and loads the next page when the end is
 * reached.
 */
public class InstagramActivity extends Activity {

	private String tag;
	// The max_tag_id of the next page; empty when there is none.
	private String nextMaxTagId = "";
	private boolean loading = false;
	private ArrayAdapter<InstagramImage> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instagram);

		// The same tag as the page shows, without the "#".
		tag = getIntent().getStringExtra(Constants.BUNDLE_ARG_NAME_ENG)
				.replace(" ", "_").toLowerCase();

		// Resource 0 is passed because getView inflates item_instagram itself; a recycled
		// convertView is refilled, and Picasso loads each thumbnail in the background.
		adapter = new ArrayAdapter<InstagramImage>(this, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.item_instagram, parent, false);
				}
				InstagramImage image = getItem(position);
				Picasso.with(getContext()).load(image.thumbnailUrl).into(
						(ImageView) convertView.findViewById(R.id.thumbnail));
				((TextView) convertView.findViewById(R.id.username))
						.setText(image.username);
				((TextView) convertView.findViewById(R.id.counts))
						.setText(image.likes + " likes, " + image.comments + " comments");
				return convertView;
			}
		};

		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adapter
						.getItem(position).link)));
			}
		});
		grid.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires on every scroll callback while the last row shows, e.g. 12 first visible
				// plus 6 visible against 18 items; the loading guard keeps repeats from starting a
				// second fetch, and an empty nextMaxTagId, after the last page or an error, stops
				// paging.
				if (firstVisibleItem + visibleItemCount >= totalItemCount
						&& !nextMaxTagId.isEmpty()) {
					loadMedia(tag, nextMaxTagId);
				}
			}
		});

		loadMedia(tag);
	}

	/**
	 * Params go to the task as given: the tag alone for the first page, the tag and a max_tag_id
	 * for later ones.
	 */
	private void loadMedia(String... params) {
		if (loading) {
			return;
		}
		loading = true;
		new InstagramGetMediaTask() {
			@Override
			protected void onPostExecute(InstagramImage[] result) {
				loading = false;
				// A null result stands for a failed request; clearing the id keeps onScroll from
				// retrying the failure.
				if (result == null) {
					nextMaxTagId = "";
					Toast.makeText(InstagramActivity.this, R.string.no_media,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Slot 0 carries only the pagination id, so posts are copied from index 1; an
				// empty id means this page was the last.
				nextMaxTagId = result[0].nextMaxTagId;
				for (int i = 1; i < result.length; i++) {
					adapter.add(result[i]);
				}
			}
		}.execute(params);
	}
}
