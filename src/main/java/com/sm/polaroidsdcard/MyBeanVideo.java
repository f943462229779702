package com.sm.polaroidsdcard;

/**
 * Plain holder for one video entry. All fields are public and nothing is validated.
 */
class MyBeanVideo {
	public String path;
	public String name;
	public long size;
	public int flag;// 标志是否包含.trp文件，用于区分MD和常亮
	public String preview_path;// 包含.trp则包含预览文件路径
	public String start_time;// trp 起始时间
	public String end_time;// trp 结束时间
}
