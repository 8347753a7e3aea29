/*
 * Base activity that hosts one page fragment in R.id.main_frame and wires it into back handling,
 * key dispatch, page transitions, progress and error dialogs, and an animated exit. showPage
 * replaces the page and records its four animator ids in transitions under its fragment id, and
 * createTransitionAnimator later picks one of those ids for the current page. transitions,
 * currentFragment and the launcher and widget-configure flags survive recreation through
 * onSaveInstanceState and onRestoreInstanceState. Runnables are posted on the window's decor view
 * and kept in fields so they can be removed and detached. A close from the launcher chains two
 * animators through onAnimationEnd before finish.
 */
package com.garronex.aiowidgets.ui.activities.core;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceActivity;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.preferences.DisplayPreferences;
import com.garronex.aiowidgets.preferences.PreferenceDefaults;
import com.garronex.aiowidgets.ui.activities.main.AioPreferencesActivity;
import com.garronex.aiowidgets.ui.dialogs.common.BaseDialog;
import com.garronex.aiowidgets.ui.dialogs.common.ProgressCancelListener;
import com.garronex.aiowidgets.ui.dialogs.common.ProgressDialogFragment;
import com.garronex.aiowidgets.ui.fragments.base.AioFragment;

/**
 * AIO activity class
 *
 *
 */
public abstract class AioActivity extends Activity implements Animator.AnimatorListener, ProgressCancelListener {

    /**
     * Layout passed to setContentView in onCreate, supplied by the subclass constructor.
     */
    private final int layoutId;

    /**
     * Maps fragment id to TransitionData. It is created in onCreate only on a fresh start and
     * otherwise comes from the saved bundle.
     */
    private SparseArray transitions;
    /**
     * Fragment id of the page shown last; 0 means none, and createTransitionAnimator then returns
     * null.
     */
    private int currentFragment;
    /**
     * Set from DisplayPreferences in loadTransitionPrefs; while false, no recorded transition is
     * used.
     */
    private boolean useTransitions = false;
    private boolean iconAnimated = false;
    /**
     * Either of these two flags turns on the press-back-twice-to-exit behaviour in onBackPressed.
     */
    private boolean isMainLauncher = false;
    private boolean isWidgetConfigure = false;
    /**
     * Time in milliseconds of the last back press that showed the exit toast.
     */
    private long lastBackPressTime;
    private Toast exitToast;
    /**
     * Posted runnables are kept so they can be removed from the decor view and detached before
     * being replaced, or in onDestroy.
     */
    private ActivityRecreator pendingStopTask;
    private CloseActivityTask pendingCloseTask;
    /**
     * Two phases of the exit animation: the end of the pre-close animator starts exitAnimator, and
     * the end of exitAnimator calls finish.
     */
    private ObjectAnimator preCloseAnimator;
    private AnimatorSet exitAnimator;

    public AioActivity(final int layoutId) {
        super();
        this.layoutId = layoutId;
    }

    private static Fragment findMainFragment(final FragmentManager fragmentManager) {
        return fragmentManager.findFragmentById(R.id.main_frame);
    }

    private static AioFragment findPageFragment(final FragmentManager fragmentManager) {
        final Fragment mainFragment = findMainFragment(fragmentManager);
        // instanceof already rejects null; any fragment in the frame that is not an AioFragment
        // gives null.
        if (mainFragment != null && mainFragment instanceof AioFragment) {
            return (AioFragment) mainFragment;
        }
        return null;
    }

    public final boolean isIconAnimated() {
        return iconAnimated;
    }

    /**
     * When false, onCreate keeps the current theme and applyBackground does nothing.
     */
    boolean isTopLevel() {
        return true;
    }

    /**
     * Get main fragment
     *
     * @return Fragment
     */
    protected final Fragment getMainFragment() {
        return findMainFragment(getFragmentManager());
    }

    /**
     * Get page fragment
     *
     * @return AioFragment
     */
    protected final AioFragment getPageFragment() {
        return findPageFragment(getFragmentManager());
    }

