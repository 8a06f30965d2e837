/*
 * Serializable description of one task offered on a poem detail screen: id, name, link, content,
 * image, a limit, a type, flower and reward counts, a done status and a selection flag. It is a
 * passive bean; progress and reward rules live with its callers.
 */
package cn.pelvibex.ximo.entity;

import java.io.Serializable;

public class PoemDetailTaskInfo implements Serializable {


    /**
     * Selected is public and capitalised, so it can be written directly as well as through
     * setSelected; both paths reach the same field, which defaults to false.
     */
    public boolean Selected;

    public boolean isSelected() {
        return Selected;
    }

    public void setSelected(boolean selected) {
        Selected = selected;
    }

    private int id;
    private String name;
    /**
     * url and image are raw strings; nothing here resolves them against a base address.
     */
    private String url;
    private String content;
    private String image;
    /**
     * limit and type are stored as given; their allowed values are not checked here.
     */
    private int limit;
    private int type;
    /**
     * need_flower_num, done_num, reward_num and reward_type are plain ints with no logic tying
     * them together. done_status is therefore not derived from done_num and must be set by the
     * caller.
     */
    private int need_flower_num;
    private int done_num;
    private int reward_num;
    private int reward_type;
    private int done_status;

    public String getContent() {
        return content;
    }

    public int getDone_num() {
        return done_num;
    }

    public int getDone_status() {
        return done_status;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public int getLimit() {
        return limit;
    }

    public String getName() {
        return name;
    }

    public int getNeed_flower_num() {
        return need_flower_num;
    }

    public int getReward_num() {
        return reward_num;
    }

    public int getReward_type() {
        return reward_type;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDone_num(int done_num) {
        this.done_num = done_num;
    }

    public void setDone_status(int done_status) {
        this.done_status = done_status;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeed_flower_num(int need_flower_num) {
        this.need_flower_num = need_flower_num;
    }

    public void setReward_num(int reward_num) {
        this.reward_num = reward_num;
    }

    public void setReward_type(int reward_type) {
        this.reward_type = reward_type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
