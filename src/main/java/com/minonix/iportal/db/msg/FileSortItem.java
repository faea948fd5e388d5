/*
 * Pairs a sort name with the list of FileItem entries grouped under it.
 */
package com.minonix.iportal.db.msg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileSortItem implements Serializable{
	private String sortName;
	private ArrayList<FileItem> fileList;
	private static final long serialVersionUID = 1L;
	public ArrayList<FileItem> getFileList() {
		return fileList;
	}
	public void setFileList(List<FileItem> fileList) {
		// Casts rather than copies: a List that is not an ArrayList throws ClassCastException.
		this.fileList = (ArrayList<FileItem>) fileList;
	}
	public String getSortName() {
		return sortName;
	}
	public void setSortName(String sortName) {
		this.sortName = sortName;
	}
}
