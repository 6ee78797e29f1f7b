/*
 * Serializable bean holding three strings, each stored and returned as given by its getter and
 * setter pair, with no validation or conversion, so a null value stays null.
 */
package com.example.tongxinyuan.entry;

import java.io.Serializable;

public class HonorEntry implements Serializable {


    /**
     * A fixed serial version keeps earlier serialized instances readable as long as the field set
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;
    private String DES1;//理由
    private String CURRENT_DAY;//时间
    private String JL_LEVEL;


    public String getDES1() {
        return DES1;
    }

    public void setDES1(String DES1) {
        this.DES1 = DES1;
    }

    public String getCURRENT_DAY() {
        return CURRENT_DAY;
    }

    public void setCURRENT_DAY(String CURRENT_DAY) {
        this.CURRENT_DAY = CURRENT_DAY;
    }

    public String getJL_LEVEL() {
        return JL_LEVEL;
    }

    public void setJL_LEVEL(String JL_LEVEL) {
        this.JL_LEVEL = JL_LEVEL;
    }


}
