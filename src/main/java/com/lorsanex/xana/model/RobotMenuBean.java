/*
 * Holds the robot menu reply as a list of categories, each carrying an image link, a display name
 * and an id, all as text.
 */
package com.lorsanex.xana.model;

import java.util.List;

/**
 * 问答机器人的菜单：每一项是一个问题分类
 */
public class RobotMenuBean {

	private List<ContentBean> content;

	public List<ContentBean> getContent() {
		return content;
	}

	public void setContent(List<ContentBean> content) {
		this.content = content;
	}

	/**
	 * One category; any of its three fields stays null when it is not set.
	 */
	public static class ContentBean {
		private String imageUrl;
		private String className;
		private String classId;

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getClassName() {
			return className;
		}

		public void setClassName(String className) {
			this.className = className;
		}

		public String getClassId() {
			return classId;
		}

		public void setClassId(String classId) {
			this.classId = classId;
		}
	}
}
