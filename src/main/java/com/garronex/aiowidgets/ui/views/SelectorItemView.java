/*
 * Inflates a row of four WeatherSelectorItem children, binds weather data into each one by
 * position, and turns their clicks into an index for a single OnSelectItemListener. The
 * constructor runs bindItems once, which looks up the four ids and registers this view as each
 * item's click listener. release, which also runs on detach, undoes that wiring for good.
 */
package com.garronex.aiowidgets.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.location.weather.DailyWeather;

/**
 * Fixed row of four selectable items, with positions 0 to 3. Positions outside that range are
 * silently ignored by setItemSelected and bind.
 */
public final class SelectorItemView extends LinearLayout implements View.OnClickListener {

	/**
	 * The slot index is the position reported to the listener; release sets every slot to null.
	 */
	private final WeatherSelectorItem[] items = new WeatherSelectorItem[4];

	private OnSelectItemListener listener;

	public SelectorItemView(final Context context) {
		super(context);
		bindItems(context);
	}

	public final void setItemSelected(final int position, final boolean checked) {
		if ((position >= 0) && (position < 4) && (this.items[position] != null)) {
			this.items[position].setChecked(checked);
		}
	}

	public final void setOnSelectItemListener(final OnSelectItemListener listener) {
		this.listener = listener;
	}

	public final void bind(final DailyWeather menuItem, final int position, final String locationName, final int temperatureUnit) {
		if ((position >= 0) && (position < 4) && (this.items[position] != null)) {
			this.items[position].bind(menuItem, locationName, temperatureUnit);
		}
	}

	@Override
	public final void onClick(final View v) {
		if (this.listener != null) {
			for (int x = 0; x < 4; x++) {
				// Slots are compared in order against the clicked view; a click from any other
				// view, or one arriving after release, reports nothing.
				if (v.equals(this.items[x])) {
					this.listener.onItemSelected(this, x);
					break;
				}
			}
		}
	}

	/**
	 * Drops the listener and the item references. After this, setItemSelected and bind do
	 * nothing because every slot is null.
	 */
	public final void release() {
		this.listener = null;
		
		for (int x = 0; x < 4; x++) {
			if (this.items[x] != null) {
				this.items[x].setOnClickListener(null);
				this.items[x] = null;
			}
		}
		
		removeAllViews();
	}

	@Override
    protected final void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	// Detaching tears the row down permanently; a later reattach finds no items or listener,
    	// because bindItems runs only from the constructor.
    	release();
    }

	private void bindItems(final Context context) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		
		inflater.inflate(R.layout.view_weather_selector, this);
		
		// The layout must contain all four ids as WeatherSelectorItem views; a missing id leaves
		// its slot null and the setOnClickListener call below throws.
		for (int x = 0; x < 4; x++) {
			switch (x) {
				case 0:
					this.items[x] = (WeatherSelectorItem) findViewById(R.id.pager_item_one);
					break;
				case 1:
					this.items[x] = (WeatherSelectorItem) findViewById(R.id.pager_item_two);
					break;
				case 2:
					this.items[x] = (WeatherSelectorItem) findViewById(R.id.pager_item_three);
					break;
				case 3:
					this.items[x] = (WeatherSelectorItem) findViewById(R.id.pager_item_four);
					break;
				default:
					continue;
			}
			
			this.items[x].setOnClickListener(this);
		}
	}
}
