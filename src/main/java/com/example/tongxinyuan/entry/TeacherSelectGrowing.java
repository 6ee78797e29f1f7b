/*
 * Serializable row of the class-circle feed that serves both posts and ads, told apart by checkAd.
 * Post fields hold the content, author, time and CUID, with pictures, videos, comments and likes
 * as nested lists whose entries carry the post's CUID. Ad fields hold the slot number, link,
 * title, image, click count, size and text. Every column is a string, and the nested lists stay
 * null until set, so a reader must check for null before iterating.
 */
package com.example.tongxinyuan.entry;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A row of the class circle: a post (its pictures, videos, likes and comments; check = liked by
 * me), or with checkAd an ad (IsAd "1" an ad booked on the slot, "2" the slot's own picture).
 */
public class TeacherSelectGrowing implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * DES1 to DES6 have setters only, so they can be stored but not read back through this class.
	 */
	private String CONTENT, CREATE_TIME, CREATE_USER, CREATE_USER_NAME, CUID, DES1, DES2, DES3, DES4, DES5, DES6;
	/**
	 * Pictures and videos share the SelectPicTeacher type, so only the list an entry sits in tells
	 * which it is.
	 */
	private ArrayList<SelectPicTeacher> selectPic, selectVio;
	private ArrayList<SelectCommentTeacher> selectComment;
	private ArrayList<SelectPraiseTeacher> selectPraise;
	private boolean check, checkAd;
	/**
	 * IsAd is a string code, compared as text. CLICK_NUM, ADP_WIDTH and ADP_HEIGHT have setters
	 * only. ADCONTENT has a getter only, so it can be filled only by field name from outside.
	 */
	private String IsAd, ADP_NUM, LINK_SRC, TITLE, IMG_PATH, CLICK_NUM, ADP_WIDTH, ADP_HEIGHT, ADCONTENT;

	public String getCONTENT() {
		return CONTENT;
	}

	public void setCONTENT(String CONTENT) {
		this.CONTENT = CONTENT;
	}

	public String getCREATE_TIME() {
		return CREATE_TIME;
	}

	public void setCREATE_TIME(String CREATE_TIME) {
		this.CREATE_TIME = CREATE_TIME;
	}

	public String getCREATE_USER() {
		return CREATE_USER;
	}

	public void setCREATE_USER(String CREATE_USER) {
		this.CREATE_USER = CREATE_USER;
	}

	public String getCREATE_USER_NAME() {
		return CREATE_USER_NAME;
	}

	public void setCREATE_USER_NAME(String CREATE_USER_NAME) {
		this.CREATE_USER_NAME = CREATE_USER_NAME;
	}

	public String getCUID() {
		return CUID;
	}

	public void setCUID(String CUID) {
		this.CUID = CUID;
	}

	public void setDES1(String DES1) {
		this.DES1 = DES1;
	}

	public void setDES2(String DES2) {
		this.DES2 = DES2;
	}

	public void setDES3(String DES3) {
		this.DES3 = DES3;
	}

	public void setDES4(String DES4) {
		this.DES4 = DES4;
	}

	public void setDES5(String DES5) {
		this.DES5 = DES5;
	}

	public void setDES6(String DES6) {
		this.DES6 = DES6;
	}

	public ArrayList<SelectPicTeacher> getSelectPic() {
		return selectPic;
	}

	public void setSelectPic(ArrayList<SelectPicTeacher> selectPic) {
		this.selectPic = selectPic;
	}

	public ArrayList<SelectPicTeacher> getSelectVio() {
		return selectVio;
	}

	public void setSelectVio(ArrayList<SelectPicTeacher> selectVio) {
		this.selectVio = selectVio;
	}

	public ArrayList<SelectCommentTeacher> getSelectComment() {
		return selectComment;
	}

	public void setSelectComment(ArrayList<SelectCommentTeacher> selectComment) {
		this.selectComment = selectComment;
	}

	public ArrayList<SelectPraiseTeacher> getSelectPraise() {
		return selectPraise;
	}

	public void setSelectPraise(ArrayList<SelectPraiseTeacher> selectPraise) {
		this.selectPraise = selectPraise;
	}

	public boolean isCheck() {
		return check;
	}

	/**
	 * Changes only the flag; selectPraise is left alone, so toggling a like must update both to
	 * keep them consistent.
	 */
	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean isCheckAd() {
		return checkAd;
	}

	public void setCheckAd(boolean checkAd) {
		this.checkAd = checkAd;
	}

	public String getIsAd() {
		return IsAd;
	}

	public void setIsAd(String IsAd) {
		this.IsAd = IsAd;
	}

	public String getADP_NUM() {
		return ADP_NUM;
	}

	public void setADP_NUM(String ADP_NUM) {
		this.ADP_NUM = ADP_NUM;
	}

	public String getLINK_SRC() {
		return LINK_SRC;
	}

	public void setLINK_SRC(String LINK_SRC) {
		this.LINK_SRC = LINK_SRC;
	}

	public String getTITLE() {
		return TITLE;
	}

	public void setTITLE(String TITLE) {
		this.TITLE = TITLE;
	}

	public String getIMG_PATH() {
		return IMG_PATH;
	}

	public void setIMG_PATH(String IMG_PATH) {
		this.IMG_PATH = IMG_PATH;
	}

	public void setCLICK_NUM(String CLICK_NUM) {
		this.CLICK_NUM = CLICK_NUM;
	}

	public void setADP_WIDTH(String ADP_WIDTH) {
		this.ADP_WIDTH = ADP_WIDTH;
	}

	public void setADP_HEIGHT(String ADP_HEIGHT) {
		this.ADP_HEIGHT = ADP_HEIGHT;
	}

	public String getADCONTENT() {
		return ADCONTENT;
	}
}
