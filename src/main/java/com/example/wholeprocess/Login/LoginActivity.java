/*
 * Runs the app's start and login screen. On launch it asks for storage permissions, restores any
 * remembered credentials and checks the server for a newer app version; if one exists it downloads
 * the APK and opens the system installer. Login fetches a password-grant token, then the user's
 * details, stores both in UserRepository and moves to MainActivity. The static
 * NetEnvironmentHandler.mode, shared with the network classes, chooses between the internal and
 * external servers. It is flipped by a hidden tap counter, set by the external-login button and
 * reset in onResume. A four-swipe gesture followed by a chain of confirmation dialogs sends a
 * server restart request.
 */
package com.example.wholeprocess.Login;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.example.wholeprocess.MainActivity;
import com.example.wholeprocess.R;
import com.example.wholeprocess.beanHttp.beanBaseFunction.AppVersionResponse;
import com.example.wholeprocess.beanHttp.beanMaintenance.MaintenanceRequestModel;
import com.example.wholeprocess.component.MyThrowableEnum;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.component.MyThrowableHelper;
import com.example.wholeprocess.net.HttpDns;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.Http_maintenance;
import com.example.wholeprocess.net.MyInterceptor;
import com.example.wholeprocess.net.NetEnvironmentHandler;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.offlineLoad.OfflineLoadMain;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/*
启动页面及登陆页面
 */
public class LoginActivity extends AppCompatActivity {
    private EditText usernameEditText;
    private EditText passwordEditText;
    private Button loginButton;
    private Button loginExternal;
    private ProgressBar loadingProgressBar;
    private CheckBox mCbDisplayPassword;
    private CheckBox login_checkBox;
    private ImageButton showPicker;
    private Context mcontext;
    private TextView versionTxt;
    /**
     * Counts taps on showPicker. Taps 1 to 11 raise it from 0 to 11, and the 12th tap sees a value
     * above 10, toggles the network mode and resets it to 0.
     */
    private int count = 0;//调试内网外网切换用

