/*
 * Abstract weather display whose subclass supplies the layout. The constructor inflates that
 * layout through getLayout and caches whichever known child views it finds, so every setter has to
 * cope with views that are absent. Each setter takes raw values in which Short.MIN_VALUE or
 * Long.MIN_VALUE means no data; it then either hides the view or shows "not available", and
 * otherwise formats the value with the time zone last set. The time view is kept current by a
 * Handler that reposts a PanelTimeTicker every minute: setDate starts it, and clear, a missing
 * date or release stop it. Long-clicks on detail views show their content description as a toast
 * next to the view.
 */
package com.garronex.aiowidgets.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.text.StringUtils;
import com.garronex.aiowidgets.time.DateLongConverter;
import com.garronex.aiowidgets.time.TimeFormatter;
import com.garronex.aiowidgets.weather.format.WeatherIconMapper;
import com.garronex.aiowidgets.weather.format.WeatherValueFormatter;

import java.util.TimeZone;

public abstract class WeatherPanel extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Cached child views. Any of them is null when the subclass layout lacks that id, and release
	 * sets them to null.
	 */
	private AioImageView weatherIcon;
	private AioTextView status, temperature, temperatureDecimal, temperatureDegree, temperatureMax, temperatureMin, locationName, locationLabel, panelDate, panelTime, 
						temperatureFeel, cloudiness, wind, humidity, precipitation,
						sunrise, sunset, moonrise, moonset;

	private IconClickListener iconClickListener;
	/**
	 * Created lazily by updateTime together with clockRunnable, and dropped together with it by
	 * stopTimeUpdates. new Handler() binds to the calling thread's Looper, so updateTime must
	 * first run on a thread that has one, normally the UI thread.
	 */
	private Handler handler;
	private PanelTimeTicker clockRunnable;
	/**
	 * Read at call time by every date and time formatter call, so set it before the setters;
	 * changing it does not reformat text that is already shown.
	 */
	private TimeZone timeZone;
	/**
	 * Last hint toast. It is cancelled before a new one is shown, on any click and on release, so
	 * an earlier hint never lingers behind a newer one.
	 */
	private Toast toast;

	/**
	 * Returns the application context of this view's context, or null when there is none; callers
	 * skip formatting or toasting on null.
	 */
	private Context getApplicationContext() {
		Context myContext = getContext();
		
		return (myContext != null) ? myContext.getApplicationContext() : null;
	}

	public final void setOnIconClickListener(final IconClickListener listener) {
		this.iconClickListener = listener;
	}

	public final void setTimeZone(final TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * A negative weatherCode skips the mapper and passes resource id 0 to setImage. extraCode
	 * reaches the mapper only when useExtraCode is set; otherwise 0 is sent in its place.
	 */
	public final void setIcon(final short weatherCode, final short extraCode, final boolean useExtraCode) {
		if (this.weatherIcon != null) {
			int resId = 0;
			
			if (weatherCode >= 0) {
				resId = WeatherIconMapper.getIconRes(weatherCode, (useExtraCode) ? extraCode : (short) 0, false);
			}
			
			this.weatherIcon.setImage(resId);
		}
	}

	public final void setStatus(final short weatherCode, final boolean isDay) {
		if (this.status != null) {
			// Here a missing value is code 0, not Short.MIN_VALUE; code 0 hides the status instead
			// of looking up a string.
			if (weatherCode == 0) {
				this.status.setVisibility(View.INVISIBLE);
			}
			else {
				this.status.setText(WeatherIconMapper.getStatusStringRes(weatherCode, isDay));
				this.status.setVisibility(View.VISIBLE);
			}
		}
	}

	public final void setTemp(final short temp, final int tempScale) {
		// A missing temperature hides the integer part, the decimal part and the degree sign
		// together.
		if (temp == Short.MIN_VALUE) {
			if (this.temperature != null) {
				this.temperature.setVisibility(View.INVISIBLE);
			}
			if (this.temperatureDecimal != null) {
				this.temperatureDecimal.setVisibility(View.INVISIBLE);
			}
			if (this.temperatureDegree != null) {
				this.temperatureDegree.setVisibility(View.INVISIBLE);
			}
		}
		else {
			// The first part goes to the main view. The second part, when it is not null, goes to
			// the decimal view with a leading dot, so the parts "21" and "5" display as 21 and .5;
			// a null second part hides the decimal view.
			final String[] tempParts = WeatherValueFormatter.splitTempParts(temp, tempScale);
			
			if (this.temperature != null) {
				this.temperature.setText(tempParts[0]);
				this.temperature.setVisibility(View.VISIBLE);
			}
			if (this.temperatureDecimal != null) {
				if (tempParts[1] == null) {
					this.temperatureDecimal.setVisibility(View.INVISIBLE);
				}
				else {
					this.temperatureDecimal.setText("." + tempParts[1]);
					this.temperatureDecimal.setVisibility(View.VISIBLE);
				}
			}
			if (this.temperatureDegree != null) {
				this.temperatureDegree.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Min and max are handled independently, so one can be hidden while the other shows. If
	 * getResources returns null the old text stays, yet the view is still made visible.
	 */
	public final void setTempRange(final short tempMin, final short tempMax, final int tempScale) {
		if (this.temperatureMin != null) {
			if (tempMin == Short.MIN_VALUE) {
				this.temperatureMin.setVisibility(View.INVISIBLE);
			}
			else {
				final Resources resources = getResources();
				
				if (resources != null) {
					this.temperatureMin.setText(WeatherValueFormatter.formatTemp(resources, tempMin, tempScale));
				}
				
				this.temperatureMin.setVisibility(View.VISIBLE);
			}
		}
		
		if (this.temperatureMax != null) {
			if (tempMax == Short.MIN_VALUE) {
				this.temperatureMax.setVisibility(View.INVISIBLE);
			}
			else {
				final Resources resources = getResources();
				
				if (resources != null) {
					this.temperatureMax.setText(WeatherValueFormatter.formatTemp(resources, tempMax, tempScale));
				}
				
				this.temperatureMax.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * All three inputs are required; any one equal to Short.MIN_VALUE shows "not available". The
	 * content description set here is the text onLongClick later shows as a toast. The view
	 * becomes visible in both branches, so with null resources the previous text stays on screen.
	 */
	public final void setFeelsLike(final short temp, final short windSpeed, final short humidity, final int speedUnit) {
		if (this.temperatureFeel != null) {
			final Resources resources = getResources();
			
			if ((temp == Short.MIN_VALUE) || (windSpeed == Short.MIN_VALUE) || (humidity == Short.MIN_VALUE)) {
				this.temperatureFeel.setText(R.string.not_available);
				
				if (resources != null) {
					this.temperatureFeel.setContentDescription(resources.getString(R.string.info_weaz_fcast_description_feeltemp, resources.getString(R.string.no_data)));
				}
			}
			else {
				if (resources != null) {
					final String tempFeel = WeatherValueFormatter.formatFeelsLike(resources, temp, windSpeed, humidity, speedUnit);
					
					temperatureFeel.setText(tempFeel);
					temperatureFeel.setContentDescription(resources.getString(R.string.info_weaz_fcast_description_feeltemp, tempFeel));
				}
			}
			
			this.temperatureFeel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Long.MIN_VALUE hides date and time and stops the minute ticker. Any other value formats only
	 * the date, in timeZone with accents stripped. The time view shows the current clock, not
	 * timeMillis, and updateTime starts its ticker.
	 */
	public final void setDate(final long timeMillis) {
		if (timeMillis == Long.MIN_VALUE) {
			if (this.panelDate != null) {
				this.panelDate.setVisibility(View.INVISIBLE);
			}
			
			if (this.panelTime != null) {
				stopTimeUpdates();
				this.panelTime.setVisibility(View.INVISIBLE);
			}
		}
		else {
			if (this.panelDate != null) {
				final Resources resources = getResources();
				
				if (resources != null) {
					this.panelDate.setText(StringUtils.stripAccents(TimeFormatter.formatDate(resources, DateLongConverter.toCalendarDate(timeMillis, this.timeZone).getTimeInMillis(), this.timeZone)));
				}
				
				this.panelDate.setVisibility(View.VISIBLE);
			}
			
			if (this.panelTime != null) {
				updateTime();
				this.panelTime.setVisibility(View.VISIBLE);
			}
		}
	}

	public final void setLocationName(final String newLocationName) {
		if (this.locationName != null) {
			if (TextUtils.isEmpty(newLocationName)) {
				this.locationName.setVisibility(View.INVISIBLE);
			}
			else {
				// Above API level 15 the name is shown as given; on 15 and below its accents are
				// stripped first.
				if (Build.VERSION.SDK_INT > 15) {
					this.locationName.setText(newLocationName);
				}
				else {
					this.locationName.setText(StringUtils.stripAccents(newLocationName));
				}
				
				this.locationName.setVisibility(View.VISIBLE);
			}
		}
	}

	public final void setLocationLabel(final String newlocationLabel) {
		if (this.locationLabel != null) {
			if (TextUtils.isEmpty(newlocationLabel)) {
				this.locationLabel.setVisibility(View.INVISIBLE);
			}
			else {
				// The label has its accents stripped at every API level, unlike the location name.
				this.locationLabel.setText(StringUtils.stripAccents(newlocationLabel));
				this.locationLabel.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Rise and set are handled independently. Long.MIN_VALUE shows "not available" with a "no
	 * data" description. Any other value goes through DateLongConverter.toCalendarMinute for
	 * timeZone and is formatted with the application context. With a null application context the
	 * old text stays, but the view is still made visible.
	 */
	public final void setSunTimes(final long sunRise, final long sunSet) {
		final Resources resources = getResources();
		final Context appContext = getApplicationContext();
		
		if (this.sunrise != null) {
			if (sunRise == Long.MIN_VALUE) {
				this.sunrise.setText(R.string.not_available);
				
				if (resources != null) {
					this.sunrise.setContentDescription(resources.getString(R.string.info_weaz_fcast_description_sunrise, resources.getString(R.string.no_data)));
				}
			}
			else {
				if (appContext != null) {
					final String sunRiseText = TimeFormatter.formatTimeLower(appContext, DateLongConverter.toCalendarMinute(sunRise, this.timeZone).getTimeInMillis(), this.timeZone);
					
					this.sunrise.setText(sunRiseText);
					
					if (resources != null) {
						this.sunrise.setContentDescription(resources.getString(R.string.info_weaz_fcast_description_sunrise, sunRiseText));
					}
				}
			}
			
			this.sunrise.setVisibility(View.VISIBLE);
		}
		
		if (this.sunset != null) {
			if (sunSet == Long.MIN_VALUE) {
				this.sunset.setText(R.string.not_available);
				
				if (resources != null) {
					this.sunset.setContentDescription(resources.getString(R.string.info_weaz_fcast_description_sunset, resources.getString(R.string.no_data)));
				}
			}
			else {
				if (appContext != null) {
					final String sunSetText = TimeFormatter.formatTimeLower(appContext, DateLongConverter.toCalendarMinute(sunSet, this.timeZone).getTimeInMillis(), this.timeZone);
					
					this.sunset.setText(sunSetText);
					
					if (resources != null) {
						this.sunset.setContentDescription(resources.getString(R.string.info_weaz_fcast_description_sunset, sunSetText));
					}
				}
			}
			
			this.sunset.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same rules as setSunTimes, applied to moonrise and moonset.
	 */
	public final void setMoonTimes(final long moonRise, final long moonSet) {
		final Resources resources = getResources();
		final Context appContext = getApplicationContext();
		
		if (this.moonrise != null) {
			if (moonRise == Long.MIN_VALUE) {
				this.moonrise.setText(R.string.not_available);
				
				if (resources != null) {
					this.moonrise.setContentDescription(resources.getString(R.string.info_weaz_fcast_description_moonrise, resources.getString(R.string.no_data)));
				}
			}
			else {
				if (appContext != null) {
					final String moonRiseText = TimeFormatter.formatTimeLower(appContext, DateLongConverter.toCalendarMinute(moonRise, this.timeZone).getTimeInMillis(), this.timeZone);
					
					this.moonrise.setText(moonRiseText);
					
					if (resources != null) {
						this.moonrise.setContentDescription(resources.getString(R.string.info_weaz_fcast_description_moonrise, moonRiseText));
					}
				}
			}
			
			this.moonrise.setVisibility(View.VISIBLE);
		}
		
		if (this.moonset != null) {
			if (moonSet == Long.MIN_VALUE) {
				this.moonset.setText(R.string.not_available);
				
				if (resources != null) {
					this.moonset.setContentDescription(resources.getString(R.string.info_weaz_fcast_description_moonset, resources.getString(R.string.no_data)));
				}
			}
			else {
				if (appContext != null) {
					final String moonSetText = TimeFormatter.formatTimeLower(appContext, DateLongConverter.toCalendarMinute(moonSet, this.timeZone).getTimeInMillis(), this.timeZone);
					
					this.moonset.setText(moonSetText);
					
					if (resources != null) {
						this.moonset.setContentDescription(resources.getString(R.string.info_weaz_fcast_description_moonset, moonSetText));
					}
				}
			}
			
			this.moonset.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Short.MIN_VALUE shows "not available" and a "no data" description. Otherwise the formatted
	 * value becomes both the text and the description, and onLongClick shows that description.
	 * With null resources the old text stays while the view is made visible.
	 */
	public final void setPrecip(final short precipitation, final int precipUnit) {
		if (this.precipitation != null) {
			final Resources resources = getResources();
			
			if (precipitation == Short.MIN_VALUE) {
				this.precipitation.setText(R.string.not_available);
				
				if (resources != null) {
					this.precipitation.setContentDescription(resources.getString(R.string.info_weaz_fcast_description_precipitation, resources.getString(R.string.no_data)));
				}
			}
			else {
				if (resources != null) {
					final String precipStr = WeatherValueFormatter.formatPrecipitation(resources, precipitation, precipUnit);
					
					this.precipitation.setText(precipStr);
					this.precipitation.setContentDescription(resources.getString(R.string.info_weaz_fcast_description_precipitation, precipStr));
				}
			}
			
			this.precipitation.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same missing-value and description rules as setPrecip; the speed is formatted in speedUnit.
	 */
	public final void setWind(final short windSpeed, final int speedUnit) {
		if (this.wind != null) {
			final Resources resources = getResources();
			
			if (windSpeed == Short.MIN_VALUE) {
				this.wind.setText(R.string.not_available);
				
				if (resources != null) {
					this.wind.setContentDescription(resources.getString(R.string.info_weaz_fcast_description_wind, resources.getString(R.string.no_data)));
				}
			}
			else {
				if (resources != null) {
					final String windStr = WeatherValueFormatter.formatWindSpeed(resources, windSpeed, speedUnit);
					
					this.wind.setText(windStr);
					this.wind.setContentDescription(resources.getString(R.string.info_weaz_fcast_description_wind, windStr));
				}
			}
			
			this.wind.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same rules as setPrecip, formatted as a percentage.
	 */
	public final void setHumidity(final short humidity) {
		if (this.humidity != null) {
			final Resources resources = getResources();
			
			if (humidity == Short.MIN_VALUE) {
				this.humidity.setText(R.string.not_available);
				
				if (resources != null) {
					this.humidity.setContentDescription(resources.getString(R.string.info_weaz_fcast_description_humidity, resources.getString(R.string.no_data)));
				}
			}
			else {
				if (resources != null) {
					final String humidityStr = WeatherValueFormatter.formatPercent(resources, humidity);
					
					this.humidity.setText(humidityStr);
					this.humidity.setContentDescription(resources.getString(R.string.info_weaz_fcast_description_humidity, humidityStr));
				}
			}
			
			this.humidity.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same rules as setHumidity, also formatted as a percentage.
	 */
	public final void setCloudiness(final short cloudiness) {
		if (this.cloudiness != null) {
			final Resources resources = getResources();
			
			if (cloudiness == Short.MIN_VALUE) {
				this.cloudiness.setText(R.string.not_available);
				
				if (resources != null) {
					this.cloudiness.setContentDescription(resources.getString(R.string.info_weaz_fcast_description_cloudiness, resources.getString(R.string.no_data)));
				}
			}
			else {
				if (resources != null) {
					final String cloudStr = WeatherValueFormatter.formatPercent(resources, cloudiness);
					
					this.cloudiness.setText(cloudStr);
					this.cloudiness.setContentDescription(resources.getString(R.string.info_weaz_fcast_description_cloudiness, cloudStr));
				}
			}
			
			this.cloudiness.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides every cached view and stops the clock, but keeps the texts, listeners and references,
	 * so the setters can show the panel again. release, by contrast, is final.
	 */
	public final void clear() {
		if (this.weatherIcon != null) {
			// The icon gets resource id 0 rather than being hidden; onClick ignores taps while the
			// icon has no drawable.
			this.weatherIcon.setImageResource(0);
		}
		if (this.temperature != null) {
			this.temperature.setVisibility(View.INVISIBLE);
		}
		if (this.temperatureDecimal != null) {
			this.temperatureDecimal.setVisibility(View.INVISIBLE);
		}
		if (this.temperatureDegree != null) {
			this.temperatureDegree.setVisibility(View.INVISIBLE);
		}
		if (this.temperatureMax != null) {
			this.temperatureMax.setVisibility(View.INVISIBLE);
		}
		if (this.temperatureMin != null) {
			this.temperatureMin.setVisibility(View.INVISIBLE);
		}
		if (this.status != null) {
			this.status.setVisibility(View.INVISIBLE);
		}
		if (this.locationName != null) {
			this.locationName.setVisibility(View.INVISIBLE);
		}
		if (this.locationLabel != null) {
			this.locationLabel.setVisibility(View.INVISIBLE);
		}
		if (this.panelDate != null) {
			this.panelDate.setVisibility(View.INVISIBLE);
		}
		if (this.panelTime != null) {
			stopTimeUpdates();
			this.panelTime.setVisibility(View.INVISIBLE);
		}
		if (this.temperatureFeel != null) {
			this.temperatureFeel.setVisibility(View.INVISIBLE);
		}
		if (this.cloudiness != null) {
			this.cloudiness.setVisibility(View.INVISIBLE);
		}
		if (this.wind != null) {
			this.wind.setVisibility(View.INVISIBLE);
		}
		if (this.humidity != null) {
			this.humidity.setVisibility(View.INVISIBLE);
		}
		if (this.precipitation != null) {
			this.precipitation.setVisibility(View.INVISIBLE);
		}
		if (this.sunrise != null) {
			this.sunrise.setVisibility(View.INVISIBLE);
		}
		if (this.sunset != null) {
			this.sunset.setVisibility(View.INVISIBLE);
		}
		if (this.moonrise != null) {
			this.moonrise.setVisibility(View.INVISIBLE);
		}
		if (this.moonset != null) {
			this.moonset.setVisibility(View.INVISIBLE);
		}
	}

	public WeatherPanel(final Context context) {
        super(context);
        bindViews(context);
    }
	
	/**
	 * Stops the ticker, unhooks listeners, cancels the toast and removes the children. Afterwards
	 * the setters skip the nulled views, and the panel cannot be rebuilt, because bindViews runs
	 * only from the constructor.
	 */
	public final void release() {
		// Takes the pending tick out of the Handler's queue before the views are dropped.
		stopTimeUpdates();
		
		this.iconClickListener = null;
		this.temperature = null;
		this.temperatureDecimal = null;
		this.temperatureMax = null;
		this.temperatureMin = null;
		this.status = null;
		this.locationName = null;
		this.locationLabel = null;
		this.panelDate = null;
		this.panelTime = null;
		
		if (this.weatherIcon != null) {
			this.weatherIcon.setOnClickListener(null);
			this.weatherIcon = null;
		}
		if (this.temperatureFeel != null) {
			this.temperatureFeel.setOnLongClickListener(null);
			this.temperatureFeel = null;
		}
		if (this.cloudiness != null) {
			this.cloudiness.setOnLongClickListener(null);
			this.cloudiness = null;
		}
		if (this.wind != null) {
			this.wind.setOnLongClickListener(null);
			this.wind = null;
		}
		if (this.humidity != null) {
			this.humidity.setOnLongClickListener(null);
			this.humidity = null;
		}
		if (this.precipitation != null) {
			this.precipitation.setOnLongClickListener(null);
			this.precipitation = null;
		}
		if (this.moonrise != null) {
			this.moonrise.setOnLongClickListener(null);
			this.moonrise = null;
		}
		if (this.moonset != null) {
			this.moonset.setOnLongClickListener(null);
			this.moonset = null;
		}
		if (this.sunrise != null) {
			this.sunrise.setOnLongClickListener(null);
			this.sunrise = null;
		}
		if (this.sunset != null) {
			this.sunset.setOnLongClickListener(null);
			this.sunset = null;
		}
		
		if (this.toast != null) {
			this.toast.cancel();
			this.toast = null;
		}
		
		setOnClickListener(null);
		removeAllViews();
	}

	/**
	 * Only a visible view with a content description gets a toast. The toast is anchored one pixel
	 * right of and below the view's top-left screen corner, so a view at (120, 480) gives offsets
	 * (121, 481). The event counts as consumed even when no toast is made because the application
	 * context was null.
	 */
	@Override
	public final boolean onLongClick(final View view) {
		boolean consumedEvent = false;
		
		if ((view != null) && (view.getVisibility() == View.VISIBLE) && (view.getContentDescription() != null)) {
			final int[] pos = new int[2];
			
			view.getLocationOnScreen(pos);
			
			// Cancels the previous hint so that quick long-presses replace it instead of queueing
			// behind it.
			if (this.toast != null) {
				this.toast.cancel();
			}
			
			final Context appContext = getApplicationContext();
			
			if (appContext != null) {
				this.toast = Toast.makeText(appContext, view.getContentDescription(), Toast.LENGTH_SHORT);
				this.toast.setGravity((Gravity.TOP | Gravity.START), pos[0] + 1, pos[1] + 1);
				this.toast.show();
			}
			
			consumedEvent = true;
		}
		
		return consumedEvent;
	}

	/**
	 * Clicks on the panel itself or on the icon both dismiss a showing hint. Only the icon
	 * forwards to iconClickListener, and only while it is visible and has a drawable, so a cleared
	 * icon does nothing.
	 */
	@Override
	public final void onClick(final View v) {
		if (this.toast != null) {
			this.toast.cancel();
		}
		
		if (v == this.weatherIcon) {
			if ((this.iconClickListener != null) && (this.weatherIcon.getVisibility() == View.VISIBLE) && (this.weatherIcon.getDrawable() != null)) {
				this.iconClickListener.onIconClick();
			}
		}
	}

	@Override
	protected final void onDetachedFromWindow() {
	    super.onDetachedFromWindow();
	    // Detaching releases everything permanently, so a panel that is detached and then
	    // reattached stays empty.
	    release();
	}

	/**
	 * Called from the WeatherPanel constructor before the subclass constructor body runs, so the
	 * result must not depend on subclass fields.
	 */
	protected abstract int getLayout();

	/**
	 * Each lookup tolerates a missing id and leaves its field null. A view found under a known id
	 * but of another class fails the cast and throws during construction. The detail views get the
	 * long-click handler for hint toasts, the icon gets the click handler, and the panel gets one
	 * too so that a tap anywhere dismisses a toast.
	 */
	private void bindViews(final Context context) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		
		if (inflater != null) {
			inflater.inflate(getLayout(), this);
			
			setOnClickListener(this);
			
			View myView = findViewById(R.id.weather_icon);
	        
	        if (myView != null) {
	            this.weatherIcon = (AioImageView) myView;
	            this.weatherIcon.setOnClickListener(this);
			}
			
			myView = findViewById(R.id.weather_status);
	        
	        if (myView != null) {
	            this.status = (AioTextView) myView;
	        }
			
			myView = findViewById(R.id.weather_temperature);
	        
	        if (myView != null) {
	            this.temperature = (AioTextView) myView;
	        }
			
			myView = findViewById(R.id.weather_temperature_decimal);
	        
	        if (myView != null) {
	            this.temperatureDecimal = (AioTextView) myView;
	        }
			
			myView = findViewById(R.id.weather_temperature_degree);
	        
	        if (myView != null) {
	            this.temperatureDegree = (AioTextView) myView;
	        }
			
			myView = findViewById(R.id.weather_temperature_min);
	        
	        if (myView != null) {
	            this.temperatureMin = (AioTextView) myView;
	        }
			
			myView = findViewById(R.id.weather_temperature_max);
	        
	        if (myView != null) {
	            this.temperatureMax = (AioTextView) myView;
	        }
			
			myView = findViewById(R.id.weather_location_name);
	        
	        if (myView != null) {
	            this.locationName = (AioTextView) myView;
	        }
			
			myView = findViewById(R.id.weather_location_label);
	        
	        if (myView != null) {
	            this.locationLabel = (AioTextView) myView;
	        }
			
			myView = findViewById(R.id.weather_panel_date);
	        
	        if (myView != null) {
	            this.panelDate = (AioTextView) myView;
	        }
			
			myView = findViewById(R.id.weather_panel_time);
	        
	        if (myView != null) {
	            this.panelTime = (AioTextView) myView;
	        }
			
			myView = findViewById(R.id.weather_temperature_feel);
	        
	        if (myView != null) {
	            this.temperatureFeel = (AioTextView) myView;
	            this.temperatureFeel.setOnLongClickListener(this);
			}
			
			myView = findViewById(R.id.weather_cloudiness);
	        
	        if (myView != null) {
	            this.cloudiness = (AioTextView) myView;
	            this.cloudiness.setOnLongClickListener(this);
			}
			
			myView = findViewById(R.id.weather_wind);
	        
	        if (myView != null) {
	            this.wind = (AioTextView) myView;
	            this.wind.setOnLongClickListener(this);
			}
			
			myView = findViewById(R.id.weather_humidity);
	        
	        if (myView != null) {
	            this.humidity = (AioTextView) myView;
	            this.humidity.setOnLongClickListener(this);
			}
			
			myView = findViewById(R.id.weather_precipitation);
	        
	        if (myView != null) {
	            this.precipitation = (AioTextView) myView;
	            this.precipitation.setOnLongClickListener(this);
			}
			
			myView = findViewById(R.id.weather_sunrise);
	        
	        if (myView != null) {
	            this.sunrise = (AioTextView) myView;
	            this.sunrise.setOnLongClickListener(this);
			}
			
			myView = findViewById(R.id.weather_sunset);
	        
	        if (myView != null) {
	            this.sunset = (AioTextView) myView;
	            this.sunset.setOnLongClickListener(this);
			}
			
			myView = findViewById(R.id.weather_moonrise);
	        
	        if (myView != null) {
	            this.moonrise = (AioTextView) myView;
	            this.moonrise.setOnLongClickListener(this);
			}
			
			myView = findViewById(R.id.weather_moonset);
	        
	        if (myView != null) {
	            this.moonset = (AioTextView) myView;
	            this.moonset.setOnLongClickListener(this);
	        }
		}
	}

	/**
	 * Runs from setDate and from every PanelTimeTicker tick. It shows the current wall-clock time
	 * in timeZone and posts the next tick; once the time view is gone it stops the ticker instead,
	 * which ends the cycle.
	 */
	final void updateTime() {
		if (this.panelTime == null) {
			stopTimeUpdates();
		}
		else {
			// Created lazily and then reused, so stopTimeUpdates removes exactly the instance that
			// was posted.
			if (this.clockRunnable == null) {
				this.clockRunnable = new PanelTimeTicker(this);
			}
			
			if (this.handler == null) {
				this.handler = new Handler();
			}
			
			// The next tick comes 60000 ms minus the milliseconds already past the current minute,
			// added to uptimeMillis because postAtTime uses that clock. At 12:34:45.300, for
			// example, nowMillis % 60000 is 45300, so the tick fires 14700 ms later, on the
			// minute.
			final long nowMillis = System.currentTimeMillis();
			final Context appContext = getApplicationContext();
			
			if (appContext != null) {
				this.panelTime.setText(TimeFormatter.formatTimeLower(appContext, nowMillis, this.timeZone));
			}
			
			// Schedule the next refresh at the start of the next minute
			this.handler.postAtTime(clockRunnable, (SystemClock.uptimeMillis() - (nowMillis % 60000L) + 60000L));
		}
	}

	/**
	 * Removes the pending tick and drops the Handler and runnable, so the next updateTime builds
	 * fresh ones; it does nothing when no Handler exists.
	 */
	private void stopTimeUpdates() {
		if (this.handler != null) {
			if (this.clockRunnable != null) {
				this.handler.removeCallbacks(this.clockRunnable);
			}
			
			this.clockRunnable = null;
			this.handler = null;
		}
	}
}
