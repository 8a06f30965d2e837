package cn.pelvibex.ximo.entity;

import java.io.Serializable;

/**
 * A recharge order the server created; order_no goes back with the purchase result.
 */
public class RechargeOrderInfo implements Serializable {
    private String order_no;

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }
}
