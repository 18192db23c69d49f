/*
 * Main settings screen for announcing incoming callers. It shows and edits the on/off switch, the
 * speaking voice, the repeat count, the announcement style and the media volume, all read and
 * saved through MyUtil or LocalUtil. Each setting dialog saves the choice, redraws its row and
 * stops a running preview. The preview row toggles a background thread that speaks a sample text
 * through Tts. That thread and the UI share isTrying and tryingThread, and the thread reports its
 * end through RefreshHandler so the row is reset on the main thread.
 */
package com.evroren.voice.calling.speaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evroren.voice.calling.speaker.util.LocalUtil;
import com.evroren.voice.calling.speaker.util.MyAd;
import com.evroren.voice.calling.speaker.util.MyUtil;
import com.galdarix.IUpdateListener;
import com.galdarix.TheConnect;
import com.iflytek.tts.TtsService.Tts;
import com.mobclick.android.MobclickAgent;

/**
 * 来电语音播报程序主页
 */
public class MainActivity extends Activity {

	/** 状态控件 */
	private LinearLayout layoutState;
	/**
	 * These rows and controls are looked up once in getAllViews; every update*UI method and
	 * listener assumes they are already non-null.
	 */
	private LinearLayout layoutSpeaker;
	private LinearLayout layoutCount;
	private LinearLayout layoutTryon;
	private LinearLayout layoutStyle;
	private TextView tvState;
	private TextView tvSpeaker;
	private TextView tvCount;
	private TextView tvAbout;
	private TextView tvStyle;
	private ImageView imgvState;
	private SeekBar seekbar;
	private ImageView imgvDown;
	private ImageView imgvUp;

	/** 是否正在试听 */
	private volatile boolean isTrying = false;
	/** 当前试听线程, 旧线程见到不是自己就停止 */
	private volatile Thread tryingThread;
	
	/**dialog*/
	private AlertDialog dialog;
	
	/**handler*/
	private RefreshHandler handler;

	/**试听结束*/
	private static final int TRYINGEND = 23;
	/**音量键已处理, 刷新音量条*/
	private static final int VOLUMNCHANGED = 24;

	/**音库设置参数, 角色即IDs*/
	private static final int PARAM_ROLE = 1280;
	/**音库设置参数, 语速*/
	private static final int PARAM_SPEED = 1282;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		MobclickAgent.onError(this);
		handler = new RefreshHandler();
		// The native speech library is loaded here, before any Jni call in doPlay can run.
		Tts.loadLibrary();
		initUpdateInterface();
		LocalUtil.copyFileFromAssets(this);//资源文件拷贝

		// getAllViews must come before the other two steps, which dereference the fields it fills.
		getAllViews();
		initAllDatas();
		initAllViewsListener();
		
