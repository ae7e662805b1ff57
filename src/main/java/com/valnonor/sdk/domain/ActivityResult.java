package com.valnonor.sdk.domain;

import java.util.List;

/**
 * Parsed news list response: one page of lists, with the page number and the page count.
 */
public class ActivityResult {
	// field names match the keys of the response data
	private int now_page;
	/**
	 * Keys missing from the response leave the page numbers at 0 and lists null.
	 */
	private int total_page;
	/**
	 * May be null, so check it before iterating.
	 */
	private List<ListsBean> lists;

	public int getNow_page() {
		return now_page;
	}

	public int getTotal_page() {
		return total_page;
	}

	public List<ListsBean> getLists() {
		return lists;
	}

	public void setNow_page(int now_page) {
		this.now_page = now_page;
	}

	public void setTotal_page(int total_page) {
		this.total_page = total_page;
	}

	public void setLists(List<ListsBean> lists) {
		this.lists = lists;
	}

	/**
	 * One news entry; time is kept as the text that was sent and is not parsed.
	 */
	public static class ListsBean {
		private String post_title;
		private String tag;
		private String url;
		private String time;

		public String getPost_title() {
			return post_title;
		}

		public String getTag() {
			return tag;
		}

		public String getUrl() {
			return url;
		}

		public String getTime() {
			return time;
		}

		public void setPost_title(String post_title) {
			this.post_title = post_title;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}
}
