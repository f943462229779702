package com.sm.polaroidsdcard;

import java.util.List;

/**
 * The camera's video list, as its get_record_list.cgi answers it.
 */
public class SdVideoInfo {
	public int result;// 视频数
	public List<MyBeanVideo> record;
}
