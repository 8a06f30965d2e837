/*
 * Orders category items by their one-letter index: "@" before everything, "#" after everything,
 * and other indexes by String.compareTo, so "A" precedes "B".
 */
package app.category;

import cn.pelvibex.ximo.entity.CategoryInfo;

import java.util.Comparator;

/**
 * usage：分类列表按首字母A～Z的排序比较器
 */

public class CategoryInfoComparator implements Comparator<CategoryInfo> {

    /**
     * 比较器类的实例
     */
    private static CategoryInfoComparator instance;

    /**
     * 获取比较器类的单例
     */
    public static CategoryInfoComparator getInstance() {
        if (instance == null) {
            instance = new CategoryInfoComparator();
        }
        return instance;
    }


    /**
     * 比较方法
     */
    @Override
    public int compare(CategoryInfo o1, CategoryInfo o2) {
        //首字母为@符号时排在最前面，为#符号时排在最后面
        if (o1.getIndex().equals(o2.getIndex())) {
            return 0;
        }
        // Equal indexes were already handled above, so "@" against "#" gives -1 and "#" against
        // "A" gives 1.
        if (o1.getIndex().equals("@") || o2.getIndex().equals("#")) {
            return -1;
        }else if (o1.getIndex().equals("#") || o2.getIndex().equals("@")) {
            return 1;
        }
        return o1.getIndex().compareTo(o2.getIndex());
    }
}
