/*
 * Serves both notice rows and ad rows in one list: lowercase fields carry a notice, uppercase ones
 * an ad, and isAd tells which set is filled. All values are kept as strings, counts and sizes
 * included, so callers parse them. Several fields have setters only and are never read back
 * through this class: tenant_id, release_time, checkAd and CLICK_NUM.
 */
package com.minovan.txy.bean;

import com.example.tongxinyuan.entry.FileResultBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of a notice list (news, school or class notice, from selectTxyInfo/selectMyInfo), or an
 * ad row put among them (isAd "1" a booked ad, "2" the slot's default; null for a notice).
 */
public class InformationMessageEntry implements Serializable {

	/**
	 * Fixed so that serialized entries read back after fields are added.
	 */
	private static final long serialVersionUID = 1L;

	private String create_time;
	/**
	 * getCuid and getCUID read different fields, so a notice and an ad keep separate ids.
	 */
	private String cuid;
	private String info_title;
	private String info_type;
	private String info_content;
	private String create_user_name;
	private String tenant_id;
	private String release_time;
	private String desc1;// 称呼
	private String desc2;// 落款
	private String create_user;
	private String selfclick;// "0" 本人未读
	private String desc8;// 点击次数
	/**
	 * Totals and read counts arrive as text; a caller showing, say, 3 of 10 read must parse both.
	 */
	private String totalnumber;
	private String readnumber;
	/**
	 * Created empty with no setter, so callers add files to the list that the getter returns; it
	 * starts non-null and no code here replaces it.
	 */
	private ArrayList<FileResultBean> selectFileResult = new ArrayList<FileResultBean>();

	// 广告
	private boolean checkAd;
	private String isAd;
	private String CUID;
	private String ADP_NUM;
	private String TITLE;
	private String CONTENT;
	private String CLICK_NUM;
	private String IMG_PATH;
	private String LINK_SRC;
	/**
	 * Ad slot size is kept as text; a caller needing numbers parses it, so 640 and 200 give a
	 * width-to-height ratio of 3.2.
	 */
	private String ADP_WIDTH;
	private String ADP_HEIGHT;

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getCuid() {
		return cuid;
	}

	public void setCuid(String cuid) {
		this.cuid = cuid;
	}

	public String getInfo_title() {
		return info_title;
	}

	public void setInfo_title(String info_title) {
		this.info_title = info_title;
	}

	public String getInfo_type() {
		return info_type;
	}

	public void setInfo_type(String info_type) {
		this.info_type = info_type;
	}

	public String getInfo_content() {
		return info_content;
	}

	public void setInfo_content(String info_content) {
		this.info_content = info_content;
	}

	public String getCreate_user_name() {
		return create_user_name;
	}

	public void setCreate_user_name(String create_user_name) {
		this.create_user_name = create_user_name;
	}

	public void setTenant_id(String tenant_id) {
		this.tenant_id = tenant_id;
	}

	public void setRelease_time(String release_time) {
		this.release_time = release_time;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public String getDesc2() {
		return desc2;
	}

	public void setDesc2(String desc2) {
		this.desc2 = desc2;
	}

	public String getCreate_user() {
		return create_user;
	}

	public void setCreate_user(String create_user) {
		this.create_user = create_user;
	}

	public String getSelfclick() {
		return selfclick;
	}

	public void setSelfclick(String selfclick) {
		this.selfclick = selfclick;
	}

	public String getDesc8() {
		return desc8;
	}

	public void setDesc8(String desc8) {
		this.desc8 = desc8;
	}

	public String getTotalnumber() {
		return totalnumber;
	}

	public void setTotalnumber(String totalnumber) {
		this.totalnumber = totalnumber;
	}

	public String getReadnumber() {
		return readnumber;
	}

	public void setReadnumber(String readnumber) {
		this.readnumber = readnumber;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<FileResultBean> getSelectFileResult() {
		return selectFileResult;
	}


	public void setCheckAd(boolean checkAd) {
		this.checkAd = checkAd;
	}

	public String getIsAd() {
		return isAd;
	}

	/**
	 * Stores any string without checking; only the caller keeps it to the values the list expects.
	 */
	public void setIsAd(String isAd) {
		this.isAd = isAd;
	}

	public String getCUID() {
		return CUID;
	}

	public void setCUID(String CUID) {
		this.CUID = CUID;
	}

	public String getADP_NUM() {
		return ADP_NUM;
	}

	public void setADP_NUM(String ADP_NUM) {
		this.ADP_NUM = ADP_NUM;
	}

	public String getTITLE() {
		return TITLE;
	}

	public void setTITLE(String TITLE) {
		this.TITLE = TITLE;
	}

	public String getCONTENT() {
		return CONTENT;
	}

	public void setCONTENT(String CONTENT) {
		this.CONTENT = CONTENT;
	}

	public void setCLICK_NUM(String CLICK_NUM) {
		this.CLICK_NUM = CLICK_NUM;
	}

	public String getIMG_PATH() {
		return IMG_PATH;
	}

	public void setIMG_PATH(String IMG_PATH) {
		this.IMG_PATH = IMG_PATH;
	}

	public String getLINK_SRC() {
		return LINK_SRC;
	}

	public void setLINK_SRC(String LINK_SRC) {
		this.LINK_SRC = LINK_SRC;
	}

	public String getADP_WIDTH() {
		return ADP_WIDTH;
	}

	public void setADP_WIDTH(String ADP_WIDTH) {
		this.ADP_WIDTH = ADP_WIDTH;
	}

	public String getADP_HEIGHT() {
		return ADP_HEIGHT;
	}

	public void setADP_HEIGHT(String ADP_HEIGHT) {
		this.ADP_HEIGHT = ADP_HEIGHT;
	}
}
