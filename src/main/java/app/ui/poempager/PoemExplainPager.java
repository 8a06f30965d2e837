/*
 * Shows a poem's translation, commentary, author introduction and explanation in four text views.
 * It requests the same poem detail endpoint, by id, as PoemContentPager. A request starts when
 * onShow finds the page not loaded or in error, or when reload or the reload button is used. The
 * callback then either fills the texts in the loaded state or switches to the error state.
 */
package app.ui.poempager;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.TangShiDetailInfo;

import com.alibaba.fastjson.JSON;

import app.http.HttpClient;
import app.http.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class PoemExplainPager extends PoemPager {

    protected TextView translateView;
    protected TextView commentView;
    protected TextView authorIntroView;
    protected TextView explainView;

    public PoemExplainPager(Context context, String name, int poemId) {
        super(context, name, poemId);
    }

    private void onReloadClick(View v) {
        showState(1);
        loadDetail();
    }

    private void loadDetail() {
        String url = NetworkUtils.buildBaseUrl("api/poetry_detail_new/");
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(poemId));

        HttpClient.getInstance().getWithParams(url, params, new ExplainCallback());
    }

    @Override
    public void reset() {
        // Only the translation text is cleared; the other three keep their old text, hidden in
        // state 0, until the next successful load overwrites them.
        showState(0);
        translateView.setText("");
    }

    @Override
    public void onShow() {
        if (state == 0 || state == 3) {
            showState(1);
            loadDetail();
        }
    }

    @Override
    public void bindListeners() {
        reloadButton.setOnClickListener((v) -> onReloadClick(v));
    }

    @Override
    public void initViews() {
        // The base initViews does nothing; this method runs from the PoemPager constructor, before
        // this class's constructor body.
        super.initViews();

        rootView = View.inflate(activity, R.layout.pager_poem_explain, null);
        loadingView = rootView.findViewById(R.id.load_ing);
        successView = rootView.findViewById(R.id.load_success);
        translateView = rootView.findViewById(R.id.translate);
        commentView = rootView.findViewById(R.id.comment);
        authorIntroView = rootView.findViewById(R.id.author_intro);
        explainView = rootView.findViewById(R.id.explain);
        errorView = rootView.findViewById(R.id.load_error);
        reloadButton = rootView.findViewById(R.id.btn_reloading);
        emptyView = rootView.findViewById(R.id.load_empty);

        // Starting in state 0 makes the first onShow trigger loading.
        showState(0);
    }

    @Override
    public void reload() {
        showState(1);
        loadDetail();
    }

    private class ExplainCallback implements HttpClient.JsonCallback {

        @Override
        public void onError(Throwable e, boolean isOnCallback) {
            showState(3);
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            showState(3);
        }

        @Override
        public void onSuccess(String result) {
            // A parse failure is printed and leaves detailInfo null, which leads to the error
            // state below.
            TangShiDetailInfo detailInfo = null;
            try {
                detailInfo = JSON.parseObject(result, TangShiDetailInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (detailInfo != null) {
                // 加载背景图
                activity.loadBackground(detailInfo.getPic());

                // The loaded view is shown before the texts are filled; a null field shows as
                // empty text in its TextView.
                showState(2);
                translateView.setText(detailInfo.getTranslate());
                commentView.setText(detailInfo.getComment());
                authorIntroView.setText(detailInfo.getAuthor_intro());
                explainView.setText(detailInfo.getExplain());

            } else {
                showState(3);
            }
        }
    }
}
