/*
 * Holds one alumni-circle post as a Serializable bean. The post carries a user's recorded reading
 * of a poem, the poem's title, author and images, the poster's profile fields, and praise and
 * comment counters. There is no logic, only a getter and setter per field. No serialVersionUID is
 * declared, so the default one is computed from the class shape. Adding, removing or renaming a
 * field therefore breaks reading previously serialized instances.
 */
package cn.pelvibex.ximo.entity;

import java.io.Serializable;

public class AlumniCircleInfo implements Serializable {

    private int id;
    /**
     * Three int ids (id, studysound_id, tangshiid) plus userid and learningid sit side by side,
     * and nothing links them. Callers must pick the one their request needs.
     */
    private int studysound_id;
    private int userid;
    private int tangshiid;
    private String title;
    private String pic;
    private String author_text;
    private String thumb_picture;
    /**
     * looks is an int while learing_sound_looks is a String, so a caller wanting the second as a
     * number has to parse it and handle a null or non-numeric value.
     */
    private int looks;
    private String createtime;
    private String learing_sound_looks;
    private int learningid;
    private String poetry_content;
    private String filepath;
    /**
     * fenshu and score are both kept as Strings, and neither is parsed or validated here.
     */
    private String fenshu;
    /**
     * is_vip is an int, not a boolean, so callers compare it against a number. This class defines
     * no mapping of its values.
     */
    private int is_vip;
    private String user_pic;
    private String username;
    /**
     * createtime, end_time and birth_date are stored as raw strings; no date parsing or formatting
     * happens in this class.
     */
    private String end_time;
    /**
     * has_zan, zan_nums and comment_nums are independent. Toggling has_zan through setHas_zan does
     * not adjust zan_nums, so a caller recording a praise must update both.
     */
    private boolean has_zan;
    private int zan_nums;
    private int comment_nums;
    private int facility;
    private String birth_date;
    /**
     * grade and userage are Strings even where their content may be numeric, so sorting or
     * comparing them is lexical unless the caller converts.
     */
    private String grade;
    private String userage;
    private String score;

    public String getAuthor_text() {
        return author_text;
    }

    public String getBirth_date() {
        return birth_date;
    }

    public int getComment_nums() {
        return comment_nums;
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

    public String getFenshu() {
        return fenshu;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getGrade() {
        return grade;
    }

    public int getId() {
        return id;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public String getLearing_sound_looks() {
        return learing_sound_looks;
    }

    public int getLearningid() {
        return learningid;
    }

    public int getLooks() {
        return looks;
    }

    public String getPic() {
        return pic;
    }

    public String getPoetry_content() {
        return poetry_content;
    }

    public String getScore() {
        return score;
    }

    public int getStudysound_id() {
        return studysound_id;
    }

    public int getTangshiid() {
        return tangshiid;
    }

    public String getThumb_picture() {
        return thumb_picture;
    }

    public String getTitle() {
        return title;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public String getUserage() {
        return userage;
    }

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public int getZan_nums() {
        return zan_nums;
    }

    public boolean isHas_zan() {
        return has_zan;
    }

    public void setAuthor_text(String author_text) {
        this.author_text = author_text;
    }

    public void setBirth_date(String birth_date) {
        this.birth_date = birth_date;
    }

    public void setComment_nums(int comment_nums) {
        this.comment_nums = comment_nums;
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

    public void setFenshu(String fenshu) {
        this.fenshu = fenshu;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setHas_zan(boolean has_zan) {
        this.has_zan = has_zan;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public void setLearing_sound_looks(String learing_sound_looks) {
        this.learing_sound_looks = learing_sound_looks;
    }

    public void setLearningid(int learningid) {
        this.learningid = learningid;
    }

    public void setLooks(int looks) {
        this.looks = looks;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPoetry_content(String poetry_content) {
        this.poetry_content = poetry_content;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setStudysound_id(int studysound_id) {
        this.studysound_id = studysound_id;
    }

    public void setTangshiid(int tangshiid) {
        this.tangshiid = tangshiid;
    }

    public void setThumb_picture(String thumb_picture) {
        this.thumb_picture = thumb_picture;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }

    public void setUserage(String userage) {
        this.userage = userage;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setZan_nums(int zan_nums) {
        this.zan_nums = zan_nums;
    }
}
