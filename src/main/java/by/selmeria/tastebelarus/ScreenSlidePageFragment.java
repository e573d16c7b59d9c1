/*
 * Shows one dish page from the arguments bundle that MainFragment's adapter builds: names,
 * transcription, description, a background image loaded through Picasso, and a hashtag. Tapping
 * the hashtag opens InstagramActivity for the dish. The play button plays the dish's sound through
 * a MediaPlayer that lives as long as the view.
 */
package by.selmeria.tastebelarus;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.selmeria.tastebelarus.customviews.TypefacedTextView;

import com.squareup.picasso.Picasso;

public class ScreenSlidePageFragment extends Fragment {

	private MediaPlayer mPlayer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_screen_slide_page, container, false);
		
		((TextView) rootView.findViewById(R.id.title_eng)).setText(getArguments().getString(Constants.BUNDLE_ARG_NAME_ENG));
		((TextView) rootView.findViewById(R.id.title)).setText(getArguments().getString(Constants.BUNDLE_ARG_NAME_RUS));
		((TextView) rootView.findViewById(R.id.transcription)).setText(getArguments().getString(Constants.BUNDLE_ARG_TRANSCRIPTION));
		((TextView) rootView.findViewById(R.id.description)).setText(getArguments().getString(Constants.BUNDLE_ARG_DESCRIPTION));
		
		ImageView bgImage = ((ImageView) rootView.findViewById(R.id.background));
		Picasso.with(getActivity()).load(getArguments().getInt(Constants.BUNDLE_ARG_DRAWABLE_ID)).into(
				bgImage
			);
		
		TypefacedTextView tvTag = (TypefacedTextView) rootView.findViewById(R.id.tag);
		// Builds the tag from the English name, so "Potato Pancakes" becomes "#potato_pancakes";
		// toLowerCase() uses the default locale.
		tvTag.setText("#"+getArguments().getString(Constants.BUNDLE_ARG_NAME_ENG).replace(" ", "_").toLowerCase());
		tvTag.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				Intent i = new Intent(getActivity(), InstagramActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(Constants.BUNDLE_ARG_NAME_ENG, getArguments().getString(Constants.BUNDLE_ARG_NAME_ENG));
				i.putExtras(bundle);
				startActivity(i);
				// Must come right after startActivity to apply to that transition.
				getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);

			}
			
		});

		getArguments().getBooleanArray(
				Constants.BUNDLE_ARG_PROPERTIES);

		// A new player is created with each view and matches the release in onDestroyView.
		mPlayer = MediaPlayer.create(getActivity(),
				getArguments().getInt(Constants.BUNDLE_ARG_SOUND_ID));
		rootView.findViewById(R.id.btn_play_sound).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mPlayer.start();
					}
				});

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The player was made with this view, so it goes with it.
		if (mPlayer != null) {
			mPlayer.release();
		}
		super.onDestroyView();
	}

}
