/*
 * Checks how recognised recital text is cut into lines. When the poem is given, the cuts follow
 * the poem's clauses whatever punctuation, spaces or line breaks the recital itself carries. When
 * it is not given, the recital's own marks decide where to cut. Each test compares the whole list,
 * so both the order and the number of lines matter.
 */
package cn.pelvibex.ximo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

/** The recital is cut into lines that follow the clauses of the poem. */
public class ReciteResultSplitUtilTest {

    private static final String POEM = "床前明月光，疑是地上霜。\n举头望明月，低头思故乡。";

    @Test
    public void aWholeRecitalGivesOneLinePerClause() {
        // The recital's comma, inner space and line break fall in different places from the
        // poem's, yet the four clauses come out whole, so the cut points come from the poem.
        assertEquals(Arrays.asList("床前明月光", "疑是地上霜", "举头望明月", "低头思故乡"),
                ReciteResultSplitUtil.splitReciteResult("床前明月光，疑是地上霜。举头 望明月，\n低头思故乡。", POEM));
    }

    @Test
    public void aShortRecitalStopsWhereItEnds() {
        assertEquals(Arrays.asList("床前明月光", "疑是"),
                ReciteResultSplitUtil.splitReciteResult("床前明月光，疑是", POEM));
        assertEquals(Arrays.asList("床前明月光"),
                ReciteResultSplitUtil.splitReciteResult("床前明月光。", POEM));
    }

    @Test
    public void whatGoesPastThePoemBecomesOneMoreLine() {
        // With no punctuation at all the four clauses still separate, and the two characters left
        // after the last clause become a fifth line.
        assertEquals(Arrays.asList("床前明月光", "疑是地上霜", "举头望明月", "低头思故乡", "李白"),
                ReciteResultSplitUtil.splitReciteResult("床前明月光疑是地上霜举头望明月低头思故乡李白", POEM));
    }

    @Test
    public void theRecognisersMarkerAndEmptyTextAreDropped() {
        assertEquals(Arrays.asList("床前明月光", "疑是地上霜"),
                ReciteResultSplitUtil.splitReciteResult("正常床前明月光，疑是地上霜正常", POEM));
        assertTrue(ReciteResultSplitUtil.splitReciteResult("", POEM).isEmpty());
        assertTrue(ReciteResultSplitUtil.splitReciteResult("床前", "").isEmpty());
        assertTrue(ReciteResultSplitUtil.splitReciteResult("。。", POEM).isEmpty());
    }

    @Test
    public void withoutThePoemTheRecitalIsCutAtItsOwnMarks() {
        assertEquals(Arrays.asList("床前明月光", "疑是地上霜", "举头望明月", "低头思故乡"),
                ReciteResultSplitUtil.splitReciteResult("床前明月光，疑是地上霜？举头 望明月。。正常低头思故乡\n"));
        assertTrue(ReciteResultSplitUtil.splitReciteResult("").isEmpty());
    }
}
