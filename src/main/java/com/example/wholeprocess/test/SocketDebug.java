/*
 * Repeatedly calls a flight bag statistics endpoint to test network behaviour. While resumed, two
 * 20-second main-thread timers run: one bumps the count view, the other calls the endpoint, and
 * each finished request bumps countAjax, giving a tick count and a finished-request count side by
 * side. Buttons run a single call with a progress bar, restart or stop the polling timer, or reset
 * both counters. Both timers live in mCompositeDisposable, which onPause clears and onResume
 * refills with new timers for any that were disposed.
 */
package com.example.wholeprocess.test;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightDepartBagCountStatisticsModel;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.HttpDns;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.NetEnvironmentHandler;
import com.example.wholeprocess.net.RetryWithDelay;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class SocketDebug extends AppCompatActivity {
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();// can dispose by activity
    private TextView count;
    private TextView countAjax;
    private Context mcontext;
    private Disposable disposable1 = null;
    private Disposable disposable2 = null;

    @Override
    protected void onPause() {
        // clear disposes every member but keeps the container usable, so onResume can add new
        // timers; the disposed members are what onResume's isDisposed checks detect.
        if (!mCompositeDisposable.isDisposed())
            mCompositeDisposable.clear();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null on the first resume and disposed after a pause, so each resume creates exactly one
        // new tick timer.
        if (disposable2 == null || disposable2.isDisposed()) {
            disposable2 = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    // The view text is the counter's only storage: read the shown number, add one
                    // and write it back.
                    int tt = Integer.valueOf(count.getText().toString()).intValue();
                    count.setText(Integer.toString(tt + 1));
                }
            });
            mCompositeDisposable.add(disposable2);
        }
        pollingFunction(true, null);
    }

    /**
     * With running true it starts at most one 20-second poll timer, whose first call comes after
     * 20 seconds rather than immediately; with false it makes one call now. The view captured when
     * the timer starts goes to every tick, so polling started from onResume (null view) shows no
     * progress bar, and a startRun while a timer is already active keeps the old view.
     */
    private void pollingFunction(Boolean running, View view) {
        if (running) {
            if (disposable1 == null || disposable1.isDisposed()) {
                disposable1 = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        interfaceRun(view);
                    }
                });
                mCompositeDisposable.add(disposable1);
            }
        } else interfaceRun(view);
    }

    public void goSearch(View view) {
        pollingFunction(false, view);
    }

    public void startRun(View view) {
        pollingFunction(true, view);
    }

    public void endRun(View view) {
        // remove also disposes the timer, so the next startRun or onResume finds it disposed and
        // creates a new one.
        mCompositeDisposable.remove(disposable1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_socket_debug);
        count = findViewById(R.id.count);
        countAjax = findViewById(R.id.countAjax);
        mcontext = this;
        MyProgressBar.getInstance().init(this, findViewById(android.R.id.content));
    }

    public void clear(View v) {
        count.setText("0");
        countAjax.setText("0");
    }

    /**
     * Builds a new OkHttp client and Retrofit service for every call, so each request gets
     * one-second connect, write and read timeouts, HttpDns lookups and the token interceptor.
     */
    private void interfaceRun(final View view) {
        if (view != null)
            MyProgressBar.getInstance().showProgressBar(view, true);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.SECONDS)//连接时长
                .writeTimeout(1, TimeUnit.SECONDS)//写时长
                .readTimeout(1, TimeUnit.SECONDS)//读时长
                .dns(new HttpDns())
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // getToken() must be non-null here; a null or empty access token sends the
                        // request unchanged, otherwise a bearer Authorization header is added.
                        if (UserRepository.getInstance().getToken().getAccess_token() == null)
                            return chain.proceed(chain.request().newBuilder().build());
                        String token = UserRepository.getInstance().getToken().getAccess_token();
                        if (TextUtils.isEmpty(token))
                            return chain.proceed(chain.request().newBuilder().build());
                        else {
                            Request request = chain.request()
                                    .newBuilder()
                                    .addHeader("Authorization", "Bearer " + token)
                                    .build();
                            return chain.proceed(request);
                        }
                    }
                })
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(NetEnvironmentHandler.getInstance().getBaseFunctionUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
        Http_BaseFunction http = retrofit.create(Http_BaseFunction.class);
        HashMap<String, String> GetManyparams = new HashMap<>();
        // Fixed query parameters; page 1 with a page size of 65535 asks for up to 65535 rows in a
        // single page.
        GetManyparams.put("flightDate", "2021-12-10");
        GetManyparams.put("page", "1");
        GetManyparams.put("pageSize", Integer.toString(65535));
        // Errors go through RetryWithDelay before reaching onError; the request runs on the IO
        // scheduler and results are handled on the main thread.
        http.GetManyDepartFlightBagCountStatistics(GetManyparams)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<FlightDepartBagCountStatisticsModel>>() {
                    @Override
                    public void onNext(@NonNull List<FlightDepartBagCountStatisticsModel> flightDepartBagCountStatisticsModels) {
                        Toast.makeText(SocketDebug.this, "成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        // onComplete is called by hand so a failed request also bumps countAjax
                        // and hides the progress bar; countAjax therefore counts finished
                        // attempts, not successes.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        int tt = Integer.valueOf(countAjax.getText().toString()).intValue();
                        countAjax.setText(Integer.toString(tt + 1));
                        if (view != null)
                            MyProgressBar.getInstance().showProgressBar(view, false);
                    }
                });
    }
}
