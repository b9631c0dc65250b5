package com.jalrono.ontheway.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.jalrono.ontheway.R;
import com.jalrono.ontheway.RoadTripSearchActivity;

public class CleareableAutoCompleteTextView extends AutoCompleteTextView {
	public boolean justCleared = false;

	public boolean locationButtonVisible = false;

	/**
	 * Field initializers run after super() returns and before init(), so both drawables exist when
	 * init() reads them.
	 */
	public Drawable imgCloseButton = getResources().getDrawable(
			R.drawable.ximage_button);
	public Drawable myLocationButton = getResources().getDrawable(
			R.drawable.location_button);

	public boolean isLocationButtonVisible() {
		return locationButtonVisible;
	}

	public void setLocationButtonVisible(boolean locationButtonVisible) {
		this.locationButtonVisible = locationButtonVisible;
	}

	public CleareableAutoCompleteTextView(Context context) {
		super(context);
		init();
	}

	public CleareableAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CleareableAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	void init() {

		// Set the X to be the right side drawable
		setCompoundDrawablesWithIntrinsicBounds(null, null, imgCloseButton,
				null);

		// Set the on touch listener to handle the X when we're clicking on it
		handleButtonHandler();
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The tap zone is twice the close icon's width left of the right padding edge, and
				// the location icon uses the same zone; width 400, padding 10, icon 24 gives x >
				// 342.
				CleareableAutoCompleteTextView et = CleareableAutoCompleteTextView.this;

				// If we have a drawable at all, correct x position and we're
				// lifting our finger off the screen
				if (et.getCompoundDrawables()[2] != null
						&& event.getAction() == MotionEvent.ACTION_UP
						&& event.getX() > (et.getWidth() - et.getPaddingRight() - imgCloseButton
								.getIntrinsicWidth() * 2)) {
					// We're touching the drawable, act accordingly
					if (et.getCompoundDrawables()[2] == myLocationButton) {
						RoadTripSearchActivity.setMyLocationField(
								v.getContext(), true);
						handleButtonHandler();
					} else {
						// If there's text, we have an actual X
						et.setText("");
						handleButtonHandler();
						// This flag is only set here, and nothing in this class resets it.
						justCleared = true;
					}

				}
				// Returning false leaves the touch to the normal text view handling, such as
				// cursor and focus.
				return false;
			}
		});
		// The X and the location button follow the text as it is typed
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				handleButtonHandler();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/** Shows the X when there is text, otherwise the location button if allowed */
	public void handleButtonHandler() {

		// If the text field is empty, remove the X
		if (this == null || getText().toString().equals("")
				|| getText().toString().length() == 0) {
			// Clearing first leaves no icon when the location button is not allowed.
			setCompoundDrawables(null, null, null, null);

			// If allowed, show the location button
			if (isLocationButtonVisible())
				setCompoundDrawablesWithIntrinsicBounds(null, null,
						myLocationButton, null);
		} else {
			setCompoundDrawablesWithIntrinsicBounds(null, null, imgCloseButton,
					null);
		}
	}
}
