package com.sm.polaroidsdcard;

import java.util.List;

/**
 * The camera's photo list, as its get_snapshot_list.cgi answers it.
 */
public class SdPhotoInfo {
	public int result;// 照片数
	public List<MyBeanPhoto> snapshot;

	public static class MyBeanPhoto {
		public String path;
		public String name;
	}
}
