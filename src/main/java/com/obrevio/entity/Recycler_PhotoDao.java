/*
 * Serializable record for one photo in the draggable grid. It holds the list index, the processed
 * image path with the original path as fallback, the processing state, the rotation angle and file
 * metadata. Values come through the constructor and setters. MoreDragGridAdapter reads path,
 * oldPath, isShowProcess, needrorate and dgree to draw a cell and writes position after a drag.
 */
package com.obrevio.entity;

import java.io.Serializable;
import java.util.Arrays;

public class Recycler_PhotoDao implements Serializable {
	private int position;// 记录在list中的位置，用于拖动
	private String path;// 存放经过处理过的图片
	private String oldPath;// path为空则从paths里取图片
	private boolean isShowProcess;// 记录当前拍照的图片是否显示处理效果,
	/**
	 * Stored and returned as the same array object, so changes made through either side show in
	 * this record.
	 */
	private int[] data;
	private int process_id;// 记录默认处理方式
	private float dgree;// 记录图片在上次编辑之后的角度
	private boolean progress_finish;// 表示是否处理完成
	/**
	 * Not set by the constructor, so it stays null until its setter is called.
	 */
	private String lastModifiedDate;
	private String length;
	/**
	 * When true, the adapter hands dgree to the loader as the rotation angle.
	 */
	private boolean needrorate;

	@Override
	public String toString() {
		// needrorate is not printed. data prints its contents, e.g. "[1, 2]", or "null" when
		// unset.
		return "Recycler_PhotoDao{position=" + position + ", path='" + path
				+ "', oldPath='" + oldPath + "', isShowProcess=" + isShowProcess
				+ ", data=" + Arrays.toString(data) + ", process_id="
				+ process_id + ", dgree=" + dgree + ", progress_finish="
				+ progress_finish + ", lastModifiedDate='" + lastModifiedDate
				+ "', length='" + length + "'}";
	}

	public String getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(String lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	/**
	 * lastModifiedDate and length are left null here.
	 */
	public Recycler_PhotoDao(int position, String path, String oldPath,
			boolean isShowProcess, int[] data, int process_id, float dgree,
			boolean progress_finish, boolean needrorate) {
		super();
		this.position = position;
		this.path = path;
		this.oldPath = oldPath;
		this.isShowProcess = isShowProcess;
		this.data = data;
		this.process_id = process_id;
		this.dgree = dgree;
		this.progress_finish = progress_finish;
		this.needrorate = needrorate;
	}
	
	public boolean isNeedrorate() {
		return needrorate;
	}

	public void setNeedrorate(boolean needrorate) {
		this.needrorate = needrorate;
	}

	public boolean isProgress_finish() {
		return progress_finish;
	}

	public void setProgress_finish(boolean progress_finish) {
		this.progress_finish = progress_finish;
	}

	public float getDgree() {
		return dgree;
	}

	public void setDgree(float dgree) {
		this.dgree = dgree;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getProcess_id() {
		return process_id;
	}

	public void setProcess_id(int process_id) {
		this.process_id = process_id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getOldPath() {
		return oldPath;
	}

	public void setOldPath(String oldPath) {
		this.oldPath = oldPath;
	}

	public boolean isShowProcess() {
		return isShowProcess;
	}

	public void setShowProcess(boolean isShowProcess) {
		this.isShowProcess = isShowProcess;
	}

	public int[] getData() {
		return data;
	}

	public void setData(int[] data) {
		this.data = data;
	}
}
