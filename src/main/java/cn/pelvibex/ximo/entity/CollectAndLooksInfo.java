/*
 * Serializable holder of one collected or viewed poem, with getters and setters only and no
 * checks. It carries three integer ids that are easy to confuse, and of these only tangshiid names
 * the poem itself.
 */
package cn.pelvibex.ximo.entity;

import java.io.Serializable;

/**
 * A poem the user collected or looked at. cid is the collect record's id, the id the poem keeps as
 * its myshoucangid; tangshiid is the poem's own id.
 */
public class CollectAndLooksInfo implements Serializable {
    private int id;
    private int cid;
    /**
     * Use this, not id or cid, where the poem itself must be identified.
     */
    private int tangshiid;
    private String title;
    private String author;
    private String thumb_picture;
    private int finisheds;
    private int facility;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getTangshiid() {
        return tangshiid;
    }

    public void setTangshiid(int tangshiid) {
        this.tangshiid = tangshiid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getThumb_picture() {
        return thumb_picture;
    }

    public void setThumb_picture(String thumb_picture) {
        this.thumb_picture = thumb_picture;
    }

    public int getFinisheds() {
        return finisheds;
    }

    public void setFinisheds(int finisheds) {
        this.finisheds = finisheds;
    }

    public int getFacility() {
        return facility;
    }

    public void setFacility(int facility) {
        this.facility = facility;
    }
}
