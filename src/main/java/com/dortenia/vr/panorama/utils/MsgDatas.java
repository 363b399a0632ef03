/*
 * Integer codes that tag Handler messages for thumbnail loading, list completion, install, delete,
 * toast expiry and photo display, each value distinct so a receiver can tell them apart.
 */
package com.dortenia.vr.panorama.utils;

public class MsgDatas
{
	/**
	 * 要加载hander的消息的数字代码
	 */
	public static final int MSG_LOAD_MEDIA_THUMB = 11;// 要加载媒体缩略图
	public static final int MSG_LOAD_DIRECTORY_THUMB = 12;// 加载目录缩略图
	public static final int MSG_LOAD_PICLIST_FINISH = 20;// 加载图片列表完成的消息
	public static final int MSG_INSTALL_FINISH = 21;	//安装完成的通知消息
	public static final int MSG_TOAST_DISMISS = 22;		//taost过期
	public static final int MSG_DELETE_FINISH = 23;
	public static final int MSG_SHOW_PHOTO = 24;
}
