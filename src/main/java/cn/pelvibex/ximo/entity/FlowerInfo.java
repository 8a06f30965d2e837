package cn.pelvibex.ximo.entity;

import java.io.Serializable;

/**
 * One change of the flower balance: type 1 is a spend, any other type a gain of total_fee;
 * balance is what is left after it.
 */
public class FlowerInfo implements Serializable {
    private String description;
    private int type;
    private int total_fee;
    private String create_time;
    private int balance;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(int total_fee) {
        this.total_fee = total_fee;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }
}
