/*
 * A dialog preference that picks an integer between a minimum and a maximum with a seek bar split
 * into a fixed number of steps. The constructor reads the range, step count, default and optional
 * unit from XML and checks them. When the dialog opens, onBindDialogView loads the persisted
 * value, turns it into a seek bar position and shows labels. Each drag turns the position back
 * into a level and refreshes the label. The level is saved only when the dialog closes with a
 * positive result.
 */
package com.garronex.aiowidgets.ui.dialogs.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.common.util.AttributeReader;

/**
 * The seek bar and the current-value label are held only while the dialog is open; onDialogClosed
 * sets both to null.
 */
public final class LevelPreference
    extends DialogPreference
    implements SeekBar.OnSeekBarChangeListener {

    /**
     * The level being edited in the open dialog; it is reloaded from storage each time the dialog
     * is bound, so a cancelled edit is dropped on the next open.
     */
    private int level;
    private SeekBar seekBar;

    @Override
    public final CharSequence getSummary() {
        // Reads the stored value rather than the in-dialog level, so the summary changes only
        // after a positive close; a null or empty unit picks the format string without the unit.
        return TextUtils.isEmpty(unit) ?
            String.format(getContext().getString(R.string.curr_integer), getPersistedInt(defaultValue)) :
            String.format(getContext().getString(R.string.curr_integer_string),
                getPersistedInt(defaultValue), unit);
    }

    private final int minValue;
    private final int maxValue;
    private final int defaultValue;
    private final int levels;
    private final String unit;

    // Maps the current level onto a seek bar position in [0, levels - 1]
    private int levelToProgress() {
        // Integer division rounds down; with levels 11, range 0 to 100 and level 50 this gives (50
        // * 10) / 100 = 5.
        return ((level - minValue) * (levels - 1)) / (maxValue - minValue);
    }

    // Maps a seek bar position back onto a level in [minValue, maxValue]
    private void progressToLevel(int value) {
        // The inverse of levelToProgress; with levels 11 and range 0 to 100, progress 5 gives 0 +
        // (100 * 5) / 10 = 50, so every seek bar step is range / (levels - 1) wide.
        level = minValue + ( ((maxValue - minValue) * value) / (levels - 1) );
    }

    private CharSequence buildLevelText() {
        return TextUtils.isEmpty(unit) ?
            String.format(getContext().getString(R.string.curr_level_integer), level) :
            String.format(getContext().getString(R.string.curr_level_integer_string),
                level, unit);
    }

    public LevelPreference(
        final Context context,
        final AttributeSet attrs
    ) {

        super(context, attrs);

        // Each read takes a fallback value, used when the attribute is absent; levels, minValue
        // and maxValue come from the app's own namespace.
        levels = AttributeReader.readInt(context,
            attrs,
            "http://schemas.android.com/apk/res/com.garronex.aiowidgets",
            "levels",
            100);

        minValue = AttributeReader.readInt(context,
            attrs,
            "http://schemas.android.com/apk/res/com.garronex.aiowidgets",
            "minValue",
            0);

        maxValue = AttributeReader.readInt(context,
            attrs,
            "http://schemas.android.com/apk/res/com.garronex.aiowidgets",
            "maxValue",
            100);

        // The fallback is minValue, so minValue must be read before this line.
        defaultValue = AttributeReader.readInt(context,
            attrs,
            "http://schemas.android.com/apk/res/android",
            "defaultValue",
            minValue);

        unit = attrs.getAttributeValue("http://schemas.android.com/apk/res/com.garronex.aiowidgets", "unit");

        // The checks protect the two mappings: levels below 2 would make levels - 1 zero in
        // progressToLevel, and minValue not below maxValue would make the divisor in
        // levelToProgress zero or negative.
        if (levels < 2) {
            throw new IllegalArgumentException("\"levels\" must be at least equals to 2.");
        }

        if (minValue >= maxValue) {
            throw new IllegalArgumentException("\"minValue\" must be inferior to \"maxValue\".");
        }
    }

    @Override
    public final void onProgressChanged(
        final SeekBar seekBar,
        int progress,
        final boolean fromUser) {

        // Called on each seek bar move, by the user or not, and only after onBindDialogView has
        // set currentValueView.
        progressToLevel(progress);
        currentValueView.setText(buildLevelText());
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {

    }

    @Override
    @SuppressLint("InflateParams")
    protected final View onCreateDialogView() {
        return ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.dialog_preference_level, null);
    }

    private TextView currentValueView;

    /**
     * Sets up the inflated dialog layout, which must contain seek_bar, current_value, min_value
     * and max_value views.
     */
    @Override
    protected final void onBindDialogView(final View view) {
        // Current level
        level = getPersistedInt(defaultValue);

        // Seek bar
        seekBar = (SeekBar)view.findViewById(R.id.seek_bar);
        // Positions run from 0 to levels - 1, one per step.
        seekBar.setMax(levels - 1);
        // The progress is set before the listener is attached, so onProgressChanged does not run
        // while currentValueView is still unset.
        seekBar.setProgress(levelToProgress());
        seekBar.setOnSeekBarChangeListener(this);

        // Labels
        currentValueView = (TextView)view.findViewById(R.id.current_value);
        currentValueView.setText(buildLevelText());

        // Only a null unit drops the suffix here; the end labels read as, for example, "0%" and
        // "100%" when the unit is "%".
        if (unit == null) {
            ((TextView)view.findViewById(R.id.min_value)).setText(Integer.toString(minValue));
            ((TextView)view.findViewById(R.id.max_value)).setText(Integer.toString(maxValue));
        } else {
            ((TextView)view.findViewById(R.id.min_value)).setText(Integer.toString(minValue) + unit);
            ((TextView)view.findViewById(R.id.max_value)).setText(Integer.toString(maxValue) + unit);
        }
    }

    @Override
    protected final void onDialogClosed(final boolean positiveResult) {
        // Called for both OK and cancel; only a positive result reaches persistInt, and only if
        // the preference is set to persist.
        super.onDialogClosed(positiveResult);

        seekBar.setOnClickListener(null);
        seekBar = null;
        currentValueView = null;

        if (positiveResult && shouldPersist()) {
            persistInt(level);
        }
    }
}
