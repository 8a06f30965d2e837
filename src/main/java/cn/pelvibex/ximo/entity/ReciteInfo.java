/*
 * Carries one recitation record as a flat set of private fields, each reached only through a plain
 * getter and setter pair, with no validation, conversion or derived values anywhere in the class.
 * The field names mirror the keys in the sample listing, so a renamed field should be matched
 * wherever those keys are produced or read. Numeric and boolean fields start at zero or false, and
 * string fields at null, until their setters run, so a reader can't tell an unset count from a
 * real zero.
 */
package cn.pelvibex.ximo.entity;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the JVM computes one from the class shape;
 * adding, removing or retyping a field changes it, and bytes written under the earlier shape then
 * fail to deserialize.
 */
public class ReciteInfo implements Serializable {

    /**
     * author_text : 宋代
     * birth_date : 生于643年9月
     * comment_nums : 12
     * content : 危楼高百尺，手可摘星辰，不敢高声语，恐惊天上人 注释危：高。百尺：形容楼极高。摘：用手取下。不敢高声说话，生怕惊吓了天上的神仙…注释姑且：同“聊且”，姑且。望：怨。烹葵莼（故意）吓唬。脱粟：粗米饭。注释抚事嗟今昔，凭今吊古人。山河犹在目，俎豆几回新?注释嗟：叹。凭：靠，同“倚”。吊：悬。俎豆：古代祭祀时盛祭品的器具。意谓俎豆一经举起就空了，应向生者且及祭祀时奠酒食，不必勞苦。注释飞蛾赴明烛，元知是祸水。火入五铖裂，逡巡变清泪。平生落拓志，意作裴航饵。易尽势所拘，致兹千愁积注释〕
     * createtime : hh:mm
     * end_time : 2017-01-14 10:14:47
     * facility : 1  设备
     * filepath :
     * grade : 80  评分
     * has_zan : false
     * id : 27
     * is_free : true  是否免费
     * learing_sound_looks : 收听数
     * learningid : 24539
     * pic :
     * poetry_content : 诗词内容
     * score : 93  综合评分
     * studysound_id :
     * tangshiid :
     * thumb_picture : 缩略图地址
     * title : 望岳
     * user_pic : 用户头像
     * userage : 用户年龄
     * userid : 用户ID
     * username : 用户名
     * xunfeitxt : 讯飞JSON格式文本
     * zan_nums : 点赞数
     */
    private int zan_nums;
    /**
     * Every String field stays null until it is set, so callers that display these fields must
     * handle null themselves.
     */
    private String author_text;
    private String birth_date;
    private int comment_nums;
    private String content;
    private String createtime;
    /**
     * end_time and createtime are kept as raw text and nothing here parses them, so whatever
     * format arrives is passed straight on to the code that shows it.
     */
    private String end_time;
    private int facility;
    private String filepath;
    private int grade;
    private boolean has_zan;
    private int id;
    private boolean is_free;
    private int learing_sound_looks;
    private int learningid;
    private String pic;
    private String poetry_content;
    /**
     * score is a double while grade is an int, so a sample value such as 93 is held as 93.0 here,
     * and a fractional score keeps its decimals.
     */
    private double score;
    private int studysound_id;
    private int tangshiid;
    private String thumb_picture;
    private String title;
    private String user_pic;
    /**
     * userage is text, not a number, so any arithmetic on it needs a parse step by the caller.
     */
    private String userage;
    private int userid;
    private String username;
    private String xunfeitxt;

    public String getAuthor_text() {
        return this.author_text;
    }

    public String getBirth_date() {
        return this.birth_date;
    }

    public int getComment_nums() {
        return this.comment_nums;
    }

    public String getContent() {
        return this.content;
    }

    public String getCreatetime() {
        return this.createtime;
    }

    public String getEnd_time() {
        return this.end_time;
    }

    public int getFacility() {
        return this.facility;
    }

    public String getFilepath() {
        return this.filepath;
    }

    public int getGrade() {
        return this.grade;
    }

    public int getId() {
        return this.id;
    }

    public int getLearing_sound_looks() {
        return this.learing_sound_looks;
    }

    public int getLearningid() {
        return this.learningid;
    }

    public String getPic() {
        return this.pic;
    }

    public String getPoetry_content() {
        return this.poetry_content;
    }

    /**
     * Returns the double as stored, and leaves any rounding for display to the caller.
     */
    public double getScore() {
        return this.score;
    }

    public int getStudysound_id() {
        return this.studysound_id;
    }

    public int getTangshiid() {
        return this.tangshiid;
    }

    public String getThumb_picture() {
        return this.thumb_picture;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUser_pic() {
        return this.user_pic;
    }

    public String getUserage() {
        return this.userage;
    }

    public int getUserid() {
        return this.userid;
    }

    public String getUsername() {
        return this.username;
    }

    public String getXunfeitxt() {
        return this.xunfeitxt;
    }

    public int getZan_nums() {
        return this.zan_nums;
    }

    /**
     * Boolean getters take the is prefix, which gives the names isHas_zan and isIs_free; code that
     * finds properties by JavaBeans naming expects exactly this form.
     */
    public boolean isHas_zan() {
        return this.has_zan;
    }

    public boolean isIs_free() {
        return this.is_free;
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

    public void setContent(String content) {
        this.content = content;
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

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setHas_zan(boolean has_zan) {
        this.has_zan = has_zan;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_free(boolean is_free) {
        this.is_free = is_free;
    }

    public void setLearing_sound_looks(int learing_sound_looks) {
        this.learing_sound_looks = learing_sound_looks;
    }

    public void setLearningid(int learningid) {
        this.learningid = learningid;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPoetry_content(String poetry_content) {
        this.poetry_content = poetry_content;
    }

    /**
     * Accepts any double, including negative values or NaN, because no range is enforced.
     */
    public void setScore(double score) {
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

    public void setXunfeitxt(String xunfeitxt) {
        this.xunfeitxt = xunfeitxt;
    }

    /**
     * Like every other setter, it overwrites the field with no check, so a count can be set
     * negative.
     */
    public void setZan_nums(int zan_nums) {
        this.zan_nums = zan_nums;
    }

}
