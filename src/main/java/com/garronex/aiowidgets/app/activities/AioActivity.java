/*
 * Base activity that sets its theme and background from stored settings, hosts one fragment in the
 * main frame, and forwards key, back and preference events to that fragment. showFragment records
 * four animator resource ids per fragment id in a sparse array, and loadFragmentAnimator later
 * picks one of them for the current id. Progress and error dialogs are looked up by fixed fragment
 * tags: an old progress dialog is dismissed before a new one is shown, and an error dialog is not
 * shown while another exists. When started from the launcher or for widget configuration, back
 * needs a second press within two seconds before an exit runnable is posted. The transition table,
 * current id and launch flags are kept in the saved state bundle across recreation.
 */
package com.garronex.aiowidgets.app.activities;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.app.dialogs.ErrorDialogFragment;
import com.garronex.aiowidgets.app.dialogs.ProgressDialogFragment;
import com.garronex.aiowidgets.app.dialogs.ProgressDialogListener;
import com.garronex.aiowidgets.app.fragments.AioFragment;
import com.garronex.aiowidgets.preference.AioPreferencesActivity;
import com.garronex.aiowidgets.preference.AppSettings;
import com.garronex.aiowidgets.preference.PreferenceInitializer;

/**
 * Subclasses pass the layout to inflate in onCreate; fragment, night-mode, key, background and
 * close handling all look up the view with id main_frame inside it.
 */
public abstract class AioActivity extends Activity implements Animator.AnimatorListener, ProgressDialogListener {
    private final int layoutId;
    /**
     * Animator ids keyed by fragment id; created in onCreate on a fresh start, replaced from saved
     * state on recreation, and set to null in onDestroy.
     */
    private SparseArray transitions;
    /**
     * Zero means no fragment has been shown yet, in which case loadFragmentAnimator returns no
     * animator.
     */
    private int currentFragmentId;
    private boolean transitionsEnabled = false;
    private boolean nightMode = false;
    private boolean mainActivity = false;
    private boolean widgetActivity = false;
    /**
     * Wall-clock millis of the last back press that showed the close toast; the next press is
     * compared with it against a 2000 ms window.
     */
    private long lastBackPressTime;
    private Toast closeToast;
    /**
     * Both runnables are created once and reused; any pending copy is removed before reposting, so
     * at most one run is queued.
     */
    private ResultRunnable resultRunnable;
    private ExitRunnable exitRunnable;
    /**
     * Only one of the two close animators is set at a time: the pre-close one until it ends, then
     * the close set until finish.
     */
    private ObjectAnimator preCloseAnimator;
    private AnimatorSet closeAnimator;

    public AioActivity(int layoutId) {
        this.layoutId = layoutId;
    }

    // Returns true when no error dialog is shown; an existing one is dismissed if requested.
    private final boolean checkErrorDialog(boolean dismiss) {
        Fragment findFragmentByTag = getFragmentManager().findFragmentByTag("AioActivity.ERROR");
        if (findFragmentByTag != null) {
            if (dismiss) {
                ((ErrorDialogFragment) findFragmentByTag).dismiss();
            }
            return false;
        }
        return true;
    }

    // Either detaches the shown progress dialog or dismisses it.
    private final void handleProgressDialog(boolean detach) {
        Fragment findFragmentByTag = getFragmentManager().findFragmentByTag("AioActivity.PROGRESS");
        if (findFragmentByTag != null) {
            if (detach) {
                ((ProgressDialogFragment) findFragmentByTag).detachListener();
            } else {
                ((ProgressDialogFragment) findFragmentByTag).dismiss();
            }
        }
    }

    /**
     * Called from onPostCreate and when the preferences result carries bit 4; night mode is pushed
     * to the hosted fragment at once.
     */
    private final void loadPreferences() {
        this.transitionsEnabled = AppSettings.areTransitionsEnabled(getApplicationContext());
        this.nightMode = AppSettings.isNightMode(getApplicationContext());
        applyNightMode(this.nightMode);
    }

