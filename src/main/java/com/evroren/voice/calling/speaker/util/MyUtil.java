/*
 * Keeps the app's settings in one private SharedPreferences file named by SPNAME: the service
 * on/off flag, play count, player, play style, update URL, playing flag and a saved volume. Each
 * save method opens the file, writes one key and commits it. Each get method returns the stored
 * value or the matching default constant. doSaveSoftUrl takes the update URL from the library's
 * update message and stores it in the same file.
 */
package com.evroren.voice.calling.speaker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galdarix.TheConnect;
import com.galdarix.UpdateMsg;

public class MyUtil
{

	/**
	 * All keys below share this one file, so a new setting needs a key distinct from these
	 * strings.
	 */
	public static final String SPNAME = "SharedPreferencesName";
	public static final String PLAYCOUNT = "PlayCount";
	public static final String PLAYSTYLE = "PlayStyle";
	public static final String PLAYER = "Player";
	public static final String ISOPENED = "IsSeviceOpened";
	public static final String CURRENTVOLUMN = "CurrentVolumn";
	public static final String ISPLAYING = "IsPlaying";
	public static String UPDATEURL = "UpdateUrl";
	/**
	 * getUpdateUrl returns the string "-1" until a URL has been saved, so callers compare against
	 * this value to see whether a URL exists.
	 */
	public static String DEFAULTUPDATEURL = "-1";
	// 默认播放模式
	public static final int DEFAULTPLAYSTYLE = 0;
	// 播放次数,默认播放两遍
	public static final int DEFAULTPLAYCOUNT = 2;
	/**
	 * Player value read when none has been saved.
	 */
	public static final int DEFAULTPLAYER = 3;
	// -1: 没有待恢复的铃声音量
	public static final int DEFAULTCURRENTVOLUMN = -1;

	/**
	 * 将服务的开启状态保存起来
	 * 
	 * @param context
	 * @param isOpened
	 */
	public static void saveIsOpened( Context context, boolean isOpened )
	{
		SharedPreferences sp = context.getSharedPreferences( SPNAME, Context.MODE_PRIVATE );
		Editor editor = sp.edit();
		editor.putBoolean( ISOPENED, isOpened );
		// commit writes to disk before returning, so a get call made right after this sees the new
		// value.
		editor.commit();
	}

	/**
	 * 获得服务的开启/退出状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getIsOpened( Context context )
	{
		SharedPreferences sp = context.getSharedPreferences( SPNAME, Context.MODE_PRIVATE );
		// Defaults to true, so the service counts as open before the flag has ever been saved.
		return sp.getBoolean( ISOPENED, true );
	}

	/**
	 * 将读号次数/播放次数保存起来
	 * 
	 * @param context
	 * @param playCount
	 */
	public static void savePlayCount( Context context, int playCount )
	{
		SharedPreferences sp = context.getSharedPreferences( SPNAME, Context.MODE_PRIVATE );
		Editor editor = sp.edit();
		editor.putInt( PLAYCOUNT, playCount );
		editor.commit();
	}

	/**
	 * 获取播放次数,默认为两次
	 * 
	 * @param context
	 * @return
	 */
	public static int getPlayCount( Context context )
	{
		SharedPreferences sp = context.getSharedPreferences( SPNAME, Context.MODE_PRIVATE );
		// Returns DEFAULTPLAYCOUNT, which is 2, until a count has been saved.
		return sp.getInt( PLAYCOUNT, DEFAULTPLAYCOUNT );
	}

	/**
	 * 将播放器的类型保存
	 * 
	 * @param context
	 * @param player
	 */
	public static void savePlayer( Context context, int player )
	{
		SharedPreferences sp = context.getSharedPreferences( SPNAME, Context.MODE_PRIVATE );
		Editor editor = sp.edit();
		editor.putInt( PLAYER, player );
		editor.commit();
	}

