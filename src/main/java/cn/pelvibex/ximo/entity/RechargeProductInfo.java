/*
 * Describes one purchasable membership product as a Serializable bean: id, name, a length in days,
 * current and original prices, a first-purchase status, description content, a selection flag and
 * two store-specific product ids.
 */
package cn.pelvibex.ximo.entity;

import java.io.Serializable;

public class RechargeProductInfo implements Serializable {

    private int id;
    private String name;
    private int days;
    /**
     * now_price and origin_price are doubles, so arithmetic on them carries binary rounding. For
     * example, 0.1 + 0.2 yields 0.30000000000000004, so values should be formatted before display.
     */
    private double now_price;
    private double origin_price;
    /**
     * first_buy_status is an int, so callers compare it numerically; no mapping is defined here.
     */
    private int first_buy_status;
    private String content;
    /**
     * selected is local UI state, false by default, and is changed only through setSelected.
     */
    private boolean selected;
    /**
     * The two store id strings are kept separately, and the caller decides which one applies to a
     * purchase.
     */
    private String iap_project_id;
    private String huawei_project_id;

    public String getContent() {
        return content;
    }

    public int getDays() {
        return days;
    }

    public int getFirst_buy_status() {
        return first_buy_status;
    }

    public String getHuawei_project_id() {
        return huawei_project_id;
    }

    public String getIap_project_id() {
        return iap_project_id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getNow_price() {
        return now_price;
    }

    public double getOrigin_price() {
        return origin_price;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setFirst_buy_status(int first_buy_status) {
        this.first_buy_status = first_buy_status;
    }

    public void setHuawei_project_id(String huawei_project_id) {
        this.huawei_project_id = huawei_project_id;
    }

    public void setIap_project_id(String iap_project_id) {
        this.iap_project_id = iap_project_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNow_price(double now_price) {
        this.now_price = now_price;
    }

    public void setOrigin_price(double origin_price) {
        this.origin_price = origin_price;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
