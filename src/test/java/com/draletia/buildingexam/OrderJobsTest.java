/*
 * Robolectric tests of shopping through the whole app: ordering from the book page and from the
 * cart, paying by Alipay, WeChat Pay and balance, trial and bought e-book reading, the order list
 * by state, points exchange and history, and address management. State is arranged through the
 * server's HTTP endpoints with serverGet or by writing to the store, then checked on screen and in
 * the store's records. The static helpers hold the taps of each step; buyNow, submit and
 * payByBalance are called in that order, each starting on the screen the previous one ends on. The
 * After method resets RxJava plugins, including the error handler ordersByState installs.
 */
package com.draletia.buildingexam;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.JsonParser;
import com.draletia.buildingexam.ui.book.buy.PayResultActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import examserver.Store;
import io.reactivex.plugins.RxJavaPlugins;

import static com.draletia.buildingexam.AppLauncher.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Order, pay, read e-books, orders, points, addresses; from the app's start on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /** A new account, the app started and logged in through its login screen (the subject dialog closed). */
    static void enter(String phone) throws Exception {
        // Every account gets password 123456, which login then types.
        newAccount(phone, "123456");
        start();
        waitFor("MainActivity", 10000);
        login(phone, "123456");
        back();
    }

    /** Test setup through the endpoints. */
    static void addAddress(String phone, String id, String receiver, boolean isDefault) throws Exception {
        // Province, city, district and title are fixed and the detail is the id, so an address
        // shows as "P <id>", as ordersByState checks with "P d1".
        serverGet("AddressUpdate.ashx?id=" + id + "&userId=" + store().account(phone).id + "&provinceId=1&cityId=2&districtId=3"
                + "&addressTitle=P&detail=" + id + "&receiver=" + receiver + "&phone=13900000000&remark=&isDefault=" + isDefault);
    }

    /** Test setup through the endpoints: an unpaid order of one goods; returns it. */
    static Store.Order order(String phone, String addressId, String goodsId) throws Exception {
        String userId = store().account(phone).id;
        // OrderNew orders goods from the cart, so the goods are added first.
        serverGet("CartAdd.ashx?userId=" + userId + "&goodsId=" + goodsId);
        String reply = serverGet("OrderNew.ashx?userId=" + userId + "&addressId=" + addressId + "&goodsIds=" + goodsId + "&remark=");
        // The reply's item.id keys store().orders; the live store object is returned so tests can
        // change its state directly.
        return store().orders.get(JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("item").get("id").getAsString());
    }

    static List<Store.Address> addresses(String phone) {
        String userId = store().account(phone).id;
        // An account's addresses are found through its userId, over the whole store.
        return store().addresses.values().stream().filter(a -> a.userId.equals(userId)).collect(Collectors.toList());
    }

    static Store.Address address(String phone, String receiver) {
        // get throws NoSuchElementException when no address has that receiver.
        return addresses(phone).stream().filter(a -> a.receiver.equals(receiver)).findFirst().get();
    }

    static List<Store.Order> orders(String phone) {
        String userId = store().account(phone).id;
        return store().orders.values().stream().filter(o -> o.userId.equals(userId)).collect(Collectors.toList());
    }

    static Store.Order lastOrder(String phone) {
        List<Store.Order> list = orders(phone);
        // The tests read the last order in the map's iteration order as the newest one.
        return list.get(list.size() - 1);
    }

    static void openBook(String tab, String title) {
        tap(tab);
        run(2000);
        tap(title);
        waitFor("BookDetailActivity", 3000);
        run(1000);
    }

    /** BookDetailActivity: buy now, one copy, to the order screen. */
    static void buyNow() {
        tap("tv_buy");
        // b_sure confirms the buy dialog opened by tv_buy, leaving the count at one.
        tap("b_sure");
        waitFor("NewOrderActivity", 5000);
        run(1000);
    }

    static void submit() {
        tap("tv_order");
        waitFor("PayActivity", 5000);
    }

    /** PayActivity: pay from the balance with the password typed on the dialog's pad. */
    static void payByBalance(String pwd) {
        // rb_3 picks the balance; b_pay opens the password pad, whose keys are tapped by their
        // digit text.
        tap("rb_3");
        tap("b_pay");
        run(2000);
        for (char c : pwd.toCharArray()) {
            tap(String.valueOf(c));
        }
        // The wait covers the pay request and its reply.
        run(2000);
    }

    /** Taps a tab and draws frames, so that the pager's smooth scroll completes (the host draws none itself). */
    static void tab(String title) {
        tap(title);
        // Twenty frames 50 apart give the scroll about 1000 to finish.
        for (int i = 0; i < 20; i++) {
            View root = topWindow();
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            run(50);
        }
    }

    /** The row of an order in the shown list. */
    static View row(Store.Order o) {
        // The order-code text sits two levels below its row, so its grandparent is the row.
        return (View) find("订单号：" + o.code).getParent().getParent();
    }

    static void tapIn(View row, int id) {
        row.findViewById(id).performClick();
        // The wait covers the request the tapped button sends.
        run(1500);
    }

    static PDFView pdf() {
        return top().findViewById(R.id.pdfView);
    }

    /** Swipes the reader up by one page. */
    static void swipeUp() {
        long t = SystemClock.uptimeMillis();
        // Down at y=800 and up at y=200 100 ms later, with no move events between, make an upward
        // fling of 600 pixels.
        pdf().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 800, 0));
        pdf().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
        run(200);
    }

    static void pressBackKey() {
        // The key goes to the top window's root, so a popup or dialog shown above the activity
        // receives it first.
        topWindow().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        topWindow().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run(1000);
    }

    @After
    public void resetRxErrors() {
        // Reset clears every hook, the error handler included, so one test's crash list cannot
        // catch another test's errors.
        RxJavaPlugins.reset();
    }

    @Test
    public void placeOrder() throws Exception {
        String phone = "13910090001";
        enter(phone);
        openBook("rb_paper_book", "建设工程法规（纸质教材）");
        buyNow();
        // With no address the order screen says so and refuses to submit, and no order reaches the
        // server.
        find("还没有收货地址");
        tap("tv_order");
        assertEquals("请选择收货地址", toast());
        assertTrue(orders(phone).isEmpty());
        tap("iv_back");
        waitFor("BookDetailActivity", 3000);

        addAddress(phone, "a1", "Wang", true);
        addAddress(phone, "a2", "Li", false);
        buyNow();
        // The default address (Wang) is preselected, not the first one added.
        assertEquals("Wang", text("tv_name"));
        assertEquals("8.00", text("tv_shipping_fee"));
        // The total includes the 8.00 shipping fee, and the order record stores both.
        assertEquals("66.00", text("tv_total"));
        tap("ll_address");
        waitFor("RoadActivity", 3000);
        run(1000);
        // Picking Li from the address list replaces the default for this order only.
        tap("Li");
        waitFor("NewOrderActivity", 3000);
        assertEquals("Li", text("tv_name"));
        type("et_remark", "after 6pm");
        submit();
        assertEquals("66.00", text("tv_pay_amount"));
        Store.Order o = lastOrder(phone);
        assertEquals("Li", o.receiver);
        assertEquals("after 6pm", o.remark);
        assertEquals(8.0, o.shippingFee, 0);
        assertEquals(66.0, o.totalAmt, 0);
        // State 0 is an unpaid order.
        assertEquals(0, o.state);

        // Two lines from the cart, over the free-shipping amount: 2 x 58 + 39.
        back();
        // 确定 answers the give-up-payment question.
        tap("确定");
        waitFor("BookDetailActivity", 3000);
        back();
        String userId = store().account(phone).id;
        serverGet("CartAdd.ashx?userId=" + userId + "&goodsId=g2");
        // The cart is g2 twice plus g4, giving 2 x 58 + 39 = 155.
        serverGet("CartUpdate.ashx?userId=" + userId + "&goodsId=g2&qty=2");
        serverGet("CartAdd.ashx?userId=" + userId + "&goodsId=g4");
        tap("rb_mine");
        tap("ll_2");
        waitFor("RoadActivity", 3000);
        run(1000);
        tap("rb_check_all");
        tap("b_order");
        waitFor("NewOrderActivity", 3000);
        run(1000);
        assertEquals("Wang", text("tv_name"));
        // At 155.00 the order passes the free-shipping amount, so the screen shows 包邮 and the
        // order stores 0 shipping.
        assertEquals("包邮", text("tv_shipping_fee"));
        assertEquals("155.00", text("tv_total"));
        submit();
        o = lastOrder(phone);
        assertEquals(2, o.items.size());
        assertEquals(0.0, o.shippingFee, 0);
        assertEquals(155.0, o.totalAmt, 0);
        assertEquals("155.00", text("tv_pay_amount"));
        // no book page began this order: leaving the payment shows the screen beneath
        back();
        tap("确定");
        waitFor("NewOrderActivity", 3000);
    }

    @Test
    public void pay() throws Exception {
        String phone = "13910090002";
        enter(phone);
        addAddress(phone, "b1", "Zhao", true);
        openBook("rb_paper_book", "建设工程法规（纸质教材）");
        // Alipay and WeChat Pay decline: the order stays unpaid.
        for (String way : new String[]{"rb_1", "rb_2"}) {
            // Each buyNow and submit creates a new order, so each declined way leaves one more
            // unpaid order.
            buyNow();
            submit();
            tap(way);
            tap("b_pay");
            waitFor("PayResultActivity", 5000);
            find("支付失败");
            run(1500);
            // one result screen: a closed payment screen does not answer a later payment
            assertEquals(1, stack.stream().filter(c -> c.get() instanceof PayResultActivity).count());
            assertEquals(0, lastOrder(phone).state);
            back();
            waitFor("BookDetailActivity", 3000);
        }
        // Leaving asks first.
        buyNow();
        submit();
        back();
        find("确定要放弃支付吗？");
        tap("取消");
        // Cancel keeps the payment screen; the later 确定 leaves it.
        assertEquals("PayActivity", top().getClass().getSimpleName());
        back();
        tap("确定");
        waitFor("BookDetailActivity", 3000);
        // The balance: a wrong password, too little money, then paid.
        store().setPayPwd(phone, "123123");
        store().credit(phone, 50);
        buyNow();
        submit();
        payByBalance("000000");
        // The wrong password is refused before the balance is considered.
        assertEquals("支付密码错误", toast());
        payByBalance("123123");
        // The order costs 66.00: 50 is too little, and after 50 more the 100 pays and leaves 34.
        assertEquals("余额不足", toast());
        assertEquals(0, lastOrder(phone).state);
        store().credit(phone, 50);
        payByBalance("123123");
        waitFor("PayResultActivity", 5000);
        find("支付成功");
        assertEquals(1, lastOrder(phone).state);
        assertEquals(34.0, store().account(phone).balance, 0.001);
        // Four orders: two declined, one abandoned and one paid.
        assertEquals(4, orders(phone).size());
    }

    @Test
    public void trialReaderStaysLockedAfterFailedPayment() throws Exception {
        String phone = "13910090003";
        enter(phone);
        addAddress(phone, "c1", "Sun", true);
        openBook("rb_ele_book", "建设工程经济 电子书");
        tap("b_read");
        waitFor("PdfReaderActivity", 3000);
        run(3000);
        assertEquals("正在试读...", text("tv_menu_title"));
        // The trial reader shows 4 pages.
        assertEquals(4, pdf().getPageCount());
        for (int i = 0; i < 3; i++) {
            swipeUp();
        }
        // Three swipes from page 0 reach page 3, the last trial page.
        assertEquals(3, pdf().getCurrentPage());
        find("试读结束，购买后继续阅读");
        tap("b_buy");
        waitFor("NewOrderActivity", 5000);
        submit();
        // The payment here, with no way picked, fails and returns to the reader.
        tap("b_pay");
        waitFor("PdfReaderActivity", 5000);
        run(1000);
        // Still 4 pages and g3 not owned: a failed payment unlocks nothing.
        assertEquals(4, pdf().getPageCount());
        assertFalse(store().account(phone).books.contains("g3"));
        store().setPayPwd(phone, "222222");
        store().credit(phone, 100);
        tap("b_buy_top");
        waitFor("NewOrderActivity", 5000);
        submit();
        payByBalance("222222");
        waitFor("PdfReaderActivity", 5000);
        run(1000);
        // After the paid order all 6 pages show and the account owns g3.
        assertEquals(6, pdf().getPageCount());
        assertTrue(store().account(phone).books.contains("g3"));
    }

    @Test
    public void readBoughtBook() throws Exception {
        String phone = "13910090006";
        enter(phone);
        // a trial read first: its page does not become the buyer's start page
        openBook("rb_ele_book", "建设工程经济 电子书");
        tap("b_read");
        waitFor("PdfReaderActivity", 3000);
        run(3000);
        swipeUp();
        swipeUp();
        // Ownership is granted in the store, with no order.
        store().account(phone).books.add("g3");
        back();
        waitFor("BookDetailActivity", 3000);
        run(1000);
        assertEquals("立即阅读", text("b_read"));
        tap("b_read");
        waitFor("PdfReaderActivity", 3000);
        run(3000);
        assertEquals("书籍详情", text("tv_menu_title"));
        assertEquals("已购买", text("b_buy_top"));
        assertEquals(6, pdf().getPageCount());
        // The bought book opens at page 0 although the trial stopped on page 2.
        assertEquals(0, pdf().getCurrentPage());
        for (int i = 0; i < 4; i++) {
            swipeUp();
        }
        tap("iv_mode");
        tap("iv_light");
        ((SeekBar) find("seek_bar")).setProgress(70);
        // Seek bar progress 70 maps to window brightness 0.70.
        assertEquals(70 / 100f, top().getWindow().getAttributes().screenBrightness, 0.01);
        pressBackKey();
        back();
        waitFor("BookDetailActivity", 3000);
        tap("b_read");
        waitFor("PdfReaderActivity", 3000);
        run(3000);
        // Reopening restores page 4, the opaque black title bar from the mode tap and the
        // brightness progress of 70.
        assertEquals(4, pdf().getCurrentPage());
        assertEquals(0xff000000, ((ColorDrawable) find("title_bar").getBackground()).getColor());
        tap("iv_light");
        assertEquals(70, ((SeekBar) find("seek_bar")).getProgress());
    }

    @Test
    public void ordersByState() throws Exception {
        String phone = "13910090007";
        List<Throwable> crashes = new ArrayList<>();
        // RxJava errors that reach no subscriber are collected instead of crashing; the test ends
        // by requiring none.
        RxJavaPlugins.setErrorHandler(crashes::add);
        enter(phone);
        addAddress(phone, "d1", "Qian", true);
        Store.Order cancelInList = order(phone, "d1", "g2");
        Store.Order cancelInDetail = order(phone, "d1", "g1");
        Store.Order toPay = order(phone, "d1", "g2");
        Store.Order confirmInList = order(phone, "d1", "g4");
        Store.Order confirmInDetail = order(phone, "d1", "g2");
        confirmInList.state = 1;
        // State 1 marks a paid order waiting for shipment; it is set on the live store objects.
        confirmInDetail.state = 1;
        tap("rb_mine");
        tap("ll_4");
        waitFor("MyOrderActivity", 3000);
        run(1500);
        // The first tab lists every order, showing state 1 as 未发货.
        assertEquals("未发货", String.valueOf(((TextView) row(confirmInList).findViewById(R.id.tv_state)).getText()));
        tab("待付款");
        // tv_12 on an unpaid row cancels it, setting state 4.
        tapIn(row(cancelInList), R.id.tv_12);
        assertEquals("取消订单成功!", toast());
        assertEquals(4, cancelInList.state);
        // The unpaid tab still lists the other two unpaid orders.
        assertEquals(2, ((BaseQuickAdapter) ((RecyclerView) row(toPay).getParent()).getAdapter()).getData().size());

        tap("订单号：" + cancelInDetail.code);
        waitFor("OrderDetailActivity", 3000);
        // "P d1" joins the address title and detail written by addAddress.
        assertEquals("收货地址：P d1", text("tv_address"));
        assertEquals("￥57.90", text("tv_total_price"));
        // tv_11 pays from the detail screen; backing out leaves the order unpaid.
        tap("tv_11");
        waitFor("PayActivity", 3000);
        assertEquals("57.90", text("tv_pay_amount"));
        back();
        waitFor("OrderDetailActivity", 3000);
        // tv_12 cancels from the detail screen; back then reloads the unpaid tab down to toPay
        // alone.
        tap("tv_12");
        assertEquals(4, cancelInDetail.state);
        back();
        run(1500);
        assertEquals(1, ((BaseQuickAdapter) ((RecyclerView) row(toPay).getParent()).getAdapter()).getData().size());

        tab("未发货");
        // tv_21 confirms receipt, setting state 3.
        tapIn(row(confirmInList), R.id.tv_21);
        assertEquals("已确认收货!", toast());
        assertEquals(3, confirmInList.state);
        tap("订单号：" + confirmInDetail.code);
        waitFor("OrderDetailActivity", 3000);
        assertEquals("确认收货", text("tv_21"));
        tap("tv_21");
        assertEquals(3, confirmInDetail.state);
        back();
        // The completed tab must hold both confirmed orders; row fails for a missing one.
        tab("已完成");
        row(confirmInList);
        row(confirmInDetail);

        tab("待付款");
        store().setPayPwd(phone, "333333");
        store().credit(phone, 100);
        // An unpaid order can also be paid from its list row.
        tapIn(row(toPay), R.id.tv_11);
        waitFor("PayActivity", 3000);
        payByBalance("333333");
        waitFor("PayResultActivity", 5000);
        find("支付成功");
        assertEquals(1, toPay.state);
        // no book page began this order: back shows the order list again
        back();
        waitFor("MyOrderActivity", 3000);
        // An empty list prints as "[]", so a failure shows the collected crashes.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void exchangePoints() throws Exception {
        String phone = "13910090005";
        enter(phone);
        // 60 points fall short; adding 50 makes 110 and the exchange leaves 10, so the book costs
        // 100 points.
        store().addPoints(phone, 60);
        openBook("rb_exchange", "工程经济公式手册（积分兑换）");
        tap("b_exchange");
        assertEquals("积分不足", toast());
        assertEquals("立即兑换", text("b_exchange"));
        assertFalse(store().account(phone).books.contains("g5"));
        store().addPoints(phone, 50);
        tap("b_exchange");
        run(1500);
        // the success tip has closed itself, and the button is spent
        assertEquals(top().getWindow().getDecorView(), topWindow());
        assertEquals("已兑换", text("b_exchange"));
        assertFalse(find("b_exchange").isEnabled());
        assertTrue(store().account(phone).books.contains("g5"));
        assertEquals(10.0, store().account(phone).point, 0.001);
        tap("b_read");
        waitFor("PdfReaderActivity", 3000);
        run(3000);
        // The exchanged book reads in full, all 6 pages.
        assertEquals(6, pdf().getPageCount());
    }

    @Test
    public void pointsHistoryPages() throws Exception {
        String phone = "13910090008";
        // The account and its points exist before the app starts, so the list loads them at once.
        newAccount(phone, "123456");
        for (int i = 0; i < 12; i++) {
            // Twelve records of 10 points each: a total of 120.0 and one more page after the first
            // ten.
            store().addPoints(phone, 10);
        }
        start();
        waitFor("MainActivity", 10000);
        login(phone, "123456");
        back();
        tap("rb_mine");
        tap("ll_point");
        waitFor("RoadActivity", 3000);
        run(1500);
        assertEquals("总积分：120.0", text("tv_score_sum"));
        RecyclerView list = (RecyclerView) find("rv_score");
        List<?> rows = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        assertEquals(10, rows.size());
        for (int i = 0; i < 3; i++) {
            // Scrolling far past the end lets load-more run; three rounds cover the second page
            // and the end.
            list.scrollBy(0, 5000);
            run(1500);
        }
        assertEquals(12, rows.size());
        find("没有更多数据了");
    }

    @Test
    public void manyAddresses() throws Exception {
        String phone = "13910090009";
        enter(phone);
        for (int i = 0; i < 12; i++) {
            addAddress(phone, "e" + i, "R" + i, false);
        }
        tap("rb_mine");
        tap("ll_3");
        waitFor("RoadActivity", 3000);
        run(1000);
        RecyclerView list = (RecyclerView) find("rv_address");
        for (int i = 0; i < 3; i++) {
            list.scrollBy(0, 5000);
            run(1500);
        }
        // the whole list comes in one reply: loading more adds nothing again
        assertEquals(12, ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size());
    }

    @Test
    public void addresses() throws Exception {
        String phone = "13910090004";
        enter(phone);
        tap("rb_mine");
        tap("ll_3");
        waitFor("RoadActivity", 3000);
        run(1000);
        find("暂无收货地址");
        tap("tv_commit");
        // The first tap opens a new-address form; the second tries to save it empty.
        tap("tv_commit");
        assertEquals("收货人人不能为空", toast());
        type("et_name", "Zhou");
        // Ten digits are refused; the phone needs exactly 11.
        type("et_phone", "1390000111");
        tap("tv_commit");
        assertEquals("手机号码不能为空且要为11位", toast());
        type("et_phone", "13900001111");
        tap("tv_commit");
        assertEquals("请选择所在区域", toast());
        tap("ll_address");
        // Province, city and district are picked in three taps, and the picker fills et_address.
        tap("江苏省");
        tap("南京市");
        tap("鼓楼区");
        assertEquals("江苏省 南京市 鼓楼区", text("et_address"));
        tap("tv_commit");
        assertEquals("详细地址不能为空", toast());
        // None of the refused attempts saved an address.
        assertTrue(addresses(phone).isEmpty());
        type("et_address_detail", "Road 1");
        tap("tv_commit");
        run(1000);
        assertEquals("保存成功!!!", toast());
        find("江苏省 南京市 鼓楼区 Road 1");
        // A second one, as the default.
        tap("tv_commit");
        type("et_name", "Wu");
        type("et_phone", "13900002222");
        tap("ll_address");
        tap("北京市");
        tap("北京市");
        tap("朝阳区");
        type("et_address_detail", "Road 2");
        // sb_default makes the new address the default, which the list prefixes with 默认.
        tap("sb_default");
        tap("tv_commit");
        run(1000);
        find(" 默认 北京市 北京市 朝阳区 Road 2");
        Store.Address zhou = address(phone, "Zhou"), wu = address(phone, "Wu");
        // The district id stored comes from the picker's choice.
        assertEquals("320106", zhou.districtId);
        assertTrue(wu.isDefault && !zhou.isDefault);
        // Edit the first: a new name, made the default.
        tapIn((View) find("Zhou").getParent().getParent().getParent(), R.id.tv_edit);
        type("et_name", "Zhou Li");
        tap("sb_default");
        tap("tv_commit");
        run(1000);
        find(" 默认 江苏省 南京市 鼓楼区 Road 1");
        assertEquals("Zhou Li", zhou.receiver);
        // Making Zhou Li the default clears Wu's default flag.
        assertTrue(zhou.isDefault && !wu.isDefault);
        // Delete the second.
        tapIn((View) find("Wu").getParent().getParent().getParent(), R.id.tv_edit);
        // ll_del on the edit form deletes the address being edited.
        tap("ll_del");
        run(1000);
        assertEquals("删除成功!", toast());
        assertEquals(1, addresses(phone).size());
    }
}
