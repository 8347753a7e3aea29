/*
 * Stores an int preference but lets the user pick it with a seek bar of evenly spaced levels
 * between minValue and maxValue. Limits, level count, default and an optional unit come from XML
 * attributes, and bad limits throw at construction. Binding the dialog maps the persisted value to
 * a bar index, each progress change maps the index back to a value, and the value is persisted
 * only on a positive close.
 */
package com.garronex.aiowidgets.preference.dialogs;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.utils.attributes.AttributeReader;

/**
 * Represents a preference of integer value as a sizeable level of "levels".
 */
public final class LevelPreference
	extends DialogPreference
	implements SeekBar.OnSeekBarChangeListener{


	private final int levels;
	private final int minValue;
	private final int maxValue;
	private final int defaultValue;
	private final String unit;

	private int currentValue;
	private SeekBar seekBar;
	private TextView valueView;


	/********************************************************************************
	 * Constructors
	 */

	public LevelPreference(final Context context, final AttributeSet attrs){
		super(context, attrs);

		// Attributes fall back to 100 levels over the range 0 to 100 when absent.
		levels = AttributeReader.getIntAttribute(context, attrs, "http://schemas.android.com/apk/res/com.garronex.aiowidgets", "levels", 100);
		minValue = AttributeReader.getIntAttribute(context, attrs, "http://schemas.android.com/apk/res/com.garronex.aiowidgets", "minValue", 0);
		maxValue = AttributeReader.getIntAttribute(context, attrs, "http://schemas.android.com/apk/res/com.garronex.aiowidgets", "maxValue", 100);
		// With no defaultValue attribute, the default is minValue.
		defaultValue = AttributeReader.getIntAttribute(context, attrs, "http://schemas.android.com/apk/res/android", "defaultValue", minValue);
		unit = attrs.getAttributeValue("http://schemas.android.com/apk/res/com.garronex.aiowidgets", "unit");

		// These checks keep the divisors levels - 1 and maxValue - minValue positive in the two
		// mapping methods.
		if(levels < 2) throw new IllegalArgumentException("\"levels\" must be at least equals to 2.");
		if(minValue >= maxValue) throw new IllegalArgumentException("\"minValue\" must be inferior to \"maxValue\".");
	}


	/********************************************************************************
	 * Logic
	 */

	private final int getLevelIndex(){
		// Integer division rounds down, so values between steps fall to the lower step. Example:
		// levels 5, range 0 to 100, value 60 gives (4 * 60) / 100 = 2.
		return ((levels - 1) * (currentValue - minValue)) / (maxValue - minValue);
	}

	private final void setValueFromIndex(final int index){
		// Inverse mapping. Example: levels 5, range 0 to 100, index 2 gives 0 + (100 * 2) / 4 =
		// 50, so a stored 60 is not reproduced once the bar moves.
		currentValue = minValue + (((maxValue - minValue) * index) / (levels - 1));
	}

	private final CharSequence buildValueText(){

		if(unit == null)
			return (String.format(getContext().getString(R.string.curr_level_integer), currentValue));
		else
			return (String.format(getContext().getString(R.string.curr_level_integer_string), currentValue, unit));
	}


	/********************************************************************************
	 * Overrides
	 */

	@Override
	public final CharSequence getSummary(){

		// Shows the persisted value, not the value currently shown in an open dialog.
		if(unit == null)
			return (String.format(getContext().getString(R.string.curr_integer), getPersistedInt(defaultValue)));
		else
			return (String.format(getContext().getString(R.string.curr_integer_string), getPersistedInt(defaultValue), unit));
	}
	@Override
	protected final void onBindDialogView(View view){

		// Reloaded on every bind, so moves made in a previous dialog that was not confirmed are
		// discarded.
		currentValue = getPersistedInt(defaultValue);

		final SeekBar seekBar = (this.seekBar = (SeekBar)view.findViewById(R.id.seek_bar));
		seekBar.setMax(levels - 1);
		// Progress is set before the listener is attached, so no callback fires here. currentValue
		// keeps the exact persisted value until the user moves the bar.
		seekBar.setProgress(getLevelIndex());
		seekBar.setOnSeekBarChangeListener(this);

		final TextView valueView = (this.valueView = (TextView)view.findViewById(R.id.current_value));
		valueView.setText(buildValueText());

		if(unit == null){

			((TextView)view.findViewById(R.id.min_value)).setText(Integer.toString(minValue));
			((TextView)view.findViewById(R.id.max_value)).setText(Integer.toString(maxValue));

		}else{

			((TextView)view.findViewById(R.id.min_value)).setText(Integer.toString(minValue) + unit);
			((TextView)view.findViewById(R.id.max_value)).setText(Integer.toString(maxValue) + unit);
		}
	}
	@Override
	protected final View onCreateDialogView(){
		return ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
			.inflate(R.layout.dialog_preference_level, null);
	}
	@Override
	protected final void onDialogClosed(boolean positiveResult){
		super.onDialogClosed(positiveResult);

		seekBar.setOnClickListener(null);
		seekBar = null;
		valueView = null;

		// The value is written only on a positive close with persistence enabled; cancelling
		// leaves the stored value unchanged.
		if(positiveResult && shouldPersist())
			persistInt(currentValue);
	}
	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser){

		// Progress runs from 0 to levels - 1, matching the maximum set in onBindDialogView.
		setValueFromIndex(progress);
		valueView.setText(buildValueText());
	}
	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar){
	}
	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar){
	}
}
