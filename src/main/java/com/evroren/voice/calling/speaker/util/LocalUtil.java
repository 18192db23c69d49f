/*
 * Copies a bundled asset named Resource into a CallingVoice folder on external storage, reads and
 * sets the music stream volume, finds a contact name for an incoming number, builds a
 * name-plus-version string and opens a share chooser. getResourcePath creates the folder as a side
 * effect, and copyFileFromAssets relies on that before it creates the destination file. Every
 * method takes a Context and keeps no state between calls.
 */
package com.evroren.voice.calling.speaker.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import com.evroren.voice.calling.speaker.R;
import com.evroren.voice.calling.speaker.domain.ContactorInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class LocalUtil
{

	/**
	 * RESOURCENAME names both the asset that is read and the destination file written under DIR.
	 */
	private static final String DIR = "CallingVoice";
	private static final String RESOURCENAME = "Resource";

	/**
	 * 将arssets中的资源文件拷贝到SD卡上
	 * 
	 * @param context
	 */
	public static void copyFileFromAssets(Context context)
	{
		Log.e("voice", "copyFileFromAssets");
		// getResourcePath also creates the CallingVoice folder, which gives createNewFile below a
		// parent directory to write into.
		String fileName = getResourcePath();

		File file = new File(fileName);
		// Any existing file counts as a finished copy, whatever its size or contents, so a failed
		// copy has to remove its partial file.
		if (file.exists())
		{
			Log.e("voice", "file.exists()");
		}
		else
		{
			InputStream is = null;
			FileOutputStream fos = null;
			try
			{
				file.createNewFile();
				// 获取assets文件夹里面的资源文件
				is = context.getAssets().open(RESOURCENAME);
				fos = new FileOutputStream(file);
				// Copies in 16 KB chunks and writes only readed bytes each time. A 40 KB asset is
				// written as 16, 16 and 8 KB, so no stale buffer bytes are appended.
				byte[] buffer = new byte[16 * 1024];
				int readed = -1;
				while ((readed = is.read(buffer)) != -1)
				{
					fos.write(buffer, 0, readed);
				}
				fos.flush();
				// On success the streams are closed here; on failure the catch block closes
				// whichever of them were opened.
				fos.close();
				is.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("voice", "printStackTrace");
				// 关闭流并删除不完整的文件, 下次启动时重新拷贝
				try { if (fos != null) fos.close(); } catch (Exception ce) {}
				try { if (is != null) is.close(); } catch (Exception ce) {}
				file.delete();
			}
		}
	}

	/**
	 * 获取资源路径
	 * 
	 * @return
	 */
	public static String getResourcePath()
	{
		// The directory is created on every call where it is missing, so callers get a path whose
		// parent folder has already been asked for.
		File sdcardFile = Environment.getExternalStorageDirectory();
		String dir = sdcardFile.getAbsolutePath() + "/" + DIR;
		File file = new File(dir);
		if (!file.exists())
		{
			file.mkdirs();
		}
		// With an external storage root of /sdcard, this returns /sdcard/CallingVoice/Resource.
		String fileName = sdcardFile.getAbsolutePath() + "/" + DIR + "/" + RESOURCENAME;
		return fileName;
	}

	/**
	 * 改变媒体播放器的音量
	 * 
	 * @param context
	 * @param volumn即将要改变的音量
	 */
	public static void changeMusicVolumn(Context context, int volumn)
	{
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		/* AudioManager.STREAM_MUSIC表示要控制的音量类型为多媒体 */
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Clamps the request into 0..max. With a max of 15, a request of 20 sets 15 and a request
		// of -3 sets 0.
		if (volumn <= 0)
			volumn = 0;
		if (volumn > max)
			volumn = max;
		/* 调整音量index的位置，AudioManager.FLAG_ALLOW_RINGER_MODES 表示允许改变铃声模式 */
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumn, AudioManager.FLAG_ALLOW_RINGER_MODES);
	}

	/**
	 * 获得媒体播放当时的音量
	 * 
	 * @param context
	 * @return
	 */
	public static int getMusicVolumn(Context context)
	{
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int volumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		return volumn;
	}

	/**
	 * 通过来电号码为权限读取联系人信息
	 * 
	 * @param context
	 * @param incomingNumber
	 * @return
	 */
	public static ContactorInfo getContactorInfo(Context context, String incomingNumber)
	{
		ContactorInfo contactorInfo = null;
		ContentResolver resolver = context.getContentResolver();
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		// Reads every phone row without a selection and does the matching in Java below.
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if (cursor != null)
		{
			// Once the query returns a cursor, the result is non-null even when no row matches;
			// such a result just has no name or number set. Null is returned only when the query
			// itself returns null.
			contactorInfo = new ContactorInfo();
			while (cursor.moveToNext())
			{
				String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
				if (number == null)
					continue;
				// Only spaces are removed, so "555 0100" matches "5550100", but dashes, brackets
				// or a country prefix still make the comparison fail.
				number = number.replace(" ", "");
				if (number.equals(incomingNumber))
				{
					String displayName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
					if (displayName == null)
						displayName = "";
					contactorInfo.setName(displayName);
					contactorInfo.setNumber(incomingNumber);
					Log.e("voice", contactorInfo.toString());
					// The first matching row wins, and later rows for the same number are not
					// read.
					break;
				}
			}
			cursor.close();
		}
		return contactorInfo;
	}
	
	/** 
	 * 添加额外功能,添加软件名字和版本号
	 * @param context
	 * **/
	public static String getVersionAndName(Context context)
	{
		String nameVersion = null;
		String name = context.getResources().getString(R.string.all_name);
		PackageManager pm = context.getPackageManager();
		try
		{
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			String version = pi.versionName;
			// With a name of "App" and versionName "2.3" this gives "Appv2.3". If the package
			// lookup throws, the version part falls back to "1.0".
			nameVersion = name + "v" + version;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			nameVersion = name + "v" + "1.0";
		}
		return nameVersion;
	}
	
	/** 
	 * 发送软件给好友
	 * @param context
	 * **/
	public static void shareSoft(Context context,String content)
	{
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try
		{
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			// Sends the text as text/plain inside a chooser. Exceptions thrown by startActivity
			// are caught and only printed.
			Intent share_intent = new Intent();
			share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
			share_intent.setType("text/plain");//设置分享内容的类型
			share_intent.putExtra(Intent.EXTRA_TEXT, content);//添加分享内容
			//创建分享的Dialog
			share_intent = Intent.createChooser(share_intent, "请选择发送方式");
			context.startActivity(share_intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static ContactorInfo test( Context context, String incomingNumber )
	{
		ContactorInfo contactorInfo = null;
		ContentResolver resolver = context.getContentResolver();
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		// Lets the provider prefilter with LIKE '%number%' before the exact, space-stripped
		// comparison. A stored number with inner spaces fails the LIKE and is never compared.
		Cursor cursor = resolver.query( uri, null, Phone.NUMBER + " like ?", new String[] { "%" + incomingNumber + "%" }, null );
		if (cursor != null)
		{
			Log.e("voice", "c != null");
			contactorInfo = new ContactorInfo();
			while (cursor.moveToNext())
			{
				String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
				if( number == null )
					continue;
				number = number.replace( " ", "" );
				if( number.equals( incomingNumber ) )
				{
					String displayName = cursor.getString( cursor.getColumnIndex( Phone.DISPLAY_NAME ) );
					if( displayName == null )
						displayName = "";
					contactorInfo.setName( displayName );
					contactorInfo.setNumber( incomingNumber );
					Log.e("voice", contactorInfo.toString());
					break;
				}
			}
			cursor.close();
		}
		return contactorInfo;
	}
}
