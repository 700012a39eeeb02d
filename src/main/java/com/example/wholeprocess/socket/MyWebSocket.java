/*
 * A single OkHttp WebSocket for push messages. connect opens the socket for a URL and copies the
 * listener's events into status and the registered callback. reConnect reopens the last URL a
 * limited number of times and sends the last message again. A successful open resets the retry
 * count. The callbacks run on OkHttp's threads, not the main thread.
 */
package com.example.wholeprocess.socket;

import android.util.Log;

import androidx.annotation.NonNull;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * 推送消息的WebSocket连接（单例），连接失败时状态为Canceled，可有限次重连
 */
public class MyWebSocket {
    private static final MyWebSocket myWebSocket = new MyWebSocket();
    private static final int MAX_RETRY = 5;

    public enum ConnectStatus {
        Connecting, Open, Closed, Canceled
    }

    public interface WebSocketCallBack {
        void onOpen();

        void onClose();

        void onMessage(String msg);

        void onConnectError(Throwable e);
    }

    private final OkHttpClient client = new OkHttpClient();
    private WebSocket webSocket;
    /**
     * volatile because it is written on OkHttp's listener threads and read by getStatus from other
     * threads.
     */
    private volatile ConnectStatus status = ConnectStatus.Closed;
    private WebSocketCallBack callBack;
    private String url;
    private String lastMessage;
    private int retry = 0;

    public static MyWebSocket getInstance() {
        return myWebSocket;
    }

    public ConnectStatus getStatus() {
        return status;
    }

    public void setSocketIOCallBack(WebSocketCallBack callBack) {
        this.callBack = callBack;
    }

    public synchronized void connect(String url) {
        // The same URL while Open or Connecting is ignored. A new URL, or a Closed or Canceled
        // state, replaces the socket.
        if (url.equals(this.url) && (status == ConnectStatus.Open || status == ConnectStatus.Connecting)) {
            return;
        }
        if (webSocket != null) {
            // The old socket is cancelled first. The identity check in onFailure then ignores the
            // failure it reports, once the field holds the new socket.
            webSocket.cancel();
        }
        this.url = url;
        status = ConnectStatus.Connecting;
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(@NonNull WebSocket socket, @NonNull Response response) {
                status = ConnectStatus.Open;
                // A successful open gives reConnect its full MAX_RETRY of 5 attempts again.
                retry = 0;
                if (callBack != null) callBack.onOpen();
            }

            @Override
            public void onMessage(@NonNull WebSocket socket, @NonNull String text) {
                if (callBack != null) callBack.onMessage(text);
            }

            @Override
            public void onClosed(@NonNull WebSocket socket, int code, @NonNull String reason) {
                status = ConnectStatus.Closed;
                if (callBack != null) callBack.onClose();
            }

            @Override
            public void onFailure(@NonNull WebSocket socket, @NonNull Throwable t, Response response) {
                // Failures from a socket that has already been replaced are dropped, so they
                // cannot mark the current connection Canceled.
                if (socket != webSocket) return;
                Log.e("MyWebSocket", String.valueOf(t));
                status = ConnectStatus.Canceled;
                if (callBack != null) callBack.onConnectError(t);
            }
        });
    }

    /**
     * 发送消息（未连上时排队，重连后再发最后一条）
     */
    public void send(String msg) {
        // Kept even when there is no socket yet, so the next reConnect can send it.
        lastMessage = msg;
        if (webSocket != null) webSocket.send(msg);
    }

    public synchronized void reConnect() {
        // Does nothing without a URL, or after five reconnects with no successful open or
        // resetRetry in between; the sixth call returns at once.
        if (url == null || retry >= MAX_RETRY) return;
        retry++;
        connect(url);
        // Sent right after newWebSocket; OkHttp queues messages sent before the socket opens. If
        // connect returned early because the same URL was already open, this goes to the existing
        // socket.
        if (lastMessage != null) webSocket.send(lastMessage);
    }

    public void resetRetry() {
        retry = 0;
    }
}
