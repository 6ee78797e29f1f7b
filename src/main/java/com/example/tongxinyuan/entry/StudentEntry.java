/*
 * Serializable bean for one student row: its string fields pass through plain getters and setters
 * unchanged, and its two boolean list-state flags are read with isCheck() and isShow() but written
 * with setCheck() and setShow(), so their bean property names are check and show.
 */
package com.example.tongxinyuan.entry;

import java.io.Serializable;

//学生实体类
public class StudentEntry implements Serializable {

    /**
     * A fixed serial version keeps stored or passed instances readable as long as the field set
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;
    private String CUID;//学生ID
    private String SNAME;//学生名称
    private String SNUMBER;//学生学号
    private String JL_LEVEL;//标签
    private String CURRENT_DAY;
    private String ORG_ID;//机构
    /**
     * Both flags default to false, so a newly built entry starts unchecked and not shown until a
     * setter changes it.
     */
    private boolean isCheck;//是否选中
    private boolean isShow;//是否显示

    public String getCUID() {
        return CUID;
    }

    public void setCUID(String CUID) {
        this.CUID = CUID;
    }

    public String getJL_LEVEL() {
        return JL_LEVEL;
    }

    public void setJL_LEVEL(String JL_LEVEL) {
        this.JL_LEVEL = JL_LEVEL;
    }

    public String getCURRENT_DAY() {
        return CURRENT_DAY;
    }

    public void setCURRENT_DAY(String CURRENT_DAY) {
        this.CURRENT_DAY = CURRENT_DAY;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public String getSNAME() {
        return SNAME;
    }

    public void setSNAME(String SNAME) {
        this.SNAME = SNAME;
    }

    public String getSNUMBER() {
        return SNUMBER;
    }

    public void setSNUMBER(String SNUMBER) {
        this.SNUMBER = SNUMBER;
    }

    public String getORG_ID() {
        return ORG_ID;
    }

    public void setORG_ID(String ORG_ID) {
        this.ORG_ID = ORG_ID;
    }


}
