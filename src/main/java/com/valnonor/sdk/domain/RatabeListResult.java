/*
 * Data object for a list response: a top-level integer, a string and a list of CBean entries. Each
 * entry holds per-game and per-role values such as a state, a user amount, game name and image,
 * zone and role names, a time string and several more numeric and text fields. Every field has
 * only a plain getter and setter with no checks or conversion, so the values are exactly what was
 * last set.
 */
package com.valnonor.sdk.domain;

import java.util.List;

public class RatabeListResult {
	// field names match the keys of the response data
	private int a;
	private String b;
	/**
	 * Stays null until setC is called, and getC hands back that same list reference, so changes
	 * made through it show up here.
	 */
	private List<CBean> c;

	public int getA() {
		return a;
	}

	public String getB() {
		return b;
	}

	public List<CBean> getC() {
		return c;
	}

	public void setA(int a) {
		this.a = a;
	}

	public void setB(String b) {
		this.b = b;
	}

	public void setC(List<CBean> c) {
		this.c = c;
	}

	/**
	 * Static nested, so entries can be created without an outer instance; its fields are reached
	 * only through the accessors below.
	 */
	public static class CBean {
		private int state;
		/**
		 * Kept as a double, so fractional amounts carry binary floating-point rounding.
		 */
		private double user_amount;
		private String gid;
		private String gamename;
		private String image;
		private int addition;
		private String zonename;
		private String rolename;
		private String xiaohao;
		private String nickname;
		private int game_limit;
		/**
		 * The time stays raw text; nothing here parses it or checks its format.
		 */
		private String time;
		private String roleid;
		private String ext_pt;
		/**
		 * Kept as an int like state, addition and game_limit; this class gives none of them a
		 * range or meaning.
		 */
		private int h5;

		public int getState() {
			return state;
		}

		public double getUser_amount() {
			return user_amount;
		}

		public String getGid() {
			return gid;
		}

		public String getGamename() {
			return gamename;
		}

		public String getImage() {
			return image;
		}

		public int getAddition() {
			return addition;
		}

		public String getZonename() {
			return zonename;
		}

		public String getRolename() {
			return rolename;
		}

		public String getXiaohao() {
			return xiaohao;
		}

		public String getNickname() {
			return nickname;
		}

		public int getGame_limit() {
			return game_limit;
		}

		public String getTime() {
			return time;
		}

		public String getRoleid() {
			return roleid;
		}

		public String getExt_pt() {
			return ext_pt;
		}

		public int getH5() {
			return h5;
		}

		public void setState(int state) {
			this.state = state;
		}

		public void setUser_amount(double user_amount) {
			this.user_amount = user_amount;
		}

		public void setGid(String gid) {
			this.gid = gid;
		}

		public void setGamename(String gamename) {
			this.gamename = gamename;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public void setAddition(int addition) {
			this.addition = addition;
		}

		public void setZonename(String zonename) {
			this.zonename = zonename;
		}

		public void setRolename(String rolename) {
			this.rolename = rolename;
		}

		public void setXiaohao(String xiaohao) {
			this.xiaohao = xiaohao;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public void setGame_limit(int game_limit) {
			this.game_limit = game_limit;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public void setRoleid(String roleid) {
			this.roleid = roleid;
		}

		public void setExt_pt(String ext_pt) {
			this.ext_pt = ext_pt;
		}

		public void setH5(int h5) {
			this.h5 = h5;
		}
	}
}
