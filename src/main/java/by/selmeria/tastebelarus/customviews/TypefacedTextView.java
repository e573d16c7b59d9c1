/*
 * Reads the typeface attribute from the layout's attributes, recycles the TypedArray, and loads
 * that asset path as the view's font; with only the two-argument constructor, the view is meant to
 * be inflated from XML.
 */
package by.selmeria.tastebelarus.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import by.selmeria.tastebelarus.R;

/**
 * A TextView whose typeface is the font file in assets named by the layout attribute typeface.
 */
public class TypefacedTextView extends TextView {

	public TypefacedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TypefacedTextView);
		String fontName = a.getString(R.styleable.TypefacedTextView_typeface);
		a.recycle();

		setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));
	}
}
