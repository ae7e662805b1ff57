package com.valnonor.sdk.domain;

import java.util.List;

/**
 * Parsed notice list: one page of lists, with the page number and the page count; a is 1 when answered.
 */
public class MessageListResult {
	// field names match the keys of the response data
	private int a;
	/**
	 * a reads 0 when missing, which means not answered.
	 */
	private int now_page;
	private int total_page;
	/**
	 * Null when the response has no lists key.
	 */
	private List<ListsBean> lists;

	public int getA() {
		return a;
	}

	public int getNow_page() {
		return now_page;
	}

	public int getTotal_page() {
		return total_page;
	}

	public List<ListsBean> getLists() {
		return lists;
	}

	public static class ListsBean {
		private String title;
		private String content;
		/**
		 * Kept as the text that was sent.
		 */
		private String time;

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getTime() {
			return time;
		}
	}
}
