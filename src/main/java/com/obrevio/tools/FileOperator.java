/*
 * Recursive file copy helpers with progress reported through a Handler. The static copyDir walks a
 * source tree, copies each file and sends what = 8 with a "done/total" string. It keeps the
 * running total in the static count shared across recursive calls. An instance built with a file
 * total uses copyFolder to merge app data folders into a target, skipping .pdf files. copyFolder
 * sends a percentage after each copied file and what = 111 when an app root folder finishes.
 * getallpiccount counts .jpg files recursively, and deleteFile removes a tree depth-first.
 */
package com.obrevio.tools;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obrevio.views.MyArcProgress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileOperator {

	/**
	 * Shared by every recursive copyDir call; each call sets it from its caller's value, so the
	 * count keeps rising across the whole tree.
	 */
	private static long count;//复制文件的计数


	/**
	 * 复制文件和文件夹及目录，如文件夹里面有文件、文件夹。能迭代复制
	 * @param folderPath 源文件
	 * @param targetPath 目标文件
	 */
	public static boolean copyDir(String folderPath, String targetPath, Handler mHandler, long faatherCount, long allCount) {
		File oldFile = new File(folderPath);
		if (!oldFile.exists()) {
			return false;
		}
		// A nested call receives the parent's current count. Because count is static, the parent's
		// loop continues from the child's final value after it returns.
		count = faatherCount;
		if (oldFile.isDirectory()) {//判断文件folder是目录还是文件
			File[] files = oldFile.listFiles();
			//在目标路径下创建与folder名字相同的文件夹，因为当复制的是文件夹时，要把整个文件夹作为一个整体复制，而不仅是文件夹下的文件
			File targetRootFile = new File(targetPath);

			if (!targetRootFile.exists()) {
				targetRootFile.mkdirs();
			}
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						// Paths are joined by plain concatenation, so targetPath must end with
						// "/"; the recursive call keeps this by adding "/" itself.
						if (!copyDir(files[i].getPath() + "/", targetPath + files[i].getName() + "/", mHandler, count, allCount)) {
							return false;
						}
					} else {
						count++;
						// Any failed file copy aborts the whole walk and returns false to every
						// caller level.
						if (!copyFile(files[i].getPath(), targetPath + files[i].getName())) {
							return false;
						}
						Message msg = new Message();
						msg.what = 8;
						// Progress text, for example "3/10" after the third of ten files.
						msg.obj =count+"/"+allCount;
						mHandler.sendMessage(msg);
					}
				}
			}
			return true;
		}else{
			count++;
			// When the source is a single file, it is copied into targetPath as a directory,
			// keeping its own name.
			if (!copyFileToDir(folderPath,targetPath)) {
				return false;
			}
			Message msg = new Message();
			msg.what = 8;
			msg.obj =count+"/"+allCount;
			mHandler.sendMessage(msg);
			return true;
		}

	}
	//复制单个文件
	private static boolean copyFile(String oldPath, String newPath) {
		try (InputStream inStream = new FileInputStream(oldPath);
			 OutputStream fs = new FileOutputStream(newPath)) {
			// Uses an 8 KB buffer; the output file is created or overwritten at newPath.
			byte[] buffer = new byte[1024*8];
			int length;
			while ((length = inStream.read(buffer)) > 0) {
				fs.write(buffer, 0, length);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	//复制一个文件到指定的某个文件夹下
	public static boolean copyFileToDir(String originFilePath, String targetDir) {
		File dirFile = new File(targetDir);
		//如果文件夹不存在，则创建文件夹
		if (!dirFile.exists()) {
			// mkdir creates only the last path level, so the parent of targetDir must already
			// exist.
			dirFile.mkdir();
		}
		String srcFilePath = originFilePath;
		File srcFile = new File(srcFilePath);
		String targetFilePath = targetDir + "/" + srcFile.getName();
		try (InputStream inStream = new FileInputStream(srcFilePath);
			 OutputStream fs = new FileOutputStream(targetFilePath)) {
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inStream.read(buffer)) > 0) {
				fs.write(buffer, 0, length);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Total file count given by the caller; it is the denominator of the percentage sent by
	 * copyFolder.
	 */
	private int allnum;
	/**
	 * A double, so nownum/allnum is not integer division; for example 3 of 12 files gives 25.
	 */
	private double nownum=0;
	
	public  FileOperator( int allnum){
		this.allnum=allnum;
	}
	
	/**
	 * 复制整个文件夹内容
	 * 
	 * @param oldPath
	 *            String 原文件路径 如：c:/fqf
	 * @param newPath
	 *            String 复制后路径 如：f:/fqf/ff
	 * @return boolean
	 */
	public boolean copyFolder( MyArcProgress progre,String oldPath, String newPath,Handler handler) {
		String fileName = null;
		try {
			String oldPath_tmp = null;
			
			String newPath_tmp = newPath;
			
			File newFile = new File(newPath);
			
			// A missing target is created with all its parents; if that fails, nothing is copied.
			if(!newFile.exists()){
				if(newFile.mkdirs()){
					newPath_tmp = newPath;
				}else{
					return false;
				}
			}else{
				if(newFile.isDirectory()){
					// When the target already exists, the temporary folder is skipped entirely.
					if(oldPath.endsWith("MyTinyScan/temporary") || oldPath.endsWith("MyTinyScan_Old/temporary")){
						return true;
					}
					// App root and standard subfolders are merged into the existing target; any
					// other existing folder gets a new name instead.
					if (oldPath.endsWith("MyTinyScan")
							|| oldPath.endsWith("MyTinyScan/Documents")
							|| oldPath.endsWith("MyTinyScan/Folders")
							|| oldPath.endsWith("MyTinyScan/Signature")
							|| oldPath.endsWith("MyTinyScan/.nomedia")
							|| oldPath.endsWith("MyTinyScan/temporary")
							|| oldPath.endsWith("MyTinyScan_Old")
							|| oldPath.endsWith("MyTinyScan_Old/Documents")
							|| oldPath.endsWith("MyTinyScan_Old/Folders")
							|| oldPath.endsWith("MyTinyScan_Old/Signature")
							|| oldPath.endsWith("MyTinyScan_Old/.nomedia")
							|| oldPath.endsWith("MyTinyScan_Old/temporary")
							) { // 路径一致的处理
						newPath_tmp = newPath;
					} else {
						// Picks the first free suffixed name, for example target(1), then
						// target(2).
						int i = 1;
						while (newFile.exists()) {
							newFile = new File(newPath + "(" + i + ")");
							i++;
						}
						newFile.mkdirs();
						newPath_tmp = newFile.getPath();
					}
				}
			}
			
			
			File a = new File(oldPath);
			String[] file = a.list();
			File temp = null;
			if(null!= file && file.length>0)
			for (int i = 0, len = file.length; i < len; i++) {
				fileName = file[i];
				if (oldPath.endsWith(File.separator)) {
					temp = new File(oldPath + fileName);
				} else {
					temp = new File(oldPath + File.separator + fileName);
				}
				oldPath_tmp = oldPath;
				if (temp.isDirectory()) {// 如果是子文件夹
					// The return value of the nested copy is ignored, so a failed subfolder copy
					// does not stop this level.
					copyFolder( progre,oldPath_tmp + "/" + fileName, newPath_tmp + "/" + fileName, handler);
				} else {
					// The first unreadable or non-regular entry stops this folder and returns
					// false; files copied before it stay in place.
					if(!temp.exists()){
						Log.e("--Method--", "copyFolder:  oldFile not exist.");
						return false;
					}else if(!temp.isFile()){
						Log.e("--Method--", "copyFolder:  oldFile not file.");
						return false;
					}else if(!temp.canRead()){
						Log.e("--Method--", "copyFolder:  oldFile cannot read.");
						return false;
					}else{
						// .pdf files are neither copied nor counted in the progress.
						if(!temp.getPath().endsWith(".pdf")){
							try (FileInputStream fisum = new FileInputStream(temp);//建立文件输入流
								 FileOutputStream fosum = new FileOutputStream(newPath_tmp + "/" + temp.getName())) { //建立文件输出流
								byte[] buff = new byte[1024];
						        int readed = -1;
						        while((readed = fisum.read(buff)) != -1) {//循环从输入流中读取 buffer字节
						        	fosum.write(buff, 0, readed);               //将读取的数据 写入到输出流中
						        }
								fosum.flush();
							}
							nownum++;
							Message msg = new Message();
							// Sends the percentage in msg.what and the progress view in msg.obj,
							// so the handler knows which view to update.
							msg.what = (int)(nownum/allnum*100);
							msg.obj=progre;
							handler.sendMessage(msg);
						}
						
					}
				}
			}
			
			// what = 111 marks that an app root folder has finished, with its source path in obj.
			if (oldPath.endsWith("MyTinyScan") || oldPath.endsWith("MyTinyScan_Old")) {
				Message msg = new Message();
				msg.what = 111;
				msg.obj = oldPath;
				handler.sendMessage(msg);

			}
			return true;

		} catch (Exception e) {
			Log.v("mtest", "Method" + e.toString());
			e.printStackTrace();
			return false;

		}

	}
	
	/**
	 * Counts only files whose path ends in ".jpg", case-sensitive, in all nested folders; a
	 * missing path gives 0.
	 */
	public static int getallpiccount(String path){
		int count=0;
    	File folderfile= new File(path); 
		if(folderfile.exists()){
			File[] folder=folderfile.listFiles();
			if (folder!=null) {
				for(int i=0;i<folder.length;i++){
					if (folder[i].isDirectory()){
						count+=getallpiccount(folder[i].getPath());
					}else{
						if (folder[i].getPath().endsWith(".jpg")) {
							count++;
						}
					}
				}
			}
		}
		return count;
	}
	//递归删除目录下的所有文件及子目录下所有文件
	public static void deleteFile(File file) {
        //判断是否是文件
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File file2 : files) {
                        deleteFile(file2);
                    }
                }
            } else {
                file.delete();
            }
        } 
        //删除文件夹
        if (file != null) {
            // This removes the directory once it is empty; for a plain file, already deleted
            // above, it just returns false.
            file.delete();
        }
    }
}
