/*
 * Robolectric tests of the book shop: the paper, e-book and points lists with their flash-sale
 * header, sorting, paging, refreshing and search, then a book's detail page, adding to the cart,
 * buying now and the cart screen. Each test launches the app through AppLauncher, either logged
 * out or through loggedIn, and after each action checks both the on-screen views and the account's
 * books and cart lines in the ExamServer store. The helpers read goods straight from the list
 * adapters, pick rows by adapter position, find child views by type depth first, and fake a
 * pull-to-refresh with raw touch events. run calls after taps give loads and timers time to finish
 * before the assertions.
 */
package com.draletia.buildingexam;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.draletia.buildingexam.adapter.CartAdapter;
import com.draletia.buildingexam.bean.GoodsListBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import examserver.ExamServer;
import examserver.Store;

import static com.draletia.buildingexam.AppLauncher.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The book lists, a book's details, cart add, buy now and the cart. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    @Rule
    public TestWatcher screenOnFailure = new TestWatcher() {
        @Override
        protected void failed(Throwable e, Description description) {
            System.out.println(description.getMethodName() + " failed on:\n" + dump());
        }
    };

    /** Paper books page, sort both ways, refresh, search; flash-sale header; logged out a header, list or search book asks for login. */
    @Test
    public void paperBooks() throws Exception {
        start();
        waitFor("MainActivity", 10000);
        run(2000);
        tap("rb_paper_book");
        run(1000);
        assertEquals("所有图书", ((TextView) find("tv_title_2")).getText().toString());
        // The flash-sale header lists one book while logged out.
        assertEquals(1, ((RecyclerView) find("rv_hurry_buy")).getAdapter().getItemCount());
        RecyclerView rv = (RecyclerView) find("rv_list");
        // logged out, a book of the flash-sale header or of the list asks for login first
        row((RecyclerView) find("rv_hurry_buy"), 0).performClick();
        waitFor("LoginActivity", 3000);
        back();
        firstRow(rv).performClick();
        waitFor("LoginActivity", 3000);
        back();
        // The first page holds 10 books. Scrolling to the last row loads the remaining 2. A second
        // scroll to the end finds nothing more and shows the no-more-data footer.
        assertEquals(10, goods(rv).size());
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        run(2000);
        assertEquals(12, goods(rv).size());
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        run(1000);
        find("没有更多数据了");

        sort("价格升序");
        assertEquals("建设工程法规习题集 第1册", firstTitle(rv));
        sort("价格降序");
        // The descending sort puts g16, g15 and g1 first.
        assertEquals(List.of("g16", "g15", "g1"), ids(rv).subList(0, 3));
        offerOnlyOnSale(rv);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        run(2000);
        assertEquals(12, goods(rv).size());
        rv.scrollToPosition(0);
        run(500);
        // Pulling down from the top refreshes. The list falls back to one page of 10, and the
        // descending sort is kept, with 第10册 as the first title.
        pull(find("refresh_layout"));
        run(2000);
        assertEquals(10, goods(rv).size());
        assertEquals("建设工程法规习题集 第10册", firstTitle(rv));

        tap("iv_search");
        // The query field is the first EditText inside the search view.
        EditText query = (EditText) child(find("search_view"), EditText.class);
        query.setText("第1");
        tap("搜索");
        run(1000);
        RecyclerView found = (RecyclerView) find("rv_search");
        // The query "第1" matches both the first and the tenth volume.
        assertEquals(List.of("建设工程法规习题集 第1册", "建设工程法规习题集 第10册"),
                goods(found).stream().map(g -> g.title).collect(Collectors.toList()));
        found.getLayoutManager().findViewByPosition(0).performClick();
        run(500);
        waitFor("LoginActivity", 3000);
    }

    /** The e-book and points lists, and the paper list on a later page, follow the current subject; logged out a points or e-book asks for login. */
    @Test
    public void booksFollowTheSubject() throws Exception {
        String phone = "13900090002";
        newAccount(phone, "pwd123");
        // The account holds both subjects, but until login the lists are those shown logged out.
        ExamServer.store().account(phone).subjects.addAll(List.of("s11", "s21"));
        start();
        waitFor("MainActivity", 10000);
        run(2000);
        tap("rb_ele_book");
        RecyclerView rv = (RecyclerView) find("rv_list");
        assertEquals(List.of("g3"), ids(rv));
        assertEquals("所有电子书", ((TextView) find("tv_title_2")).getText().toString());
        tap("rb_exchange");
        sort("价格降序");
        assertEquals(List.of("g6", "g5"), ids((RecyclerView) find("rv_list")));
        // A points book's price is shown as a count of points.
        assertEquals("￥300分", text(firstRow((RecyclerView) find("rv_list")), R.id.tv_price));

        tap("rb_paper_book");
        RecyclerView paper = (RecyclerView) find("rv_list");
        // The paper list is scrolled to its second page while logged out, so the check after login
        // shows that later-page results follow the subject too.
        paper.scrollToPosition(paper.getAdapter().getItemCount() - 1);
        run(2000);
        assertEquals(12, goods(paper).size());

        tap("rb_exchange");
        firstRow((RecyclerView) find("rv_list")).performClick();
        waitFor("LoginActivity", 3000);
        back();
        tap("rb_ele_book");
        firstRow(rv).performClick();
        run(300);
        waitFor("LoginActivity", 3000);
        type("et_login_code", phone);
        type("et_login_psd", "pwd123");
        tap("b_login");
        waitFor("MainActivity", 5000);
        run(2000);
        // Logging in picks s11 as the current subject, and each list narrows to that subject's
        // books.
        assertEquals("s11", MyApplication.getSubjectId());
        assertEquals(List.of("g1"), ids(paper));
        assertEquals(List.of("g3"), ids(rv));
        tap("rb_exchange");
        assertEquals(List.of("g5"), ids((RecyclerView) find("rv_list")));

        tap("rb_home");
        tap("iv_menu");
        // The drawer slides in only as it is drawn, which this host does not do: its row is tapped as it stands.
        RecyclerView menu = top().findViewById(R.id.rv_menu);
        assertEquals("建筑工程管理与实务", text(row(menu, 1), R.id.tv_title));
        row(menu, 1).performClick();
        run(2000);
        tap("rb_ele_book");
        // Switching to the second subject shows its e-book g4. The points list has nothing for it.
        assertEquals(List.of("g4"), ids((RecyclerView) find("rv_list")));
        tap("rb_exchange");
        find("暂无相关书籍.");
    }

    /** Banner to full-screen images, intro and detail tabs, the flash-sale countdown, the bought state. */
    @Test
    public void bookDetails() throws Exception {
        String phone = "13900090003";
        loggedIn(phone);
        tap("rb_paper_book");
        tap("建设工程法规（纸质教材）");
        waitFor("BookDetailActivity", 3000);
        // The law book has no flash sale, so its flash-sale bar is gone.
        assertEquals(View.GONE, find("tv_menu_title").getRootView().findViewById(R.id.ll_hurry_buy).getVisibility());
        back();
        tap("建设工程经济（纸质教材）");
        waitFor("BookDetailActivity", 3000);
        assertEquals("￥49.9元", ((TextView) find("tv_time_price")).getText().toString());
        // The original price carries a strikethrough from its first character, beside the sale
        // price.
        assertTrue(((Spanned) ((TextView) find("tv_price")).getText()).getSpans(0, 1, StrikethroughSpan.class).length > 0);
        String countdown = ((TextView) find("tv_time_down")).getText().toString();
        // The countdown shows 2 or 3 days left, then hh:mm:ss. After 2.1 seconds it must have
        // ticked.
        assertTrue(countdown, countdown.matches("限时[23]天\\d\\d:\\d\\d:\\d\\d恢复原价"));
        run(2100);
        assertNotEquals(countdown, ((TextView) find("tv_time_down")).getText().toString());
        find("        一级建造师考试用书，含章节习题。");
        tap("详情");
        find("iv_img");

        // The banner's first child is taken as its ViewPager, which holds two images.
        ViewGroup pager = (ViewGroup) ((ViewGroup) find("banner")).getChildAt(0);
        assertEquals(2, ((ViewPager) pager).getAdapter().getCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only the page with on-screen area is tapped, so the image that opens is the one the
            // user sees.
            if (pager.getChildAt(i).getGlobalVisibleRect(new Rect())) {
                pager.getChildAt(i).performClick();
                break;
            }
        }
        run(500);
        waitFor("ImageScanActivity", 2000);
        assertTrue(((TextView) find("tv_title")).getText().toString().endsWith("/2"));
        ((ViewPager) find("view_pager")).setCurrentItem(1);
        run(300);
        assertEquals("2/2", ((TextView) find("tv_title")).getText().toString());
        tap("iv_back");
        waitFor("BookDetailActivity", 2000);
        back();

        tap("rb_ele_book");
        tap("建设工程经济 电子书");
        waitFor("BookDetailActivity", 3000);
        assertEquals("免费试读", ((TextView) find("b_read")).getText().toString());
        // Ownership is changed in the store while the page is open. The label is checked after the
        // page is left for RoadActivity and shown again.
        ExamServer.store().account(phone).books.add("g3");
        tap("iv_filter");
        waitFor("RoadActivity", 3000);
        back();
        waitFor("BookDetailActivity", 2000);
        run(1000);
        assertEquals("立即阅读", ((TextView) find("b_read")).getText().toString());
        back();

        tap("rb_exchange");
        tap("工程经济公式手册（积分兑换）");
        waitFor("BookDetailActivity", 3000);
        // A points book hides buy and cart and offers only the exchange button. Once the book is
        // owned, that button reads 已兑换 and is disabled.
        assertFalse(find("b_read").getRootView().findViewById(R.id.tv_buy).isShown());
        assertFalse(find("b_read").getRootView().findViewById(R.id.tv_cart).isShown());
        assertTrue(find("立即兑换").isEnabled());
        ExamServer.store().account(phone).books.add("g5");
        tap("iv_filter");
        waitFor("RoadActivity", 3000);
        back();
        waitFor("BookDetailActivity", 2000);
        run(1000);
        assertFalse(find("已兑换").isEnabled());
    }

    /** A paper book twice and an e-book into the cart. */
    @Test
    public void addToCart() throws Exception {
        String phone = "13900090004";
        loggedIn(phone);
        tap("rb_paper_book");
        tap("建设工程法规（纸质教材）");
        waitFor("BookDetailActivity", 3000);
        tap("tv_cart");
        run(1000);
        find("加入购物车成功!");
        // The pause lets the success tip close before the second tap, which raises the same line's
        // quantity to 2.
        run(2000);
        tap("tv_cart");
        run(3000);
        back();
        tap("rb_ele_book");
        tap("建设工程经济 电子书");
        waitFor("BookDetailActivity", 3000);
        tap("tv_cart");
        run(3000);
        // The server keeps one line per book with its quantity, in the order the books were added.
        assertEquals(List.of("g2 2", "g3 1"), cart(phone));
    }

    /** Buy now with a quantity; leaving the order screen takes the line out again; a bought e-book skips the quantity. */
    @Test
    public void buyNow() throws Exception {
        String phone = "13900090005";
        loggedIn(phone);
        tap("rb_paper_book");
        tap("建设工程法规（纸质教材）");
        waitFor("BookDetailActivity", 3000);
        tap("tv_buy");
        tap("+");
        tap("+");
        // In the number box, TextView index 1 is the count. Two plus taps from 1 give 3.
        assertEquals("3", ((TextView) child(find("nb_number"), TextView.class, 1)).getText().toString());
        tap("b_sure");
        waitFor("NewOrderActivity", 3000);
        run(500);
        assertEquals("x3", ((TextView) find("tv_num_text")).getText().toString());
        // Buy now writes the line to the server cart. Backing out of the order screen removes that
        // line again.
        assertEquals(List.of("g2 3"), cart(phone));
        tap("iv_back");
        run(1000);
        assertEquals(List.of(), cart(phone));

        ExamServer.store().account(phone).books.add("g3");
        back();
        tap("rb_ele_book");
        tap("建设工程经济 电子书");
        waitFor("BookDetailActivity", 3000);
        run(1000);
        // For an owned e-book, tapping buy goes straight to the order screen with quantity 1, with
        // no quantity dialog.
        tap("tv_buy");
        waitFor("NewOrderActivity", 3000);
        run(500);
        assertEquals("x1", ((TextView) find("tv_num_text")).getText().toString());
        // the flash sale runs: the line and the total (with the fee) are at its sale price, as the book page shows
        assertEquals("¥ 19.90", ((TextView) find("tv_money")).getText().toString());
        // 19.90 plus the 8.00 fee gives 27.90.
        assertEquals("27.90", ((TextView) find("tv_total")).getText().toString());
        assertEquals(List.of("g3 1"), cart(phone));
    }

    /** Select, change a quantity (reaches the server), delete, settle; nothing selected is refused. */
    @Test
    public void cart() throws Exception {
        String phone = "13900090006";
        RecyclerView rv = cartOf(phone, "g1", "g2", "g3");
        assertEquals(3, rv.getAdapter().getItemCount());
        tap("b_order");
        // Settling with nothing checked shows a toast. In manage mode, deleting with nothing
        // checked shows another.
        assertEquals("请选择要购买的商品!", ShadowToast.getTextOfLatestToast());
        tap("管理");
        tap("tv_del");
        assertEquals("请选择要移除的商品!", ShadowToast.getTextOfLatestToast());

        // Row 2 is g3. Deleting it leaves g1 and g2 on the server and in the list.
        row(rv, 2).findViewById(R.id.item_chlid_check).performClick();
        tap("tv_del");
        run(1500);
        assertEquals(List.of("g1 1", "g2 1"), cart(phone));
        assertEquals(2, rv.getAdapter().getItemCount());
        tap("完成");
        tap("rb_check_all");
        // Both remaining lines checked, each at quantity 1, add up to 107.90.
        assertEquals("结算(2)", ((TextView) find("b_order")).getText().toString());
        assertEquals("合计：￥107.90", ((TextView) find("b_sum")).getText().toString());
        // TextView index 2 of the row's number box is the plus button. g1's extra copy adds 49.90,
        // giving 157.80, and the new quantity is sent to the server.
        child(row(rv, 0).findViewById(R.id.nb_number), TextView.class, 2).performClick();
        run(1000);
        assertEquals("合计：￥157.80", ((TextView) find("b_sum")).getText().toString());
        assertEquals(List.of("g1 2", "g2 1"), cart(phone));
        tap("b_order");
        waitFor("NewOrderActivity", 3000);
        run(500);
        assertEquals(2, ((RecyclerView) find("rv_order")).getAdapter().getItemCount());
        find("x2");
    }

    /** Logs in, puts the goods into the cart on the server and opens the cart from My. */
    private static RecyclerView cartOf(String phone, String... goodsIds) throws Exception {
        loggedIn(phone);
        String userId = ExamServer.store().account(phone).id;
        // The lines are added through the server's HTTP endpoint after login, so the cart screen
        // loads them fresh when it opens.
        for (String g : goodsIds) {
            serverGet("CartAdd.ashx?userId=" + userId + "&goodsId=" + g);
        }
        tap("rb_mine");
        // ll_2 on the My tab opens the cart.
        tap("ll_2");
        waitFor("RoadActivity", 3000);
        run(1000);
        return (RecyclerView) find("rv_list");
    }

    /** A long cart is shown once, and a checked line stays checked, with the total, when its row is scrolled away and back. */
    @Test
    public void cartChecksOnScroll() throws Exception {
        String phone = "13900090007";
        RecyclerView rv = cartOf(phone, "g7", "g8", "g9", "g10", "g11", "g12", "g13", "g14", "g15", "g16");
        // Row 0 is g7. Checking it alone totals 15.00.
        row(rv, 0).findViewById(R.id.item_chlid_check).performClick();
        assertEquals("合计：￥15.00", ((TextView) find("b_sum")).getText().toString());
        for (int i = 0; i < 3; i++) {
            // Three scrolls of 5000 pixels push the checked row out of view, so its row view may
            // be reused before coming back.
            rv.scrollBy(0, 5000);
            run(1000);
        }
        rv.scrollToPosition(0);
        run(1000);
        // The data must still hold exactly ten lines, with no repeat from the scrolls, and the
        // checked count and total must be unchanged.
        assertEquals(10, ((CartAdapter) rv.getAdapter()).getData().size());
        assertEquals("结算(1)", ((TextView) find("b_order")).getText().toString());
        assertEquals("合计：￥15.00", ((TextView) find("b_sum")).getText().toString());
    }

    // ---- helpers ----

    /** Each shown book row of the list has the flash-sale button and price only where its book has a sale. */
    private static void offerOnlyOnSale(RecyclerView rv) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // The header row, which holds its own flash-sale list, is skipped, and so is any row
            // without a flash-sale button, such as a footer.
            if (row.findViewById(R.id.rv_hurry_buy) != null || row.findViewById(R.id.b_hurry_buy) == null) continue;
            // Adapter position 0 is the header, so a book row's index into the goods list is its
            // position minus one.
            GoodsListBean.Goods g = goods(rv).get(rv.getChildAdapterPosition(row) - 1); // below the flash-sale header
            // The book id is the assertion message. A book with a sale start time must show both
            // the button and the sale price, and a book without one must show neither.
            assertEquals(g.id, g.begTime != null, row.findViewById(R.id.b_hurry_buy).getVisibility() == View.VISIBLE);
            assertEquals(g.id, g.begTime != null, row.findViewById(R.id.tv_time_price).getVisibility() == View.VISIBLE);
        }
    }

    /** A new account logged in through the app; the subject dialog it meets first is closed. */
    private static void loggedIn(String phone) throws Exception {
        newAccount(phone, "pwd123");
        start();
        waitFor("MainActivity", 10000);
        run(2000);
        login(phone, "pwd123");
        run(1000);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Any MaterialDialog still showing, such as the subject picker met after login, is
            // cancelled so later taps reach the screen.
            if (d instanceof MaterialDialog && d.isShowing()) d.cancel();
        }
        run(300);
    }

    private static void sort(String item) {
        tap("iv_filter");
        tap(item);
        run(1000);
        ((RecyclerView) find("rv_list")).scrollToPosition(0);
        run(300);
    }

    /** A drag down the list and release, as a finger pulls to refresh. */
    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        // The touch goes down at y 50, moves through 90 and 300 to 500 in steps of 20 ms, then
        // lifts at 500 at 100 ms, a drag of 450 pixels.
        float[] ys = {50, 90, 300, 500};
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, ys[3], 0));
    }

    @SuppressWarnings("unchecked")
    private static List<GoodsListBean.Goods> goods(RecyclerView rv) {
        // The unchecked cast works because every list read here is a BaseQuickAdapter of Goods.
        // getData gives the loaded goods, not only the rows on screen.
        return ((BaseQuickAdapter<GoodsListBean.Goods, ?>) rv.getAdapter()).getData();
    }

    private static List<String> ids(RecyclerView rv) {
        return goods(rv).stream().map(g -> g.id).collect(Collectors.toList());
    }

    /** The first book row of the list, below the flash-sale header. */
    private static View firstRow(RecyclerView rv) {
        return row(rv, 1);
    }

    private static String firstTitle(RecyclerView rv) {
        return text(firstRow(rv), R.id.tv_title);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView rv, int position) {
        // The position must be laid out. Otherwise no holder is found and reading itemView throws
        // a NullPointerException.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View child(View root, Class<?> type) {
        return child(root, type, 0);
    }

    /** The n-th view of the type below root, depth first. */
    private static View child(View root, Class<?> type, int n) {
        List<View> all = new ArrayList<>();
        collect(root, type, all);
        // The views are gathered in depth-first order, root included. n past the last match throws
        // IndexOutOfBoundsException.
        return all.get(n);
    }

    private static void collect(View v, Class<?> type, List<View> out) {
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    /** The user's cart lines on the server, "goodsId qty". */
    private static List<String> cart(String phone) {
        Store.Account a = ExamServer.store().account(phone);
        // Each line reads as "goodsId qty", for example "g2 3", in server order.
        return a.cart.stream().map(l -> l.goodsId + " " + l.qty).collect(Collectors.toList());
    }
}
