/*
 * Signs a user in with a phone number and an SMS code. A user who is already signed in goes
 * straight to MainActivity. Otherwise onClick routes the buttons to getCode, which requests an SMS
 * and starts a 60-second countdown, and to login, which posts the phone and code. On success,
 * login stores the user, opens their database, points push at their uid and opens MainActivity.
 * The countdown locks the phone field and code button until it ends or stopTime resets it, and a
 * hidden long-press view toggles between test and production servers.
 */
package com.rendazo.fullmarketing.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.application.GlobalVars;
import com.rendazo.fullmarketing.common.cache.CacheManager;
import com.rendazo.fullmarketing.common.cache.GlobalCache;
import com.rendazo.fullmarketing.common.network.RequestCallback;
import com.rendazo.fullmarketing.common.network.RequestHelper;
import com.rendazo.fullmarketing.common.network.ResponseEntity;
import com.rendazo.fullmarketing.common.utils.ParamBuilder;
import com.rendazo.fullmarketing.common.utils.Tools;
import com.rendazo.fullmarketing.db.DBHelper;
import com.rendazo.fullmarketing.ui.common.BaseActivity;
import com.rendazo.fullmarketing.ui.common.dialog.LoadingDialog;
import com.rendazo.fullmarketing.ui.common.widget.LongPressView;
import com.rendazo.fullmarketing.ui.main.MainActivity;
import com.rendazo.fullmarketing.user.CurrentUserManager;
import com.rendazo.fullmarketing.user.UserInfo;

