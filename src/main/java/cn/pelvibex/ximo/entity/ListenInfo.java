/*
 * Holds one listening or recording entry: ids, poem title and author text, two image paths, two
 * audio paths, timing strings, counters and a local selected flag. It is a plain getter-and-setter
 * bean whose facility field is declared after the accessors.
 */
package cn.pelvibex.ximo.entity;

/**
 * Unlike the other entity classes in this package, it does not implement Serializable, so it
 * cannot be passed through an Intent or Bundle as a Serializable extra.
 */
public class ListenInfo {

    private int id;
    private int userid;
    private String name;
    private String usermoblie;
    /**
     * tangshi_sound and sound are two separate audio path strings, and nothing here chooses
     * between them.
     */
    private String tangshi_sound;
    /**
     * fenshu is a double here, whereas AlumniCircleInfo keeps a field of the same name as a
     * String. Moving values between the two needs explicit conversion.
     */
    private double fenshu;
    /**
     * is_free is held as a double rather than a boolean, so callers test it numerically.
     */
    private double is_free;
    /**
     * times and author_times are Strings; no duration parsing is done in this class.
     */
    private String times;
    private String createtime;
    private String author_times;
    private String title;
    private String author;
    private String end_time;
    private String author_text;
    /**
     * thumb_picture and pic are independent image paths. The adapters in this package load one or
     * the other depending on the screen.
     */
    private String thumb_picture;
    /**
     * selected starts false and changes only through setSelected, so whoever drives the list owns
     * single- or multi-selection.
     */
    private boolean selected;
    /**
     * looks and finisheds are plain ints with no bounds or relation enforced.
     */
    private int looks;
    private int finisheds;
    private int tangshiid;
    private String pic;
    private String sound;
    private String username;

    public String getAuthor() {
        return author;
    }

    public String getAuthor_text() {
        return author_text;
    }

    public String getAuthor_times() {
        return author_times;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getEnd_time() {
        return end_time;
    }

    public int getFacility() {
        return facility;
    }

    public double getFenshu() {
        return fenshu;
    }

    public int getFinisheds() {
        return finisheds;
    }

    public int getId() {
        return id;
    }

    public double getIs_free() {
        return is_free;
    }

    public int getLooks() {
        return looks;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getSound() {
        return sound;
    }

    public String getTangshi_sound() {
        return tangshi_sound;
    }

    public int getTangshiid() {
        return tangshiid;
    }

    public String getThumb_picture() {
        return thumb_picture;
    }

    public String getTimes() {
        return times;
    }

    public String getTitle() {
        return title;
    }

    public int getUserid() {
        return userid;
    }

    public String getUsermoblie() {
        return usermoblie;
    }

    public String getUsername() {
        return username;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthor_text(String author_text) {
        this.author_text = author_text;
    }

    public void setAuthor_times(String author_times) {
        this.author_times = author_times;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setFacility(int facility) {
        this.facility = facility;
    }

    public void setFenshu(double fenshu) {
        this.fenshu = fenshu;
    }

    public void setFinisheds(int finisheds) {
        this.finisheds = finisheds;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_free(double is_free) {
        this.is_free = is_free;
    }

    public void setLooks(int looks) {
        this.looks = looks;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setTangshi_sound(String tangshi_sound) {
        this.tangshi_sound = tangshi_sound;
    }

    public void setTangshiid(int tangshiid) {
        this.tangshiid = tangshiid;
    }

    public void setThumb_picture(String thumb_picture) {
        this.thumb_picture = thumb_picture;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setUsermoblie(String usermoblie) {
        this.usermoblie = usermoblie;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * facility is declared after the methods but is an ordinary field, read and written by
     * getFacility and setFacility above.
     */
    private int facility;
}