		new MyAd(this, R.id.adlayout).showAD();
	}

	/**
	 * 获得页面控件
	 */
	private void getAllViews() {
		layoutState = (LinearLayout) findViewById(R.id.layout_state);
		layoutSpeaker = (LinearLayout) findViewById(R.id.layout_speaker);
		layoutCount = (LinearLayout) findViewById(R.id.layout_count);
		layoutTryon = (LinearLayout) findViewById(R.id.layout_tryon);
		layoutStyle = (LinearLayout) findViewById(R.id.layout_style);
		imgvDown = (ImageView) findViewById(R.id.imgv_down);
		imgvUp = (ImageView) findViewById(R.id.imgv_up);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		tvState = (TextView) findViewById(R.id.tv_state);
		imgvState = (ImageView) findViewById(R.id.imgv_state);
		tvSpeaker = (TextView) findViewById(R.id.tv_speaker);
		tvCount = (TextView) findViewById(R.id.tv_count);
		tvAbout = (TextView) findViewById(R.id.tv_about);
		tvStyle = (TextView) findViewById(R.id.tv_style);
	}

	/**
	 * 初始化所有数据
	 */
	private void initAllDatas() {
		//更新开关
		updateStateUI();
		//播音员
		updatePlayerUI();
		//播放次数
		updatePlayCountUI();
		//音量
		updateStreamVolumnUI();
		//播放方式
		updatePlayStyleUI();
		//推荐
		initRecommend();
	}

	/**
	 * 设置页面控件监听器
	 */
	private void initAllViewsListener() {
		layoutState.setOnClickListener(new ViewsOnClickListener());
		layoutSpeaker.setOnClickListener(new ViewsOnClickListener());
		layoutCount.setOnClickListener(new ViewsOnClickListener());
		layoutTryon.setOnClickListener(new ViewsOnClickListener());
		layoutStyle.setOnClickListener(new ViewsOnClickListener());
		imgvDown.setOnClickListener(new ViewsOnClickListener());
		imgvUp.setOnClickListener(new ViewsOnClickListener());
		tvAbout.setOnClickListener(new ViewsOnClickListener());
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// fromUser is not checked, so the setProgress call in updateStreamVolumnUI also
				// lands here and writes the current level back to the music stream.
				LocalUtil.changeMusicVolumn(MainActivity.this, progress);
			}
		});
	}

	private void initRecommend() {
		TextView tvRecommend = (TextView) findViewById(R.id.tv_recommend);

		// The recommendation entry is visible only when TheConnect reports ads are enabled; the
		// click handler is attached either way.
		if (TheConnect.getInstance(MainActivity.this).isShowAd()) {
			tvRecommend.setVisibility(View.VISIBLE);
		} else {
			tvRecommend.setVisibility(View.GONE);
		}

		tvRecommend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				TheConnect.getInstance(MainActivity.this).showAppOffers(
						MainActivity.this, false);

			}
		});
	}
	
	private void initUpdateInterface() {
		TheConnect.getInstance(MainActivity.this).update(MainActivity.this,
				new IUpdateListener() {

					@Override
					public void onUpdateReturned(int updateStatusCode) {
						
						// Only status 0 leads to the update dialog, and other results are silent
						// here, unlike on the about screen. MyUtil.doSaveSoftUrl still runs for
						// every status.
						switch (updateStatusCode) {
						case 0:

							TheConnect.getInstance(MainActivity.this).showUpdateDialog(MainActivity.this);
							break;
						default:
							break;
						}
						MyUtil.doSaveSoftUrl(MainActivity.this);
					}
				});
	}
	
	/**
	 * 状态UI
	 */
	private void updateStateUI() {
		// Starts from the off image and label and switches both only when the stored flag is true.
		boolean isOpened = MyUtil.getIsOpened(MainActivity.this);
		int imgId = R.drawable.img_state_off;
		String name = this.getString(R.string.state_off);
		if (isOpened) {
			imgId = R.drawable.img_state_on;
			name = this.getString(R.string.state_on);
		}
		imgvState.setImageResource(imgId);
		tvState.setText(name);
	}

	/**
	 * 播放员UI
	 */
	private void updatePlayerUI() {
		//获得播放员ID
		int playerId = MyUtil.getPlayer(this);
		//获得播放员ID列表与名字
		int[] playerIds = getResources().getIntArray(R.array.player_en);
		String[] playerNames = getResources().getStringArray(R.array.player_ch);
		
		// player_en and player_ch are parallel arrays: the ids and the names sit at the same
		// positions. A stored id that is not in the list falls back to the first name, while a
		// match at ids[2] shows names[2].
		String name = playerNames[0];
		for (int i = 0; i < playerIds.length; i++) {
			if(playerId == playerIds[i]){
				name = playerNames[i];
				break;
			}
		}

		tvSpeaker.setText(name);
	}
	
	/**
	 * 播放次数UI
	 */
	private void updatePlayCountUI() {
		//获得播放次数
		int count = MyUtil.getPlayCount(this);
		
		// Example: a stored count of 3 shows "3 次", and -1, the unlimited value, shows "无限".
		String info = count + " 次";
		if(count == -1)
			info = "无限";
		
		tvCount.setText(info);
	}
	
	/**
	 * 策略UI
	 */
	private void updatePlayStyleUI() {
		// 获得播放方式
		String[] styles = getResources().getStringArray(R.array.playstyle_zh);
		int style = MyUtil.getPlayStyle(this);
		// The stored style is used directly as an index into playstyle_zh, so it must lie between
		// 0 and the array length minus one.
		tvStyle.setText(styles[style]);
	}
	
	/**
	 * 音量UI
	 */
	private void updateStreamVolumnUI() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The seekbar range mirrors the music stream: max becomes the stream maximum and progress
		// the current level, so each bar step is one volume step.
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		seekbar.setMax(max);
		seekbar.setProgress(current);
	}
	
	/**
	 * 按钮监听
	 *
	 */
	class ViewsOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			//状态开关
			case R.id.layout_state://状态开关 
				//获得当前状态控制量
				boolean isOpen = MyUtil.getIsOpened(MainActivity.this);
				// The stored flag is simply inverted. OutCallReceiver reads the same flag on each
				// ringing call, so the change applies from the next call.
				MyUtil.saveIsOpened(MainActivity.this, !isOpen);
				
				//更新UI
				updateStateUI();
				break;
			
			//播音员
			case R.id.layout_speaker:
				showPlayerDialog();
				break;
			
			//播放次数
			case R.id.layout_count:
				showPlayCountDialog();
				break;
				
			//播放策略
			case R.id.layout_style:
				showStyleDialog();
				break;
			
			//音量
			case R.id.imgv_down:
				//保存音量
				LocalUtil.changeMusicVolumn(MainActivity.this, LocalUtil.getMusicVolumn(MainActivity.this) - 1);
				//更新UI
				updateStreamVolumnUI();
				break;
			// Up mirrors down: one step from the current music volume, for example 5 becomes 6,
			// and then the bar is redrawn from the stream.
			case R.id.imgv_up:
				LocalUtil.changeMusicVolumn(MainActivity.this, LocalUtil.getMusicVolumn(MainActivity.this) + 1);
				updateStreamVolumnUI();
				break;

			//试听
			case R.id.layout_tryon:
				String content = "";
				// The sample text follows the stored style. Style 0 speaks a name and a number, 1
				// only the name, and any other value only the number, matching the texts
				// OutCallReceiver builds for a real call.
				int style = MyUtil.getPlayStyle(MainActivity.this);
				if(style == 0){
					content = "莫言 来电，号码13800138000";
				}else if(style == 1){
					content = "莫言 来电  ";
				}else{
					content = "号码13800138000";
				}
				
				// doPlay toggles, so tapping this row during a preview stops it instead of
				// starting a second one.
				doPlay(content);
				break;
			
			//关于程序
			case R.id.tv_about:
				//进入关于界面
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, AboutActivity.class);
				startActivity(intent);
				break;
			}
		}
	}
	
	/**
	 * 显示播放员选择对话框
	 */
	private void showPlayerDialog(){
		String[] names = this.getResources().getStringArray(R.array.player_ch);
		int[] ids = this.getResources().getIntArray(R.array.player_en);
		
		//应该选中的ID与名字
		int savePlayerId = MyUtil.getPlayer(this);
		
		//数组的索引，指定当前选中的表项
		int index = 0;
		// Finds the list position of the stored id so the dialog opens with it checked; an unknown
		// id leaves the first entry checked.
		for (int i = 0; i < ids.length; i++) {
			if(savePlayerId == ids[i]){
				index = i;
				break;
			}
		}
		
		String title = "请选择播音员";
		dialog = new AlertDialog.Builder(this)
		.setTitle(title)
		.setSingleChoiceItems(names, index, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//保存播音员
				MyUtil.savePlayer(MainActivity.this, ids[which]);
				//更新UI
				updatePlayerUI();
				// After saving, a running preview is stopped. Called while isTrying is true,
				// doPlay only stops playback, so the empty text is never spoken.
				dialog.dismiss();
				
				//如果正在试听
				if(isTrying)
					doPlay("");
			}
		}).create();
		dialog.show();
	}
	
	/**
	 * 显示播放次数选择对话框
	 */
	private void showPlayCountDialog(){
		//已保存的播放次数
		int saveCount = MyUtil.getPlayCount(this);
		//数组的索引，指定当前选中的表项
		int index = 0;
		
		// Labels are built from the count values: counts {1, 3, -1} give "1", "3" and "无限". The
		// index loop does not break, so if a value repeats, the last matching position is checked.
		final int[] counts = this.getResources().getIntArray(R.array.playcount);
		String[] names = new String[counts.length];
		for (int i = 0; i < counts.length; i++) {
			if(saveCount == counts[i])
				index = i;
			names[i] = counts[i] + "";
			if(counts[i] == -1)
				names[i] = "无限";
		}
		
		String title = "请选择播放次数";
		dialog = new AlertDialog.Builder(this)
		.setTitle(title)
		.setSingleChoiceItems(names, index, new DialogInterface.OnClickListener(){
			@Override
			public void onClick( DialogInterface di , int which) {
				//保存播音次数
				MyUtil.savePlayCount(MainActivity.this, counts[which]);
				//更新UI
				updatePlayCountUI();
				
				di.dismiss();

				//如果正在试听
				if(isTrying)
					doPlay("");
			}
		}).create();
		dialog.show();
	}

	private void showStyleDialog(){
		//已保存的播放方式
		int saveStyle = MyUtil.getPlayStyle(this);
		//数组的索引，指定当前选中的表项
		int index = saveStyle;
		
		// The dialog lists the playstyle_zh names, but the saved value comes from playstyle_num at
		// the chosen position. Both arrays must line up, and each stored number must also work as
		// an index here and in updatePlayStyleUI.
		final String[] styles = this.getResources().getStringArray(R.array.playstyle_zh);
		final int[] styleNums = this.getResources().getIntArray(R.array.playstyle_num);

		String title = "请选择报号规则";
		dialog = new AlertDialog.Builder(this)
		.setTitle(title)
		.setSingleChoiceItems(styles, index, new DialogInterface.OnClickListener(){
			@Override
			public void onClick( DialogInterface di , int which) {
				//保存播放方式
				MyUtil.savePlayStyle(MainActivity.this, styleNums[which]);
				//更新UI
				updatePlayStyleUI();
				
				di.dismiss();

				//如果正在试听
				if(isTrying)
					doPlay("");
			}
		}).create();
		dialog.show();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
		
		if (handler == null) {  
            handler = new RefreshHandler();  
        }  
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware volume keys fall through to super; the seekbar is refreshed after the
		// window has changed the volume.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			handler.sendEmptyMessage(VOLUMNCHANGED);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			handler.sendEmptyMessage(VOLUMNCHANGED);
		}

		// Back during a preview stops it and consumes the key, so the screen stays open; without a
		// preview, back behaves as usual.
		if(keyCode == KeyEvent.KEYCODE_BACK && isTrying){
			layoutTryon.setBackgroundResource(R.drawable.img_tryon_uns);
			isTrying = false;
			Tts.JniStop();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
		
	}

	@Override
	protected void onDestroy() {
		// Requests a push ad through TheConnect with the application context, which outlives this
		// activity, before teardown.
		doPushAd();
		super.onDestroy();
	}
	
	private void doPushAd(){
		TheConnect.getInstance(getApplicationContext()).getPushAd(); 
	}
	
	//本应用的播报
	private void doPlay(final String text) {
		// Works as a toggle: a running preview is stopped and text is ignored; otherwise a new
		// preview starts.
		if (isTrying) {
			layoutTryon.setBackgroundResource(R.drawable.img_tryon_uns);
			isTrying = false;
			Tts.JniStop();
		} else {
			layoutTryon.setBackgroundResource(R.drawable.img_tryon_s);
			isTrying = true;
			
			String resourcesPath = LocalUtil.getResourcePath();
			// The engine is created from the resource path on every start. It is then given the
			// stored voice id and a fixed speed of 20 before speaking.
			Tts.JniCreate(resourcesPath);
			
			int role = MyUtil.getPlayer(this);
			int count = MyUtil.getPlayCount(this);
			// A stored count of 0 or below, including -1 for unlimited, becomes 100 repetitions; a
			// count of 3 stays 3.
			if (count <= 0)
				count = 100;	
			
			Tts.JniSetParam(PARAM_ROLE, role);
			Tts.JniSetParam(PARAM_SPEED, 20);
			
			int playCount = count;
			// The field is written before start(), so the new thread's identity check passes,
			// while any older preview thread now sees a different thread and ends its loop.
			tryingThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// isTrying is checked before each repetition. A stop takes effect only after
					// the current JniSpeak returns; a newer preview also ends this one.
					for (int i = 0; i < playCount && isTrying && tryingThread == Thread.currentThread(); i++) {
						Tts.JniSpeak(text);
					}
					
					// The handler was created on the main thread in onCreate, so the UI reset runs
					// there. It is sent on every exit, so the end toast also appears after a
					// manual stop; the handler ignores it once a newer preview has started.
					handler.sendMessage(handler.obtainMessage(TRYINGEND, Thread.currentThread()));
				}
			});
			tryingThread.start();
		}
	}
	
	/**
	 * 提醒
	 * 
	 * @param msg
	 */
	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/** 
     * 专门处理UI操作的Handler
     */  
	class RefreshHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TRYINGEND:
				// End messages from a replaced preview thread are dropped here, so they cannot
				// clear isTrying or reset the row while the current preview runs.
				if (msg.obj != tryingThread)
					break;
				isTrying = false;
				layoutTryon.setBackgroundResource(R.drawable.img_tryon_uns);
				showToast("试听结束");
				break;
			case VOLUMNCHANGED:
				// Posted from onKeyDown for the volume keys; the bar is reread from the stream.
				updateStreamVolumnUI();
				break;
			default:
				break;
			}
		}
	}
	
}
