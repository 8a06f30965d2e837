/*
 * Holds one serializable set of user, learning and social values as plain fields, each read and
 * written by a getter and setter that work on the field directly, with no checks or conversion.
 * Several names look alike (create_time and createtime; pic, userpic and user_pic; id, user and
 * userid), but each is its own field, so setting one never changes another. Unset fields keep Java
 * defaults: 0 for ints, false for booleans, and null for strings and the list. The one exception
 * is object, which starts as an empty AttentionInfo.
 */
package cn.pelvibex.ximo.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable, so Java serialization of an instance also writes object and
 * tangshi_list. That succeeds only when the AttentionInfo held, the list implementation and each
 * TangShiInfo in it are serializable too.
 */
public class UserInfo implements Serializable {
    private int grade;  //用户等级
    /**
     * Kept as text, like birth_date, fenshu, score and Point; nothing here parses or validates
     * these values, so any check or conversion is left to the caller.
     */
    private String age;
    private String author_text;
    private String birth_date;
    private int comment_nums;  //评论数量
    private String content;
    private String create_time;
    private String createtime;
    private String end_time;
    private String expire_time;
    private String fenshu;
    private String filepath;
    /**
     * The only field that starts with an upper-case letter; its accessors are getPoint and
     * setPoint.
     */
    private String Point;
    private int follows;  //关注数
    private int id;  //数据ID
    private int zan_nums;  //赞的数量
    /**
     * Starts at 0, which equals the int default, so a fresh instance reads 0 until setIs_vip is
     * called. It is an int rather than a boolean, so any int value passed in is stored as given.
     */
    private int is_vip = 0;  //是否vip
    private String shuxiang;
    private String type_text;
    private int type;
    private int user;  //用户ID
    private boolean has_zan;
    private int learing_sound_looks;

    private int rank;
    /**
     * A boolean flag, not password text; isPassword returns it, and it stays false until it is
     * set.
     */
    private boolean password;
    private int poetry_num;
    /**
     * Created eagerly so that getObject returns a usable AttentionInfo on a fresh instance; only
     * setObject(null) makes it null.
     */
    private AttentionInfo object = new AttentionInfo();
    private boolean build_moblie;
    private String score;
    private String xunfeitxt;
    private String zodiac;
    private String time;
    private String tangshi_pic;
    private int object_id;
    /**
     * Because the name carries an is prefix, its accessors are isPlayButtonSelected and
     * setPlayButtonSelected, the pair a bean tool derives for a boolean property
     * playButtonSelected.
     */
    private boolean isPlayButtonSelected;
    /**
     * Null until setTangshi_list is called; the getter hands back this same list object, so
     * changes made through it show up in this instance.
     */
    private List<TangShiInfo> tangshi_list;

    private String name;
    private String pic;
    private int llnum;
    private String token;
    private String userpic;
    private String mobile;
    private String username;
    private String userfile;
    private int userid;
    private String user_pic;
    private String title;
    private String poem;
    private int tangshis_month_total;
    private boolean is_set_account;
    private int tangshis_total;   //总共学习的古诗数量
    private int learning_id;


    private int facility;
    private int scnum;  //收藏数
    private int stnum;
    private int study_times;

    private int studysound_id;

    /**
     * Each getter returns its field unchanged. Some getters read fields declared at the end of the
     * class, which Java allows because field order does not matter to methods.
     */
    public String getAge() {
        return age;
    }

    public String getAuthor_text() {
        return author_text;
    }

