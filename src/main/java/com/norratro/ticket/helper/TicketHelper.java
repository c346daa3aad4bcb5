/*
 * Static helpers used when the ticket launcher starts. They build storage paths under external
 * storage, check the SD card, test for a stored session key and fill a locale marker into strings.
 * They also ask once whether to add a home-screen shortcut; accepting runs
 * ShortcutConfirmListener, which sends the shortcut broadcast through makeShortcut.
 */
package com.norratro.ticket.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import com.norratro.R;
import com.norratro.config.ServiceSettings;
import com.norratro.utils.support.DialogUtils;
import com.norratro.utils.common.Logger;
import com.norratro.utils.common.PrefStore;
import com.norratro.utils.net.SessionKeyManager;

import java.util.List;

/**
 * チケットヘルパークラス<br>
 * チケット起動で使用する処理を集めたクラス
 */
public final class TicketHelper
{
	/**
	 * Set by the first getStorageDir call and never cleared, so later calls return that path
	 * whatever context they pass.
	 */
	private static String cachedPath = null;

	/*
	 * @return the runtime path
	 */
	public static String getRuntimeAppsPath()
	{
		// Gives <external root>/RuntimeApps/<ticket loader name>, with no trailing slash.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/RuntimeApps/"+ServiceSettings.getInstance().getTicketLoaderName();
	}

	/**
	 * コンテキストからディレクトリを取得
	 * @param context Context
	 * @return ディレクトリ
	 */
	public static String getStorageDir( Context context )
	{
		if (cachedPath == null) {
            // API 8 以上は getExternalFilesDir を使用
            // getExternalFilesDir returns null when storage is unavailable; the path is then built
            // by hand below.
            if (Build.VERSION.SDK_INT >= 8 && context.getExternalFilesDir(null) != null) {
                cachedPath = context.getExternalFilesDir(null).getPath();
            }
            else
            {
                // On older APIs, or when getExternalFilesDir gives null, the same app files path is
                // built by hand, with a trailing slash the other branch lacks.
                cachedPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/files/";
            }
        }

		return cachedPath;
	}

	/**
	 * ショートカットの作成チェック<br>
	 * まだショートカットを作成していない場合だけ問い合わせを実行する。
	 * @param context 
	 * @param handler 
	 */
	public static void createShortcutIfNeeded( Context context, Handler handler )
	{
		String value = "REPLACE_WITH_KEY";
		// An empty stored value is taken to mean the prompt was never shown; the read and the
		// write below pass the same fourth argument.
		String makeFlag = PrefStore.getValue( context, "make_shortcut", value );
		if(makeFlag.length()==0){
			Logger.info("makeShortcutCheck dialog");
			// ショートカット未作成 ダイアログ表示
			PrefStore.putValue( context, "make_shortcut", "1", value );
			ShortcutConfirmListener shortcutConfirmListener = new ShortcutConfirmListener( context );
			DialogUtils.postDialog( handler, context, R.string.ggee_ticket_rpk_shortcut_confirm, shortcutConfirmListener );
		}
	}

	/**
	 * SDカードがマウントされているかどうかチェック<br>
	 * マウントされていない場合は activity があればエラーダイアログを表示する。
	 * 
	 * @return true:マウントされている<br>
	 * 		false:マウントされていない
	 */
	public static boolean checkSdCard( Activity activity, Context context )
	{
		boolean isRet = true;

		// SDカードの状態を取得
		String state = Environment.getExternalStorageState();

		// Any state other than MEDIA_MOUNTED counts as unavailable, including a read-only mount,
		// and a null activity just gets false with no dialog.
		if( !state.equals(Environment.MEDIA_MOUNTED) ){
			isRet = false;
			if(activity != null) {
				final String message;
				// MEDIA_SHARED gets the busy message; any other state, such as removed, gets the
				// no-card message.
				if( state.equals(Environment.MEDIA_SHARED) ){
					message = context.getString(R.string.ggee_Main_sdcard_busy_dlg_msg);
				}else{
					message = context.getString(R.string.ggee_Main_no_sdcard_dlg_msg);
				}
	
				DialogUtils.showMessage( activity, context, message );
			}
		}

		return isRet;
	}