    /**
     * The page fragment gets back first. If it does not consume it, a back stack entry is popped.
     * With an empty stack, a launcher or widget-configure activity needs two presses, and any
     * other activity gets the default behaviour.
     */
    @Override
    public void onBackPressed() {
        final FragmentManager fragmentManager = getFragmentManager();
        final AioFragment fragment = findPageFragment(fragmentManager);

        if (fragment == null || !fragment.handleBackPressed()) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else if (isMainLauncher || isWidgetConfigure) {
                // A second press within 2000 ms closes. Example: a press at 10000 records the time
                // and shows the toast; a press at 11500 gives 1500 < 2000 and posts the close
                // task, while a press at 12500 counts as a new first press.
                if (System.currentTimeMillis() - lastBackPressTime < 2000) {
                    // A close task still waiting is removed and cleared, so only the newest one
                    // can run.
                    if (pendingCloseTask != null) {
                        removeCallbacks(pendingCloseTask);
                        pendingCloseTask.cancel();
                        pendingCloseTask = null;
                    }
                    pendingCloseTask = new CloseActivityTask(this);
                    post(pendingCloseTask);
                } else {
                    lastBackPressTime = System.currentTimeMillis();
                    // The toast is built once and reused for later first presses.
                    if (exitToast == null) {
                        final Context context = getApplicationContext();
                        if (context != null) {
                            exitToast = Toast.makeText(context, R.string.toast_close_application, Toast.LENGTH_SHORT);
                        }
                    }
                    if (exitToast != null) {
                        exitToast.show();
                    }
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * If the page fragment consumes the event, the activity's default dispatch is skipped.
     */
    @Override
    public final boolean dispatchKeyEvent(final KeyEvent event) {
        final AioFragment pageFragment = getPageFragment();
        return (pageFragment != null && pageFragment.handleKeyEvent(event)) || super.dispatchKeyEvent(event);
    }

    /**
     * Start preferences activity
     *
     * @param fragment fragment to display
     */
    public final void startPreferences(final Class fragment) {
        final Context context = getApplicationContext();
        if (context != null) {
            Intent intent;
            intent = new Intent(context, AioPreferencesActivity.class);
            // Without a class, the preferences activity gets no EXTRA_SHOW_FRAGMENT.
            if (fragment != null) {
                intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
            }
            // Request code 1 is the one onActivityResult checks for.
            startActivityForResult(intent, 1);
        }
    }

    /**
     * resultCode is read as bit flags. Bit 1 posts an ActivityRecreator and skips the rest;
     * otherwise bit 2 reapplies the background and bit 4 reloads the transition prefs before the
     * page refreshes. Example: 6 does both reloads and refreshes, 7 only posts the recreator, and
     * 0 only refreshes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if ((resultCode & 1) == 1) {
                    // A recreator still waiting is removed and its reference cleared before a new
                    // one is posted.
                    if (pendingStopTask != null) {
                        removeCallbacks(pendingStopTask);
                        pendingStopTask.clearReference();
                        pendingStopTask = null;
                    }
                    pendingStopTask = new ActivityRecreator(this);
                    // A delay of 1 is above 0, so this goes through the decor view's postDelayed.
                    postDelayed(pendingStopTask, 1);
                } else {
                    if ((resultCode & 2) == 2) {
                        applyBackground();
                    }
                    if ((resultCode & 4) == 4) {
                        loadTransitionPrefs();
                    }
                    refreshPage();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public void onPageChanged(final boolean finish, final boolean backStack) {
    }

    /**
     * Changes only the id that createTransitionAnimator keys on; unlike showPage, it records no
     * transition data.
     */
    public final void setCurrentFragment(final int fragmentId) {
        currentFragment = fragmentId;
    }

    /**
     * The title shows the activity's own title, or none. Without a subtitle any earlier one is
     * cleared.
     */
    public final void configureActionBar(final boolean showTitle, final boolean showSubtitle) {
        final ActionBar ab = getActionBar();
        if (ab != null) {
            // The title area is on when either flag is set, so subtitle-only mode shows it with a
            // null title.
            ab.setDisplayShowTitleEnabled(showTitle || showSubtitle);
            ab.setTitle(showTitle ? getTitle() : null);
            if (!showSubtitle) {
                ab.setSubtitle(null);
            }
        }
    }

    /**
     * Picks an id from the TransitionData of the current page, not of fragmentId. When entering,
     * the current page uses enterAnimId and any other page popEnterAnimId; when exiting, the
     * current page uses popExitAnimId and any other exitAnimId. Example: with page 3 current, page
     * 2 exiting gets page 3's exitAnimId. Returns null when transitions are off, no data is
     * stored, the chosen id is 0 or there is no application context.
     */
    public final Animator createTransitionAnimator(final int fragmentId, final boolean enter) {
        if (currentFragment == 0) {
            return null;
        }

        TransitionData data = null;
        if (useTransitions && transitions != null) {
            data = (TransitionData) transitions.get(currentFragment);
        }

        int animId = 0;
        if (enter) {
            if (fragmentId == currentFragment) {
                if (data != null && data.enterAnimId != 0) {
                    animId = data.enterAnimId;
                }
            } else {
                if (data != null && data.popEnterAnimId != 0) {
                    animId = data.popEnterAnimId;
                }
            }
        } else {
            if (fragmentId == currentFragment) {
                if (data != null && data.popExitAnimId != 0) {
                    animId = data.popExitAnimId;
                }
            } else {
                if (data != null && data.exitAnimId != 0) {
                    animId = data.exitAnimId;
                }
            }
        }

        if (animId == 0) {
            return null;
        }

        final Context context = getApplicationContext();
        return context != null ? AnimatorInflater.loadAnimator(context, animId) : null;
    }

    /**
     * Does nothing while finishing. Otherwise it stores or overwrites the four animator ids for
     * fragmentId and replaces the main frame's content; with backStack, onBackPressed can pop the
     * replacement.
     */
    public final void showPage(final AioFragment fragment, final int fragmentId, final int enterAnim, final int exitAnim, final int popEnterAnim, final int popExitAnim, final boolean backStack) {
        if (!isFinishing()) {
            TransitionData data;

            final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // Updated before commit, so createTransitionAnimator keys on the new page from here
            // on.
            currentFragment = fragmentId;
            if (backStack) {
                fragmentTransaction.addToBackStack(null);
            }
            // A second showPage for the same id updates the existing entry in place rather than
            // adding another.
            data = (TransitionData) transitions.get(fragmentId);
            if (data == null) {
                transitions.append(fragmentId, new TransitionData(enterAnim, exitAnim, popEnterAnim, popExitAnim));
            } else {
                data.enterAnimId = enterAnim;
                data.exitAnimId = exitAnim;
                data.popEnterAnimId = popEnterAnim;
                data.popExitAnimId = popExitAnim;
            }
            fragmentTransaction.replace(R.id.main_frame, fragment.setFragmentId(fragmentId), null).commit();
        }
    }

    /**
     * These helpers use the decor view's message queue, so the runnables run on the UI thread;
     * without a window or decor view, they silently do nothing.
     */
    public final void removeCallbacks(final Runnable runnable) {
        final Window window = getWindow();
        if (window != null) {
            final View view = window.getDecorView();
            if (view != null) {
                view.removeCallbacks(runnable);
            }
        }
    }

    public final void post(final Runnable runnable) {
        final Window window = getWindow();
        if (window != null) {
            final View view = window.getDecorView();
            if (view != null) {
                view.post(runnable);
            }
        }
    }

    public final void postDelayed(final Runnable runnable, long delay) {
        // Zero or negative delays go straight to post.
        if (delay <= 0) {
            post(runnable);
        } else {
            final Window window = getWindow();
            if (window != null) {
                final View view = window.getDecorView();
                if (view != null) {
                    view.postDelayed(runnable, delay);
                }
            }
        }
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

    /**
     * Only the two exit animators are handled here; each has its listeners removed first, so it
     * sends no further callbacks to this activity.
     */
    @Override
    public final void onAnimationEnd(Animator animator) {
        if (animator != null) {
            // First phase done: load application_close, aim it at the same view and listen for its
            // end.
            if (animator == preCloseAnimator) {
                preCloseAnimator.removeAllListeners();
                final Context context = getApplicationContext();
                if (context != null) {
                    exitAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.application_close);
                    if (exitAnimator != null) {
                        exitAnimator.setTarget(preCloseAnimator.getTarget());
                        exitAnimator.addListener(this);
                        exitAnimator.start();
                    }
                }
                preCloseAnimator = null;
            } else if (animator == exitAnimator) {
                exitAnimator.removeAllListeners();
                exitAnimator = null;
                finish();
            }
        }
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onProgressCancelled(boolean flag) {
    }

    /**
     * transitions is cleared only when finishing, because on recreation the same array was handed
     * to the saved bundle in onSaveInstanceState.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (transitions != null) {
            if (isFinishing()) {
                transitions.clear();
            }
            transitions = null;
        }
        if (exitToast != null) {
            if (isFinishing()) {
                exitToast.cancel();
            }
            exitToast = null;
        }
        // Pending runnables are removed and detached, so neither can reach this instance after
        // destruction.
        if (pendingStopTask != null) {
            removeCallbacks(pendingStopTask);
            pendingStopTask.clearReference();
            pendingStopTask = null;
        }
        if (pendingCloseTask != null) {
            removeCallbacks(pendingCloseTask);
            pendingCloseTask.cancel();
            pendingCloseTask = null;
        }
        // Listeners are removed so a running exit animation cannot reach finish on a destroyed
        // activity.
        if (exitAnimator != null) {
            exitAnimator.removeAllListeners();
            exitAnimator = null;
        }
        if (preCloseAnimator != null) {
            preCloseAnimator.removeAllListeners();
            preCloseAnimator = null;
        }
        // Finishing dismisses the progress dialog and any error dialog; otherwise the progress
        // dialog only loses its listener and stays in the fragment manager.
        if (isFinishing()) {
            hideProgress();
            canShowError(true);
        } else {
            updateProgress(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context context = getApplicationContext();
        // Defaults are applied before any preference is read for the theme.
        PreferenceDefaults.applyDefaults(context);
        if (context != null && isTopLevel()) {
            // The theme is set before setContentView, so the inflated layout uses it.
            if (DisplayPreferences.isWindowTranslucent(context)) {
                setTheme(R.style.Theme_Aio_Translucent);
            } else {
                setTheme(R.style.Theme_Aio);
            }
        }

        setContentView(layoutId);

        ActionBar ab = getActionBar();
        // The home button is enabled only when the action bar already shows home.
        if (ab != null && (ab.getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME) == ActionBar.DISPLAY_SHOW_HOME) {
            ab.setHomeButtonEnabled(true);
        }

        // Launch mode is read from the intent only on a fresh start; after recreation, the flags
        // come from onRestoreInstanceState.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                final String action = intent.getAction();

                // Three ways to qualify: a MAIN intent with the LAUNCHER category, the app widget
                // configure action, or an extra keyed com.garronex.intent.MAIN.
                if (Intent.ACTION_MAIN.equals(action) && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                    isMainLauncher = true;
                } else if (AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(action)) {
                    isWidgetConfigure = true;
                } else {
                    final Bundle bundle = intent.getExtras();
                    if (bundle != null && bundle.containsKey("com.garronex.intent.MAIN")) {
                        isMainLauncher = true;
                    }
                }
            }

            // Created only here; on recreation, the restored array is used instead.
            transitions = new SparseArray();
        }
    }

    /**
     * Called after the layout is set and state is restored, so applyBackground finds main_frame
     * and setPageFlag can reach the page.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        applyBackground();
        loadTransitionPrefs();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys match the ones read in onRestoreInstanceState; TransitionData is Parcelable
        // so the array can be stored this way.
        if (transitions != null) {
            outState.putSparseParcelableArray("AioActivity.TRANSITIONS", transitions);
        }
        outState.putInt("AioActivity.CURRENT_FRAGMENT", currentFragment);
        outState.putBoolean("AioActivity.MAIN_ACTIVITY", isMainLauncher);
        outState.putBoolean("AioActivity.WIDGET_ACTIVITY", isWidgetConfigure);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        transitions = savedInstanceState.getSparseParcelableArray("AioActivity.TRANSITIONS");
        // A missing key restores 0, meaning no current page.
        currentFragment = savedInstanceState.getInt("AioActivity.CURRENT_FRAGMENT");
        isMainLauncher = savedInstanceState.getBoolean("AioActivity.MAIN_ACTIVITY", false);
        isWidgetConfigure = savedInstanceState.getBoolean("AioActivity.WIDGET_ACTIVITY", false);
    }

    /**
     * Show error dialog
     *
     * @param title   dialog title
     * @param message dialog message
     */
    protected final void showInfoDialog(final BaseDialog dialog, final int title, final int message) {
        // Only one error dialog at a time: canShowError(false) is true only when none is tagged
        // AioActivity.ERROR.
        if (!isFinishing() && canShowError(false)) {
            dialog.setTitleRes(title).setMessageRes(message).show(getFragmentManager(), "AioActivity.ERROR");
        }
    }

    /**
     * Hide progress
     */
    final void hideProgress() {
        updateProgress(false);
    }

    /**
     * Show progress message
     */
    final void showProgressText(final String message, final boolean cancelable) {
        // Any existing progress dialog is dismissed first, and the new one gets this activity as
        // its ProgressCancelListener.
        if (!isFinishing()) {
            hideProgress();
            final ProgressDialogFragment dialog = new ProgressDialogFragment()
                    .setMessage(message).setActionCancel(cancelable);
            dialog.setListener(this);
            dialog.show(getFragmentManager(), "AioActivity.PROGRESS");
        }
    }

    /**
     * Show progress resource
     *
     * @param message    Message
     * @param cancelable Cancelable
     */
    final void showProgress(final int message, final boolean cancelable) {
        // Same flow as showProgressText, but the message is a string resource id.
        if (!isFinishing()) {
            hideProgress();
            final ProgressDialogFragment dialog = new ProgressDialogFragment()
                    .setMessageId(message).setActionCancel(cancelable);
            dialog.setListener(this);
            dialog.show(getFragmentManager(), "AioActivity.PROGRESS");
        }
    }

    /**
     * Show error dialog
     *
     * @param title   Title
     * @param message Message
     */
    final void showInfoMessage(final BaseDialog dialog, final int title, final String message) {
        if (!isFinishing() && canShowError(false)) {
            dialog.setTitleRes(title).setMessageText(message).show(getFragmentManager(), "AioActivity.ERROR");
        }
    }

    /**
     * Set page flag
     *
     * @param flag True or False
     */
    void setPageFlag(final boolean flag) {
        // loadTransitionPrefs passes the icon animation setting through here.
        final AioFragment pageFragment = getPageFragment();
        if (pageFragment != null) {
            pageFragment.onContentVisibilityChanged(flag);
        }
    }

    /**
     * Refresh main fragment content
     */
    void refreshPage() {
        // Also called after the preferences activity returns without the recreate bit.
        final AioFragment pageFragment = getPageFragment();
        if (pageFragment != null) {
            pageFragment.onContentReady();
        }
    }

    /**
     * Apply background drawable
     */
    void applyBackground() {
        // Opaque windows paint the chosen background on main_frame; translucent ones set the dim
        // drawable on the window and clear main_frame's background so the dim shows through.
        if (isTopLevel()) {
            final View mainFrame = findViewById(R.id.main_frame);
            final Context context = getApplicationContext();

            if (mainFrame != null && context != null) {
                if (!DisplayPreferences.isWindowTranslucent(context)) {
                    mainFrame.setBackgroundResource(DisplayPreferences.getWindowBackgroundResId(context));
                } else {
                    final Window window = getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(DisplayPreferences.getWindowDimDrawable(context));
                    }
                    mainFrame.setBackgroundResource(0);
                }
            }
        }
    }

    /**
     * Returns true only when no error dialog is tagged. With forceClose, an existing BaseDialog is
     * dismissed, but false is still returned.
     */
    private boolean canShowError(final boolean forceClose) {
        final FragmentManager manager = getFragmentManager();
        final Fragment dialog = manager.findFragmentByTag("AioActivity.ERROR");

        if (dialog == null) {
            return true;
        } else if (forceClose && dialog instanceof BaseDialog) {
            ((BaseDialog) dialog).dismiss();
        }
        return false;
    }

    /**
     * With forceClose, the progress dialog keeps showing but drops its listener; without it, the
     * dialog is dismissed.
     */
    private void updateProgress(final boolean forceClose) {
        final Fragment fragment = getFragmentManager().findFragmentByTag("AioActivity.PROGRESS");
        if (fragment != null && fragment instanceof ProgressDialogFragment) {
            if (forceClose) {
                ((ProgressDialogFragment) fragment).clearListener();
            } else {
                ((ProgressDialogFragment) fragment).dismiss();
            }
        }
    }

    /**
     * Load transition preferences
     */
    private void loadTransitionPrefs() {
        final Context context = getApplicationContext();
        if (context != null) {
            // Runs from onPostCreate and again when preferences return with bit 4.
            useTransitions = DisplayPreferences.isTransitionAnimationsEnabled(context);
            iconAnimated = DisplayPreferences.isIconAnimationsEnabled(context);
            setPageFlag(iconAnimated);
        }
    }

    /**
     * Close application
     */
    void closeApplication() {
        // The exit toast is cancelled first so it does not linger over the close.
        if (exitToast != null) {
            exitToast.cancel();
            exitToast = null;
        }

        // Only a main-launcher activity animates its exit; any other, including the
        // widget-configure screen, finishes at once, as does a launcher whose view tree cannot be
        // used.
        if (!isMainLauncher) {
            finish();
            return;
        }

        final View mainFrame = findViewById(R.id.main_frame);

        if (mainFrame == null) {
            finish();
            return;
        }

        final View decor = mainFrame.getRootView();

        if (decor == null || !(decor instanceof ViewGroup)) {
            finish();
            return;
        }

        // The whole view tree is replaced by a black root holding one full-size, transparent
        // container pivoted at its centre. Example: a 1080 by 1920 root gives pivot 540, 960.
        final ViewGroup root = (ViewGroup) decor;
        root.setBackgroundResource(R.drawable.bg_aio_black);

        root.removeAllViews();

        final FrameLayout exitGraphicContainer = new FrameLayout(this);
        exitGraphicContainer.setAlpha(0);
        exitGraphicContainer.setPivotX(root.getWidth() / 2f);
        exitGraphicContainer.setPivotY(root.getHeight() / 2f);
        exitGraphicContainer.setBackgroundResource(R.drawable.bg_app_close);

        root.addView(exitGraphicContainer, root.getWidth(), root.getHeight());

        final Context context = getApplicationContext();
        if (context != null) {
            // The pre-close animator runs on the container, and its end starts application_close
            // in onAnimationEnd.
            preCloseAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(context, R.animator.application_pre_close);
            if (preCloseAnimator != null) {
                preCloseAnimator.addListener(this);
                preCloseAnimator.setTarget(exitGraphicContainer);
                preCloseAnimator.start();
            }
        }
    }

    /**
     * Transition animation data
     */
    static final class TransitionData implements Parcelable {

        public static final Creator CREATOR = new TransitionDataCreator();

        int enterAnimId;
        int exitAnimId;
        int popEnterAnimId;
        int popExitAnimId;

        public TransitionData(final int enter, final int exit, final int popEnter, final int popExit) {
            this.enterAnimId = enter;
            this.exitAnimId = exit;
            this.popEnterAnimId = popEnter;
            this.popExitAnimId = popExit;
        }

        /**
         * Reads the four ids in the order writeToParcel writes them; with a null parcel, all of
         * them stay 0.
         */
        public TransitionData(final Parcel parcel) {
            if (parcel != null) {
                final int[] transitions = new int[4];
                parcel.readIntArray(transitions);

                this.enterAnimId = transitions[0];
                this.exitAnimId = transitions[1];
                this.popEnterAnimId = transitions[2];
                this.popExitAnimId = transitions[3];
            }
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(final Parcel parcel, final int flags) {
            if (parcel != null) {
                // Written as one array of four ints, which the Parcel constructor reads back in
                // the same order.
                parcel.writeIntArray(new int[]{this.enterAnimId, this.exitAnimId, this.popEnterAnimId, this.popExitAnimId});
            }
        }
    }
}
