/*
 * Settings screen that shows the logged-in user's mobile number and name, three notification
 * toggles, an update check and logout. Toggle states are read from and written to the shared
 * UserCache under three fixed keys, and count as on when no value is stored. The update check
 * installs a listener on UmengUpdateAgent before forcing the check, so results are handled here
 * rather than by an automatic popup. Logout sends a server request without waiting for it, then
 * clears the current user, closes the database, clears the JPush alias and returns to
 * LoginActivity.
 */
package com.rendazo.fullmarketing.ui.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.application.GlobalVars;
import com.rendazo.fullmarketing.common.cache.CacheManager;
import com.rendazo.fullmarketing.common.cache.UserCache;
import com.rendazo.fullmarketing.common.network.RequestCallback;
import com.rendazo.fullmarketing.common.network.RequestHelper;
import com.rendazo.fullmarketing.common.network.ResponseEntity;
import com.rendazo.fullmarketing.db.DBHelper;
import com.rendazo.fullmarketing.ui.LoginActivity;
import com.rendazo.fullmarketing.user.CurrentUserManager;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.Set;

/**
 * 设置页面
 */
public class SettingFragment extends Fragment implements View.OnClickListener{
	private View mRootView;
	private LinearLayout mLLayoutUpdate;
	private LinearLayout mLLayoutLogout;
	private ToggleButton mToggleBtnPub; //新品提醒开关
	private ToggleButton mToggleBtnSale; //销售提醒开关
	private ToggleButton mToggleBtnApp; //应用提醒开关
	/**
	 * Fetched once when the fragment is constructed; onClick writes toggle states here and init
	 * reads them back.
	 */
	private UserCache mUserCache = CacheManager.getUserCache();
	
	private TextView mTxtViewUsername,mTxtViewAccount; 
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.main_fragment_setting, null);
		return mRootView;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView must come first because init writes into the views it finds.
		initView();
		init();
	}
	
	private void initView(){
		mTxtViewUsername = (TextView) getView().findViewById(R.id.set_login_username);
		mTxtViewAccount = (TextView) getView().findViewById(R.id.set_login_acc);
		mToggleBtnPub = (ToggleButton) getView().findViewById(R.id.switch_msg_tip);
		mToggleBtnSale = (ToggleButton) getView().findViewById(R.id.switch_sale_tip);
		mToggleBtnApp = (ToggleButton) getView().findViewById(R.id.switch_app_tip);
		mLLayoutUpdate = (LinearLayout) getView().findViewById(R.id.llayout_update);
		mLLayoutLogout = (LinearLayout) getView().findViewById(R.id.llayout_logout);
		mLLayoutUpdate.setOnClickListener(this);
		mLLayoutLogout.setOnClickListener(this);
		mToggleBtnPub.setOnClickListener(this);
		mToggleBtnSale.setOnClickListener(this);
		mToggleBtnApp.setOnClickListener(this);
	}
	
	private void init() {
		
		// Expects a current user to exist; its mobile is shown as the account and its person name
		// as the username.
		mTxtViewAccount.setText(CurrentUserManager.getCurrentUser()
				.getMobile());
		mTxtViewUsername.setText(CurrentUserManager.getCurrentUser().getPersonName());
		mToggleBtnPub.setChecked(getAlertState("mIsWarnNewProd"));
		mToggleBtnSale.setChecked(getAlertState("mIsWarnNewSale"));
		mToggleBtnApp.setChecked(getAlertState("mIsWarnNewVersion"));
	}
	
	private boolean getAlertState(String msgType){
		Object object = mUserCache.getCache(msgType);
		if(object != null){
			// Stored values are expected to be Booleans, as onClick writes them; an absent key
			// counts as enabled, so all toggles start on.
			return (Boolean)object;
		}
		return true;
	}
	
	//检查更新
	private void checkUpdate(){
		Toast.makeText(getActivity(), "开始检测新版本...", Toast.LENGTH_SHORT).show();
		UmengUpdateAgent.setUpdateUIStyle(0);
		// With auto-popup off, the dialog appears only through the listener's case 0.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Status 0 opens the update dialog with the returned info, 1 and 3 show a toast,
				// and 2 or any other value does nothing.
				switch (updateStatus) {
				case 0:
					UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
					break;
				case 1:
					Toast.makeText(getActivity(), "当前已经是最新版本", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					break;
				case 3:
					Toast.makeText(getActivity(), "连接超时", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		// The listener is set before the check is forced, so the result reaches it.
		UmengUpdateAgent.forceUpdate(getActivity());
	}
	
	/**
	 * 请求注销
	 */
	private void requestLogout(){
		RequestHelper.sendAsyncRequest(
				"/rest/user.do?method=logout",
				null,
				new RequestCallback() {
					@Override
					public void onSuccess(ResponseEntity response) {
						// The reply's result is not acted on, and logout has already gone ahead
						// without waiting for it.
						response.isSuccess();
					}
					@Override
					public void onFailure(Exception ex) {
						ex.printStackTrace();
					}
				});
	}
	
	private void logout() {
		// Local state is cleared right away, whatever the outcome of the logout request.
		CurrentUserManager.clearCurrentUser();
		DBHelper.closeDbInstance(); //关掉数据库
		JPushInterface.setAlias(GlobalVars.getContext(), null, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
            	// Push is stopped only after the alias-clearing call reports back, whatever
            	// responseCode it returns.
            	JPushInterface.stopPush(GlobalVars.getContext());
                }
		});
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);
		// Finishing the host activity keeps Back from returning to the logged-in screens.
		getActivity().finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_msg_tip: //新品推送
			// By the time onClick runs, the ToggleButton has already flipped, so isChecked()
			// returns the new state that gets saved.
			mUserCache.putCache("mIsWarnNewProd", mToggleBtnPub.isChecked());
			break;
		case R.id.switch_sale_tip:
			mUserCache.putCache("mIsWarnNewSale", mToggleBtnSale.isChecked());
			break;
		case R.id.switch_app_tip:	
			mUserCache.putCache("mIsWarnNewVersion", mToggleBtnApp.isChecked());
			break;
		case R.id.llayout_update:
			checkUpdate();
			break;
		case R.id.llayout_logout:
			// The request is started before logout clears the current user and closes the
			// database.
			requestLogout();
			logout();
			break;
		default:
			break;
		}
	}
	
}
