/*
 * One Runnable class serves many small deferred jobs: the integer task type picks a switch branch,
 * and the Object target is cast to whatever that branch expects. A type must always be paired with
 * a matching target, or run() fails with ClassCastException. The branches cover screen navigation
 * and activity recreation, widget state updates, emoji font loading, app locale syncing, camera
 * and image reader teardown, and cancelling futures. The two extra constructors fix the type at 25
 * and 13.
 */
package app.ui;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.LocaleList;

import androidx.appcompat.widget.Toolbar;
import androidx.emoji2.text.q_2;

import async.AsyncFuture;

import camera.CameraStateListener;
import camera.CaptureSession;
import camera.CameraController;
import camera.ReopenTask;
import camera.SessionOpener;

import collect.IndexedIterator;

import com.dranolor.activity.MainActivity;
import com.dranolor.activity.SplashActivity;
import com.google.android.material.sidesheet.SideSheetBehavior;

import compat.LocaleListWrapper;
import compat.PlatformLocaleList;
import compat.Tracing;

import core.Config;
import core.DeferredAction;
import core.StateObserver;

import delegates.ActivityDelegate;
import delegates.ActivityDelegateImpl;
import delegates.LocaleLists;
import delegates.LocaleManagerCalls;
import delegates.TaskQueue;

import dispatch.PostedTask;

import drag.DragHelper;

import emoji.EmojiMetadata;

import errors.ErrorSource;

import fonts.FontEntry;

import futures.Completer;
import futures.ResultFuture;

import imaging.ImageQueue;
import imaging.ImageSource;
import imaging.Processor;
import imaging.QueuedImage;
import imaging.ReaderSession;
import imaging.ReaderStage;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.ExecutorService;

import menu.MenuItemEntry;

import ops.OperationHolder;
import ops.Operations;

import pending.ActionHolder;
import pending.PendingAction;

import recreate.ActivityRecreation;
import recreate.RecreationWatcher;

import sheets.SettleTracker;

import support.Checks;
import support.FontFiles;
import support.LoadCallback;
import support.LocaleStorage;
import support.MetadataReader;
import support.Versions;

import textfield.ClearIconDelegate;
import textfield.DropdownIconDelegate;

import toolbar.ExpandedItemPresenter;

import typeface.TypefaceFactory;