    //手势检测
    private float xStart = 0;
    /**
     * Touch-down position from the last ACTION_DOWN. Each ACTION_UP measures its swipe against it,
     * in the view's pixel coordinates.
     */
    private float yStart = 0;
    /**
     * Gesture state from 1 to 4, meaning the next expected swipe is right, down, left or up. Any
     * swipe that doesn't match drops it back to 1.
     */
    private int step = 1;
    /**
     * Largest drift allowed on the axis a swipe isn't moving along, so a rightward swipe may move
     * at most 200 vertically.
     */
    private float minRange = 200;//避免误操作的最小范围
    private float widthRange = 400;//手势左右滑动起效幅度
    private float heightRange = 600;//手势上下划动起效幅度
    /**
     * Starts false. The first "already latest" result, from the automatic check in onCreate, only
     * sets it to true, so the toast shows only on later manual checks.
     */
    private Boolean firstTime = false;//首次自动检查版本时不提示已是最新版本

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mcontext = LoginActivity.this;
        // Read once here. The login button listener captures this instance to save or clear
        // credentials.
        SharedPreferences mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        usernameEditText = findViewById(R.id.username);
        passwordEditText = findViewById(R.id.password);
        loginButton = findViewById(R.id.login);
        loginExternal = findViewById(R.id.loginExternal);
        login_checkBox = findViewById(R.id.login_checkbox);
        loadingProgressBar = findViewById(R.id.loading);
        versionTxt = findViewById(R.id.versionTxt);
        mCbDisplayPassword = findViewById(R.id.cbDisplayPassword);
        mCbDisplayPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //隐藏键盘
                hideKeyboard();
                // Checked switches the field to visible text; unchecked restores text class plus
                // password variation, which masks the characters again.
                if (isChecked) {
                    // 显示为高可见
                    passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    // 隐藏为不可见
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        //debug 调试
        showPicker = findViewById(R.id.showPicker);
        showPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count <= 10) {
                    count++;
                } else {
                    // This only runs on the 12th tap. It flips the shared mode, and every later
                    // Retrofit builder reads its URL from NetEnvironmentHandler.
                    if (NetEnvironmentHandler.mode.equals("internal")) {
                        Toast.makeText(LoginActivity.this, "已开启外网模式", Toast.LENGTH_SHORT).show();
                        NetEnvironmentHandler.mode = "external";
                    } else {
                        Toast.makeText(LoginActivity.this, "已开启内网模式", Toast.LENGTH_SHORT).show();
                        NetEnvironmentHandler.mode = "internal";
                    }
                    count = 0;
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Disabled until the login stream ends; onError and onComplete turn it back on,
                // which blocks duplicate submissions meanwhile.
                loginButton.setEnabled(false);
                loadingProgressBar.setVisibility(View.VISIBLE);
                // Login only starts the asynchronous request. The preferences below are written
                // right away, whether or not the login later succeeds.
                Login(usernameEditText.getText().toString(), passwordEditText.getText().toString());
                SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
                // Marks the last login attempt as internal. updateApk writes true here for the
                // external path.
                editor.putBoolean("IS_EXTERNAL", false);
                if (login_checkBox.isChecked()) {
                    editor.putString("ACCOUNT_PREF", usernameEditText.getText().toString());
                    editor.putString("PASSWORD_PREF", passwordEditText.getText().toString());
                    editor.putBoolean("REMEMBER_PASSWORD_PREF", true);
                } else {
                    // SharedPreferences.Editor applies clear() before the puts in the same edit,
                    // so IS_EXTERNAL survives. Every other key in the default preferences is
                    // wiped, including OFFLINE_USER from an earlier login.
                    editor.clear();
                }
                editor.apply();
            }
        });

        //外网检测
        loginExternal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // External login doesn't log in directly. updateApk(true) switches to external
                // mode, checks the version first and calls Login only when no newer version is
                // found.
                checkPermission();
                updateApk(true);
            }
        });
        // Refills the form only when the remember flag was saved by an earlier login with the box
        // ticked.
        if (mDefaultSharedPreferences.getBoolean("REMEMBER_PASSWORD_PREF", false)) {
            usernameEditText.setText(mDefaultSharedPreferences.getString("ACCOUNT_PREF", ""));
            passwordEditText.setText(mDefaultSharedPreferences.getString("PASSWORD_PREF", ""));
            login_checkBox.setChecked(true);
        }
        //检测权限
        checkPermission();
        //才第一次进来，就更新一次版本信息
        updateApk(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen goes back to internal mode, so a mode toggled by taps or
        // left by the external path doesn't carry over.
        NetEnvironmentHandler.mode="internal";
    }

    /**
     * 获取已连接Wifi的SSID
     */
    private String getConnectWifiSsid() {
        // Asks WifiManager for the current connection's SSID.
        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String wifiId = wifiInfo.getSSID();
        // Android reports a named SSID in double quotes and an unavailable one as "<unknown
        // ssid>". Stripping quotes and angle brackets turns "\"Shop\"" into Shop and the
        // unavailable case into unknown ssid.
        wifiId = wifiId.replace("\"", "")//去掉SSID两侧的引号及尖括号
                .replace("<", "")
                .replace(">", "");
        return wifiId;
    }


    /*隐藏软键盘*/
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so nothing is hidden. The flag
        // value 2 is InputMethodManager.HIDE_NOT_ALWAYS.
        if (LoginActivity.this.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(), 2);
        }
    }

    /**
     * Its View parameter matches the signature of a layout onClick handler. It passes false, so a
     * manual check never triggers a login and stays in the current mode.
     */
    public void update(View view) {
        hideKeyboard();
        checkPermission();
        updateApk(false);
    }

    public void jumpToOffline(View view) {
        startActivity(new Intent(LoginActivity.this, OfflineLoadMain.class));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches only reach this method when no child view consumes them. Returning true keeps
        // the UP events coming after a DOWN.
        try {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                // Only the start point is stored here; all decisions happen on ACTION_UP, one
                // swipe per down-up pair.
                case MotionEvent.ACTION_DOWN:
                    xStart = x;
                    yStart = y;
                    break;
                case MotionEvent.ACTION_UP:
                    switch (step) {
                        case 1:
                            // Step 1 expects a swipe to the right. For example, down at (100,500)
                            // and up at (600,550) gives dx 500 >= 400 and |dy| 50 <= 200, which
                            // moves to step 2.
                            if (x - xStart >= widthRange && Math.abs(y - yStart) <= minRange) {
                                step = 2;
                            } else {
                                step = 1;
                            }
                            break;
                        case 2:
                            // Step 2 expects a downward swipe of at least 600 pixels with no more
                            // than 200 sideways.
                            if (Math.abs(x - xStart) <= minRange && y - yStart >= heightRange) {
                                step = 3;
                            } else {
                                step = 1;
                            }
                            break;
                        case 3:
                            // Step 3 expects a leftward swipe: xStart - x must be at least 400.
                            if (xStart - x >= widthRange && Math.abs(y - yStart) <= minRange) {
                                step = 4;
                            } else {
                                step = 1;
                            }
                            break;
                        case 4:
                            // Step 4 expects an upward swipe: yStart - y must be at least 600.
                            // Only then does the confirmation chain open.
                            if (Math.abs(x - xStart) <= minRange && yStart - y >= heightRange) {
                                // Four nested dialogs must all be confirmed before restartProxy
                                // runs. The confirming button moves between the positive and
                                // negative slots from one dialog to the next, and every other
                                // button only dismisses.
                                new AlertDialog.Builder(mcontext)
                                        .setIcon(R.drawable.ic_baseline_warning_24)
                                        .setTitle("Caution")
                                        .setMessage("是否重启服务器！请谨慎使用。")
                                        .setPositiveButton("确定3", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                new AlertDialog.Builder(mcontext)
                                                        .setIcon(R.drawable.ic_baseline_warning_24)
                                                        .setTitle("Caution")
                                                        .setMessage("是否重启服务器！请谨慎使用。")
                                                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                        .setNegativeButton("确定2", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                new AlertDialog.Builder(mcontext)
                                                                        .setIcon(R.drawable.ic_baseline_warning_24)
                                                                        .setTitle("Caution")
                                                                        .setMessage("是否重启服务器！请谨慎使用。")
                                                                        .setPositiveButton("确定1", new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                new AlertDialog.Builder(mcontext)
                                                                                        .setIcon(R.drawable.ic_baseline_warning_24)
                                                                                        .setTitle("Caution")
                                                                                        .setMessage("是否重启服务器！请谨慎使用。")
                                                                                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                                                                            @Override
                                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                                dialog.dismiss();
                                                                                            }
                                                                                        })
                                                                                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                                                                            @Override
                                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                                restartProxy();
                                                                                                dialog.dismiss();
                                                                                            }
                                                                                        })
                                                                                        .create().show();
                                                                            }
                                                                        })
                                                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                dialog.dismiss();
                                                                            }
                                                                        })
                                                                        .create().show();
                                                            }
                                                        })
                                                        .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                        .create().show();
                                            }
                                        })
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create().show();

                            }
                            // Runs whether or not step 4 matched, so after any fourth swipe the
                            // whole sequence must start again from the right swipe.
                            step = 1;
                            break;
                    }
                    break;
            }
            return true;
        } catch (Exception ex) {
            Log.v("touch", ex.toString());
            return false;
        }
    }

    private void restartProxy() {
        // A plain client, without the HttpDns resolver or MyInterceptor client used by the other
        // calls, aimed at the maintenance URL.
        OkHttpClient httpClient = new OkHttpClient.Builder().build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(NetEnvironmentHandler.getInstance().getMaintenanceUrl())
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
        Http_maintenance request = retrofit.create(Http_maintenance.class);
        // RetryWithDelay resubscribes on failure, which resends the restart request. Success only
        // shows a toast.
        request.ReStartHaproxyServer(new MaintenanceRequestModel("YOUR_MAINTENANCE_KEY"))
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        Toast.makeText(mcontext, "正在尝试重启服务器", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A local subclass of MyThrowableHelper that shows the same "restarting"
                        // toast from handleJsonCall, for errors the helper hands on with a
                        // response body. Other errors are shown as a toast by the helper in TOAST
                        // mode.
                        class Mythrow extends MyThrowableHelper {
                            @Override
                            public void handleJsonCall(ResponseBody responseBody) {
                                Toast.makeText(mcontext, "正在尝试重启服务器", Toast.LENGTH_SHORT).show();
                            }
                        }

                        new Mythrow().initHandler(mcontext, t, MyThrowableEnum.Mode.TOAST, false);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void Login(String username, String password) {
        try {
            // The token request resolves host names through HttpDns. The user-info request below
            // uses a different client from MyInterceptor.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .dns(new HttpDns()) // 使用 HttpDNS
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(NetEnvironmentHandler.getInstance().getIdentityUrl())
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build();
            HttpRequest_Login_Interface request = retrofit.create(HttpRequest_Login_Interface.class);
            // Form fields for an OAuth2 resource-owner password grant: client id and secret, grant
            // type, scopes, and the typed username and password.
            Map<String, String> params = new HashMap<String, String>();
            params.put("client_id", "AndroidApp");
            params.put("client_secret", "YOUR_CLIENT_SECRET");
            params.put("grant_type", "password");
            params.put("scope", "openid profile shared.base app.base identity.base");
            params.put("username", username);
            params.put("password", password);
            // Retrofit's RxJava observables are cold, so neither request is sent until the chain
            // below subscribes.
            io.reactivex.rxjava3.core.Observable<UserMessageModel.Token> observableToken = request.getToken(params);

            Retrofit retrofit2 = new Retrofit.Builder()
                    .baseUrl(NetEnvironmentHandler.getInstance().getIdentityUrl())
                    .client(new MyInterceptor().getOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build();
            HttpRequest_Login_Interface request2 = retrofit2.create(HttpRequest_Login_Interface.class);
            // Built now but only subscribed inside flatMap, after the token has been stored, so
            // the details call always runs after setToken.
            io.reactivex.rxjava3.core.Observable<UserMessageModel.UserMessage> observableMsg = request2.GetUserMsgWithDetailAsync("bps");
            // 先获取Token，再获取用户信息
            observableToken
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .flatMap(new Function<UserMessageModel.Token, ObservableSource<UserMessageModel.UserMessage>>() {
                        @Override
                        public ObservableSource<UserMessageModel.UserMessage> apply(UserMessageModel.Token token) throws Throwable {
                            // Stores the token in the shared repository before returning the
                            // details request. This ordering is why the two calls are chained and
                            // not run in parallel.
                            UserRepository.getInstance().setToken(token);
                            return observableMsg;
                        }
                    })
                    .retryWhen(new RetryWithDelay())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<UserMessageModel.UserMessage>() {
                        @Override
                        public void onNext(@NonNull UserMessageModel.UserMessage userMessage) {
                            // Only the first claims entry whose client is "AndroidApp" is used;
                            // the break ends the search. If none match, nothing is stored, yet
                            // onComplete still opens MainActivity.
                            for (UserMessageModel.UserMessage.ClaimsDataBean claimItem : userMessage.getClaimsData()) {
                                if (claimItem.getClient().equals("AndroidApp")) {
                                    UserRepository.getInstance().setUserName(userMessage.getUserName());
                                    SharedPreferences mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                                    SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
                                    // Saved so the offline screen can know the last user who
                                    // logged in online.
                                    editor.putString("OFFLINE_USER", userMessage.getUserName());
                                    editor.apply();
                                    UserRepository.getInstance().setNickName(userMessage.getNickName());
                                    UserRepository.getInstance().setJoinDate(userMessage.getJoinDate());
                                    Map<String, String> map = new HashMap<>();
                                    for (UserMessageModel.UserMessage.ClaimsDataBean.CliamListBean cliamListItem : claimItem.getCliamList()) {
                                        // Builds a map from claim type to value. A repeated claim
                                        // type keeps only the last value in the list.
                                        map.put(cliamListItem.getClaimType(), cliamListItem.getClaimValue());
                                    }
                                    UserRepository.getInstance().setClaimMap(map);
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            Log.d("ajax", String.valueOf(e.getMessage()));
                            // HTTP status codes get specific messages: 500 server error, 503
                            // maintenance or overload, 400 wrong password, 403 account frozen. Any
                            // other code is shown as a number.
                            if (e instanceof HttpException) {
                                HttpException error = (HttpException) e;
                                if (error.code() == 500) {
                                    Toast.makeText(LoginActivity.this, "服务器出错", Toast.LENGTH_SHORT).show();
                                } else if (error.code() == 503) {
                                    Toast.makeText(LoginActivity.this, "服务器维护或过载，请稍候", Toast.LENGTH_SHORT).show();
                                } else if (error.code() == 400) {
                                    Toast.makeText(LoginActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
                                } else if (error.code() == 403) {
                                    Toast.makeText(LoginActivity.this, "失败多次，该账户已冻结(5分钟)", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(LoginActivity.this, "登录失败(" + error.code() + ")", Toast.LENGTH_SHORT).show();
                                }
                            } else if (e instanceof ConnectException) {
                                Toast.makeText(LoginActivity.this, "网络不可用", Toast.LENGTH_SHORT).show();
                            } else if (e instanceof SocketTimeoutException) {
                                Toast.makeText(LoginActivity.this, "服务器响应超时", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(LoginActivity.this, "非HTTP及连接问题，请排查！", Toast.LENGTH_SHORT).show();
                            }
                            // Restores both buttons and hides the spinner, since either the normal
                            // or the external path may have started this login.
                            LoginActivity.this.loginButton.setEnabled(true);
                            LoginActivity.this.loginExternal.setEnabled(true);
                            LoginActivity.this.loadingProgressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onComplete() {
                            LoginActivity.this.loginButton.setEnabled(true);
                            LoginActivity.this.loadingProgressBar.setVisibility(View.GONE);
                            // Reached only after the details stream finishes without error.
                            // finish() removes the login screen from the back stack.
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            LoginActivity.this.startActivity(intent);
                            LoginActivity.this.finish();
                        }
                    });
        } catch (Exception e) {
            // Catches only exceptions thrown while building the clients and requests. Errors
            // during the requests arrive in onError.
            Toast.makeText(LoginActivity.this, "参数错误", Toast.LENGTH_LONG).show();
        }
    }

    /*私有方法*/

    private void updateApk(Boolean _isExternal) {
        // Set before the base URL is read from NetEnvironmentHandler. Every failure path below
        // sets it back to internal, but success keeps external mode for the Login call that
        // follows.
        if (_isExternal)
            NetEnvironmentHandler.mode = "external";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(NetEnvironmentHandler.getInstance().getBaseFunctionUrl())
                .client(new MyInterceptor().getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
        Http_BaseFunction request = retrofit.create(Http_BaseFunction.class);
        // Fetches version records for this app type; only the first element of the list is used.
        request.GetAppVersion(1, "Pda")
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<AppVersionResponse>>() {
                    @Override
                    public void onNext(@NonNull List<AppVersionResponse> appVersionResponses) {
                        if (appVersionResponses.size() > 0) {
                            try {
                                // The server version string must parse as an integer to compare
                                // with the installed versionCode. For example, "215" against
                                // installed 213 starts the download. A non-numeric value throws
                                // and ends in the catch below.
                                if (Integer.parseInt(appVersionResponses.get(0).getVersion()) > getAppVersionCode(getApplicationContext())) {
                                    versionTxt.setText("较低 - V2.2.13");
                                    Toast.makeText(LoginActivity.this, "正在更新软件版本，请等候！", Toast.LENGTH_LONG).show();
                                    // A newer version is downloaded whether or not this was the
                                    // external path, and no login is attempted in that case.
                                    DownloadApk(appVersionResponses.get(0).getFileUid());
                                } else if (_isExternal) {//进行外网尝试
                                    hideKeyboard();
                                    loginExternal.setEnabled(false);
                                    loadingProgressBar.setVisibility(View.VISIBLE);
                                    // External login happens only here, once the version is
                                    // confirmed current and mode is still external. It then saves
                                    // preferences just like the normal login button.
                                    Login(usernameEditText.getText().toString(), passwordEditText.getText().toString());
                                    SharedPreferences mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mcontext);
                                    SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
                                    editor.putBoolean("IS_EXTERNAL", true);
                                    if (login_checkBox.isChecked()) {
                                        editor.putString("ACCOUNT_PREF", usernameEditText.getText().toString());
                                        editor.putString("PASSWORD_PREF", passwordEditText.getText().toString());
                                        editor.putBoolean("REMEMBER_PASSWORD_PREF", true);
                                    } else {
                                        editor.clear();
                                    }
                                    editor.apply();
                                } else {
                                    versionTxt.setText("最新 - V2.2.13");
                                    if (firstTime) {
                                        Toast.makeText(LoginActivity.this, "当前是最新版本V2.2.13", Toast.LENGTH_SHORT).show();
                                    } else {
                                        firstTime = true;
                                    }
                                }
                            } catch (Exception e) {
                                // Forwards the exception to this observer's own onError, which
                                // shows it and resets the mode; the reset below repeats it.
                                onError(e);
                                if (_isExternal) {
                                    NetEnvironmentHandler.mode = "internal";
                                }
                            }
                        } else {
                            // An empty version list is neither update nor login; only the external
                            // mode is undone.
                            if (_isExternal) {
                                NetEnvironmentHandler.mode = "internal";
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        if (_isExternal) {
                            NetEnvironmentHandler.mode = "internal";
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /*下载*/
    private void DownloadApk(String _FileUid) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(NetEnvironmentHandler.getInstance().getBaseFunctionUrl())
                .client(new MyInterceptor().getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
        Http_BaseFunction request = retrofit.create(Http_BaseFunction.class);
        // Starting from just(_FileUid) puts the download request inside a chain that
        // RetryWithDelay can resubscribe, fetching the file again on failure.
        io.reactivex.rxjava3.core.Observable.just(_FileUid)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<String, ObservableSource<ResponseBody>>() {
                    @Override
                    public ObservableSource<ResponseBody> apply(String s) throws Throwable {
                        return request.GetUploadFile(s);
                    }
                })
                .flatMap(new Function<ResponseBody, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(ResponseBody responseBody) throws Throwable {
                        String filePath = "";
                        try {
                            // Target is Download/kgsb under external storage, which is why
                            // checkPermission asks for storage write access first.
                            filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                    + File.separator + "Download" + File.separator + "kgsb";
                            // bytes() reads the whole response body into memory before anything is
                            // written to disk.
                            fileDownload(filePath, "bps.apk", responseBody.bytes());
                            Log.i("Download", "下载完成");
                            // The returned path names the written APK, and onNext passes it to
                            // openFile.
                            filePath = filePath + File.separator + "bps.apk";
                        } catch (IOException e) {
                            // Both catches rethrow, so any download or write failure goes through
                            // retryWhen and then onError.
                            throw e;
                        } catch (Exception e) {
                            throw e;
                        }
                        return Observable.just(filePath);
                    }

                })
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(@NonNull String s) {
                        // Opens the installer only for a non-empty path.
                        if (!TextUtils.isEmpty(s)) {
                            openFile(new File(s));
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Writes fileData to path/fileName and creates the directory first. If mkdirs fails it returns
     * without writing anything. An existing file with that name is overwritten.
     */
    public static void fileDownload(String path, String fileName, byte[] fileData)
            throws IOException, Exception {
        BufferedInputStream bis = null;
        BufferedOutputStream outStream = null;
        FileOutputStream file = null;
        try {
            File file2 = new File(path);
            if (!file2.exists()) {//创建目录
                if (!file2.mkdirs()) {
                    return;
                }
            }
            String filePath = path + File.separator + fileName;
            File file3 = new File(filePath);
            ByteArrayInputStream bais = new ByteArrayInputStream(fileData);
            bis = new BufferedInputStream(bais);
            file = new FileOutputStream(file3);
            outStream = new BufferedOutputStream(file);
            // Copies in 1024-byte chunks: a 2500-byte array is written as 1024, 1024 and 452
            // bytes, then read() returns -1 and the loop ends.
            byte[] buffer = new byte[1024];
            int len = bis.read(buffer);
            //写入到文件
            while (len != -1) {
                outStream.write(buffer, 0, len);
                len = bis.read(buffer);
            }
            // Pushes any bytes still held in the buffered stream to the file before the streams
            // are closed.
            outStream.flush();

        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        } finally {
            // Closes the input, the file stream and the buffered output. An IOException while
            // closing is rethrown to the caller.
            try {
                bis.close();
                file.close();
                outStream.close();
            } catch (IOException e) {
                throw e;
            }
        }
    }

    public int getAppVersionCode(Context context) {
        // Stays 0 if the package lookup fails, so any positive server version would then count as
        // newer.
        int versionCode = 0;
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionCode;
    }

    private void openFile(File apkFile) {
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //第二个参数是在mainfest.xml里provider标签里定义的
            apkUri = FileProvider.getUriForFile(getApplicationContext(), "com.example.wholeprocess.fileprovider", apkFile);
        } else {
            apkUri = Uri.fromFile(apkFile);
        }
        Intent intent = new Intent();
        // The read grant lets the package installer open the content URI. NEW_TASK starts the
        // installer as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //授予读文件权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        // The APK MIME type makes ACTION_VIEW open the system package installer.
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    private void checkPermission()	{
        // Runtime permission requests exist only from Android M; on older versions the manifest
        // grants them at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            }; //所有要申请的权限
            for( int i = 0; i< mPermissionList.length; i++){
                // For each permission not yet granted, it requests the whole list with request
                // code 101. The request is asynchronous, and the calls that follow don't wait for
                // the user's answer.
                if (checkSelfPermission(mPermissionList[i]) != PackageManager.PERMISSION_GRANTED){ //缺少权限时, 进入权限配置页面
                    requestPermissions(mPermissionList, 101);
                }

            }
        }
    }

}
