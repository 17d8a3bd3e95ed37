/*
 * Holds what one cell of the home grid shows: a caption, two int image values for the category and
 * the focused background, and counts of files and folders. Every field has a plain getter and
 * setter with no checks, so negative counts are accepted.
 */
package com.zalvono.tvassistant.storage.model;

/*
 * 
 * 首页九宫格用的
 * 
 */
public class FilesBoxMsg {
	public FilesBoxMsg(String Caption, int nImage, int BGImage,
			int nFileNumber, int nFolderNumber) {
		this.DispCaption = Caption;
		this.DispImage = nImage;
		this.BGImage = BGImage;
		setFileNumber(nFileNumber);
		setFolderNumber(nFolderNumber);
	}

	private String DispCaption;// 宫格名
	private int DispImage;// 类别图片
	private int BGImage;// 当前焦点背景

	// 数量要从扫描的系统文件计算类型数量
	private int FileNumber; // 文件数量
	private int FolderNumber;// 文件夹数量

	public String getDispCaption() {
		return DispCaption;
	}

	public void setDispCaption(String dispCaption) {
		DispCaption = dispCaption;
	}

	public int getDispImage() {
		return DispImage;
	}

	public void setDispImage(int dispImage) {
		DispImage = dispImage;
	}

	public int getBGImage() {
		return BGImage;
	}

	public void setBGImage(int bGImage) {
		BGImage = bGImage;
	}

	public int getFileNumber() {
		return FileNumber;
	}

	public void setFileNumber(int fileNumber) {
		FileNumber = fileNumber;
	}

	public int getFolderNumber() {
		return FolderNumber;
	}

	public void setFolderNumber(int folderNumber) {
		FolderNumber = folderNumber;
	}

}
