/*
 * Keeps a random device id in a file named wcorp.info in the media folder shared with
 * zenlero_file, writing it only when that file is missing so the same id is read on later runs. As
 * an Activity subclass it also starts cookie sync on resume and stops it on pause.
 */
package com.zenlero.sdk.core;

import android.app.Activity;
import android.webkit.CookieSyncManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * UUID를 읽거나 쓰는 역할
 * 
 */
class zenlero_uuid extends Activity {
	/**
	 * UUID 값을 WRITE 한다.
	 * 
	 * @throws IOException
	 */
	public void writeUUID() throws IOException {
		try {
			VLog.i("#DEBUG#","_MEDIA_PATH_ : "+zenlero_file._MEDIA_PATH_);
			String FileName = zenlero_file._MEDIA_PATH_;
			File folder = new File(FileName);
			// The media folder is created first, since FileOutputStream fails when the parent
			// folder is missing.
			if (!folder.isDirectory()) {
				folder.mkdirs();
				folder.createNewFile();
			}

			FileName = zenlero_file._MEDIA_PATH_ + "/wcorp.info";
			folder = new File(FileName);
			// An existing file is left untouched, which keeps the first id.
			if (folder.exists()) {
			} else {
				FileOutputStream fos = new FileOutputStream(folder);
				// Writes the 36-character UUID text with no line break, which readLine later
				// returns whole.
				fos.write((UUID.randomUUID().toString()).getBytes());
				fos.close();
				VLog.i("#DEBUG#","Write UUID");
			}
		} catch (Exception e) {
			VLog.i("#DEBUG#","Write 실패");
		}
	}

	/**
	 * UUID 값을 READ 한다.
	 * 
	 * @throws IOException
	 */
	public String readUUID() throws IOException {
		// Stays null when the file is missing or reading fails; setCreFile treats null as the
		// signal to call writeUUID.
		String UUID = null;
		try {
			String FileName = zenlero_file._MEDIA_PATH_ + "/wcorp.info";
			File target = new File(FileName);
			if (target.exists()) {
				FileInputStream fis = new FileInputStream(target);
				if (fis != null) {
					InputStreamReader isReader = new InputStreamReader(fis);
					BufferedReader reader = new BufferedReader(isReader);
					UUID = reader.readLine();
					fis.close();
				}
			}
		} catch (Exception e) {
			VLog.i("#DEBUG#","Read 실패");
		}
		return UUID;
	}
	
	/**
	 * 쿠키 동기화를 시작하거나 멈춘다.
	 */
	protected void onResume() {
		super.onResume();
		// Sync runs only while this activity is in the foreground.
		CookieSyncManager.getInstance().startSync();
	}

	protected void onPause() {
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
	}

}
