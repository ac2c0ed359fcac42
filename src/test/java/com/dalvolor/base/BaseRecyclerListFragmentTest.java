package com.dalvolor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.dalvolor.FrameworkTestCase;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.Peer;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.activity.MyDynamicListActivity;
import com.meltevel.tonghang.activity.TongHangNewMsgActivity;
import com.meltevel.tonghang.entity.NewTongHangBean;
import com.meltevel.tonghang.fragment.MyDynamicListFragment;

import org.junit.Test;

import rx.Observable;

public class BaseRecyclerListFragmentTest extends FrameworkTestCase {

    /** Scrolls the list down as far as it goes, as a finger would. */
    private static void scrollToEnd(RecyclerView list) {
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * My posts, 10 a page by the tonghangMaxId cursor: load-more appends the next page; refresh
     * replaces the list from the newest post (cursor and page start over), and load-more works
     * again after it.
     */
    @Test
    public void loadMoreAppendsAndRefreshStartsOver() throws Exception {
        logIn();
        for (int i = 1; i <= 13; i++) {
            Peer.app().publish("post " + i);
        }
        MyDynamicListActivity a = start(MyDynamicListActivity.class,
                new Intent().putExtra("userId", MyApplication.instance().userId()));
        MyDynamicListFragment f = (MyDynamicListFragment) a.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = f.mListView;
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("post 13", f.store().getItem(0).getContent());
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("post 4", f.store().getItem(9).getContent());
        assertEquals("post 1", f.store().getItem(12).getContent());

        Peer.app().publish("post 14");
        // a pull from the top of the list
        list.scrollToPosition(0);
        f.onRefresh();
        waitFor(() -> "post 14".equals(f.store().getItem(0).getContent()));
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(2, f.store().getCurrentPage());
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        assertEquals("post 1", f.store().getItem(13).getContent());
    }

    /**
     * The new-message list pages its local rows; a load no longer fires the error action too, and
     * a failed load shows its error and keeps the rows.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void newMessagesLoadWithoutErrorAndShowLoadError() throws Exception {
        for (int i = 1; i <= 12; i++) {
            NewTongHangBean b = new NewTongHangBean();
            b.setCId(i);
            b.setUid("1");
            b.setName("peer " + i);
            b.setContent("reply " + i);
            b.setDatetime(1000L * i);
            MyApplication.instance().getDbUtils().save(b);
        }
        TongHangNewMsgActivity a = start(TongHangNewMsgActivity.class, null);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertNull(lastToast());
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertNull(lastToast());

        a.actionsCreator().loadData(Observable.error(new Exception("disk")), false);
        assertEquals("load data error!!", lastToast());
        assertEquals(12, list.getAdapter().getItemCount());
    }
}
