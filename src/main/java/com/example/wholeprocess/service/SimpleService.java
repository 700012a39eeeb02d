/*
 * A started service that shows the current time as a toast, once immediately and then every second
 * on the main thread, until the service is destroyed. onStartCommand starts the timer only when
 * none is running, and keeps it in a CompositeDisposable that onDestroy clears. onBind hands out
 * the binder created in onCreate.
 */
package com.example.wholeprocess.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.example.wholeprocess.util.Calculation;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class SimpleService extends Service {
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private SimpleBinder mBinder;

    private Context mcontext;

    private Disposable disposable1 = null;

    class SimpleBinder extends Binder {
        public void doTask() {
            new Thread(new Runnable() {
                @Override
                public void run() {

                }
            }).start();
        }

    }
    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new SimpleBinder();
        mcontext = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every startService call reaches here again, so this check keeps a single timer alive;
        // later starts neither toast nor subscribe again.
        if (disposable1 == null || disposable1.isDisposed()){
            Toast.makeText(mcontext,Calculation.getNowTime(),Toast.LENGTH_SHORT).show();
            // interval emits its first tick only after one second, hence the toast just above;
            // ticks arrive on the main thread, where Toast must run.
            disposable1 =  Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            Toast.makeText(mcontext,Calculation.getNowTime(),Toast.LENGTH_SHORT).show();
                        }
                    });

            // Kept here so onDestroy can stop the timer; otherwise ticks would go on after the
            // service ends.
            mCompositeDisposable.add(disposable1);
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        if (!mCompositeDisposable.isDisposed()) {
            // clear disposes the timer but leaves the container usable.
            mCompositeDisposable.clear();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (mBinder!= null){
            return mBinder;
        } else
            return null;
    }
}
