/*
 * Routes a request failure either to a subclass's parser or to a log-and-toast report. initHandler
 * must run first, because it stores the context, mode and polling flag that handleMode and
 * catchJsonException read later. A 400 that has an error body goes to handleJsonCall. Everything
 * else, including a 400 without a body, is turned into text by MyThrowableFunction.getMessage.
 */
package com.example.wholeprocess.component;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.example.wholeprocess.util.StringHelper;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 请求出错处理：400 的出错内容交给 handleJsonCall 解析，其它出错按 Mode 提示
 */
public abstract class MyThrowableHelper {
    private Context context;
    private MyThrowableEnum.Mode mode;
    private boolean isPolling;

    public void initHandler(Context context, Throwable throwable, MyThrowableEnum.Mode mode, boolean isPolling) {
        this.context = context;
        this.mode = mode;
        this.isPolling = isPolling;
        if (throwable instanceof HttpException && ((HttpException) throwable).code() == 400) {
            Response<?> response = ((HttpException) throwable).response();
            if (response != null && response.errorBody() != null) {
                handleJsonCall(response.errorBody());
                return;
            }
        }
        handleMode(MyThrowableFunction.getMessage(throwable, false));
    }

    public abstract void handleJsonCall(ResponseBody responseBody);

    public void handleMode(String msg) {
        Log.e(StringHelper.NETTAG, msg);
        // Every message is logged. A toast appears only in TOAST mode outside polling, so a null
        // mode shows nothing.
        if (mode == MyThrowableEnum.Mode.TOAST && !isPolling) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void catchJsonException(Throwable e) {
        handleMode("出错解析有误");
    }
}
