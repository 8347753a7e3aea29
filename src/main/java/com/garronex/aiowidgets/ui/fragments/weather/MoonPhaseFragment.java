package com.garronex.aiowidgets.ui.fragments.weather;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.device.BundleParcelables;
import com.garronex.aiowidgets.location.weather.MoonPhase;
import com.garronex.aiowidgets.time.DateLongConverter;
import com.garronex.aiowidgets.time.TimeZones;
import com.garronex.aiowidgets.ui.adapters.MoonPhaseAdapter;
import com.garronex.aiowidgets.ui.fragments.base.AioFragment;

import java.util.TimeZone;

/**
 * A fragment that shows the moon phase for a location.
 */

public final class MoonPhaseFragment extends AioFragment {

    /*
     * Keys for the saved instance state.
     */
    private static final String STATE_PHASES = "MoonPhaseFragment.PHASES";
    /**
     * Keys must stay identical between onSaveInstanceState and onCreateView, or the restored
     * strings come back null.
     */
    private static final String STATE_LOCATION = "MoonPhaseFragment.LOCATION";
    private static final String STATE_TIME_ZONE = "MoonPhaseFragment.TIMEZONE";

    /*
     * Private data.
     */
    private MoonPhase[] phases;
    private String timeZoneId;
    private String location;
    private ListView listView;

    @Override
    protected final String getFragmentName() {

        return "Moon Phases";
    }

    public final MoonPhaseFragment setPhases(final MoonPhase[] phases) {

        // Setters return this so they can be chained. They must run before onCreateView, which
        // reads the fields.
        this.phases = phases;
        return this;
    }

    public final MoonPhaseFragment setLocation(final String location) {

        this.location = location;
        return this;
    }

    public final MoonPhaseFragment setTimeZone(final String timeZoneId) {

        this.timeZoneId = timeZoneId;
        return this;
    }

    /**
     * Constructor that sets the base attributes for this fragment.
     */
    public MoonPhaseFragment() {

        super(false, false);
    }

    @Override
    public final void onDestroyView() {

        super.onDestroyView();
        // Reverses the title setup from onCreateView so the next screen gets the logo back.
        final ActionBar bar = getActionBarOrNull();
        if (bar != null) {
            bar.setDisplayUseLogoEnabled(true);
            bar.setDisplayShowTitleEnabled(false);
            bar.setTitle(null);
            bar.setSubtitle(null);
        }
        // Clears the adapter and drops the list so the destroyed view is not kept reachable from
        // the fragment.
        if (listView != null) {
            final ListAdapter adapter = listView.getAdapter();
            if (adapter != null) {
                ((MoonPhaseAdapter)adapter).clear();
            }
            listView = null;
        }
    }

    /**
     * Method that will be called when we need to initialize the view for our
     * fragment the first time (or after it has been released from memory).
     *
     * @param inflater The Layout Inflater that should be used to initialize
     * the view.
     * @param container The View Group container that the fragment's view is
     * attached to.
     * @param saved A Bundle with all the data that was backed up by the fragment
     * if it was destroyed, may be null if the fragment has not been recently
     * destroyed.
     * @return Returns a view object representing the data displayed in the fragment.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle saved) {

        //Call the super's method first.
        super.onCreateView(inflater, container, saved);

        //Restore the data from the saved instance.
        if (saved != null) {
            // Saved state, when present, replaces anything given through the setters.
            phases = (MoonPhase[])BundleParcelables.getParcelableArrayFromBundle(saved, STATE_PHASES, MoonPhase.class);
            location = saved.getString(STATE_LOCATION);
            timeZoneId = saved.getString(STATE_TIME_ZONE);
        }

        //Now set up the controls.
        //Start with the action bar.
        final Activity containerActivity = getActivity();
        // The action bar is only touched while the fragment is attached to an activity.
        final ActionBar bar = (containerActivity != null ? getActionBarOrNull() : null);
        if (bar != null) {
            bar.setDisplayUseLogoEnabled(false);
            bar.setDisplayShowTitleEnabled(true);
            bar.setTitle(location);
            bar.setSubtitle(R.string.app_name);
        }

        //Now initialize the view.
        final View rootView = inflater.inflate(R.layout.fragment_weather_moon, container, false);
        if (rootView != null) {
            listView = (ListView)rootView.findViewById(R.id.moon_list);
            if ((containerActivity != null) && (listView != null)) {
                final TimeZone timeZone = TimeZones.parseZone(timeZoneId);
                final MoonPhaseAdapter adapter = new MoonPhaseAdapter(containerActivity, timeZone);
                final long currentTime = System.currentTimeMillis();
                // 86400000 ms is one day, so this is the start of the current UTC day: a time of
                // 90000000 gives 86400000.
                final long midnight = (currentTime - (currentTime % 86400000L));
                boolean first = false;
                //The last phase before today, shown first if today has no phase of its own.
                MoonPhase prev = null;
                // Phases before midnight only update prev. Each phase at or after midnight is
                // listed in order.
                for (final MoonPhase phase : phases) {
                    final long phaseTime = DateLongConverter.toCalendarDate(phase.getTime(), timeZone).getTimeInMillis();
                    if (phaseTime >= midnight) {
                        if (!first) {
                            first = true;
                            // A phase exactly at midnight skips the earlier one. If no phase
                            // precedes midnight, prev stays null and nothing extra is added.
                            if ((phaseTime > midnight) && (prev != null)) {
                                adapter.addPhase(prev);
                            }
                            adapter.addPhase(phase);
                        }
                        else {
                            adapter.addPhase(phase);
                        }
                    }
                    else {
                        prev = phase;
                    }
                }
                listView.setAdapter(adapter);
            }
            return rootView;
        }
        // Callers get null only when inflation yields no view.
        return null;
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {

        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Written on every save so a recreated fragment does not depend on the setters being
            // called again.
            outState.putParcelableArray(STATE_PHASES, phases);
            outState.putString(STATE_TIME_ZONE, timeZoneId);
            outState.putString(STATE_LOCATION, location);
        }
    }
}
