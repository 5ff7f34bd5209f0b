/*
 * Stores pending consume records as one UTF-8 JSON text file, game/consume.txt under external
 * storage. The static block fixes that path when the class loads and tries to create the directory
 * and an empty file. load returns the whole file as a string, or an empty string when the file is
 * missing or unreadable. write replaces the file content with the set's JSON array. Neither method
 * uses its Activity argument.
 */
package com.syverio.client.impl.consume;

import android.app.Activity;
import android.os.Environment;

import com.syverio.client.api.utils.XGLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ConsumeInfoSerializer {
	
	private static File consumeFile = null;
	static{
		File exRoot = Environment.getExternalStorageDirectory();
		consumeFile = new File(exRoot, File.separator + "game" + File.separator + "consume.txt");
		if(!consumeFile.exists()){
			XGLog.i("开始创建文件");
			try {
				File gameFile = new File(exRoot, File.separator + "game");
				// The mkdir result is ignored; if the directory cannot be made, createNewFile
				// throws an IOException, which is only printed.
				gameFile.mkdir();
				consumeFile.createNewFile();
				XGLog.i("创建文件完成： "+consumeFile.exists());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(consumeFile.exists()){
			XGLog.i("文件已经存在，文件名："+consumeFile.getAbsolutePath());
		}else{
			XGLog.i("文件不存在，创建失败");
		}
	}
	
	private ConsumeInfoSerializer(){
		
	}
	
	public static String load(Activity activity){
		if(!consumeFile.exists()){
			return "";
		}
		//加载文件
		FileInputStream fis = null;
		String data = "";
		XGLog.i("load consume file : "+consumeFile.getAbsolutePath());
		try {
			fis = new FileInputStream(consumeFile);
			// The buffer is sized from available(), and one read fills it with the file content.
			byte[] content = new byte[fis.available()];
			fis.read(content);
			data = new String(content, "UTF-8");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// After any IOException this is still the empty string, which ConsumeInfoHolder then fails
		// to parse as JSON.
		return data;
	}
	
	public static void write(Activity activity,ConsumeSet set){
		//写入文件
		FileOutputStream fos = null;
		try {
			// Opening without append truncates the file, so each write replaces everything with
			// the current set.
			fos = new FileOutputStream(consumeFile);
			XGLog.i("write consume file : "+consumeFile.getAbsolutePath());
			String json = set.toJsonArrayString();
			fos.write(json.getBytes("UTF-8"));
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