	/**
	 * 获取默认播放器
	 * 
	 * @param context
	 * @return
	 */
	public static int getPlayer( Context context )
	{
		SharedPreferences sp = context.getSharedPreferences( SPNAME, Context.MODE_PRIVATE );
		return sp.getInt( PLAYER, DEFAULTPLAYER );
	}

	/**
	 * 将播放的模式保存起来
	 * 
	 * @param context
	 * @param playStyle
	 */
	public static void savePlayStyle( Context context, int playStyle )
	{
		SharedPreferences sp = context.getSharedPreferences( SPNAME, Context.MODE_PRIVATE );
		Editor editor = sp.edit();
		editor.putInt( PLAYSTYLE, playStyle );
		editor.commit();
	}

	/**
	 * 获得默认播放模式
	 * 
	 * @param context
	 * @return
	 */
	public static int getPlayStyle( Context context )
	{
		SharedPreferences sp = context.getSharedPreferences( SPNAME, Context.MODE_PRIVATE );
		// Returns DEFAULTPLAYSTYLE, which is 0, until a style has been saved.
		return sp.getInt( PLAYSTYLE, DEFAULTPLAYSTYLE );
	}

	/**
	 * 获得从服务器获取到的更新URL地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getUpdateUrl( Context context )
	{
		SharedPreferences sp = context.getSharedPreferences( SPNAME, Context.MODE_PRIVATE );
		return sp.getString( UPDATEURL, DEFAULTUPDATEURL );
	}

	/**
	 * 把从服务器获取到的更新URL保存起来
	 * 
	 * @param context
	 * @param url
	 */
	public static void saveUpdateUrl( Context context, String url )
	{
		SharedPreferences sp = context.getSharedPreferences( SPNAME, Context.MODE_PRIVATE );
		Editor editor = sp.edit();
		editor.putString( UPDATEURL, url );
		editor.commit();
	}

	/**
	 * 保存更新URL具体方法
	 */
	public static void doSaveSoftUrl( Context context )
	{
		// The update message comes from the library singleton and can be null, for example before
		// any update data is held.
		UpdateMsg updateMsg = TheConnect.getInstance( context ).getUpdateMsg();
		if( updateMsg != null )
		{
			String url = updateMsg.softUrl;
			// A null or empty URL is skipped, so a blank server value never replaces a stored URL.
			if( url != null && !url.equals( "" ) )
			{
				MyUtil.saveUpdateUrl( context, url );
			}
		}
	}

	/**
	 * 将服务引擎的播放状态保存
	 * 
	 * @param context
	 * @param isPlaying
	 */
	public static void saveIsPlaying( Context context, boolean isPlaying )
	{
		SharedPreferences sp = context.getSharedPreferences( SPNAME, Context.MODE_PRIVATE );
		Editor editor = sp.edit();
		editor.putBoolean( ISPLAYING, isPlaying );
		editor.commit();
	}

	/**
	 * 获取上个服务引擎的播放状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getIsPlaying( Context context )
	{
		SharedPreferences sp = context.getSharedPreferences( SPNAME, Context.MODE_PRIVATE );
		// Defaults to false, so when nothing has been saved the previous engine counts as not
		// playing.
		return sp.getBoolean( ISPLAYING, false );
	}
	
	/**
	 * 将当前播放音量保存
	 * 
	 * @param context
	 * @param currentVolumn
	 */
	public static void saveCurrentVolumn( Context context, int currentVolumn )
	{
		SharedPreferences sp = context.getSharedPreferences( SPNAME, Context.MODE_PRIVATE );
		Editor editor = sp.edit();
		editor.putInt( CURRENTVOLUMN, currentVolumn );
		editor.commit();
	}

	/**
	 * 获取当前播放音量
	 * 
	 * @param context
	 * @return
	 */
	public static int getCurrentVolumn( Context context )
	{
		SharedPreferences sp = context.getSharedPreferences( SPNAME, Context.MODE_PRIVATE );
		// Defaults to -1 (nothing to restore), not to the device's current stream volume.
		return sp.getInt( CURRENTVOLUMN, DEFAULTCURRENTVOLUMN );
	}
}
