/*
 * Holds one poem record covering author, text, counters, timestamps and user fields, all as
 * private fields behind plain getters and setters with no checks or derived values. The names
 * match the sample listing, plus is_learned and duration, which the listing leaves out. The ints
 * and the long start at zero, the booleans at false and the strings at null until they are set, so
 * an unset field reads the same as a genuine zero, false or absent value.
 */
package cn.pelvibex.ximo.entity;

import java.io.Serializable;

public class TangShiInfo implements Serializable {

    /**
     * This value is declared explicitly, so the serialized form stays compatible when fields are
     * added. Changing the number makes data written under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 536871008L;
    /**
     * author : 汉乐府
     * author_text : 简介
     * comment_nums : 23
     * content : 诗词内容
     * create_time : 0000-00-00 00:00:00
     * createtime : hh:mm
     * dynasty : 朝代
     * end_time : 2017-01-14 10:14:47
     * facility : 设备
     * filepath :
     * finisheds : 是否学习
     * has_zan : true
     * id : 24539
     * learing_sound_looks : 朗诵听过人数
     * looks : 浏览数
     * pic : file
     * poetry_content : 诗词内容
     * poetry_id : 5
     * score : 0
     * studysound_id :
     * subject_name : 主题名称
     * tangshiid : 24539
     * thumb_picture : file
     * title : 陌上花
     * user_pic : 用户头像
     * userid : 1
     * username : 用户名
     * voice :
     * zan_nums : 点赞数
     */

    private String author;
    private String author_text;
    private int comment_nums;
    private String content;
    /**
     * create_time and createtime are separate fields with separate accessors, so setting one
     * leaves the other unchanged.
     */
    private String create_time;
    private String createtime;
    private String dynasty;
    private String end_time;
    private int facility;
    private String filepath;
    /**
     * finisheds is an int, not a boolean, and nothing here limits it to 0 or 1.
     */
    private int finisheds;
    private boolean has_zan;
    /**
     * id, poetry_id and tangshiid are three independent ints. In the sample listing, id and
     * tangshiid carry the same number, but nothing here keeps them equal.
     */
    private int id;
    private int learing_sound_looks;
    private String pic;
    private String poetry_content;
    private int poetry_id;
    /**
     * score is a String in this class, so it must be parsed before any arithmetic, and it is null
     * if it was never set.
     */
    private String score;
    private int studysound_id;
    private String subject_name;
    private int tangshiid;
    private String thumb_picture;
    private String title;
    private String user_pic;
    private int userid;
    private String username;
    private String voice;
    private int zan_nums;
    private int looks;
    /**
     * is_learned is a boolean separate from finisheds, and this class never keeps the two in step.
     */
    private boolean is_learned;
    /**
     * duration is a long, so it can hold values beyond the int range; the class sets no unit or
     * bound on it.
     */
    private long duration;

    /**
     * Returns 0 until setDuration is called.
     */
    public long getDuration() {
        return duration;
    }

    public int getLooks() {
        return looks;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthor_text() {
        return author_text;
    }

    public int getComment_nums() {
        return comment_nums;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getDynasty() {
        return dynasty;
    }

    public String getEnd_time() {
        return end_time;
    }

    public int getFacility() {
        return facility;
    }

    public String getFilepath() {
        return filepath;
    }

    public int getFinisheds() {
        return finisheds;
    }

    /**
     * Boolean getters use the is prefix, which gives isHas_zan here and isIs_learned further down.
     */
    public boolean isHas_zan() {
        return has_zan;
    }

    public int getId() {
        return id;
    }

    public int getLearing_sound_looks() {
        return learing_sound_looks;
    }

    public String getPic() {
        return pic;
    }

    public String getPoetry_content() {
        return poetry_content;
    }

    public int getPoetry_id() {
        return poetry_id;
    }

    /**
     * Returns the stored text unchanged, so callers that compare scores numerically must parse it
     * and handle null or non-numeric text.
     */
    public String getScore() {
        return score;
    }

    public int getStudysound_id() {
        return studysound_id;
    }

    public String getSubject_name() {
        return subject_name;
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

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getVoice() {
        return voice;
    }

    public int getZan_nums() {
        return zan_nums;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthor_text(String author_text) {
        this.author_text = author_text;
    }

    public void setComment_nums(int comment_nums) {
        this.comment_nums = comment_nums;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setDynasty(String dynasty) {
        this.dynasty = dynasty;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setFacility(int facility) {
        this.facility = facility;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setFinisheds(int finisheds) {
        this.finisheds = finisheds;
    }

    public void setHas_zan(boolean has_zan) {
        this.has_zan = has_zan;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLearing_sound_looks(int learing_sound_looks) {
        this.learing_sound_looks = learing_sound_looks;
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

    public void setPoetry_id(int poetry_id) {
        this.poetry_id = poetry_id;
    }

    /**
     * Stores the text as given, so an empty or non-numeric score is accepted.
     */
    public void setScore(String score) {
        this.score = score;
    }

    public void setStudysound_id(int studysound_id) {
        this.studysound_id = studysound_id;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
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

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public void setZan_nums(int zan_nums) {
        this.zan_nums = zan_nums;
    }

    public boolean isIs_learned() {
        return is_learned;
    }

    public void setIs_learned(boolean is_learned) {
        this.is_learned = is_learned;
    }

    /**
     * Sets the value that getDuration reads; any long, including a negative one, is stored.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }
}
