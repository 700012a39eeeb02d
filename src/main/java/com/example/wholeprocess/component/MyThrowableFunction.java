/*
 * Turns a failed request's Throwable into a message for the user, then either shows it as a short
 * toast or logs it under the network tag. getMessage maps HTTP status codes and connection
 * failures to fixed texts. Only a 400 reads the response's error body: as plain text for the words
 * variants, or as the remark of a parsed HttpResultObjWords for the obj variants. While isPolling
 * is true, the polling variants log instead of toasting, so repeated background failures stay
 * silent.
 */
package com.example.wholeprocess.component;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.example.wholeprocess.beanHttp.beanResult.HttpResultObjWords;
import com.example.wholeprocess.util.StringHelper;
import com.google.gson.Gson;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 请求出错提示：words 出错内容为文字，obj 出错内容为 HttpResultObjWords；Polling 轮询时只记日志
 */
public class MyThrowableFunction {

    public static void wordsToast(Context context, Throwable throwable) {
        Toast.makeText(context, getMessage(throwable, false), Toast.LENGTH_SHORT).show();
    }

    public static void objToast(Context context, Throwable throwable) {
        Toast.makeText(context, getMessage(throwable, true), Toast.LENGTH_SHORT).show();
    }

    public static void wordsLog(Context context, Throwable throwable) {
        Log.e(StringHelper.NETTAG, getMessage(throwable, false));
    }

    public static void wordsPollingToast(Context context, Throwable throwable, Boolean isPolling) {
        // Unboxes isPolling, so a null flag throws here.
        if (isPolling) wordsLog(context, throwable);
        else wordsToast(context, throwable);
    }

    public static void objPollingToast(Context context, Throwable throwable, Boolean isPolling) {
        if (isPolling) Log.e(StringHelper.NETTAG, getMessage(throwable, true));
        else objToast(context, throwable);
    }

    public static void wordsPollingLog(Context context, Throwable throwable, Boolean isPolling) {
        // Logs the plain-text message whatever isPolling holds.
        wordsLog(context, throwable);
    }

    /**
     * Package-visible so MyThrowableHelper can reuse it. Example: a 404 matches no case and yields
     * the generic text with 404 appended in parentheses. Any error that is not an HTTP, connect or
     * timeout error gets the catch-all text.
     */
    static String getMessage(Throwable throwable, boolean isObj) {
        if (throwable instanceof HttpException) {
            HttpException error = (HttpException) throwable;
            switch (error.code()) {
                case 400:
                    return errorBody(error.response(), isObj);
                case 403:
                    return "失败多次，该账户已冻结(5分钟)";
                case 500:
                    return "服务器出错";
                case 503:
                    return "服务器维护或过载，请稍候";
                default:
                    return "请求失败(" + error.code() + ")";
            }
        } else if (throwable instanceof ConnectException) {
            return "网络不可用";
        } else if (throwable instanceof SocketTimeoutException) {
            return "服务器响应超时";
        }
        return "非HTTP及连接问题，请排查！";
    }

    private static String errorBody(Response<?> response, boolean isObj) {
        // Any failure is caught and replaced by the fixed parse-error text, including a null
        // response, a missing error body or JSON that doesn't parse.
        try {
            String body = response.errorBody().string();
            if (isObj) {
                HttpResultObjWords result = new Gson().fromJson(body, HttpResultObjWords.class);
                return result.getRemark();
            }
            return body;
        } catch (Exception e) {
            return "出错解析有误";
        }
    }
}
