/*
 * Shows an about screen with the app's version text and four tappable entries: back closes the
 * screen, update runs an update check behind a progress dialog, feedback opens the bundled
 * feedback screen, and share builds a recommendation message from the app name and a stored
 * download address. One ViewsListener handles every click by switching on the view id. The update
 * callback shares the progressDialog field with initUpdateInterface. That callback calls
 * MyUtil.doSaveSoftUrl after every result.
 */
package com.evroren.voice.calling.speaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.evroren.voice.calling.speaker.util.LocalUtil;
import com.evroren.voice.calling.speaker.util.MyAd;
import com.evroren.voice.calling.speaker.util.MyUtil;
import com.feedback.UMFeedbackService;
import com.galdarix.IUpdateListener;
import com.galdarix.TheConnect;
import com.mobclick.android.MobclickAgent;

/**
 * 关于页
 */
public class AboutActivity extends Activity {

	private TextView tvBack;
	private TextView tvVersion;
	private TextView tvUpdate;
	private TextView tvFeedback;
	private TextView tvShare;
	
	private ProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);

		// The view lookup has to come first, because both following steps dereference the TextView
		// fields it fills.
		getAllViews();
		initAllDatas();
		initAllViewsListener();

		new MyAd(this, R.id.adlayout).showAD();
	}

	/**
	 * 获得页面控件
	 */
	private void getAllViews() {
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvVersion = (TextView) findViewById(R.id.tv_version);
		tvUpdate = (TextView) findViewById(R.id.tv_update);
		tvFeedback = (TextView)findViewById(R.id.tv_feedback);
		tvShare=(TextView)findViewById(R.id.tv_share);
	}

	/**
	 * 初始化所有数据
	 */
	private void initAllDatas() {
		tvVersion.setText(LocalUtil.getVersionAndName(this));
	}

	/**
	 * 设置页面控件监听器
	 */
	private void initAllViewsListener() {
		tvBack.setOnClickListener(new ViewsListener());
		tvUpdate.setOnClickListener(new ViewsListener());
		tvFeedback.setOnClickListener(new ViewsListener());
		tvShare.setOnClickListener(new ViewsListener());
	}
	
	
	@Override
	protected void onResume() {
		// Paired with the onPause call below, so the analytics agent sees both the resume and the
		// pause of this screen.
		MobclickAgent.onResume(this);
		super.onResume();
	}


	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	class ViewsListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			
			case R.id.tv_update:
				initUpdateInterface();		
				break;
				
			case R.id.tv_feedback:
				UMFeedbackService.openUmengFeedbackSDK(AboutActivity.this);  
				break;
				
			case R.id.tv_share:
				// Sharing only goes ahead when the stored address differs from
				// MyUtil.DEFAULTUPDATEURL; while the default is still stored, the user gets a
				// failure toast instead.
				String url = MyUtil.getUpdateUrl(AboutActivity.this);
				String name = AboutActivity.this.getString(R.string.all_name);

				// 如果本地的文件地址是默认的，那么进行提示
				if (url.equals(MyUtil.DEFAULTUPDATEURL)) {
					showToast("分享失败");
				} else {
					// For an app name N and address U, the message is the recommendation text,
					// then N, a comma, the download label and U.
					String content = "为您推荐一款实用的来电报号软件--" + name + "," + "下载地址是：" + url;
					LocalUtil.shareSoft(AboutActivity.this, content);
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initUpdateInterface() {
		// The dialog is kept in a field so the asynchronous callback can close it. The callback
		// sets the field to null after dismissing, so a repeated callback does not dismiss twice.
		progressDialog = ProgressDialog.show(this, null, "检测更新中...");
		TheConnect.getInstance(AboutActivity.this).update(AboutActivity.this,
				new IUpdateListener() {

					@Override
					public void onUpdateReturned(int updateStatusCode) {
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						// Status 0 opens the update dialog, 1 reports that the app is current, 2
						// and 3 both report a failed check, and any other value shows nothing.
						switch (updateStatusCode) {
						case 0:

							TheConnect.getInstance(AboutActivity.this)
									.showUpdateDialog(AboutActivity.this);
							break;
						case 1:
							showToast("已是最新版本");
							break;
						case 2:
							showToast("检测失败");
							break;
						case 3:
							showToast("检测失败");
							break;
						default:
							break;
						}
						// Runs after every status, failures included, so MyUtil.doSaveSoftUrl is
						// called whatever the outcome.
						MyUtil.doSaveSoftUrl(AboutActivity.this);
					}
				});
	}

	private void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
	
}
