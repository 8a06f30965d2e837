/*
 * Carries one playlist item as mutable fields behind getters and setters, and bases identity on
 * poemId and reciteId alone, so List.indexOf, contains and remove find an item by those two ids
 * however its other fields differ. The two keys are mutable too, so changing either after the item
 * is in a hash-based set or map leaves it filed under its old hash.
 */
package cn.pelvibex.ximo.entity;

import java.io.Serializable;

/**
 * One item of a player's list: a poem with its audio and lyric, and for a learner's recital also
 * the recital, its learner and its counts. The audio duration is filled in by the player once known.
 */
public class PoemInfo implements Serializable {
    private int poemId;
    private String poemTitle;
    private String poemPic;
    private String poemDynasty;
    private String poemAuthor;
    private String poemContent;
    private String audioPath;
    private String audioLrc;
    /**
     * In milliseconds, as MediaPlayer.getDuration reports it; 0 until set.
     */
    private long audioDuration;
    private int learnId;
    private int reciteId;
    private int userId;
    private String userName;
    private String userPic;
    /**
     * The counts are ignored by equals, so updating them does not change which list item matches.
     */
    private int zanCount;
    private int commentCount;

    public int getPoemId() {
        return poemId;
    }

    public void setPoemId(int poemId) {
        this.poemId = poemId;
    }

    public String getPoemTitle() {
        return poemTitle;
    }

    public void setPoemTitle(String poemTitle) {
        this.poemTitle = poemTitle;
    }

    public String getPoemPic() {
        return poemPic;
    }

    public void setPoemPic(String poemPic) {
        this.poemPic = poemPic;
    }

    public String getPoemDynasty() {
        return poemDynasty;
    }

    public void setPoemDynasty(String poemDynasty) {
        this.poemDynasty = poemDynasty;
    }

    public String getPoemAuthor() {
        return poemAuthor;
    }

    public void setPoemAuthor(String poemAuthor) {
        this.poemAuthor = poemAuthor;
    }

    public String getPoemContent() {
        return poemContent;
    }

    public void setPoemContent(String poemContent) {
        this.poemContent = poemContent;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getAudioLrc() {
        return audioLrc;
    }

    public void setAudioLrc(String audioLrc) {
        this.audioLrc = audioLrc;
    }

    public long getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(long audioDuration) {
        this.audioDuration = audioDuration;
    }

    public int getLearnId() {
        return learnId;
    }

    public void setLearnId(int learnId) {
        this.learnId = learnId;
    }

    public int getReciteId() {
        return reciteId;
    }

    public void setReciteId(int reciteId) {
        this.reciteId = reciteId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public int getZanCount() {
        return zanCount;
    }

    public void setZanCount(int zanCount) {
        this.zanCount = zanCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * The same poem, or the same recital of it: the players' lists find an item again by poemId and
     * reciteId (0 for a plain poem), whatever titles, names or counts have changed since.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also turns away null, which returns false.
        if (!(o instanceof PoemInfo)) {
            return false;
        }
        PoemInfo other = (PoemInfo) o;
        // Two items of one poem with different reciteId values are different items, so a plain
        // poem and a learner's recital of it can share one list.
        return poemId == other.poemId && reciteId == other.reciteId;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal items hash alike: poemId 5 and
        // reciteId 2 give 31 * 5 + 2 = 157, the same as poemId 4 and reciteId 33, a collision that
        // equals then tells apart.
        return 31 * poemId + reciteId;
    }
}
