/*
 * A base fragment that connects its subclasses to the hosting AioActivity: it sets up the action
 * bar, tells the activity which fragment is current, builds the enter and exit animators and
 * reports screen views. It also keeps one optional ActionMode, with itself as the callback. The
 * mode is restored after recreation through the saved state, and it is closed with a byte tag that
 * onDestroyActionMode reads to tell a removal from a back-key exit. A single progress dialog is
 * kept under one fragment-manager tag. It is shown and dismissed through helper methods, and when
 * the view is torn down without removal only its listener is detached. Every call into the
 * activity is skipped when the activity is missing or is not the expected type.
 */
package com.garronex.aiowidgets.ui.fragments.base;

import android.animation.Animator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.garronex.aiowidgets.network.AnalyticsTracker;
import com.garronex.aiowidgets.ui.activities.core.AioActivity;
import com.garronex.aiowidgets.ui.activities.core.AdapterHostActivity;
import com.garronex.aiowidgets.ui.adapters.MenuIconSet;
import com.garronex.aiowidgets.ui.dialogs.common.BaseDialog;
import com.garronex.aiowidgets.ui.dialogs.common.ProgressCancelListener;
import com.garronex.aiowidgets.ui.dialogs.common.ProgressDialogFragment;

public abstract class AioFragment
    extends Fragment
    implements ActionMode.Callback,
    ProgressCancelListener {

    /**
     * Identifier passed to the activity on resume and when building transition animators; it
     * survives recreation through the saved state.
     */
    private int fragmentId;
    public final AioFragment setFragmentId(final int fragmentId) {
        this.fragmentId = fragmentId;
        return this;
    }

    /**
     * Non-null only between startActionMode and onDestroyActionMode, so it also serves as the
     * "mode is open" flag.
     */
    private ActionMode actionMode;
    protected final boolean isActionModeActive() {
        return actionMode != null;
    }

    private final boolean showTitle;
    private final boolean showSubtitle;

    protected AioFragment(
        final boolean showTitle,
        final boolean showSubtitle) {

        this.showTitle = showTitle;
        this.showSubtitle = showSubtitle;

        // Lets this fragment take part in options menu callbacks, which onOptionsItemSelected
        // needs to see the home item.
        setHasOptionsMenu(true);
    }

    protected abstract String getFragmentName();

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // When the fragment is removed, the action mode is closed with tag 1 and the progress
        // dialog is dismissed. Otherwise the view is only being rebuilt: tag 0 closes the mode
        // without calling onActionModeFinished, and the progress dialog stays in the fragment
        // manager with its listener cleared, so it no longer calls back into this instance.
        if (isRemoving()) {
            finishActionMode((byte)1);
            hideProgressDialog();
        } else {
            finishActionMode((byte)0);
            closeProgressDialog(true);
        }
    }

    @Override
    public View onCreateView(
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState) {

        // Restores the id saved by onSaveInstanceState; with no saved state, the value from
        // setFragmentId stays.
        if (savedInstanceState != null) {
            fragmentId = savedInstanceState.getInt("AioFragment.FRAGMENT_ID");
        }

        final AioActivity activity = getAioActivity();
        if (activity != null) {
            activity.configureActionBar(showTitle, showSubtitle);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The flag is written by onSaveInstanceState only while a mode is open, so a mode open at
        // save time is reopened after recreation.
        if (savedInstanceState != null &&
            savedInstanceState.getBoolean("AioFragment.ACTION_MODE", false)) {

            startActionMode();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("AioFragment.FRAGMENT_ID", fragmentId);

        if (actionMode != null) {
            outState.putBoolean("AioFragment.ACTION_MODE", true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item != null) {
            // Home pops the back stack, and the result of the superclass call is still returned.
            if (item.getItemId() == android.R.id.home) {
                final FragmentManager manager = getFragmentManager();
                if (manager != null) {
                    manager.popBackStack();
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStart() {
        super.onStart();

        final Context context = getAppContext();
        if (context != null) {
            AnalyticsTracker.sendScreenView(context, getFragmentName());
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        final AioActivity activity = getAioActivity();
        if (activity != null) {
            activity.setCurrentFragment(fragmentId);
        }
    }

    @Override
    public final Animator onCreateAnimator(
        final int transit,
        final boolean enter,
        final int nextAnim) {

        Animator animator = null;

        final AioActivity activity = getAioActivity();
        if (activity != null) {
            final View viewContent = getView();
            if (viewContent != null) {
                final Window window = activity.getWindow();
                if (window != null) {
                    final View viewWindow = window.getDecorView();
                    if (viewWindow != null) {
                        // Puts the pivot at the centre of the window rather than of the fragment
                        // view, so scale or rotation effects centre on the screen.
                        viewContent.setPivotX(viewWindow.getWidth() / 2.0f);
                        viewContent.setPivotY(viewWindow.getHeight() / 2.0f);

                        // Stays null when the activity, view, window or decor view is missing.
                        animator = activity.createTransitionAnimator(fragmentId, enter);
                    }
                }
            }
        }

        return animator;
    }

    /**
     * Subclasses override this to consume back presses; the base consumes none.
     */
    public boolean handleBackPressed() {
        return false;
    }

    public final boolean handleKeyEvent(final KeyEvent event) {
        // Only the release of the back key is consumed, and only while a mode is open; tag 2 makes
        // onDestroyActionMode report that the back key closed it.
        if (actionMode != null) {
            if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) &&
                (event.getAction() == KeyEvent.ACTION_UP)) {

                finishActionMode((byte)2);
                return true;
            }
        }

        return false;
    }

    public void onContentVisibilityChanged(final boolean visible) {

    }

    public void onContentReady() {

    }

    /* Start Android Action Mode */

    @Override
    public boolean onCreateActionMode(final ActionMode actionMode, final Menu menu) {
        return false;
    }

    @Override
    public final boolean onPrepareActionMode(final ActionMode actionMode, final Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode actionMode, final MenuItem item) {
        return false;
    }

    protected void onActionModeFinished(final boolean fromSystemButton) {

    }

    @Override
    public final void onDestroyActionMode(final ActionMode actionMode) {
        // A null tag means the mode ended without finishActionMode, for example through the
        // system's own close button, and is reported as false. A tag of 0 matches no case, so
        // subclasses are not told when the mode ends because the view is rebuilt.
        final Object tag = actionMode.getTag();

        if (tag == null) {
            onActionModeFinished(false);
        } else {
            // 1: fragment removed, 2: finished by the back key
            switch ((Byte)tag) {
                case 1:
                    onActionModeFinished(false);
                    break;

                case 2:
                    onActionModeFinished(true);
                    break;
            }
        }

        // Clearing the field here lets startActionMode open a new mode later.
        this.actionMode = null;
    }

    /* End Android Action Mode */

    /* Start Progress Dialog Listener */

    @Override
    public void onProgressCancelled(final boolean pressedBack) {

    }

    /* End Progress Dialog Listener */

    public final Context getAppContext() {
        final Activity activity = getActivity();
        return (activity != null ? activity.getApplicationContext() : null);
    }

    protected final AioActivity getAioActivity() {
        final Activity activity = getActivity();
        // The instanceof test already returns false for null, so a host of any other type also
        // yields null.
        return ((activity != null) && (activity instanceof AioActivity) ? (AioActivity)getActivity() : null);
    }

    public final ActionBar getActionBarOrNull() {
        final Activity activity = getActivity();
        return (activity != null ? activity.getActionBar() : null);
    }

    /**
     * The next four helpers forward to the activity and do nothing when there is no AioActivity,
     * so posted runnables are silently dropped while detached.
     */
    protected final void postToActivity(final Runnable runnable) {
        final AioActivity currentAioActivity = getAioActivity();
        if (currentAioActivity != null) {
            currentAioActivity.post(runnable);
        }
    }

    protected final void postToActivityDelayed(
        final Runnable runnable,
        final long delayMillis) {

        final AioActivity currentAioActivity = getAioActivity();
        if (currentAioActivity != null) {
            currentAioActivity.postDelayed(runnable, delayMillis);
        }
    }

    protected final void removeFromActivity(final Runnable runnable) {
        final AioActivity currentAioActivity = getAioActivity();
        if (currentAioActivity != null) {
            currentAioActivity.removeCallbacks(runnable);
        }
    }

    /**
     * Passing null to startPreferences is the activity's way of clearing the target class.
     */
    protected final void clearActivityTarget() {
        setActivityTarget(null);
    }

    protected final void setActivityTarget(final Class<?> targetClass) {
        final AioActivity currentAioActivity = getAioActivity();
        if (currentAioActivity != null) {
            currentAioActivity.startPreferences(targetClass);
        }
    }

    protected final void setAdapters(final MenuIconSet[] adapters) {
        final Activity currentActivity = getActivity();
        if ((currentActivity != null) && (currentActivity instanceof AdapterHostActivity)) {
            ((AdapterHostActivity)currentActivity).setDrawerItems(adapters);
        }
    }

    @SuppressWarnings("SameParameterValue")
    protected final void showTransition(
        final AioFragment fragment,
        final int targetClassId,
        final int fromAnimation,
        final int toAnimation,
        final int fromTransition,
        final int toTransition) {

        final AioActivity currentAioActivity = getAioActivity();
        if (currentAioActivity != null) {
            currentAioActivity.showPage(
                fragment,
                targetClassId,
                fromAnimation,
                toAnimation,
                fromTransition,
                toTransition,
                true);
        }
    }

    /* Begin Dialog Calls */

    protected final void showMessageDialogById(
        final BaseDialog dialog,
        final int titleId,
        final int messageId) {

        final Activity activity = getActivity();
        // Dialogs are not shown while the activity is finishing or the fragment is being removed.
        if ((activity != null) && !activity.isFinishing() && !isRemoving()) {
            dialog.setTitleRes(titleId).setMessageRes(messageId).show(getFragmentManager(), null);
        }
    }

    protected final void showMessageDialogByText(
        final BaseDialog dialog,
        final int titleId,
        final String message) {

        final Activity activity = getActivity();
        if ((activity != null) && !activity.isFinishing() && !isRemoving()) {
            dialog.setTitleRes(titleId).setMessageText(message).show(getFragmentManager(), null);
        }
    }

    public final void showProgressDialogById(
        final int messageId,
        final boolean canBeCancelled) {

        final Activity activity = getActivity();
        if ((activity != null) && !activity.isFinishing() && !isRemoving()) {
            // Any progress dialog already under the shared tag is dismissed first, so
            // closeProgressDialog finds the new one by that tag.
            hideProgressDialog();

            final ProgressDialogFragment dialog =
                new ProgressDialogFragment().setMessageId(messageId).setActionCancel(canBeCancelled);
            // The dialog reports cancellation back through onProgressCancelled.
            dialog.setListener(this);

            dialog.show(getFragmentManager(), "AioFragment.PROGRESS");
        }
    }

    protected final void showProgressDialogByText(
        @SuppressWarnings("SameParameterValue") final String message,
        final boolean canBeCancelled) {

        final Activity activity = getActivity();
        if ((activity != null) && !activity.isFinishing() && !isRemoving()) {
            hideProgressDialog();

            final ProgressDialogFragment dialog =
                new ProgressDialogFragment().setMessage(message).setActionCancel(canBeCancelled);
            dialog.setListener(this);

            dialog.show(getFragmentManager(), "AioFragment.PROGRESS");
        }
    }

    protected final void hideProgressDialog() {
        closeProgressDialog(false);
    }

    /* End Dialog Calls */

    protected final void startActionMode() {
        // Does nothing if a mode is already open.
        if (actionMode == null) {
            final Activity activity = getActivity();
            if (activity != null) {
                actionMode = activity.startActionMode(this);
            }
        }
    }

    private void closeProgressDialog(final boolean removeListeners) {
        final FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            // The cast relies on only ProgressDialogFragment instances being shown under this tag,
            // which both show methods do.
            final Fragment dialog = fragmentManager.findFragmentByTag("AioFragment.PROGRESS");
            if (dialog != null) {
                if (removeListeners) {
                    ((ProgressDialogFragment)dialog).clearListener();
                } else {
                    ((ProgressDialogFragment)dialog).dismiss();
                }
            }
        }
    }

    private void finishActionMode(final byte value) {
        if (actionMode != null) {
            // The tag is set before finish so onDestroyActionMode can read why the mode ended.
            actionMode.setTag(value);
            actionMode.finish();
        }
    }
}
