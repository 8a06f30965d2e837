/*
 * Serializable month entry with a display name, a year_month string and a selection flag used by a
 * month picker list.
 */
package cn.pelvibex.ximo.entity;

import java.io.Serializable;

public class MonthInfo implements Serializable {
    private String name;
    private String year_month;
    /**
     * isSelect starts false, so a freshly built list has no month highlighted until a caller sets
     * one.
     */
    private boolean isSelect = false;

    /**
     * getImage and setImage read and write year_month; there is no separate image field, so
     * callers receive the year_month string.
     */
    public String getImage() {
        return year_month;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setImage(String year_month) {
        this.year_month = year_month;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
