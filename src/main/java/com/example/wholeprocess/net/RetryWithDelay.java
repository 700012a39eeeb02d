/*
 * Acts as an RxJava retryWhen handler. Each IOException resubscribes after a one-second timer, up
 * to three times counted over this instance's lifetime; any other error, or a fourth IOException,
 * is passed on as the error.
 */
package com.example.wholeprocess.net;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;

/**
 * 网络连接出错时延时重试，其它错误直接交给订阅者
 */
public class RetryWithDelay implements Function<Observable<Throwable>, ObservableSource<?>> {
    private static final int MAX_RETRIES = 3;
    private static final long RETRY_DELAY_MILLIS = 1000;
    private int retryCount = 0;

    @Override
    public ObservableSource<?> apply(Observable<Throwable> attempts) {
        return attempts.flatMap(new Function<Throwable, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Throwable throwable) {
                // The count is raised only after the instanceof check passes, so non-IO errors
                // never use up retries. For example, with retryCount at 3, the next IOException
                // makes it 4 and falls through to the error.
                if (throwable instanceof IOException && ++retryCount <= MAX_RETRIES) {
                    return Observable.timer(RETRY_DELAY_MILLIS, TimeUnit.MILLISECONDS);
                }
                return Observable.error(throwable);
            }
        });
    }
}
