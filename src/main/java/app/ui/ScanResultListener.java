/*
 * Acts on a scanned result string once a MediaPlayer finishes playing. The exact string "invalid"
 * opens InValidActivity and finishes the scanner. Anything else is parsed as JSON, the progress
 * bar is shown, and a ProductRequest carrying the product_Key value is queued. The request
 * dispatch queue is built lazily with one cache worker thread and four network worker threads, and
 * kept in a static field so every listener instance uses the same queue.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import camera2.NetworkAdapter;

import com.dranolor.activity.BarcodeScanningActivity;
import com.dranolor.activity.InValidActivity;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.I_2;

import common.RequestDispatchQueue;

import databinding.ScannerBinding;

import delivery.ResponseDelivery;

import dispatch.CacheWorker;
import dispatch.NetworkWorker;

import http.HttpStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import runtime.Checks;

public final class ScanResultListener implements MediaPlayer.OnCompletionListener {
    public final String result;
    public final BarcodeScanningActivity activity;
    /**
     * Shared by all instances and set by the first onCompletion that reaches the JSON branch;
     * later calls find it set and reuse it.
     */
    private static RequestDispatchQueue sharedQueue;

    public ScanResultListener(BarcodeScanningActivity barcodeScanningActivity, String str) {
        this.result = str;
        this.activity = barcodeScanningActivity;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        try {
            String str = this.result;
            BarcodeScanningActivity barcodeScanningActivity = this.activity;
            int i = BarcodeScanningActivity.INIT_MARKER;
            Checks.checkParameter(str, "$str");
            Checks.checkParameter(barcodeScanningActivity, "this$0");

            // The comparison is exact and case-sensitive; any other text goes to JSON parsing.
            if (str.equals("invalid")) {
                barcodeScanningActivity.startActivity(new Intent(barcodeScanningActivity, (Class<?>) InValidActivity.class));
                barcodeScanningActivity.finish();
            } else {
                // A JSONException here escapes through the outer catch before the progress bar is
                // shown.
                JSONObject json = new JSONObject(str);
                ScannerBinding binding = barcodeScanningActivity.binding;
                if (binding == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                ((ProgressBar) binding.progressBar).setVisibility(0);
                HttpStack httpStack = new HttpStack();
                NetworkAdapter network = new NetworkAdapter(httpStack);
                Context applicationContext = barcodeScanningActivity.getApplicationContext();
                NetworkAdapter cacheDirSource = new NetworkAdapter(applicationContext);
                I_2 cache = new I_2(cacheDirSource);
                // Responses are delivered through a Handler bound to the main looper.
                Looper mainLooper = Looper.getMainLooper();
                Handler handler = new Handler(mainLooper);
                ResponseDelivery delivery = new ResponseDelivery(handler);
                // The queue and its five threads (one cache worker and four network workers) are
                // built and started on the first completion only; later completions reuse them.
                RequestDispatchQueue queue = sharedQueue;
                if (queue == null) {
                    // Every field is filled in before any worker starts, because the worker
                    // constructors below read the queues, cache, network and delivery from it.
                    queue = new RequestDispatchQueue();
                    queue.sequenceGenerator = new AtomicInteger();
                    queue.currentRequests = new HashSet<>();
                    queue.cacheQueue = new PriorityBlockingQueue<>();
                    queue.networkQueue = new PriorityBlockingQueue<>();
                    queue.finishedListeners = new ArrayList<>();
                    queue.eventListeners = new ArrayList<>();
                    queue.cache = cache;
                    queue.network = network;
                    queue.dispatchers = new NetworkWorker[4];
                    queue.delivery = delivery;
                    // Stop any running workers before starting new ones
                    CacheWorker oldCacheWorker = (CacheWorker) queue.cacheDispatcher;
                    if (oldCacheWorker != null) {
                        oldCacheWorker.quit();
                    }
                    for (NetworkWorker oldWorker : (NetworkWorker[]) queue.dispatchers) {
                        if (oldWorker != null) {
                            oldWorker.stopped = true;
                            oldWorker.interrupt();
                        }
                    }
                    // The single CacheWorker takes both the cache queue and the network queue, and
                    // it is stored and started before the network workers.
                    Thread cacheThread = new CacheWorker((PriorityBlockingQueue) queue.cacheQueue, (PriorityBlockingQueue) queue.networkQueue, (I_2) queue.cache,
                            (ResponseDelivery) queue.delivery);
                    queue.cacheDispatcher = cacheThread;
                    cacheThread.start();
                    // The loop runs once per slot of the four-element dispatchers array, and each
                    // NetworkWorker shares the network queue, network, cache and delivery.
                    for (int index = 0; index < ((NetworkWorker[]) queue.dispatchers).length; index++) {
                        PriorityBlockingQueue networkQueue = (PriorityBlockingQueue) queue.networkQueue;
                        NetworkAdapter queueNetwork = (NetworkAdapter) queue.network;
                        I_2 queueCache = (I_2) queue.cache;
                        ResponseDelivery queueDelivery = (ResponseDelivery) queue.delivery;
                        NetworkWorker worker = new NetworkWorker(networkQueue, queueNetwork, queueCache, queueDelivery);
                        ((NetworkWorker[]) queue.dispatchers)[index] = worker;
                        worker.start();
                    }
                    // The queue is published only after all five threads have started.
                    sharedQueue = queue;
                }
                HashMap hashMap = new HashMap();
                // optString does not throw when product_Key is missing; it returns a default
                // string instead, and the request is still sent.
                String optString = json.optString("product_Key");
                Checks.checkValue(optString, "optString(...)");
                hashMap.put("product_Key", optString);
                // The response and error listeners are two separate kind 0 CompleterAdapter
                // instances, both wrapping the activity.
                CompleterAdapter responseListener = new CompleterAdapter(0,barcodeScanningActivity);
                CompleterAdapter errorListener = new CompleterAdapter(0,barcodeScanningActivity);
                ProductRequest request = new ProductRequest(hashMap, responseListener, errorListener);
                request.cacheable = false;
                // Registration order: link the request to the queue, add it to currentRequests
                // under that set's lock, give it the next sequence number (1 for the first
                // request), mark it add-to-queue, notify the queue, then place it on a queue.
                request.queue = queue;
                synchronized ((HashSet) queue.currentRequests) {
                    ((HashSet) queue.currentRequests).add(request);
                }
                request.sequence = ((AtomicInteger) queue.sequenceGenerator).incrementAndGet();
                request.addMarker("add-to-queue");
                queue.notifyQueued();
                // cacheable was set to false above, so the request goes onto the network queue and
                // the cache worker is bypassed.
                if (!request.cacheable) {
                    ((PriorityBlockingQueue) queue.networkQueue).add(request);
                } else {
                    ((PriorityBlockingQueue) queue.cacheQueue).add(request);
                }
            }
        } catch (Throwable thrown) {
            // Any failure, JSONException included, leaves onCompletion unchanged through
            // sneakyThrow instead of being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