    public String getBirth_date() {
        return birth_date;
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

    public String getEnd_time() {
        return end_time;
    }

    public String getExpire_time() {
        return expire_time;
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

    public int getFollows() {
        return follows;
    }

    public int getGrade() {
        return grade;
    }

    public int getId() {
        return id;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public int getLearing_sound_looks() {
        return learing_sound_looks;
    }

    public int getLearning_id() {
        return learning_id;
    }

    public int getLearntime() {
        return learntime;
    }

    public int getLlnum() {
        return llnum;
    }

    public int getLooks() {
        return looks;
    }

    public String getMobile() {
        return mobile;
    }

    public int getMonth_rank() {
        return month_rank;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the held reference, not a copy, so edits to the returned AttentionInfo change this
     * instance.
     */
    public AttentionInfo getObject() {
        return object;
    }

    public int getObject_id() {
        return object_id;
    }

    public String getPic() {
        return pic;
    }

    public String getPoem() {
        return poem;
    }

    public int getPoetry_num() {
        return poetry_num;
    }

    public String getPoint() {
        return Point;
    }

    public int getRank() {
        return rank;
    }

    public String getReferee() {
        return referee;
    }

    public int getScnum() {
        return scnum;
    }

    public String getScore() {
        return score;
    }

    public String getShuxiang() {
        return shuxiang;
    }

    public int getStnum() {
        return stnum;
    }

    public int getStudy_times() {
        return study_times;
    }

    public int getStudysound_id() {
        return studysound_id;
    }

    public List<TangShiInfo> getTangshi_list() {
        return tangshi_list;
    }

    public String getTangshi_pic() {
        return tangshi_pic;
    }

    public int getTangshiid() {
        return tangshiid;
    }

    public int getTangshis_month_total() {
        return tangshis_month_total;
    }

    public int getTangshis_total() {
        return tangshis_total;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getToken() {
        return token;
    }

    public int getTotal_all() {
        return total_all;
    }

    public int getTotal_month() {
        return total_month;
    }

    public int getTotal_rank() {
        return total_rank;
    }

    public int getType() {
        return type;
    }

    public String getType_text() {
        return type_text;
    }

    public int getUser() {
        return user;
    }

    public int getUser_collection_id() {
        return user_collection_id;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public String getUserfile() {
        return userfile;
    }

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public int getUsernums() {
        return usernums;
    }

    public String getUserpic() {
        return userpic;
    }

    public String getXunfeitxt() {
        return xunfeitxt;
    }

    public int getZan_nums() {
        return zan_nums;
    }

    public String getZodiac() {
        return zodiac;
    }

    /**
     * Spelled moblie to match its field build_moblie; renaming either one changes the property
     * name seen by any reflection-based mapping of this class.
     */
    public boolean isBuild_moblie() {
        return build_moblie;
    }

    public boolean isHas_zan() {
        return has_zan;
    }

    public boolean isIs_set_account() {
        return is_set_account;
    }

    public boolean isPassword() {
        return password;
    }

    public boolean isPlayButtonSelected() {
        return isPlayButtonSelected;
    }

    /**
     * Reads today_issign, which is declared near the end of the class; it is false until
     * setToday_issign(true) is called.
     */
    public boolean isToday_issign() {
        return today_issign;
    }


    /**
     * Setters store the argument as it is, with no null checks, range checks or copying, so a null
     * String or list passed in is kept as null.
     */
    public void setAge(String age) {
        this.age = age;
    }

    public void setAuthor_text(String author_text) {
        this.author_text = author_text;
    }

    public void setBirth_date(String birth_date) {
        this.birth_date = birth_date;
    }

    public void setBuild_moblie(boolean build_moblie) {
        this.build_moblie = build_moblie;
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

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setExpire_time(String expire_time) {
        this.expire_time = expire_time;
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

    public void setFollows(int follows) {
        this.follows = follows;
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

    public void setIs_set_account(boolean is_set_account) {
        this.is_set_account = is_set_account;
    }

    /**
     * Overwrites the initial 0 with whatever int is given.
     */
    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public void setLearing_sound_looks(int learing_sound_looks) {
        this.learing_sound_looks = learing_sound_looks;
    }

    public void setLearning_id(int learning_id) {
        this.learning_id = learning_id;
    }

    public void setLearntime(int learntime) {
        this.learntime = learntime;
    }

    public void setLlnum(int llnum) {
        this.llnum = llnum;
    }

    public void setLooks(int looks) {
        this.looks = looks;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMonth_rank(int month_rank) {
        this.month_rank = month_rank;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Replaces the eagerly created AttentionInfo; passing null makes getObject return null
     * afterwards.
     */
    public void setObject(AttentionInfo object) {
        this.object = object;
    }

    public void setObject_id(int object_id) {
        this.object_id = object_id;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * Assigns the isPlayButtonSelected field; the parameter drops the is prefix, so it does not
     * shadow the field and no this qualifier is needed.
     */
    public void setPlayButtonSelected(boolean playButtonSelected) {
        isPlayButtonSelected = playButtonSelected;
    }

    public void setPoem(String poem) {
        this.poem = poem;
    }

    public void setPoetry_num(int poetry_num) {
        this.poetry_num = poetry_num;
    }

    /**
     * Writes the upper-case field Point directly; the lower-case parameter name point keeps the
     * two from clashing, so no this qualifier is needed.
     */
    public void setPoint(String point) {
        Point = point;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setReferee(String referee) {
        this.referee = referee;
    }

    public void setScnum(int scnum) {
        this.scnum = scnum;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setShuxiang(String shuxiang) {
        this.shuxiang = shuxiang;
    }

    public void setStnum(int stnum) {
        this.stnum = stnum;
    }

    public void setStudy_times(int study_times) {
        this.study_times = study_times;
    }

    public void setStudysound_id(int studysound_id) {
        this.studysound_id = studysound_id;
    }

    /**
     * Keeps the caller's own list, so any later changes the caller makes to that list are visible
     * through getTangshi_list.
     */
    public void setTangshi_list(List<TangShiInfo> tangshi_list) {
        this.tangshi_list = tangshi_list;
    }

    public void setTangshi_pic(String tangshi_pic) {
        this.tangshi_pic = tangshi_pic;
    }

    public void setTangshiid(int tangshiid) {
        this.tangshiid = tangshiid;
    }

    public void setTangshis_month_total(int tangshis_month_total) {
        this.tangshis_month_total = tangshis_month_total;
    }

    public void setTangshis_total(int tangshis_total) {
        this.tangshis_total = tangshis_total;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToday_issign(boolean today_issign) {
        this.today_issign = today_issign;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTotal_all(int total_all) {
        this.total_all = total_all;
    }

    public void setTotal_month(int total_month) {
        this.total_month = total_month;
    }

    public void setTotal_rank(int total_rank) {
        this.total_rank = total_rank;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setType_text(String type_text) {
        this.type_text = type_text;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public void setUser_collection_id(int user_collection_id) {
        this.user_collection_id = user_collection_id;
    }

    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }

    public void setUserfile(String userfile) {
        this.userfile = userfile;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUsernums(int usernums) {
        this.usernums = usernums;
    }

    public void setUserpic(String userpic) {
        this.userpic = userpic;
    }

    public void setXunfeitxt(String xunfeitxt) {
        this.xunfeitxt = xunfeitxt;
    }

    public void setZan_nums(int zan_nums) {
        this.zan_nums = zan_nums;
    }

    public void setZodiac(String zodiac) {
        this.zodiac = zodiac;
    }


    /**
     * These fields sit after all the methods but belong to the class like the rest; their getters
     * and setters appear above.
     */
    private int looks;  //浏览量
    private int learntime;
    private int month_rank;  //本月排名
    private int total_rank;  //累计排名
    private int total_month;
    private int total_all;
    private int user_collection_id;
    private boolean today_issign;
    private int usernums;
    private String referee;

    /**
     * Separate from id, object_id and learning_id; it is set only by its own setter.
     */
    private int tangshiid;
}
