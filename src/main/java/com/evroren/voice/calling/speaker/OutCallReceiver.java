/*
 * Reacts to phone-state broadcasts by announcing incoming callers aloud. On ringing it stores a
 * playing flag and builds a text from the number, the contact found by LocalUtil and the stored
 * style. When the switch is on, it speaks that text on a background thread with the ring volume
 * lowered to 1. On idle or offhook it clears the flag, calls Tts.JniStop and restores the saved
 * ring volume. The speaking thread polls the stored flags between repetitions, so these broadcasts
 * also end its loop; outgoing-call broadcasts skip the state handling.
 */
package com.evroren.voice.calling.speaker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.evroren.voice.calling.speaker.domain.ContactorInfo;
import com.evroren.voice.calling.speaker.util.LocalUtil;
import com.evroren.voice.calling.speaker.util.MyUtil;
import com.galdarix.TheConnect;
import com.iflytek.tts.TtsService.Tts;

public class OutCallReceiver extends BroadcastReceiver {

	private Context context;
	private boolean isPlaying = false;
	private ContactorInfo info = null;
	private final static int space = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept in a field because the speaking thread and the volume helpers started from this
		// broadcast use it after onReceive returns.
		this.context = context;

		// 判断来的是否是通话
		if (!intent.getAction().equals(
				Intent.ACTION_NEW_OUTGOING_CALL)) {
			// 获得电话管理器
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// 判断当前的状态
			switch (tm.getCallState()) {
			// 空闲状态
			case TelephonyManager.CALL_STATE_IDLE:
				// IDLE and OFFHOOK both stop speech and put back the ring volume saved before it was lowered.
				MyUtil.saveIsPlaying(context, false);
				Tts.JniStop();
				raiseVolumn();
				break;
			// 响铃状态
			case TelephonyManager.CALL_STATE_RINGING:
				// The flag is stored before the number check, so it is set even when no number
				// arrives and nothing is spoken.
				MyUtil.saveIsPlaying(context, true);
				// 获得呼入的号码
				String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				// 如果号码不是空的
				if (number != null && !number.equals("")) {
					info = LocalUtil.getContactorInfo(context, number);

					// Style 0 with a named contact gives the name, the incoming-call words and the
					// number, and style 1 gives the name alone. A missing contact or empty name
					// falls back to the number in both, and any other style always speaks only the
					// number.
					String text="";
					//获得播放方式
					int style = MyUtil.getPlayStyle(context);
					//判断播放方式
					if(style == 0){
						if(info == null){
							text = "号码 " + number;
						}else{
							if(info.getName() != null && !info.getName().equals("")){
								text = info.getName() + " 来电，号码 " + number;
							}else{
								text = "号码 " + number;
							}
						}
					}else if(style == 1){
						if(info == null){
							text = "号码 " + number;
						}else{
							if(info.getName() != null && !info.getName().equals("")){
								text = info.getName() + " 来电   ";
							}else{
								text = "号码 " + number;
							}
						}
					}else{
						text=  "号码 " + number;
					}
					
					// The switch is checked only after the text is built. When it is off nothing
					// is spoken, yet the playing flag stays set until IDLE or OFFHOOK.
					boolean isOpened = MyUtil.getIsOpened(context);
					if(isOpened)
						doPlay(text);
				}
				break;
			// 接听电话状态
			case TelephonyManager.CALL_STATE_OFFHOOK:
				MyUtil.saveIsPlaying(context, false);
				Tts.JniStop();
				raiseVolumn();
				break;
			}
		}

		// Called for every broadcast, outgoing calls included, after any state handling.
		doPushAd();
	}

	//本应用的播报
	private void doPlay(final String text) {
		final int PARAM_ROLE = 1280;
		final int PARAM_SPEED = 1282;
		
		String resourcesPath = LocalUtil.getResourcePath();
		Tts.JniCreate(resourcesPath);

		// 获得播放员
		int role = MyUtil.getPlayer(context);
		// 获得播放次数
		int count = MyUtil.getPlayCount(context);
		if (count <= 0) {// 如果播放次数为无限
			count = 100;
		}

		Tts.JniSetParam(PARAM_ROLE, role);// 播放角色
		Tts.JniSetParam(PARAM_SPEED, 20);// 播放速度

		// 开始步播放
		final int playCount = count;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The ring volume is lowered on this thread just before the first repetition and
				// put back right after the loop, whichever condition ended it.
				downVolumn();

				// 开关被关闭或电话被接听/挂断时停止播报
				for (int i = 0; i < playCount && MyUtil.getIsOpened(context) && MyUtil.getIsPlaying(context); i++) {
					Tts.JniSpeak(text);
				}

				raiseVolumn();
			}
		}).start();
	}

	
	class RefreshHandler extends Handler {
		/** 运行环境 */
		private Context context;

		public RefreshHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			default:
				break;
			}
		}

		public void sleep(int what, long delayMillis) {
			removeMessages(what);
			Message msg = obtainMessage(what);
			sendMessageDelayed(msg, delayMillis);
		}
	}

	// 恢复之前保存的铃声音量
	private void raiseVolumn() {
		AudioManager mAm = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);// 获取音量管理器

		// This runs both from the IDLE or OFFHOOK broadcast and at the end of the speaking thread,
		// so clearing the saved value lets only the first call after downVolumn change the ring
		// volume.
		int before = MyUtil.getCurrentVolumn(context);
		// 只恢复downVolumn保存的音量, 恢复后清除; 没有降低过音量时不改动铃声音量
		if (before < 0)
			return;
		mAm.setStreamVolume(AudioManager.STREAM_RING, before, AudioManager.FLAG_ALLOW_RINGER_MODES);
		MyUtil.saveCurrentVolumn(context, MyUtil.DEFAULTCURRENTVOLUMN);
	}

	// 降低铃声音量
	private void downVolumn() {
		AudioManager mAm = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);// 获取音量管理器
		int currentVolume = mAm.getStreamVolume(AudioManager.STREAM_RING); // 获取设置产品的当前音量

		// 记住之前的音量
		MyUtil.saveCurrentVolumn(context, currentVolume);
		
		int now = 1;
		mAm.setStreamVolume(AudioManager.STREAM_RING, now, AudioManager.FLAG_ALLOW_RINGER_MODES);
	}
	
	// 提醒
	void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	private void doPushAd(){
		TheConnect.getInstance(context.getApplicationContext()).getPushAd(); 
	}
	
}
