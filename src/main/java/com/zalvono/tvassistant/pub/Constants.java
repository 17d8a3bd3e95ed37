/*
 * Shared integer codes for messages, soft-update results and file filters, plus string keys and a
 * log tag.
 */
package com.zalvono.tvassistant.pub;

/**
 * 常量定义
 * 
 */
public class Constants {
	
	/**
	 * Message codes run from 1004 to 1008 with no gaps.
	 */
	public static final int MSG_TYPE_CHECK_UPDATE = 1004;
	public static final int MSG_TYPE_CLOSE_DLG = 1005;
	public static final int MSG_TYPE_WIFI_STATUS = 1006;
	public static final int MSG_REFRESH_SPACE_TIME = 1007;
	public static final int MSG_REFRESH_WIFI_SIGNAL = 1008;

    // 日志标志
    public static final String TAG = "cn.zalvono.videolike.tv.vstoresubclient";
    public static final String ID_CATEGORY_RECOMMEND = "id_category_recommend";
    public static final int MAX_IMAGE_SIZE = 1024;
    /**
     * Soft-update outcomes use their own range, 14 to 17.
     */
    public static final int TYPE_SOFTUPDATE_RETURN = 14;
    public static final int TYPE_SOFTUPDATE_FOUND = 15;
    public static final int TYPE_SOFTUPDATE_NEXT = 16;
    public static final int TYPE_SOFTUPDATE_NOFOUND = 17;
    /**
     * File filter codes 1001 to 1005 share values with the message codes above, for example 1004
     * is both TYPE_FILE_DISP_PICTURE and MSG_TYPE_CHECK_UPDATE, so a code only has meaning
     * together with the set it was taken from.
     */
    public static final int TYPE_FILE_DISP_ALL           = 1001;           // 获取所有媒体文件        
    public static final int TYPE_FILE_DISP_APP            = 1002;           // 获取Apk文件    
    public static final int TYPE_FILE_DISP_VIDEO          = 1003;           // 获取Video文件  
    public static final int TYPE_FILE_DISP_PICTURE        = 1004;           // 获取图片文件    
    public static final int TYPE_FILE_DISP_MUSIC          = 1005;           // 获取音乐文件
    
    
    public static final String INTNET_EXTRA_ONLINEVEDIO_URL= "intent_extra_onlinevedio_url";
}
