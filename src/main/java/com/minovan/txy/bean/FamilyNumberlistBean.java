/*
 * Four strings with plain accessors. Each setter stores its value as given, null included, and
 * nothing keeps name and ptitle in step, so callers must set both together.
 */
package com.minovan.txy.bean;

/** A family member of a child, as txyUserinfo/selectParentsService gives it. */
public class FamilyNumberlistBean {

	private String name;// 称谓（爸爸、妈妈...）
	private String username;// 账号（手机号）
	private String pname;// 姓名
	private String ptitle;// 称谓编码

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getPtitle() {
		return ptitle;
	}

	public void setPtitle(String ptitle) {
		this.ptitle = ptitle;
	}
}
