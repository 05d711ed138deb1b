/*
 * Builds WorkCallback pairs that show a busy indicator on execute() and hide it on undo(). Each
 * from factory returns a WorkUnitBuilder: callers set a key and a title resource, then call
 * build(). build() calls the builder's execute(), which creates the callback without running it.
 * Activity-based builders look up the activity through a Callable every time the callback runs,
 * while fromTask drives a legacy panel's loading dialog.
 */
package com.torletro.youcammakeup.unit;

import androidx.annotation.StringRes;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.skincare.emulationremoval.EmulationRemovalActivity;
import com.torletro.youcammakeup.skincare.emulationremoval.EmulationBaseFragment;

import java.util.concurrent.Callable;

import app.colorpicker.EditingSessionPanel;
import com.pf.common.utility.ExceptionUtils;
import validation.Preconditions2;

/**
 * Factory for different work units.
 */
public class WorkUnits {
    public static class NoOpWorkCallback implements WorkCallback {
        @Override
        public void execute() {
        }

        @Override
        public void undo() {
        }
    }

    /**
     * Resolves the target activity again on each execute and undo, and skips the subclass hook
     * when the provider yields null.
     */
    public static abstract class ActivityWorkUnit implements WorkCallback {
        public final Callable<BaseFragmentActivity> activityProvider;
        public final long key;
        public final int titleRes;

        public abstract void onExecute(BaseFragmentActivity activity);

        public abstract void onUndo(BaseFragmentActivity activity);

        public ActivityWorkUnit(WorkUnitBuilder.ActivityWorkUnitBuilder builder) {
            this.activityProvider = builder.activityProvider;
            // Key and title are copied once here, so builder setters called after build() do not
            // change this unit.
            this.titleRes = builder.titleRes2;
            this.key = builder.key2;
        }

        @Override
        public void execute() {
            BaseFragmentActivity activity = ExceptionUtils.callSafely(activityProvider);
            if (activity == null) {
                return;
            }
            onExecute(activity);
        }

        @Override
        public void undo() {
            BaseFragmentActivity activity = ExceptionUtils.callSafely(activityProvider);
            if (activity == null) {
                return;
            }
            onUndo(activity);
        }

        public static class ResultWorkUnit extends ActivityWorkUnit {
            public ResultWorkUnit(WorkUnitBuilder.ActivityWorkUnitBuilder builder) {
                super(builder);
            }

            @Override
            public void onUndo(BaseFragmentActivity activity) {
                // Hides the indicator with no key, unlike onExecute.
                activity.hideBusyIndicator();
            }

            @Override
            public void onExecute(BaseFragmentActivity activity) {
                // Shows the busy indicator under the key and title stored at construction.
                activity.showBusyIndicator(key, titleRes);
            }
        }
    }

    /**
     * Stateless, so one shared instance serves every caller.
     */
    public static final WorkCallback NO_OP = new NoOpWorkCallback();

    /**
     * Provide a {@link WorkUnitBuilder} for executing task on {@link BaseFragmentActivity}.
     */
    public static WorkUnitBuilder fromActivity(final BaseFragmentActivity activity) {
        // Holds the given activity directly; the callable returns this same reference every time.
        return new WorkUnitBuilder.ActivityWorkUnitBuilder(new Callable<BaseFragmentActivity>() {
            @Override
            public BaseFragmentActivity call() {
                return activity;
            }
        });
    }

    /**
     * Provide a {@link WorkUnitBuilder} for executing task on {@link EditViewActivity.BaseEditFragment}.
     */
    public static WorkUnitBuilder fromEditContext(final EditViewActivity.BaseEditFragment fragment) {
        // Asks the fragment for its edit activity on each call, so whatever getEditActivity
        // returns at that moment is used. A null result turns execute or undo into a no-op.
        return new WorkUnitBuilder.ActivityWorkUnitBuilder(new Callable<BaseFragmentActivity>() {
            @Override
            public BaseFragmentActivity call() {
                return fragment.getEditActivity();
            }
        });
    }

    /**
     * Provide a {@link WorkUnitBuilder} for executing task on {@link EmulationBaseFragment}.
     */
    public static WorkUnitBuilder fromEmulationHost(final EmulationBaseFragment host) {
        // Like fromEditContext, resolved through the host on every call.
        return new WorkUnitBuilder.ActivityWorkUnitBuilder(new Callable<BaseFragmentActivity>() {
            @Override
            public BaseFragmentActivity call() {
                return host.getEmulationActivity();
            }
        });
    }

    /**
     * Provide a {@link WorkUnitBuilder} for executing task on {@link EditingSessionPanel.LegacyEditingSessionPanel}.
     */
    public static WorkUnitBuilder fromTask(final EditingSessionPanel.LegacyEditingSessionPanel task) {
        // Fails at once on a null panel, instead of failing later when the callback runs.
        return new WorkUnitBuilder.EditWorkUnitBuilder(Preconditions2.checkNotNull(task));
    }

    public static abstract class WorkUnitBuilder {
        /**
         * Both fields stay 0 unless the setters are called before build().
         */
        public int titleRes2;
        public long key2;

        /**
         * Creates and returns the callback only; the work starts when the callback's own execute()
         * is called.
         */
        public abstract WorkCallback execute();

        public WorkUnitBuilder setKey(long key) {
            this.key2 = key;
            return this;
        }

        public WorkUnitBuilder setTitleRes(@StringRes int titleRes) {
            this.titleRes2 = titleRes;
            return this;
        }

        // The panels' names for the busy text (setTitleRes) and for execute().
        public WorkUnitBuilder setMessage(@StringRes int titleRes) {
            return setTitleRes(titleRes);
        }

        public WorkCallback build() {
            return execute();
        }

        /**
         * Implements {@link WorkUnitBuilder} for working within different {@link BaseFragmentActivity}.
         */
        public static class ActivityWorkUnitBuilder extends WorkUnitBuilder {
            public final Callable<BaseFragmentActivity> activityProvider;

            public ActivityWorkUnitBuilder(Callable<BaseFragmentActivity> activityProvider) {
                this.activityProvider = activityProvider;
            }

            @Override
            public WorkCallback execute() {
                // Passes the builder itself; ResultWorkUnit copies the key and title from it at
                // this moment.
                return new ActivityWorkUnit.ResultWorkUnit(this);
            }
        }

        /**
         * Implements {@link WorkUnitBuilder} for working within {@link EditViewActivity.BaseEditFragment}.
         */
        public static class EditWorkUnitBuilder extends WorkUnitBuilder {
            public final EditingSessionPanel.LegacyEditingSessionPanel task;

            public EditWorkUnitBuilder(EditingSessionPanel.LegacyEditingSessionPanel task) {
                this.task = task;
            }

            @Override
            public WorkCallback execute() {
                return new WorkCallback() {
                    @Override
                    public void execute() {
                        // Reads key2 and titleRes2 when the callback runs, not when it was built,
                        // so later setter calls on the builder change the dialog that is shown.
                        task.showLoadingDialog(task.getLoadingDialogWithDelay(key2, titleRes2));
                    }

                    @Override
                    public void undo() {
                        // Dismisses the panel's loading dialog without a key.
                        task.dismissLoadingDialog();
                    }
                };
            }
        }
    }

}