    /**
     * Only a main activity with a main frame and a ViewGroup root plays the close animation; every
     * other case finishes immediately.
     */
    private final void closeApplication() {
        if (this.closeToast != null) {
            this.closeToast.cancel();
            this.closeToast = null;
        }
        if (!this.mainActivity) {
            finish();
            return;
        }
        View findViewById = findViewById(R.id.main_frame);
        if (findViewById == null) {
            finish();
            return;
        }
        View rootView = findViewById.getRootView();
        if (!(rootView instanceof ViewGroup)) {
            finish();
            return;
        }
        ViewGroup viewGroup = (ViewGroup) rootView;
        // The whole window content is replaced by a black background and one overlay sized to the
        // root, whose pivot is set to the centre so scale animations run from the middle.
        viewGroup.setBackgroundResource(R.drawable.bg_aio_black);
        viewGroup.removeAllViews();
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setAlpha(0.0f);
        frameLayout.setPivotX(viewGroup.getWidth() / 2.0f);
        frameLayout.setPivotY(viewGroup.getHeight() / 2.0f);
        frameLayout.setBackgroundResource(R.drawable.bg_app_close);
        viewGroup.addView(frameLayout, viewGroup.getWidth(), viewGroup.getHeight());
        // The cast requires this resource to be a single ObjectAnimator; its end is caught in
        // onAnimationEnd, which starts the second stage.
        this.preCloseAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.application_pre_close);
        this.preCloseAnimator.addListener(this);
        this.preCloseAnimator.setTarget(frameLayout);
        this.preCloseAnimator.start();
    }

    /**
     * Uses the entry of the current id, not of fragmentId. Example: after showFragment with id 7,
     * fragment 7 entering gets enterAnimation and the leaving fragment 5 gets exitAnimation; when
     * popping back while the id is still 7, fragment 7 leaving gets popExitAnimation and fragment
     * 5 entering gets popEnterAnimation.
     */
    public final Animator loadFragmentAnimator(int fragmentId, boolean enter, int nextAnim) {
        int animatorRes = 0;
        if (this.currentFragmentId == 0) {
            return null;
        }
        // A null entry, or a stored id of zero, leaves animatorRes at zero, so no animator is
        // returned.
        TransitionData transitionData = (!this.transitionsEnabled || this.transitions == null) ? null : (TransitionData) this.transitions.get(this.currentFragmentId);
        if (enter) {
            if (fragmentId == this.currentFragmentId) {
                if (transitionData != null && transitionData.enterAnimation != 0) {
                    animatorRes = transitionData.enterAnimation;
                }
            } else if (transitionData != null && transitionData.popEnterAnimation != 0) {
                animatorRes = transitionData.popEnterAnimation;
            }
        } else if (fragmentId == this.currentFragmentId) {
            if (transitionData != null && transitionData.popExitAnimation != 0) {
                animatorRes = transitionData.popExitAnimation;
            }
        } else if (transitionData != null && transitionData.exitAnimation != 0) {
            animatorRes = transitionData.exitAnimation;
        }
        return animatorRes == 0 ? null : AnimatorInflater.loadAnimator(getApplicationContext(), animatorRes);
    }

    /**
     * Ignored while finishing; any shown progress dialog is dismissed first, and this activity
     * receives its close callback.
     */
    protected final void showProgressDialog(int messageRes, boolean cancelable) {
        if (!isFinishing()) {
            dismissProgressDialog();
            ProgressDialogFragment dialog = new ProgressDialogFragment().withMessage(messageRes).withCancelable(cancelable);
            dialog.setListener(this);
            dialog.show(getFragmentManager(), "AioActivity.PROGRESS");
        }
    }

    protected final void showErrorDialog(ErrorDialogFragment dialogFragment, int titleRes, int messageRes) {
        // If an error dialog is already shown, the new one is dropped rather than queued.
        if (!isFinishing() && this.checkErrorDialog(false)) {
            dialogFragment.withTitle(titleRes).withMessage(messageRes).show(getFragmentManager(), "AioActivity.ERROR");
        }
    }

    protected final void showErrorDialog(ErrorDialogFragment dialogFragment, int titleRes, String message) {
        if (!isFinishing() && this.checkErrorDialog(false)) {
            dialogFragment.withTitle(titleRes).withMessage(message).show(getFragmentManager(), "AioActivity.ERROR");
        }
    }

    public final void showFragment(AioFragment fragment, int fragmentId, int enterAnimation, int exitAnimation,
            int popEnterAnimation, int popExitAnimation, boolean addToBackStack) {
        if (!isFinishing()) {
            FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
            // Set before the transaction commits so that loadFragmentAnimator reads the entry for
            // the new id.
            this.currentFragmentId = fragmentId;
            if (addToBackStack) {
                beginTransaction.addToBackStack(null);
            }
            // Showing the same id again overwrites its four animator ids instead of adding a
            // second entry.
            TransitionData transitionData = (TransitionData) this.transitions.get(fragmentId);
            if (transitionData == null) {
                this.transitions.append(fragmentId, new TransitionData(enterAnimation, exitAnimation, popEnterAnimation, popExitAnimation));
            } else {
                transitionData.enterAnimation = enterAnimation;
                transitionData.exitAnimation = exitAnimation;
                transitionData.popEnterAnimation = popEnterAnimation;
                transitionData.popExitAnimation = popExitAnimation;
            }
            beginTransaction.replace(R.id.main_frame, fragment.withId(fragmentId), null).commit();
        }
    }

    public final void removeCallback(Runnable runnable) {
        getWindow().getDecorView().removeCallbacks(runnable);
    }

    /**
     * Posts on the decor view's message queue, so callbacks run on the UI thread and can be
     * removed by the same runnable reference.
     */
    public final void postCallbackDelayed(Runnable runnable, long delayMillis) {
        getWindow().getDecorView().postDelayed(runnable, delayMillis);
    }

    protected final void showProgressDialog(String message, boolean cancelable) {
        if (!isFinishing()) {
            dismissProgressDialog();
            ProgressDialogFragment dialog = new ProgressDialogFragment().withMessage(message).withCancelable(cancelable);
            dialog.setListener(this);
            dialog.show(getFragmentManager(), "AioActivity.PROGRESS");
        }
    }

    @Override
    public void onProgressDialogClosed(boolean cancelled) {
    }

    public void onDialogResult(boolean first, boolean second) {
    }

    public final boolean isNightMode() {
        return this.nightMode;
    }

    public final void postCallback(Runnable runnable) {
        getWindow().getDecorView().post(runnable);
    }

    /**
     * Overridable; the base version only forwards the flag to the fragment in the main frame, if
     * one is attached.
     */
    protected void applyNightMode(boolean nightMode) {
        AioFragment fragment = (AioFragment) getFragmentManager().findFragmentById(R.id.main_frame);
        if (fragment != null) {
            fragment.setNightMode(nightMode);
        }
    }

    /**
     * Subclasses returning false keep their manifest theme in onCreate and skip applyBackground.
     */
    protected boolean isThemed() {
        return true;
    }

    protected final AioFragment getCurrentFragment() {
        return (AioFragment) getFragmentManager().findFragmentById(R.id.main_frame);
    }

    public final void setCurrentFragmentId(int fragmentId) {
        this.currentFragmentId = fragmentId;
    }

    public final void openPreferences() {
        // Request code 1 is the one onActivityResult treats as the preferences result.
        startActivityForResult(new Intent(getApplicationContext(), AioPreferencesActivity.class), 1);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        AioFragment fragment = (AioFragment) getFragmentManager().findFragmentById(R.id.main_frame);
        // The fragment sees each key event first; when it returns true the event is consumed and
        // normal dispatch is skipped.
        return (fragment == null || !fragment.onKeyEvent(keyEvent)) ? super.dispatchKeyEvent(keyEvent) : true;
    }

    protected void notifyPreferencesChanged() {
        AioFragment fragment = (AioFragment) getFragmentManager().findFragmentById(R.id.main_frame);
        if (fragment != null) {
            fragment.onPreferencesChanged();
        }
    }

    protected final void dismissProgressDialog() {
        handleProgressDialog(false);
    }

    protected void applyBackground() {
        if (isThemed()) {
            View findViewById = findViewById(R.id.main_frame);
            if (findViewById != null) {
                // When translucent, the drawable goes on the window and the frame's own background
                // is cleared so the window shows through.
                if (AppSettings.isTranslucent(getApplicationContext())) {
                    getWindow().setBackgroundDrawable(AppSettings.getBackgroundDrawable(getApplicationContext()));
                    findViewById.setBackgroundResource(0);
                    return;
                }
                findViewById.setBackgroundResource(AppSettings.getBackgroundResource(getApplicationContext()));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // Result flags from the preferences screen
            if ((resultCode & 1) == 1) {
                if (this.resultRunnable == null) {
                    this.resultRunnable = new ResultRunnable(this);
                } else {
                    // Removing the queued runnable before posting it again keeps repeated results
                    // from running it more than once.
                    this.removeCallback(this.resultRunnable);
                }
                this.postCallbackDelayed(this.resultRunnable, 1);
            } else {
                if ((resultCode & 2) == 2) {
                    applyBackground();
                }
                if ((resultCode & 4) == 4) {
                    loadPreferences();
                }
                notifyPreferencesChanged();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // The listener is removed before the close set starts on the same overlay, so a later end
        // event from the pre-close animator cannot start it again.
        if (this.preCloseAnimator != null && animator == this.preCloseAnimator) {
            this.preCloseAnimator.removeAllListeners();
            this.closeAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.application_close);
            this.closeAnimator.setTarget(this.preCloseAnimator.getTarget());
            this.closeAnimator.addListener(this);
            this.preCloseAnimator = null;
            this.closeAnimator.start();
        } else if (this.closeAnimator != null && animator == this.closeAnimator) {
            // After the close set ends the activity finishes; onDestroy releases any animator
            // still set.
            this.closeAnimator.removeAllListeners();
            this.closeAnimator = null;
            finish();
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getFragmentManager();
        AioFragment fragment = (AioFragment) fragmentManager.findFragmentById(R.id.main_frame);
        // The order is: the fragment may consume back, then the back stack is popped, then an
        // ordinary activity closes as usual, and only a main or widget activity asks for a second
        // press.
        if (fragment == null || !fragment.onBackPressed()) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else if (!this.mainActivity && !this.widgetActivity) {
                super.onBackPressed();
            } else if (System.currentTimeMillis() - this.lastBackPressTime < 2000) {
                // Second back press within the interval closes the application
                if (this.exitRunnable == null) {
                    this.exitRunnable = new ExitRunnable(this);
                } else {
                    this.removeCallback(this.exitRunnable);
                }
                this.postCallback(this.exitRunnable);
            } else {
                this.lastBackPressTime = System.currentTimeMillis();
                // The toast is built once and reused; closeApplication and onDestroy cancel it.
                if (this.closeToast == null) {
                    this.closeToast = Toast.makeText(getApplicationContext(), R.string.toast_close_application, 2000);
                }
                this.closeToast.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are initialised before the translucency setting is read, and the theme must
        // be set before setContentView inflates the layout.
        PreferenceInitializer.initialize(getApplicationContext());
        if (this.isThemed()) {
            if (AppSettings.isTranslucent(getApplicationContext())) {
                setTheme(R.style.Theme_Aio_Translucent);
            } else {
                setTheme(R.style.Theme_Aio);
            }
        }
        setContentView(this.layoutId);
        ActionBar actionBar = getActionBar();
        // Bit 2 is ActionBar.DISPLAY_SHOW_HOME; the home button is made clickable only when the
        // home icon is shown.
        if (actionBar != null && (actionBar.getDisplayOptions() & 2) == 2) {
            actionBar.setHomeButtonEnabled(true);
        }
        // On recreation the launch flags and transition table come from onRestoreInstanceState, so
        // intent parsing and table creation are skipped.
        if (savedInstanceState != null) {
            return;
        }
        Bundle extras;
        String action;
        Intent intent = getIntent();
        if (intent != null) {
            action = intent.getAction();
            // A launcher start counts as main, a widget-configure start as widget, and any other
            // intent counts as main only if it carries the marker extra.
            if ("android.intent.action.MAIN".equals(action) && intent.hasCategory("android.intent.category.LAUNCHER")) {
                this.mainActivity = true;
            } else if ("android.appwidget.action.APPWIDGET_CONFIGURE".equals(action)) {
                this.widgetActivity = true;
            } else {
                extras = intent.getExtras();
                if (extras != null && extras.containsKey("com.garronex.intent.MAIN")) {
                    this.mainActivity = true;
                }
            }
        }
        this.transitions = new SparseArray();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The table and toast are only cleared or cancelled when finishing, but all references are
        // dropped in every case.
        if (this.transitions != null) {
            if (isFinishing()) {
                this.transitions.clear();
            }
            this.transitions = null;
        }
        if (this.closeToast != null) {
            if (isFinishing()) {
                this.closeToast.cancel();
            }
            this.closeToast = null;
        }
        if (this.resultRunnable != null) {
            this.removeCallback(this.resultRunnable);
            this.resultRunnable = null;
        }
        if (this.exitRunnable != null) {
            this.removeCallback(this.exitRunnable);
            this.exitRunnable = null;
        }
        if (this.closeAnimator != null) {
            this.closeAnimator.removeAllListeners();
            this.closeAnimator = null;
        }
        if (this.preCloseAnimator != null) {
            this.preCloseAnimator.removeAllListeners();
            this.preCloseAnimator = null;
        }
        // When finishing, both dialogs are dismissed; on recreation only the progress dialog's
        // listener is detached, leaving the dialog in place.
        if (isFinishing()) {
            dismissProgressDialog();
            this.checkErrorDialog(true);
            return;
        }
        this.handleProgressDialog(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the content view exists, so main_frame can be found and night mode reaches a
        // fragment that is already attached.
        applyBackground();
        loadPreferences();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Key names match those written in onSaveInstanceState; both boolean flags default to
        // false if missing.
        this.transitions = savedInstanceState.getSparseParcelableArray("AioActivity.TRANSITIONS");
        this.currentFragmentId = savedInstanceState.getInt("AioActivity.CURRENT_FRAGMENT");
        this.mainActivity = savedInstanceState.getBoolean("AioActivity.MAIN_ACTIVITY", false);
        this.widgetActivity = savedInstanceState.getBoolean("AioActivity.WIDGET_ACTIVITY", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSparseParcelableArray("AioActivity.TRANSITIONS", this.transitions);
        outState.putInt("AioActivity.CURRENT_FRAGMENT", this.currentFragmentId);
        outState.putBoolean("AioActivity.MAIN_ACTIVITY", this.mainActivity);
        outState.putBoolean("AioActivity.WIDGET_ACTIVITY", this.widgetActivity);
    }
}
