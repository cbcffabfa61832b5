/*
 * Adapts a function object to two callback interfaces: onValue and onChanged both pass the value
 * straight to the wrapped UnaryFunction after a null check. The constructor casts its LambdaBase
 * argument to UnaryFunction, so any other kind of function fails there with a ClassCastException.
 */
package app.ui;

import androidx.lifecycle.Observer;

import callbacks.ValueCallback;

import com.dranolor.activity.BarcodeScanningActivity;

import functions.UnaryFunction;

import runtime.Checks;
import runtime.LambdaBase;

public final class ObserverDelegate implements Observer, ValueCallback {
    public final UnaryFunction delegate;

    public ObserverDelegate(LambdaBase function) {
        this.delegate = (UnaryFunction) function;
    }

    @Override
    public final void onValue(Object obj) {
        UnaryFunction function = this.delegate;
        Checks.checkParameter(function, "$tmp0");
        function.invoke(obj);
    }

    @Override
    public final void onChanged(Object obj) {
        int i = BarcodeScanningActivity.INIT_MARKER;
        UnaryFunction function = this.delegate;
        Checks.checkParameter(function, "$tmp0");
        function.invoke(obj);
    }
}
