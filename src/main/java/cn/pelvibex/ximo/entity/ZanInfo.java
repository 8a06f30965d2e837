/*
 * Holds six plain values (an id, an object_id, a create time kept as text, and three create_user
 * values), each read and written by a direct getter and setter with no checks.
 */
package cn.pelvibex.ximo.entity;

import java.io.Serializable;

/**
 * Serializable with only String and int fields, so Java serialization of an instance depends on no
 * other class.
 */
public class ZanInfo implements Serializable {
    private String create_time;
    private int create_user;
    private String create_user_pic;
    private String create_user_text;
    private int id;
    /**
     * Unset ints read as 0 and unset Strings read as null.
     */
    private int object_id;

    public String getCreate_time() {
        return create_time;
    }

    public int getCreate_user() {
        return create_user;
    }

    public String getCreate_user_pic() {
        return create_user_pic;
    }

    public String getCreate_user_text() {
        return create_user_text;
    }

    public int getId() {
        return id;
    }

    public int getObject_id() {
        return object_id;
    }


    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setCreate_user(int create_user) {
        this.create_user = create_user;
    }

    public void setCreate_user_pic(String create_user_pic) {
        this.create_user_pic = create_user_pic;
    }

    public void setCreate_user_text(String create_user_text) {
        this.create_user_text = create_user_text;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setObject_id(int object_id) {
        this.object_id = object_id;
    }
}