	/**
	 * ログイン状態判定<br>
	 * セッションキーの有無で判定する
	 * @param context 
	 * @return boolean ログインしている:true<br>
	 *         ログインしていない:false<br>
	 */
	public static boolean isLoggedIn( Context context, String url )
	{
		boolean loggedIn = false;
		try {
			Logger.info("isLogin");

			String sessionkey = "";

			// セッションキー保持状態判定
			try {
				// The url and both flags go straight to SessionKeyManager; an exception from it is
				// printed and leaves the result false, and only a non-empty key counts as logged
				// in.
				sessionkey = SessionKeyManager.getSessionKey( context, url, true, true );
				if( sessionkey.length() > 0 ){
					loggedIn = true;
				}
			} catch( Exception e ){
				e.printStackTrace();
			}

		} catch( Exception e ){
			Logger.error( "isLogin error:" + e.toString() );
		}

		return loggedIn;
	}

	/**
	 * 文字列にlocaleを含んでいた場合差し替え<br>
	 * デバイスの言語設定によってja, enのいずれかに自動的に切り替える。
	 * 
	 * @param context 
	 * @param str replace前の文字列
	 * @return replace後の文字列
	 */
	public static String replaceLocale( Context context, String str )
	{
		// クエリにlocalが存在するかの判定
		// 存在する場合はクエリに置き換える
		if( str.indexOf( "%locale%" ) != -1 ){

			// 設定言語がjaであるかの判定
			if( context.getResources().getConfiguration().locale.toString().indexOf( "ja" ) != -1 ){
				// ある場合 リプレース
				str = str.replaceAll( "%locale%", "ja" );
			}else{
				// ja以外はen
				str = str.replaceAll( "%locale%", "en" );
			}
		}

		// Example: with a ja_JP locale, "lang=%locale%" becomes "lang=ja"; with en_US or fr_FR it
		// becomes "lang=en". Any locale whose text contains "ja" counts as Japanese, every
		// occurrence is replaced, and a string without the marker comes back unchanged.
		return str;
	}

	/**
	 * ゲーム起動の為のショートカットを作成
	 * @param context 
	 */
	public static void makeShortcut( Context context )
	{
		try{
			Logger.info("makeShortcut");

			String mytitlename = context.getString(R.string.ggee_application_game_name);
			int myiconId = R.drawable.ggee_icon;
			String startname = null;

			Intent myintent = new Intent(Intent.ACTION_MAIN,null);
			myintent.addCategory(Intent.CATEGORY_LAUNCHER);

			// パッケージから適切なActivity名を取得
			List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities( myintent, 0 );

			for( int i=0; i<apps.size(); i++ ){
				ResolveInfo info = apps.get( i );
				if( info.activityInfo.packageName.equals( context.getPackageName() ) ){
					// 自パッケージなら
					startname = info.activityInfo.name;
					// A zero labelRes or icon means the activity sets none, so the application's
					// own label or icon is used instead.
					mytitlename = info.activityInfo.labelRes != 0 ? context.getString(info.activityInfo.labelRes) : context.getString(context.getApplicationInfo().labelRes);
					myiconId = ( info.activityInfo.icon != 0 ? info.activityInfo.icon : context.getApplicationInfo().icon);
					break;
				}
			}
			Logger.info( "startname:" + startname );
			Logger.info( "iconId:" + myiconId );

			if( startname==null ){
				return;
			}

			Intent mylauncher = new Intent(Intent.ACTION_MAIN);
			mylauncher.setClassName(context.getPackageName(), startname);
			mylauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mylauncher.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			mylauncher.addCategory(Intent.CATEGORY_LAUNCHER);

			Intent.ShortcutIconResource myiconResource = Intent.ShortcutIconResource.fromContext(context,myiconId);
			// The INSTALL_SHORTCUT broadcast carries the start intent, the name and an icon
			// resource; any exception on the way is dropped without a log.
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mylauncher);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, mytitlename);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, myiconResource);
			context.sendBroadcast(shortcut);

		}catch(Exception e){
		}
	}
}
