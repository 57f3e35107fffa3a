/*
 * Reads and writes single typed values in the application's shared preferences, choosing the typed
 * getter or setter from the runtime class of the value or default.
 */
package com.pelrerex.hrbrid.util;

import android.content.SharedPreferences;

import com.pelrerex.hrbrid.BinatoneApplication;

public class SPUtils {
	public static final String TAG = SPUtils.class.getSimpleName();

	public static void save(String key,Object obj){
		SharedPreferences sp = BinatoneApplication.getInstance().mSp;
		SharedPreferences.Editor mEditor = sp.edit();
		// A null obj matches no branch and reaches the exception, as do types such as Double or
		// Short.
		if(obj instanceof String){
			mEditor.putString(key, obj.toString());
		}else if (obj instanceof Integer||obj instanceof Byte) {
			mEditor.putInt(key, ((Number) obj).intValue());
		}else if (obj instanceof Float) {
			mEditor.putFloat(key, (Float) obj);
		}else if (obj instanceof Boolean) {
			mEditor.putBoolean(key, (Boolean) obj);
		}else if (obj instanceof Long) {
			mEditor.putLong(key, (Long) obj);
		} else {
			throw new RuntimeException("还没有添加这个类型数据的保存，请在代码里面添加");
		}

		// commit writes synchronously on the calling thread; its success result is dropped.
		mEditor.commit();
	}

	/**
	 *
	 * @param key
	 * @param defValue
	 * @return 默认返回defValue值
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(String key,T defValue){

		SharedPreferences sp =  BinatoneApplication.getInstance().mSp;

		// The default fixes the type read back, and a null default throws like an unsupported
		// type; reading a key saved under another type makes SharedPreferences throw
		// ClassCastException.
		if(defValue instanceof String){
			return (T) sp.getString(key, defValue.toString());
		}else if (defValue instanceof Integer||defValue instanceof Byte) {
			// A Byte is stored as an int and given back as a Byte.
			int value = sp.getInt(key, ((Number) defValue).intValue());
			return (T) (defValue instanceof Byte ? (Object) Byte.valueOf((byte) value) : Integer.valueOf(value));
		}else if (defValue instanceof Float) {
			return (T) Float.valueOf(sp.getFloat(key, (Float) defValue));
		}else if (defValue instanceof Boolean) {
			return (T) Boolean.valueOf(sp.getBoolean(key, (Boolean) defValue));
		}else if (defValue instanceof Long) {
			return (T) Long.valueOf(sp.getLong(key, (Long) defValue));
		} else {
			throw new RuntimeException("还没有添加这个类型数据的获取，请在代码里面添加");
		}

	}




}
