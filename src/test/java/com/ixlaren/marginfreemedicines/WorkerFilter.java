package com.ixlaren.marginfreemedicines;

import android.os.Handler;
import android.os.Looper;
import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Runs a Filter as Android does: performFiltering on a worker thread, publishResults on the main
 * looper. Robolectric's own shadow filters on the calling thread, where an adapter waiting for a
 * Volley answer (delivered on the main looper) would wait for ever. Use with
 * {@code @Config(shadows = WorkerFilter.class)} and idle the main looper (StubBackend.waitFor).
 */
@Implements(Filter.class)
public class WorkerFilter {
    @RealObject
    private Filter realObject;

    @Implementation
    protected void filter(final CharSequence constraint, final Filter.FilterListener listener) throws ClassNotFoundException {
        final Class<?> resultsClass = Class.forName("android.widget.Filter$FilterResults");
        final Handler main = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                final Object results = ReflectionHelpers.callInstanceMethod(realObject, "performFiltering",
                        ClassParameter.from(CharSequence.class, constraint));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        ReflectionHelpers.callInstanceMethod(realObject, "publishResults",
                                ClassParameter.from(CharSequence.class, constraint),
                                ClassParameter.from(resultsClass, results));
                        if (listener != null) {
                            listener.onFilterComplete((Integer) ReflectionHelpers.getField(results, "count"));
                        }
                    }
                });
            }
        });
        worker.setDaemon(true);
        worker.start();
    }
}