import java.util.Set;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEditPhone;
    private EditText mEditKey;
    private Button mBtnLogin;
    private Button mBtnGetCode;
    private TimeCount mTimeCount;
    private TextView mTvTips;
    private LoadingDialog mLoading;
    private LinearLayout mLLayout;

    /**
     * Mirrors which server is in use and is refreshed from GlobalVars after every toggle.
     */
    private boolean mUseTestServer = false;

    private GlobalCache mGlobalCache;

    /**
     * The cache is taken at construction, before onCreate, so the toggle handler can write to it.
     */
    public LoginActivity() {
        mGlobalCache = CacheManager.getGlobalCache();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mUseTestServer = GlobalVars.useTestServer;
        // 首先判断缓存中是否储存了当前登录的用户
        if (CurrentUserManager.getCurrentUser() != null) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // Finishing removes the login screen, so Back does not return to it.
            finish();
        } else {
            initView();
        }
    }

    /**
     * 设置使用的服务器
     * <p/>
     * 用于测试
     *
     * @param isTestServer 当前是否使用测试服务器
     */
    private void setUseTestServer(boolean isTestServer) {
        // Stores the opposite of the passed flag, so passing the current state flips it; the field
        // is then re-read from GlobalVars rather than set directly.
        mGlobalCache.putCache("useTestServer", !isTestServer);
        mUseTestServer = GlobalVars.getUseTestServer();
    }

    private void initView() {
        mLoading = new LoadingDialog(this);
        mEditPhone = (EditText) findViewById(R.id.login_edit_phone);
        mEditKey = (EditText) findViewById(R.id.login_edit_key);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mBtnGetCode = (Button) findViewById(R.id.login_btn_code);
        mTvTips = (TextView) findViewById(R.id.login_tips);
        mTvTips.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mBtnGetCode.setOnClickListener(this);
        // 60,000 ms in total with a tick every 1,000 ms, so the code button stays locked for about
        // 60 seconds.
        mTimeCount = new TimeCount(60000, 1000);
        mLLayout = (LinearLayout) findViewById(R.id.id_test_layout);
        LongPressView longPressView = new LongPressView(this);
        mLLayout.addView(longPressView);
        longPressView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Both branches pass the current state, which setUseTestServer inverts; only the
                // toast text differs.
                if (!mUseTestServer) {
                    setUseTestServer(mUseTestServer);
                    Tools.showToast("服务器成功切换到测试环境");
                } else {
                    setUseTestServer(mUseTestServer);
                    Tools.showToast("服务器成功切换到正式环境");
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * Countdown shown on the code button; each tick re-disables the phone field and button, and
     * finishing restores them.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millislnFuture, long countDownInterval) {
            super(millislnFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mBtnGetCode.setText("获取");
            mEditPhone.setEnabled(true);
            mBtnGetCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntiFinished) {
            mEditPhone.setEnabled(false);
            mBtnGetCode.setEnabled(false);
            long l = 0;
            // Rounds to the nearest second because ticks rarely land on exact multiples: 58,600 ms
            // left has remainder 600 > 500 and shows 59, while 58,400 ms shows 58.
            if ((millisUntiFinished % 1000) > 500)
                l = millisUntiFinished / 1000 + 1;
            else
                l = millisUntiFinished / 1000;
            mBtnGetCode.setText(l + "秒");
        }
    }

    /**
     * Cancelling alone would not call onFinish, so it is called directly to re-enable the inputs
     * and reset the button text at once.
     */
    public void stopTime() {
        mTimeCount.cancel();
        mTimeCount.onFinish();
    }

    /**
     * 发送登录请求
     * <p/>
     * 登录成功后跳转到主界面
     */
    private void login() {
        String phone = mEditPhone.getText().toString();
        String skey = mEditKey.getText().toString();
        // An invalid phone also resets the countdown so a new code can be requested; valiPhone has
        // already shown the reason.
        if (!valiPhone())
            stopTime();
        else if (mEditKey.getText().toString().length() == 0) {
            Tools.showToast("验证码不能为空");
        } else {
            // The dialog stays up until the callback dismisses it on success or failure.
            mLoading.show();
            RequestHelper.sendAsyncRequest(
                    "/rest/user.do?method=login",
                    ParamBuilder.buildParam(
                            "mobile", phone)
                            .append("smsCode", skey)
                            .append("os", "android")
                            .append("deviceId", UserInfo.getImei())
                            .append("deviceInfo", UserInfo.getDeviceInfo())
                            .toHashMap(),
                    new RequestCallback() {
                        @Override
                        public void onSuccess(ResponseEntity response) {
                            if (Tools.processNetworkResponse(response)) {
                                JSONObject resobj = response.getDataObject();
                                UserInfo userinfo = new UserInfo();
                                userinfo.setSession_id(Tools.getJsonString(resobj,
                                        "session_id"));
                                userinfo.setUid(Tools.getJsonString(resobj,
                                        "uid"));
                                userinfo.setMobile(Tools.getJsonString(resobj,
                                        "mobile"));
                                userinfo.setFactoryId(Tools.getJsonString(resobj,
                                        "factoryId"));

                                userinfo.setPersonName(Tools.getJsonString(resobj,
                                        "personName"));

                                // The user must be set before openDbInstance, which does nothing
                                // without a current user.
                                CurrentUserManager.setCurrentUser(userinfo);
                                DBHelper.openDbInstance();
                                // Push may have been stopped by a session-expired sign-out in
                                // PushReceiver, so it is resumed here and aliased to the uid for
                                // targeted pushes.
                                JPushInterface.resumePush(GlobalVars.getContext());
                                JPushInterface.setAlias(GlobalVars.getContext(), userinfo.getUid(), new TagAliasCallback() {
                                    @Override
                                    public void gotResult(int code, String alias, Set<String> tags) {

                                    }
                                });
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(intent);
                                // Resets the countdown; finish then removes this screen so Back
                                // does not return to login.
                                stopTime();
                                finish();
                            } else {
                                // 登录失败
                                stopTime();
                            }
                            mLoading.dismiss();
                        }

                        @Override
                        public void onFailure(Exception ex) {
                            // A network failure re-enables the code button and phone field so the
                            // user can retry.
                            stopTime();
                            Tools.showNetworkError();
                            mLoading.dismiss();
                        }
                    }
            );
        }
    }

    /**
     * 发送请求获取登录验证码
     */
    private void getCode() {
        if (valiPhone()) {
            // The button is locked and counting down before the request is sent, so repeated taps
            // cannot fire duplicate SMS requests while waiting.
            mBtnGetCode.setEnabled(false);
            mTimeCount.start();
            RequestHelper.sendAsyncRequest(
                    "/rest/user.do?method=sendLoginSMS",
                    ParamBuilder.buildParam()
                            .append("mobile", mEditPhone.getText().toString())
                            .toHashMap(),
                    new RequestCallback() {
                        @Override
                        public void onSuccess(ResponseEntity response) {
                            // On a server-side error its message is shown and the countdown is
                            // reset so another code can be requested.
                            if (response.isSuccess()) {
                                Tools.showToast("验证码已发送至您的手机");
                            } else {
                                Tools.showToast(response.getErrorMessage());
                                stopTime();
                            }
                        }

                        @Override
                        public void onFailure(Exception ex) {
                            stopTime();
                            Tools.showNetworkError();
                        }
                    }
            );
        }
    }

    /**
     * 检查手机号是否可用
     *
     * @return
     */
    private boolean valiPhone() {
        // Returns true only when the number is non-empty and passes Tools.isAvailableMobile; each
        // failure shows its own toast.
        boolean isAccess = false;
        if (mEditPhone.getText().toString().length() == 0)
            Tools.showToast("手机号码不能为空");
        else if (!Tools.isAvailableMobile(mEditPhone.getText().toString())) {
            Tools.showToast("请填写正确的手机号");
        } else
            isAccess = true;
        return isAccess;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; all three ids are registered in initView.
        switch (v.getId()) {
            case R.id.login_btn_code:
                getCode();
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.login_tips:
                // The tips text opens a page on the current app server in an external viewer.
                Uri uri = Uri.parse(GlobalVars.getAppServerUrl() + "/share/product/shareImage.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

}
