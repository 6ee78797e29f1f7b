/*
 * Adds getters for DES1, REVIEW_DETAIL and PARENT_CUID, fields declared protected in
 * SelectPraiseTeacher. That base class also supplies the setters and the serialization.
 */
package com.example.tongxinyuan.entry;

/**
 * A comment on a circle post: a like's fields plus the text, the comment it answers (PARENT_CUID,
 * "" for none) and the name of that comment's author (DES1).
 */
public class SelectCommentTeacher extends SelectPraiseTeacher {
	private static final long serialVersionUID = 1L;

	public String getDES1() {
		return DES1;
	}

	public String getREVIEW_DETAIL() {
		return REVIEW_DETAIL;
	}

	public String getPARENT_CUID() {
		return PARENT_CUID;
	}
}
