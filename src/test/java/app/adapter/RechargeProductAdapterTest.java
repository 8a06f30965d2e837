package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.pelvibex.ximo.entity.RechargeProductInfo;

@RunWith(RobolectricTestRunner.class)
public class RechargeProductAdapterTest {

    private static RechargeProductInfo product(String name, double now, double origin) {
        RechargeProductInfo info = new RechargeProductInfo();
        info.setName(name);
        info.setNow_price(now);
        info.setOrigin_price(origin);
        return info;
    }

    /** The product bought is the one chosen last; only it is flagged. */
    @Test
    public void oneProductIsChosenAtATime() {
        List<RechargeProductInfo> products = Arrays.asList(product("30天", 18, 30), product("365天", 128, 128));
        RechargeProductAdapter adapter = new RechargeProductAdapter(RuntimeEnvironment.getApplication(), products);
        List<String> events = new ArrayList<>();
        adapter.setOnProductSelectListener(new RechargeProductAdapter.ProductSelectListener() {
            @Override
            public void onProductSelected(int position) {
                events.add("selected " + position);
            }

            @Override
            public void onProductReselected(int position) {
                events.add("reselected " + position);
            }
        });
        assertNull(adapter.getSelectedProduct());

        adapter.setSelectedPosition(0);
        adapter.setSelectedPosition(1);
        adapter.setSelectedPosition(1);
        adapter.setSelectedPosition(2);
        assertEquals(Arrays.asList("selected 0", "selected 1", "reselected 1"), events);
        assertEquals("365天", adapter.getSelectedProduct().getName());
        assertFalse(products.get(0).isSelected());
        assertTrue(products.get(1).isSelected());
    }

    /** A discount shows the struck-through original price; no discount hides it. */
    @Test
    public void theOriginalPriceShowsOnlyForADiscount() {
        Application app = RuntimeEnvironment.getApplication();
        RechargeProductAdapter adapter = new RechargeProductAdapter(app, Arrays.asList(product("30天", 18, 30), product("365天", 128, 128)));
        RechargeProductAdapter.ProductViewHolder holder = adapter.createViewHolder(new FrameLayout(app), 0);

        adapter.bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.originPrice.getVisibility());
        assertTrue((holder.originPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("¥18", holder.nowPrice.getText().toString());
        assertEquals("原价￥30", holder.originPrice.getText().toString());

        adapter.bindViewHolder(holder, 1);
        assertEquals(View.INVISIBLE, holder.originPrice.getVisibility());
    }
}
