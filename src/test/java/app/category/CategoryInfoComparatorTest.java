/*
 * Sorts seven CategoryInfo items by index with the shared CategoryInfoComparator and checks the
 * order of the indexes that results.
 */
package app.category;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.pelvibex.ximo.entity.CategoryInfo;

public class CategoryInfoComparatorTest {

    /** The author index: "@" first, letters A to Z, "#" (names without a letter) last. */
    @Test
    public void atComesFirstLettersInOrderAndHashLast() {
        List<CategoryInfo> list = new ArrayList<>();
        // The input starts out of order, with C before A and # before @, and repeats A and # so
        // the expected list also shows that equal indexes end up side by side.
        for (String index : Arrays.asList("C", "#", "A", "@", "B", "#", "A")) {
            CategoryInfo info = new CategoryInfo();
            info.setIndex(index);
            list.add(info);
        }
        list.sort(CategoryInfoComparator.getInstance());
        List<String> sorted = new ArrayList<>();
        for (CategoryInfo info : list) {
            sorted.add(info.getIndex());
        }
        assertEquals(Arrays.asList("@", "A", "A", "B", "C", "#", "#"), sorted);
    }
}
