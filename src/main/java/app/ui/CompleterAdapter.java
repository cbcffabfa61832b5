/*
 * One adapter class for many small callback interfaces: target holds the object each callback
 * works on, and kind picks the behaviour where an interface has more than one. attachCompleter
 * stores or hands off a ResultCompleter according to kind and returns a label naming the wait.
 * onImageAvailable either queues the latest image into a ZslControl's ring buffer or passes the
 * image source to a reader. onCommitContent turns committed input method content into a payload
 * for a target View. The remaining methods ignore kind and treat target as one fixed type, so a
 * mismatched target fails with ClassCastException.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.Observer;

import arch.Mapper;

import camera2.ControlCore;
import camera2.StateHolder;
import camera2.ZslControl;

import cameracore.CameraRuntime;
import cameracore.FrameImage;
import cameracore.ProcessingReader;
import cameracore.ResultFrame;
import cameracore.ResultListener;
import cameracore.SafeCloseReader;

import cameraimpl.DeferredSurface;
import cameraimpl.ImageAvailableListener;
import cameraimpl.ImageSource;

import common.ContextSetup;
import common.ExecutorProvider;
import common.Logger;

import compat.CompatHolder;

import concurrent.CompleterResolver;
import concurrent.ResultCompleter;

import executors.DirectExecutor;

import futures.AsyncTransform;
import futures.FutureUtils;

import imaging.JpegConverter;

import input.ContentCommitListener;

import inputcontent.ContentInfoImpl;

import listenable.AsyncResult;

import preview.IndexedTask;
import preview.TextureViewRenderer;

import viewcompat.ContentBuilder;
import viewcompat.ContentPayload;
import viewcompat.LegacyContentBuilder;
import viewcompat.ViewContent;

import workaround.RepeatingRequestWaiter;

public final class CompleterAdapter implements CompleterResolver, ContentCommitListener, Mapper, AsyncTransform, Observer, ImageAvailableListener, ResultListener {
    public final int kind;
    public final Object target;

    public CompleterAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public AsyncResult transform(Object obj) {

        // Ignores its argument and returns the target CameraRuntime's initFuture.
        return ((CameraRuntime) target).initFuture;

    }

    @Override
    public String attachCompleter(ResultCompleter completer) {

        // Any kind not listed falls to the default branch, which treats target as a JpegConverter.
        switch (kind){
            case 1:

                TextureViewRenderer renderer = (TextureViewRenderer) target;
                renderer.nextFrameCompleter.set(completer);
                return "textureViewImpl_waitForNextFrame";

            case 6:

                ControlCore control = (ControlCore) target;
                control.getClass();
                // The completer is wrapped in an IndexedTask with index 6 and run on the control's
                // executor, so it is resolved later by that task, not here.
                IndexedTask task = new IndexedTask(control, 6, completer);
                control.executor.execute(task);
                return "updateSessionConfigAsync";

            case 10:

                RepeatingRequestWaiter waiter = (RepeatingRequestWaiter) target;
                waiter.completer = completer;
                return "WaitForRepeatingRequestStart[" + waiter + "]";

            case 13:

                ProcessingReader processingReader = (ProcessingReader) target;
                // The completer is stored under the reader's lock; returning from inside the block
                // releases the lock normally.
                synchronized (processingReader.lock) {
                    processingReader.closeCompleter = completer;
                    return "ProcessingImageReader-close";
                }

            case 14:
                DeferredSurface surface = (DeferredSurface) target;
                synchronized (surface.lock) {
                    surface.terminationCompleter = completer;
                }
                return "DeferrableSurface-termination(" + surface + ")";

            case 15:

                // Kind 15 links completer to the target future through FutureUtils.propagate with
                // the direct executor, and the label embeds the future's toString.
                DirectExecutor executor = ExecutorProvider.direct();
                AsyncResult future = (AsyncResult) target;
                FutureUtils.propagate(false, future, completer, executor);
                return "nonCancellationPropagating[" + future + "]";
            default:
                JpegConverter converter = (JpegConverter) target;
                synchronized (converter.lock) {
                    converter.closeCompleter = completer;
                    return "YuvToJpegProcessor-close";
                }
        }
    }

    @Override
    public void onImageAvailable(ImageSource imageSource) {

        // Kind 9 feeds a ZslControl; every other kind feeds a SafeCloseReader.
        switch (kind){
            case 9:

                ZslControl zslControl = (ZslControl) target;
                zslControl.getClass();
                try {
                    // acquireLatest may yield null, which is skipped. An IllegalStateException is
                    // logged as a warning, and the frame is dropped rather than thrown to the
                    // caller.
                    FrameImage image = imageSource.acquireLatest();
                    if (image != null) {
                        zslControl.ringBuffer.enqueue(image);
                    }
                } catch (IllegalStateException e2) {
                    Logger.warn("ZslControlImpl", "Failed to acquire latest image IllegalStateException = " + e2.getMessage());
                }

                break;
            default:
            SafeCloseReader reader = (SafeCloseReader) target;
            // pendingCount is raised under the reader's lock before handleImage runs, so the image
            // is counted before it is handled.
            synchronized (reader.lock) {
                reader.pendingCount++;
            }
            reader.handleImage(imageSource);


        }

    }

    @Override
    public void onResult(ResultFrame frame) {

        // Ignores kind and passes every frame straight to target, which must be a ResultListener.
        ResultListener listener = (ResultListener) target;
        listener.onResult(frame);
    }

    public boolean onCommitContent(CompatHolder holder, int flags, Bundle bundle) {
        // On API 25 and up with flag value 1 set, read permission is requested first, and a
        // failure refuses the content with false. The InputContentInfo is then put into a copy of
        // the extras, or into a new Bundle when none was given, so the caller's bundle is not
        // changed.
        int sdk = Build.VERSION.SDK_INT;
        boolean handled = false;
        if (sdk >= 25 && (flags & 1) != 0) {
            try {
                ((ContentInfoImpl) holder.impl).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return handled;
            }
            InputContentInfo inputContentInfo = (InputContentInfo) ((ContentInfoImpl) holder.impl).unwrap();
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo);
        }
        ClipDescription description = ((ContentInfoImpl) holder.impl).getDescription();
        ContentInfoImpl contentInfo = (ContentInfoImpl) holder.impl;
        ClipData.Item item = new ClipData.Item(contentInfo.getContentUri());
        ClipData data = new ClipData(description, item);
        ContentBuilder builder;
        // API 31 and up builds the payload through CompatHolder and older levels through
        // LegacyContentBuilder. Both get the same clip and source 2, then the link URI and extras.
        if (sdk >= 31) {
            builder = new CompatHolder(data, 2);
        } else {
            LegacyContentBuilder legacyBuilder = new LegacyContentBuilder();
            builder = legacyBuilder;
            legacyBuilder.clip = data;
            legacyBuilder.source = 2;
        }
        builder.setLinkUri(contentInfo.getLinkUri());
        builder.setExtras(bundle);
        ContentPayload payload = builder.build();
        // Returns true only when ViewContent.performReceive returns null for the target View.
        if (ViewContent.performReceive((View) this.target, payload) == null) {
            handled = true;
        }
        return handled;

    }

    @Override
    public void onChanged(Object obj) {

        // Each observed value is forwarded to the StateHolder target through update.
        StateHolder stateHolder = (StateHolder) target;
        stateHolder.update(obj);
    }

    @Override
    public Object map(Object o) {

        // Installs the given CameraRuntime into the app-wide ProcessCameraProvider instance, runs
        // ContextSetup with the Context target and returns that provider. sAppInstance must
        // already exist, or this throws NullPointerException.
        CameraRuntime runtime = (CameraRuntime) o;
        ProcessCameraProvider provider = ProcessCameraProvider.sAppInstance;
        provider.mCameraX = runtime;
        ContextSetup.init((Context) target);
        return provider;
    }
}