import work.FutureHolder;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run(). Values 0 to 28 have explicit cases, and any other value is
     * treated as cancelling an AsyncFuture.
     */
    public final int taskType;
    /**
     * Receiver for the chosen branch. Its runtime type must match the cast in that branch.
     */
    public final Object target;

    public DispatchRunnable(int taskType, Object target) {
        this.taskType = taskType;
        this.target = target;
    }

    @Override
    public final void run() {
        // Both start null. expandedItem stays null when the toolbar has no presenter, and
        // systemService stays null in case 10 when no live delegate context is found.
        MenuItemEntry expandedItem = null;
        Object systemService = null;
        switch (taskType) {

            case 0:
                // Moves from the splash screen to the main screen, then finishes the splash so
                // Back does not return to it.
                SplashActivity splashActivity = (SplashActivity) this.target;
                splashActivity.startActivity(new Intent(splashActivity, MainActivity.class));
                splashActivity.finish();
                return;

            case 1:
                ActionHolder actionHolder = (ActionHolder) this.target;
                PendingAction pendingAction = actionHolder.pendingAction;
                // Cancels at most once, because clearing the field afterwards makes a repeated run
                // do nothing.
                if (pendingAction != null) {
                    pendingAction.cancel();
                    actionHolder.pendingAction = null;
                }
                return;

            case 2:
                SettleTracker tracker = (SettleTracker) this.target;
                // Cleared first, so another settle step can be posted while this one runs.
                tracker.settlingPosted = false;
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) tracker.behavior;
                DragHelper dragHelper = sideSheetBehavior.i;
                // If the drag helper is absent or has stopped settling, the sheet gets its final
                // state only when its h field equals 2. Otherwise another settle step is requested
                // toward the same target.
                if (dragHelper == null || !dragHelper.continueSettling()) {
                    if (sideSheetBehavior.h == 2) {
                        sideSheetBehavior.r(tracker.targetState);
                        return;
                    }
                    return;
                }
                tracker.continueSettlingTo(tracker.targetState);
                return;

            case 3:
                ((ClearIconDelegate) this.target).animateIcon(true);
                return;

            case 4:
                DropdownIconDelegate dropdownDelegate = (DropdownIconDelegate) this.target;
                // Copies the popup's current visibility into both the icon's checked state and the
                // cached flag, so they agree with the dropdown.
                boolean popupShowing = dropdownDelegate.dropdownView.isPopupShowing();
                dropdownDelegate.setIconChecked(popupShowing);
                dropdownDelegate.iconChecked = popupShowing;
                return;

            case 5:
                Activity activity = (Activity) this.target;
                if (!activity.isFinishing()) {
                    // API 28 and later recreate directly. Levels 26 and 27 take the reflective
                    // path only when the relaunch method was found, and every older level needs at
                    // least one stop method.
                    int sdkInt = Build.VERSION.SDK_INT;
                    if (sdkInt >= 28) {
                        activity.recreate();
                        return;
                    }
                    boolean needsRelaunch = sdkInt == 26 || sdkInt == 27;
                    Method relaunchMethod = ActivityRecreation.relaunchMethod;
                    if ((!needsRelaunch || relaunchMethod != null)
                            && (ActivityRecreation.stopMethod != null || ActivityRecreation.legacyStopMethod != null)) {
                        try {
                            // Token and thread are read reflectively from the activity. If either
                            // is null, control drops to the plain recreate below.
                            Object token = ActivityRecreation.tokenField.get(activity);
                            if (token != null) {
                                Object activityThread = ActivityRecreation.activityThreadField.get(activity);
                                if (activityThread != null) {
                                    Application application = activity.getApplication();
                                    // The watcher is registered on the application, and a type 2
                                    // task carrying the token is posted to the main handler before
                                    // recreation starts.
                                    RecreationWatcher watcher = new RecreationWatcher(activity);
                                    application.registerActivityLifecycleCallbacks(watcher);
                                    Handler handler = ActivityRecreation.mainHandler;
                                    handler.post(new PostedTask(watcher, 2, token));
                                    try {
                                        // Levels 26 and 27 relaunch through the reflected method
                                        // with fixed null, zero and false arguments. Other pre-28
                                        // levels call recreate.
                                        if (sdkInt != 26 && sdkInt != 27) {
                                            activity.recreate();
                                        } else {
                                            relaunchMethod.invoke(activityThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                        }
                                    } catch (Throwable th) {
                                        // A type 3 task with the application and watcher is posted
                                        // on both the failure and success paths. The rethrown
                                        // error then reaches the outer catch.
                                        handler.post(new PostedTask(application, 3, watcher));
                                        throw th;
                                    }
                                    handler.post(new PostedTask(application, 3, watcher));
                                    return;
                                }
                            }
                        } catch (Throwable unused) {
                            // any failure falls through to a plain recreate
                        }
                    }
                    activity.recreate();
                }
                return;

            case 6:
                // Hands the queue to the static runNext.
                TaskQueue.runNext((TaskQueue) this.target);
                return;

            case 7:
                ((androidx.activity.m_2) this.target).b();
                return;

            case 8:
                q_2 loader = (q_2) this.target;
                // Returns early, while holding the monitor of loader.d, when loader.h is null.
                synchronized (loader.d) {
                    if (loader.h == null) {
                        return;
                    }
                }
                try {
                    FontEntry font = loader.d();
                    int resultCode = font.resultCode;
                    if (resultCode == 2) {
                        synchronized (loader.d) {
                        }
                    }
                    // Any nonzero result code becomes an exception, which the outer catch passes
                    // to onFailed.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    EmojiMetadata metadata;
                    try {
                        // Builds a typeface from the single font entry and memory-maps the same
                        // font's file. Both must be non-null before metadata is read from the
                        // buffer.
                        Tracing.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context loaderContext = loader.a;
                        Typeface typeface = TypefaceFactory.impl.createFromFonts(loaderContext, new FontEntry[]{font}, 0);
                        MappedByteBuffer buffer = FontFiles.mapFile(loader.a, font.uri);
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        // Each trace section is closed in a finally block, so every begin is
                        // matched even when reading throws.
                        try {
                            Tracing.beginSection("EmojiCompat.MetadataRepo.create");
                            metadata = new EmojiMetadata(typeface, MetadataReader.read(buffer));
                        } finally {
                            Tracing.endSection();
                        }
                    } finally {
                        Tracing.endSection();
                    }
                    // The callback is read again under the monitor and skipped if null. Success
                    // and failure both end by calling loader.b().
                    synchronized (loader.d) {
                        LoadCallback callback = loader.h;
                        if (callback != null) {
                            callback.onLoaded(metadata);
                        }
                    }
                    loader.b();
                } catch (Throwable th) {
                    synchronized (loader.d) {
                        LoadCallback callback = loader.h;
                        if (callback != null) {
                            callback.onFailed(th);
                        }
                    }
                    loader.b();
                }
                return;

            case 9:
                ((com.google.android.material.timepicker.e) this.target).f();
                return;

            case 10:
                // Only on API 33 and later, and only while the locales holder component is not
                // enabled (state 1), are locales synced. localesSynced is set on every path.
                if (Build.VERSION.SDK_INT >= 33) {
                    Context appContext = (Context) this.target;
                    ComponentName componentName = new ComponentName(appContext, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    if (appContext.getPackageManager().getComponentEnabledSetting(componentName) != 1) {
                        LocaleListWrapper locales = null;
                        if (Versions.isAtLeast33()) {
                            // Takes the locale service from the first tracked delegate whose weak
                            // reference and context are both still live. If there is none, locales
                            // stay null and become the empty list.
                            Iterator delegateIterator = ActivityDelegate.activeDelegates.iterator();
                            while (true) {
                                IndexedIterator delegates = (IndexedIterator) delegateIterator;
                                if (delegates.hasNext()) {
                                    ActivityDelegate delegate = (ActivityDelegate) ((WeakReference) delegates.next()).get();
                                    if (delegate == null) {
                                        continue;
                                    }
                                    Context delegateContext = ((ActivityDelegateImpl) delegate).context;
                                    if (delegateContext == null) {
                                        continue;
                                    }
                                    systemService = delegateContext.getSystemService("locale");
                                }
                                if (systemService != null) {
                                    LocaleList localeList = LocaleManagerCalls.getApplicationLocales(systemService);
                                    locales = new LocaleListWrapper(new PlatformLocaleList(localeList));
                                }
                                break;
                            }
                            if (locales == null) {
                                locales = LocaleListWrapper.empty;
                            }
                        } else {
                            // Below 33, the statically requested locales are used instead,
                            // defaulting to empty.
                            locales = ActivityDelegate.requestedLocales;
                            if (locales == null) {
                                locales = LocaleListWrapper.empty;
                            }
                        }
                        // When the framework reports no app locales, the tags stored by the app
                        // are read back and set on the platform locale service.
                        if (locales.impl.localeList.isEmpty()) {
                            String storedLocales = LocaleStorage.readLocales(appContext);
                            Object localeService = appContext.getSystemService("locale");
                            if (localeService != null) {
                                LocaleManagerCalls.setApplicationLocales(localeService, LocaleLists.forLanguageTags(storedLocales));
                            }
                        }
                        // Enabling the component with flag 1 (DONT_KILL_APP) makes the check above
                        // skip this block on later runs.
                        appContext.getPackageManager().setComponentEnabledSetting(componentName, 1, 1);
                    }
                }
                ActivityDelegate.localesSynced = true;
                return;

            case 11:
                // Collapses the toolbar's expanded action view when a presenter exists and holds
                // one.
                ExpandedItemPresenter presenter = ((Toolbar) this.target).m0;
                if (presenter != null) {
                    expandedItem = presenter.expandedItem;
                }
                if (expandedItem != null) {
                    expandedItem.collapseActionView();
                    return;
                }
                return;

            case 12:
                ((DeferredAction) this.target).perform();
                return;

            case 13:
                ((Processor) this.target).start();
                return;

            case 14:
                ReopenTask reopenTask = (ReopenTask) this.target;
                if (!reopenTask.cancelled) {
                    // Reopening is checked against controller state 6, and a cancelled task does
                    // nothing.
                    Checks.checkState(null, reopenTask.callback.controller.state == 6);
                    // The callback chooses between a forced open and a normal open. Both are
                    // called with true.
                    boolean shouldForce = reopenTask.callback.shouldForceOpen();
                    CameraController controller = reopenTask.callback.controller;
                    if (shouldForce) {
                        controller.forceOpen(true);
                    } else {
                        controller.open(true);
                    }
                }
                return;

            case 15:
                // Notifies every session in the set, passing each one as its own argument.
                for (CaptureSession captureSession : (LinkedHashSet<CaptureSession>) this.target) {
                    captureSession.notifyClosed(captureSession);
                }
                return;

            case 16:
                CaptureSession session = (CaptureSession) this.target;
                session.notifyReady(session);
                return;

            case 17:
                SessionOpener.finishClose((SessionOpener) this.target);
                return;

            case 18:
                ((ReaderStage) this.target).shutdown();
                return;

            case 19:
                Operations.execute(((OperationHolder) this.target).operation);
                return;

            case 20:
                ((Completer) this.target).set(null);
                return;

            case 21:
                ImageQueue queue = (ImageQueue) this.target;
                // Under the queue lock, the scheduled task is cleared first. Any pending image is
                // then taken once and dispatched, so a later image can schedule a new task.
                synchronized (queue.lock) {
                    queue.scheduledTask = null;
                    QueuedImage pending = queue.pendingImage;
                    if (pending != null) {
                        queue.pendingImage = null;
                        queue.dispatch(pending);
                    }
                }
                return;

            case 22:
                ((ExecutorService) this.target).shutdown();
                return;

            case 23:
                ((ImageSource) this.target).release();
                return;

            case 24:
                ((HandlerThread) this.target).quitSafely();
                return;

            case 25:
                // Throws a new RuntimeException built from the stored exception's message and
                // cause, not wrapping the exception itself. For example, an exception with message
                // M and cause C becomes RuntimeException(M, C).
                Throwable exception = (Exception) this.target;
                throw new RuntimeException(exception.getMessage(), exception.getCause());

            case 26:
                ReaderSession readerSession = (ReaderSession) this.target;
                Object lock = readerSession.lock;
                synchronized (lock) {
                    // The closed flag limits teardown to once: the listener is cleared, the reader
                    // closed, the surface released, then the close listener told, all under the
                    // session lock.
                    if (!readerSession.closed) {
                        readerSession.reader.clearListener();
                        readerSession.reader.close();
                        readerSession.surface.release();
                        readerSession.closeListener.onClosed();
                        readerSession.closed = true;
                    }
                }
                return;

            case 27:
                FutureHolder futureHolder = (FutureHolder) this.target;
                ((ResultFuture) futureHolder.future).cancel(true);
                return;

            case 28:
                CameraStateListener listener = (CameraStateListener) ((StateObserver) this.target);
                // Opens without force only when the controller state is 2. Other states are left
                // alone.
                if (listener.controller.state == 2) {
                    listener.controller.open(false);
                    return;
                }
                return;

            default:
                ((AsyncFuture) this.target).cancel(true);
                return;
        }
    }

    /**
     * Fixes the type at 25 and stores only the exception as the target.
     */
    public DispatchRunnable(ErrorSource source, Exception exception) {
        this.taskType = 25;
        this.target = exception;
    }

    /**
     * Fixes the type at 13 so run() starts the processor. Only the processor is kept as the
     * target.
     */
    public DispatchRunnable(Processor processor, Config config) {
        this.taskType = 13;
        this.target = processor;
    }
}
