/*
 * Three Robolectric tests cover the app's list widgets. The first checks that a ListPageHelper
 * hides its content view while the data list is empty, shows it once rows exist, and retries when
 * the empty view is clicked. The second checks that a TitlePagerAdapter calls loadData on a
 * BaseDollFragment page only when that page is shown, and gives no title to pages beyond the title
 * list. The third drives a BaseQuickAdapter with a header through repeated layout passes and
 * main-looper idling, so that its footer pages in rows until paging ends. It then checks row
 * clicks and that an empty view replaces every other row.
 */
package widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obrodex.fuhaozhuawawaji.play.fragment.BaseDollFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adapter.TitlePagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * JUnit makes a new test-class instance for each test method, so every test gets its own
     * activity, already taken through create, start and resume by setup().
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void listPageShowsContentOnlyWithDataAndItsEmptyViewRetries() {
        final List<String> data = new ArrayList<>();
        // The count is kept in a one-element array because the anonymous subclass may only capture
        // effectively final locals. The same holds for requests and clicked below.
        final int[] reloads = {0};
        final View content = new View(activity);
        View empty = new View(activity);
        ListPageHelper page = new ListPageHelper(activity, empty) {
            @Override
            protected View getContentView() {
                return content;
            }

            @Override
            protected void onRetry() {
                reloads[0]++;
            }

            @Override
            public Object getNetData() {
                return data;
            }
        };
        // The data list is still empty here, so the helper must hide the content view, and a click
        // on the empty view must reach onRetry exactly once.
        page.updateState();
        assertEquals(View.GONE, content.getVisibility());
        empty.performClick();
        assertEquals(1, reloads[0]);

        // getNetData returns this same list object, so the next updateState sees the added row and
        // must swap the visibility of the content and empty views.
        data.add("room");
        page.updateState();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
    }

    /**
     * The page counts its loadData calls so that the pager test can tell when a page was loaded.
     * The context used in createContentView comes from the base class.
     */
    public static class Page extends BaseDollFragment {
        int loads;

        @Override
        protected View createContentView(LayoutInflater inflater) {
            return new FrameLayout(context);
        }

        @Override
        protected void initView() {
        }

        @Override
        protected void loadData() {
            loads++;
        }
    }

    @Test
    public void pagerLoadsAPageWhenItIsShownAndTitlesMayBeFewer() {
        ViewPager pager = new ViewPager(activity);
        // A generated id lets the fragment manager find the pager as the container for its pages.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        Page first = new Page();
        Page second = new Page();
        ArrayList<Fragment> pages = new ArrayList<>(Arrays.asList(first, second));
        // There are two pages but only one title, so page 1 has no title; the assert on page 1
        // expects null.
        TitlePagerAdapter adapter = new TitlePagerAdapter(activity.getSupportFragmentManager(), pages,
                new ArrayList<>(Arrays.asList("全部")));
        pager.setAdapter(adapter);
        // Idling runs the pending fragment work. ViewPager also builds the neighbouring page (its
        // offscreen limit defaults to 1), so second.loads staying 0 shows that loading waits until
        // a page is shown, not merely created.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, first.loads);
        assertEquals(0, second.loads);

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, second.loads);
        assertEquals("全部", adapter.getPageTitle(0));
        assertNull(adapter.getPageTitle(1));
    }

    static class Rows extends BaseQuickAdapter<String, BaseViewHolder> {
        Rows() {
            // simple_list_item_1 is a single TextView with the id text1, which is why convert can
            // set its text directly.
            super(android.R.layout.simple_list_item_1);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(android.R.id.text1, item);
        }
    }

    @Test
    public void quickAdapterPagesThroughItsFooterAndCountsClicksWithoutTheHeader() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        final Rows rows = new Rows();
        list.setAdapter(rows);
        // The header takes adapter position 0, so rows a, b and c later sit at positions 1 to 3
        // and the footer at 4.
        rows.addHeaderView(new TextView(activity));
        final int[] requests = {0};
        rows.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The first request appends "c" and returns the footer to waiting, so the next
                // bind asks again. The second request ends paging and the footer shows its end
                // text. With a, b the count is 1+2+1=4; after "c" it is 5.
                if (++requests[0] == 1) {
                    rows.addData(Arrays.asList("c"));
                    rows.loadMoreComplete();
                } else {
                    rows.loadMoreEnd();
                }
            }
        }, list);
        final int[] clicked = {-1};
        rows.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                clicked[0] = position;
            }
        });
        // A mutable list is needed because addData calls addAll on it; a bare Arrays.asList list
        // is fixed-size and would throw. Setting data after the listener also resets load-more to
        // enabled and waiting.
        rows.setNewData(new ArrayList<>(Arrays.asList("a", "b")));
        // Each pass lays out the list so the footer gets bound, and idle then runs the request
        // that the bind posted. Two passes reach the end state; the extra passes do not request
        // again because an ended footer no longer triggers.
        for (int i = 0; i < 5; i++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 2000);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, requests[0]);
        assertEquals(Arrays.asList("a", "b", "c"), rows.getData());
        // 1 header + 3 rows + 1 footer = 5.
        assertEquals(5, rows.getItemCount());
        assertEquals("没有更多数据", ((TextView) list.getLayoutManager().findViewByPosition(4)).getText().toString());
        // Adapter position 2 holds row "b". The click handler subtracts the header, so the
        // listener receives 1.
        list.getLayoutManager().findViewByPosition(2).performClick();
        assertEquals(1, clicked[0]);

        rows.setEmptyView(new TextView(activity));
        // Null data becomes an empty list. With an empty view set, the count collapses to a single
        // empty-view row, and the header and footer are dropped.
        rows.setNewData(null);
        assertEquals(1, rows.getItemCount());
        assertEquals(BaseQuickAdapter.EMPTY_VIEW, rows.getItemViewType(0));
    }
}
