package by.selmeria.tastebelarus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ShareCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import java.util.List;

public class ShareDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();

		final View rootView = inflater.inflate(R.layout.dialog_share, null);

		boolean twitterFound = false;
		boolean facebookFound = false;
		boolean googleplusFound = false;
		boolean vkFound = false;

		ImageButton btnTwitter = (ImageButton) rootView
				.findViewById(R.id.btn_twitter);
		ImageButton btnFacebook = (ImageButton) rootView
				.findViewById(R.id.btn_facebook);
		ImageButton btnGooglePlus = (ImageButton) rootView
				.findViewById(R.id.btn_google_plus);
		ImageButton btnVk = (ImageButton) rootView
				.findViewById(R.id.btn_vk);

		
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		List<ResolveInfo> resInfo = getActivity().getPackageManager()
				.queryIntentActivities(share, 0);
		// The match is by substring, and one package can list several activities; then the icon is
		// set again with the same value and the flag stays true.
		for (ResolveInfo resolveInfo : resInfo) {
			if (resolveInfo.activityInfo.packageName
					.contains("com.twitter.android")) {
				try {
					Drawable icon = getActivity().getPackageManager()
							.getApplicationIcon(
									"com.twitter.android");
					btnTwitter.setImageDrawable(icon);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				twitterFound = true;
			}
			if (resolveInfo.activityInfo.packageName
					.contains("com.facebook.katana")) {
				try {
					Drawable icon = getActivity().getPackageManager()
							.getApplicationIcon(
									"com.facebook.katana");
					btnFacebook.setImageDrawable(icon);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				facebookFound = true;
			}
			if (resolveInfo.activityInfo.packageName
					.contains("com.google.android.apps.plus")) {
				try {
					Drawable icon = getActivity()
							.getPackageManager()
							.getApplicationIcon(
									"com.google.android.apps.plus");
					btnGooglePlus.setImageDrawable(icon);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				googleplusFound = true;
			}
			if (resolveInfo.activityInfo.packageName
					.contains("com.vkontakte.android")) {
				try {
					Drawable icon = getActivity().getPackageManager()
							.getApplicationIcon(
									"com.vkontakte.android");
					btnVk.setImageDrawable(icon);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				vkFound = true;
			}
		}

		if (!twitterFound)
			btnTwitter.setVisibility(View.GONE);
		if (!facebookFound)
			btnFacebook.setVisibility(View.GONE);
		if (!googleplusFound)
			btnGooglePlus.setVisibility(View.GONE);
		if (!vkFound)
			btnVk.setVisibility(View.GONE);

		String cancelLabel = "Cancel";
		// With no app found, the dialog shows only the error text and one button, relabelled OK.
		if (!twitterFound && !facebookFound && !googleplusFound && !vkFound) {
			rootView.findViewById(R.id.no_apps_error).setVisibility(
					View.VISIBLE);
			cancelLabel = "OK";
		}

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		builder.setView(rootView).setNegativeButton(cancelLabel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Uses cancel rather than dismiss, so the DialogFragment's onCancel
						// callback runs.
						ShareDialog.this.getDialog().cancel();
					}
				});

		builder.setTitle("Share by:");

		// For a dish named "Potato Pancakes" the text ends in "#taste_belarus #potato_pancakes",
		// the same tag format as on the dish page.
		final String shareText = "Taste Belarus - Taste "
				+ getArguments().getString(Constants.BUNDLE_ARG_NAME_ENG)
				+ "! https://play.google.com/store/apps/details?id=by.selmeria.tastebelarus"
				+ " #taste_belarus #"
				+ getArguments().getString(Constants.BUNDLE_ARG_NAME_ENG)
						.replace(" ", "_").toLowerCase();
		// A file URI written by PictureResave; it must be in the arguments, because Uri.parse
		// needs a non-null string.
		final Uri uri = Uri.parse(getArguments().getString(Constants.BUNDLE_ARG_URI));

		btnTwitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent twitterIntent = new Intent();
				twitterIntent.setAction(Intent.ACTION_SEND);
				twitterIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				twitterIntent
						.putExtra(Intent.EXTRA_STREAM, uri);
				twitterIntent.setType("image/*");
				twitterIntent.setPackage("com.twitter.android");
				startActivity(twitterIntent);
				// Dismissed after startActivity so the dialog is gone when the user comes back.
				getDialog().dismiss();
			}
		});

		btnFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("image/*");
				i.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
				i.putExtra(android.content.Intent.EXTRA_STREAM, uri);
				i.setPackage("com.facebook.katana");
				startActivity(i);
				
				getDialog().dismiss();
			}
		});

		btnGooglePlus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ShareCompat builds the same send as the other buttons (type, text and stream),
				// and the package is set on the result.
				Intent googlePlusIntent = ShareCompat.IntentBuilder
						.from(getActivity()).setText(shareText).setType("image/*")
						.setStream(uri).getIntent()
						.setPackage("com.google.android.apps.plus");
				startActivity(googlePlusIntent);
				getDialog().dismiss();
			}
		});

		btnVk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(Intent.ACTION_SEND); 
				i.putExtra(Intent.EXTRA_TEXT, shareText);
				i.setType("image/*");
				i.putExtra(Intent.EXTRA_STREAM, uri);
				i.setPackage("com.vkontakte.android");
				startActivity(i);
				
				getDialog().dismiss();
			}
		});

		return builder.create();
	}

}
