/*
 * Builds an Observable that installs a click listener on the view when subscribed. It emits the
 * view for each click that comes at least the interval after the last emitted click, and
 * unsubscribing clears the listener.
 */
package com.alritra.gamesdk.util;

import android.view.View;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

/**
 * Turns a view's clicks into an Observable that drops a click coming sooner than the interval after
 * the last one taken (against double taps).
 */
public class AlriTraComboDefender {

    public static class Builder {
        private long maxIntervalMillis = 500L;
        private View view;

        public Builder maxIntervalMillis(long millis) {
            this.maxIntervalMillis = millis;
            return this;
        }

        public Builder defend(View view) {
            this.view = view;
            return this;
        }

        public Observable<View> start() {
            // The builder values are captured here, so later builder calls don't change an
            // Observable that was already built.
            final View target = view;
            final long interval = maxIntervalMillis;
            return Observable.create(new Observable.OnSubscribe<View>() {
                @Override
                public void call(final Subscriber<? super View> subscriber) {
                    // Starting at minus the interval lets the first click pass, because now -
                    // (-interval) is always at least interval.
                    final long[] last = {-interval};
                    // A view holds one click listener, so a later subscription replaces the
                    // listener of an earlier one.
                    target.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            long now = android.os.SystemClock.uptimeMillis();
                            // Dropped clicks don't move last[0], so the window counts from the
                            // last emitted click; with 500 ms, clicks at t, t+300 and t+600 emit
                            // at t and at t+600.
                            if (now - last[0] >= interval && !subscriber.isUnsubscribed()) {
                                last[0] = now;
                                subscriber.onNext(v);
                            }
                        }
                    });
                    subscriber.add(new MainThreadSubscription() {
                        @Override
                        protected void onUnsubscribe() {
                            target.setOnClickListener(null);
                        }
                    });
                }
            });
        }
    }
}
