/*
 * Shows a poem's title, author and text as a list of sentences, each split into per-character
 * entries with their pinyin. Showing the page or pressing reload sets the loading state and
 * requests the poem detail by id. The callback fills the title, author and background, then parses
 * the text on a new thread and posts the finished rows, or the error state, back to the UI thread.
 * Adapter clicks either speak a character's reading through the activity's player or open a lookup
 * page for that character. Fields are assigned in initViews, which the PoemPager constructor calls
 * before bindListeners.
 */
package app.ui.poempager;

import app.adapter.ContentAdapter;
import app.http.HttpClient;
import app.http.NetworkUtils;
import app.util.RecyclerViewUtil;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.activity.WordExplainActivity;
import cn.pelvibex.ximo.entity.TangShiDetailInfo;
import cn.pelvibex.ximo.entity.TangShiHangInfo;
import cn.pelvibex.ximo.entity.WordInfo;
import cn.pelvibex.ximo.util.PinYinUtil;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoemContentPager extends PoemPager {

    protected TextView titleView;
    protected TextView authorView;
    protected RecyclerView contentList;
    private ContentAdapter adapter;

    public PoemContentPager(Context context, String name, int poemId) {
        super(context, name, poemId);
    }

    /**
     * Called at the end of initViews, so the adapter already exists when the base constructor next
     * runs bindListeners, which dereferences it.
     */
    private void setupContentList() {
        RecyclerViewUtil.setVerticalList(activity, contentList);
        adapter = new ContentAdapter(activity, null);
        contentList.setAdapter(adapter);
    }

    private void onReloadClick(View v) {
        showState(1);
        loadPoemDetail();
    }

    private void onToneWordClick(int hang, int pos, WordInfo wordInfo) {
        activity.initTts();
        // Passes tone_word rather than the word, so the text handed to the player includes any
        // parenthesised reading that parseSentences merged in.
        activity.getPoemPlayer().speak(wordInfo.getTone_word());
    }

    private void onWordClick(int hang, int pos, WordInfo wordInfo) {
        // Opens the explanation screen, passing a lookup URL for this single character in the
        // "url" extra.
        Intent intent = new Intent(activity, WordExplainActivity.class);
        intent.putExtra("url", "https://hanyu.baidu.com/zici/s?wd=" + wordInfo.getWord());
        activity.startActivity(intent);
    }

    private void loadPoemDetail() {
        // Uses the same endpoint and id parameter as PoemExplainPager; each call creates a fresh
        // ContentCallback.
        String url = NetworkUtils.buildBaseUrl("api/poetry_detail_new/");
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(poemId));

        HttpClient.getInstance().getWithParams(url, params, new ContentCallback());
    }

    @Override
    public void reset() {
        // Returning to state 0 with no rows means the next onShow fetches the poem again and
        // rebuilds the list from scratch.
        showState(0);
        if (adapter != null) {
            adapter.clear();
        }
    }

    @Override
    public void onShow() {
        // Fetches only from the not-loaded (0) and error (3) states, so switching back to a page
        // that is loading, loaded or empty starts no second request.
        if (state == 0 || state == 3) {
            showState(1);
            loadPoemDetail();
        }
    }

    @Override
    public void bindListeners() {
        reloadButton.setOnClickListener((v) -> onReloadClick(v));
        adapter.setOnToneWordClickListener((hang, pos, wordInfo) -> onToneWordClick(hang, pos, wordInfo));
        adapter.setOnWordClickListener((hang, pos, wordInfo) -> onWordClick(hang, pos, wordInfo));
    }

    @Override
    public void initViews() {
        // Runs inside the PoemPager constructor, before this class's constructor body, so the
        // fields assigned here must stay without initializers or they would be reset afterwards.
        rootView = View.inflate(activity, R.layout.pager_poem_content, null);
        loadingView = rootView.findViewById(R.id.load_ing);
        successView = rootView.findViewById(R.id.load_success);
        titleView = rootView.findViewById(R.id.tv_poem_name);
        authorView = rootView.findViewById(R.id.tv_poem_author);
        contentList = rootView.findViewById(R.id.rv_poem_content);
        errorView = rootView.findViewById(R.id.load_error);
        reloadButton = rootView.findViewById(R.id.btn_reloading);
        emptyView = rootView.findViewById(R.id.load_empty);

        // Disables nested scrolling for the list, so its scroll events are not dispatched to a
        // nested-scrolling parent.
        contentList.setNestedScrollingEnabled(false);

        showState(0);
        setupContentList();
    }

    @Override
    public void reload() {
        showState(1);
        loadPoemDetail();
    }

    private class ContentCallback implements HttpClient.JsonCallback {

        /**
         * Switches to the loaded state and replaces all rows; it is only reached through
         * runOnUiThread.
         */
        private void showContent(List contents) {
            showState(2);
            adapter.setNewData(contents);
        }

        /**
         * Builds one TangShiHangInfo row for each piece of text between full-width commas and full
         * stops. The pronunciation text is split the same way and indexed in parallel with the
         * plain text, so both must yield matching pieces in the same order. If the plain text has
         * fewer pieces, an index goes out of bounds and the page ends in the error state.
         */
        private void parseSentences(String toneContent, String content) {
            // Any exception here is printed and the pager shows the error state instead of the
            // content.
            try {
                List contents = new ArrayList();
                if (!TextUtils.isEmpty(toneContent)) { // 有拼音诗文
                    String[] contentHangList = content.split("，");
                    String[] toneContentHangList = toneContent.split("，");

                    for (int i = 0; i < toneContentHangList.length; i++) {
                        String[] contentItemList = contentHangList[i].split("。");
                        String[] toneContentItemList = toneContentHangList[i].split("。");

                        for (int z = 0; z < toneContentItemList.length; z++) {
                            TangShiHangInfo hangInfo = new TangShiHangInfo();

                            // 去除其他字符
                            String sentence = contentItemList[z].replaceAll("\\n", "").replaceAll("\\r", "").replaceAll(" ", "");
                            // Both strings lose line breaks, carriage returns and spaces, so
                            // positions in the plain sentence line up with the non-bracket
                            // characters of the pronunciation sentence.
                            String toneSentence = toneContentItemList[z].replaceAll("\\n", "").replaceAll("\\r", "").replaceAll(" ", "");

                            // 遍历句子中的每个字
                            int index = 0;
                            List wordInfoList = new ArrayList();
                            StringBuilder builder = null;
                            // Walks the pronunciation sentence one character at a time. Each
                            // character outside brackets becomes a new WordInfo, and a bracket
                            // group right after it is merged into that entry. For example, tone
                            // text 行(hang2)路 with the sentence 行路 yields two entries: the first
                            // with tone_word 行(hang2), the second with 路.
                            for (int k = 0; k < toneSentence.length(); k++) {
                                String curWord = toneSentence.substring(k, k + 1);
                                if (curWord.equals("(")) {
                                    // The builder starts from the tone_word of the most recently
                                    // added entry; a '(' before any character fails on get(0) and
                                    // lands in the error state.
                                    builder = new StringBuilder();
                                    builder.append(((WordInfo) wordInfoList.get(index)).getTone_word());
                                    builder.append("(");
                                } else if (curWord.matches("[a-zA-Z0-9]")) { // 参与组合读音的字符
                                    // Letters and digits before the first '(' are dropped, because
                                    // the builder is still null.
                                    if (builder != null) {
                                        builder.append(curWord);
                                    }
                                } else if (curWord.equals(")")) {
                                    if (builder != null) {
                                        builder.append(")");
                                        String tone_word = builder.toString();
                                        WordInfo wordInfo = (WordInfo) wordInfoList.get(index);

                                        // 获取字词的读音
                                        String[] arr = PinYinUtil.getPinYinArr(wordInfo.getTone_word());
                                        // Takes the first reading of the bare character whose text
                                        // appears in the merged string and uses its position as
                                        // the reading index; if none matches, the spell set from
                                        // reading 0 stays.
                                        for (int t = 0; t < arr.length; t++) {
                                            if (tone_word.contains(arr[t])) {
                                                wordInfo.setSpell(PinYinUtil.getPinYin(wordInfo.getTone_word(), t));
                                                break;
                                            }
                                        }

                                        // Overwritten only after the lookup above, which needs the
                                        // bare character.
                                        wordInfo.setTone_word(tone_word);
                                    }

                                } else {
                                    // index is the position the new entry will take, and the plain
                                    // sentence supplies the character at that same position. The
                                    // plain sentence therefore needs at least as many characters
                                    // as the pronunciation sentence has outside brackets.
                                    index = wordInfoList.size();
                                    String pinyin = PinYinUtil.getPinYin(curWord, 0);
                                    String word = sentence.substring(index, index + 1);
                                    WordInfo wordInfo = new WordInfo();
                                    wordInfo.setSpell(pinyin);
                                    wordInfo.setWord(word);
                                    wordInfo.setTone_word(curWord);
                                    wordInfoList.add(wordInfo);
                                }
                            }
                            hangInfo.setSentence(sentence);
                            hangInfo.setTone_sentence(toneSentence);
                            hangInfo.setWords(wordInfoList);
                            contents.add(hangInfo);
                        }
                    }

                } else {
                    // Without pronunciation text, every character gets its default reading (index
                    // 0) and the sentence doubles as the tone sentence.
                    String[] contentList = content.split("，");
                    for (int j = 0; j < contentList.length; j++) {
                        String[] contentItemList = contentList[j].split("。");
                        for (int z = 0; z < contentItemList.length; z++) {
                            TangShiHangInfo hangInfo = new TangShiHangInfo();
                            String sentence = contentItemList[z].replaceAll("\\n", "").replaceAll("\\r", "").replaceAll(" ", "");
                            List wordInfoList = new ArrayList();
                            for (int k = 0; k < sentence.length(); k++) {
                                WordInfo wordInfo = new WordInfo();
                                String word = sentence.substring(k, k + 1);
                                String pinyin = PinYinUtil.getPinYin(word, 0);
                                wordInfo.setSpell(pinyin);
                                wordInfo.setWord(word);
                                wordInfo.setTone_word(word);
                                wordInfoList.add(wordInfo);
                            }
                            hangInfo.setSentence(sentence);
                            hangInfo.setTone_sentence(sentence);
                            hangInfo.setWords(wordInfoList);
                            contents.add(hangInfo);
                        }
                    }
                }
                // This method runs on the worker thread started in onSuccess, so the finished list
                // reaches the adapter only via the UI thread.
                activity.runOnUiThread(() -> showContent(contents));

            } catch (Exception e) {
                e.printStackTrace();
                activity.runOnUiThread(() -> showState(3));
            }

        }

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
            // A body that fastjson cannot parse leaves detailInfo null and falls through to the
            // error state.
            TangShiDetailInfo detailInfo = null;
            try {
                detailInfo = JSON.parseObject(result, TangShiDetailInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (detailInfo != null) {
                activity.loadBackground(detailInfo.getPic());

                // Title, author and background are set before parsing; the success view stays
                // hidden until showContent switches to state 2.
                titleView.setText(detailInfo.getTitle());
                authorView.setText(detailInfo.getAuthor_times() + "·" + detailInfo.getAuthor_text());
                // 处理诗文
                final String content = detailInfo.getContent().trim();
                // Missing pronunciation text stays null, which TextUtils.isEmpty treats like
                // empty, sending parsing down the plain branch.
                final String toneContent = detailInfo.getContent_tone() == null ? null : detailInfo.getContent_tone().trim();

                // Parsing runs on its own thread; its results and failures come back through
                // runOnUiThread.
                new Thread(() -> parseSentences(toneContent, content)).start();

            } else {
                showState(3);
            }
        }
    }
}
