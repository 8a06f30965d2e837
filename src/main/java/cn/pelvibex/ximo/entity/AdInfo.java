package cn.pelvibex.ximo.entity;

import java.io.Serializable;
import java.util.List;

/**
 * An advert of the home banner: type says what it opens (0 news or a web page, 1 a poem, 2 a
 * subject, 3 recharge) and object carries that target's id or address; platform_data lists the
 * platforms it is shown on.
 */
public class AdInfo implements Serializable {
    private String name;
    private String image;
    private int type;
    private String object;
    private List<Integer> platform_data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public List<Integer> getPlatform_data() {
        return platform_data;
    }

    public void setPlatform_data(List<Integer> platform_data) {
        this.platform_data = platform_data;
    }
}
