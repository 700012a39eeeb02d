/*
 * Base activity that ties each screen to the shared MyWebSocket singleton. Creating it connects to
 * the environment's socket address, registers the stored user name and installs a callback that
 * turns pushed messages into notifications. While the socket is canceled, network-type connect
 * errors and each resume trigger a reconnect.
 */
package com.example.wholeprocess;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.net.NetEnvironmentHandler;
import com.example.wholeprocess.socket.MyWebSocket;
import com.example.wholeprocess.socket.NotificationBagPick;
import com.example.wholeprocess.socket.WebSocketResponse;
import com.example.wholeprocess.socket.WebSocketUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    private String account;

    public BaseActivity() {
        // The name is read once, when the activity object is built, so a user name set later is
        // not picked up by this instance.
        account = UserRepository.getInstance().getUserName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyWebSocket.getInstance().connect(NetEnvironmentHandler.getInstance().getSocketUrl());
        // Sent right after connect and before the callback below is installed.
        MyWebSocket.getInstance().send(WebSocketUtil.CombineRegisterString(account));
        MyWebSocket.getInstance().setSocketIOCallBack(new MyWebSocket.WebSocketCallBack() {
            @Override
            public void onOpen() {
                Log.i("BaseActivity", "WebSocket open!");
            }

            @Override
            public void onClose() {
                Log.i("BaseActivity", "WebSocket close!");
            }

            @Override
            public void onMessage(String msg) {
                Log.i("BaseActivity", msg);
                Gson gson = new Gson();
                // Expects a JSON array, and each element yields one notification built from its
                // key id, push type and message.
                List<WebSocketResponse> socketResponseList = gson.
                        fromJson(msg, new TypeToken<List<WebSocketResponse>>() {
                        }.getType());
                for (WebSocketResponse response : socketResponseList) {
                    NotificationBagPick.showNotificationMsg(getApplicationContext(),
                            response.getKey_id(),
                            response.getPush_type(),
                            response.getPush_msg());
                }
            }

            @Override
            public void onConnectError(Throwable e) {
                // Any other error type, or any other status, leaves the socket as it is.
                if (MyWebSocket.getInstance().getStatus() == MyWebSocket.ConnectStatus.Canceled && (e instanceof ConnectException || e instanceof SocketException || e instanceof SocketTimeoutException))
                    MyWebSocket.getInstance().reConnect();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MyWebSocket.getInstance().getStatus() == MyWebSocket.ConnectStatus.Canceled) {
            // Retries are reset before reconnecting, unlike the error path in the callback, which
            // reconnects without resetting.
            MyWebSocket.getInstance().resetRetry();
            MyWebSocket.getInstance().reConnect();
        }
    }
}
