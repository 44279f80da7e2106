/*
 * Tests the search screen: hot keywords loaded into a flowing keyword view, searching by keyword
 * or typed text, paging with pull-to-refresh and load-more, clearing, and an empty result. `open`
 * goes from the main screen to search and waits for the four keywords. `waitRows` waits until the
 * result adapter holds a given count. The last test drives SearchKeyView by measuring it at chosen
 * widths to check removal, the row limit and items wider than a row.
 */
package app;

import static app.CommentTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.SearchActivity;
import activity.TopicActivity;
import activity.main.MainActivity;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetor.proabslist.ProAbsListView;
import com.seldefen.app.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import view.SearchKeyView;

public class SearchTest extends AppTest {

    static SearchActivity open() {
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.bt_search).performClick();
        final SearchActivity search = start(SearchActivity.class, nextStarted());
        settle(new Callable<Boolean>() {
            public Boolean call() {
                // The screen is usable once all four hot keywords have been added.
                return keys(search).getChildCount() == 4;
            }
        });
        return search;
    }

    static SearchKeyView keys(SearchActivity search) {
        return (SearchKeyView) search.findViewById(R.id.search_view);
    }

    static ListView waitRows(SearchActivity search, final int rows) {
        final ListView list = (ListView) search.findViewById(R.id.listView);
        settle(new Callable<Boolean>() {
            public Boolean call() {
                // Waits on the adapter's count rather than on drawn rows, so it holds even before
                // the list is laid out.
                return list.getAdapter().getCount() == rows;
            }
        });
        frames(search, 1000);
        return list;
    }

    @Test
    public void hotKeywordSearchPagesOpensAndClears() {
        SearchActivity search = open();
        assertEquals("[高考, 油价, 亚投行, 改革]", texts(keys(search)).toString());
        // Tapping the fourth keyword fills the box with it and runs the search.
        keys(search).getChildAt(3).performClick();
        EditText box = (EditText) search.findViewById(R.id.et_search);
        assertEquals("改革", box.getText().toString());
        // A first page holds ten results, and the keyword view is hidden while results show.
        ListView list = waitRows(search, 10);
        assertEquals(View.GONE, keys(search).getVisibility());
        ProAbsListView pro = (ProAbsListView) search.findViewById(R.id.proAbsListView);
        final TextView hint = (TextView) search.findViewById(R.id.pull_to_refresh_header_hint_textview);
        // A load started during a refresh leaves the count at ten after the refresh ends. A load
        // started afterwards brings the count to eleven.
        pro.startFresh();
        pro.startLoad();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return hint.getText().toString().equals("数据已刷新");
            }
        });
        frames(search, 1000);
        assertEquals(10, list.getAdapter().getCount());
        pro.startLoad();
        waitRows(search, 11);

        list.getChildAt(0).performClick();
        Intent topic = nextStarted();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("1", topic.getStringExtra(TopicActivity.INTENT_KEY_NEWS_GROUP_ID));

        // Clearing empties the box and swaps the result list back for the keywords.
        search.findViewById(R.id.bt_clear).performClick();
        assertEquals("", box.getText().toString());
        assertEquals(View.VISIBLE, keys(search).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.proAbsListView).getVisibility());

        box.setText("高考");
        // The keyboard's search action searches just as the button does.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitRows(search, 1);
        search.findViewById(R.id.bt_back).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void emptyBoxSearchesAllAndNoResultShowsKeywords() {
        final SearchActivity search = open();
        // An empty box still searches and returns a full first page.
        search.findViewById(R.id.bt_search).performClick();
        waitRows(search, 10);
        ((EditText) search.findViewById(R.id.et_search)).setText("火星");
        // A word with no results shows a toast and restores the keyword view.
        search.findViewById(R.id.bt_search).performClick();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("亲， 没有搜索到相关新闻呢，欢迎给我们提供事件思路！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, keys(search).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.proAbsListView).getVisibility());
    }

    @Test
    public void keywordRowsFollowRemovalWidthAndRowLimit() {
        SearchKeyView keys = keys(open());
        View second = keys.getChildAt(1), third = keys.getChildAt(2);
        // After the first key is removed, the next one moves to the start of the row.
        keys.removeItem(keys.getChildAt(0).getTag());
        measure(keys, 1000);
        assertEquals(0, second.getLeft());

        // Limits the view to one row, then measures at the former second key's width plus half the
        // third's. At that width the second key is hidden; at 1000 px it shows again.
        keys.setConfig(1, R.layout.search_key, null);
        measure(keys, second.getMeasuredWidth() + third.getMeasuredWidth() / 2);
        assertEquals(View.INVISIBLE, second.getVisibility());
        measure(keys, 1000);
        assertEquals(View.VISIBLE, second.getVisibility());

        keys.reset();
        // A key wider than the whole row stays visible even at 20 px.
        View wide = keys.addItem("宽", "一个比这一行还宽的热门搜索关键词");
        measure(keys, 20);
        assertEquals(View.VISIBLE, wide.getVisibility());
    }

    private static void measure(View v, int width) {
        // The width is exact and the height unspecified, so the view lays out its rows at exactly
        // the given width.
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }
}
