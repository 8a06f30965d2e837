package app.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.CategoryInfo;

@RunWith(RobolectricTestRunner.class)
public class CategoryAdapterTest {

    private static CategoryInfo author(String name, String index) {
        CategoryInfo info = new CategoryInfo();
        info.setName(name);
        info.setIndex(index);
        return info;
    }

    /** In the sorted author list only the first author of each letter shows that letter */
    @Test
    public void theLetterHeadsOnlyTheFirstAuthorOfItsGroup() {
        Application app = RuntimeEnvironment.getApplication();
        CategoryAdapter adapter = new CategoryAdapter(app, null);
        adapter.setNewData(Arrays.asList(author("李白", "L"), author("刘禹锡", "L"), author("孟浩然", "M")));

        int[] expected = {View.VISIBLE, View.GONE, View.VISIBLE};
        for (int i = 0; i < expected.length; i++) {
            CategoryAdapter.CategoryHolder holder = adapter.createViewHolder(new FrameLayout(app), 0);
            adapter.bindViewHolder(holder, i);
            TextView index = holder.itemView.findViewById(R.id.tv_category_index);
            TextView name = holder.itemView.findViewById(R.id.tv_category_name);
            assertEquals(adapter.getItemInfo(i).getName(), name.getText().toString());
            assertEquals(expected[i], index.getVisibility());
        }
    }
}
