/*
 * Robolectric tests that drive the whole app through AppLauncher's static helpers: each test seeds
 * server-side state through store() or serverGet, launches with start(), then taps views by id or
 * visible text and lets time pass with run or waitFor. Assertions read three places: the screen,
 * the store's account records, and the per-subject trial counter kept in SPUtils. Accounts must
 * exist in the store before start() or login(), because the launch and the login both read them.
 * Each test uses its own phone number, so one test's accounts, subjects and codes never meet
 * another's.
 */
package com.draletia.buildingexam;

import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draletia.buildingexam.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;


import static com.draletia.buildingexam.AppLauncher.*;
import static org.junit.Assert.*;

/** See, switch, try, activate and buy a subject, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SubjectJobsTest {

    /**
     * Login password of every account created here; the balance test later sets a pay password
     * with the same digits, separately, through the store.
     */
    private static final String PWD = "123456";

    /** The texts under a view, comma-joined (the items of a dialog's menu). */
    private static String texts(View v) {
        // A text view ends the recursion with its own text; for example, a dialog whose rows hold
        // the two option labels gives those labels joined by one comma, which is what the menu()
        // assertions compare.
        if (v instanceof TextView) {
            return String.valueOf(((TextView) v).getText());
        }
        StringBuilder sb = new StringBuilder();
        // The instanceof test runs on every pass, so a view that is neither a TextView nor a
        // ViewGroup yields an empty string.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            // The comma is added only once something has been written, so empty texts at the start
            // leave no leading comma.
            sb.append(sb.length() > 0 ? "," : "").append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static String menu() {
        // Reads the item list of whichever material dialog is showing, so it reflects the last
        // dialog opened.
        return texts(find("md_contentRecyclerView"));
    }

    /** The trial clock of a subject: seconds used, -1 when no trial runs. */
    private static long trial(String subjectId) {
        // Key missing gives the -1 default; trySubject relies on the app removing this key when a
        // trial ends.
        return SPUtils.getInstance().getLong(subjectId, -1);
    }

    /** A logged-in user of a new account; with no usable subject the catalogue opens by itself. */
    private static void loggedIn(String phone) throws Exception {
        newAccount(phone, PWD);
        start();
        waitFor("MainActivity", 10000);
        login(phone, PWD);
        run(1000);
        // The remaining steps of trySubject, activateSubject and the buy tests tap rows of this
        // dialog, so it must be up before they start.
        assertEquals("请选择科目", text("md_title"));
    }

    /** Test setup: a code made by test code, used through the server's activation endpoint. */
    private static void activated(String phone, String subjectId) throws Exception {
        store().addSubjectCode(subjectId, "setup-" + phone);
        // The code must be registered before this call or the endpoint cannot match it; tests call
        // this before start(), so the launch already sees the subject as owned.
        serverGet("SubjectActive.ashx?userId=" + store().account(phone).id + "&subjectId=" + subjectId + "&code=setup-" + phone);
    }

    /** Opens the subject drawer; it slides in while the window draws, which the host does not do by itself. */
    private static void openDrawer() {
        tap("iv_menu");
        DrawerLayout drawer = (DrawerLayout) find("drawer_layout");
        // At most 100 rounds of 20 ms, so about 2 s of animation before the assertion below fails.
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(Gravity.START); i++) {
            drawer.computeScroll();
            run(20);
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }

    /** The text colour of a subject's row in the drawer (the current one is highlighted). */
    private static int menuColour(String title) {
        RecyclerView rows = (RecyclerView) find("rv_menu");
        // Only rows currently attached to the RecyclerView are searched, so a row scrolled out of
        // view gives the AssertionError even if it exists.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = rows.getChildAt(i).findViewById(R.id.tv_title);
            if (row.getText().toString().equals(title)) {
                return row.getCurrentTextColor();
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static int colour(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    @Test
    public void seeAndSwitchSubject() throws Exception {
        newAccount("13700070001", PWD);
        activated("13700070001", "s11");
        activated("13700070001", "s12");
        start();
        waitFor("MainActivity", 10000);
        run(2000);
        // Before login the header shows a level title and the default subject s1, although this
        // account owns s11 and s12.
        assertEquals("一级建造师", text("tv_menu_title"));
        assertEquals("s1", MyApplication.getSubjectId());

        login("13700070001", PWD);
        tap("rb_home");
        run(1000);
        // After login the first owned subject, s11, becomes current.
        assertEquals("建设工程经济", text("tv_menu_title"));
        openDrawer();
        tap("建设工程法规");
        run(2000);
        assertEquals("建设工程法规", text("tv_menu_title"));
        assertEquals("s12", MyApplication.getSubjectId());
        // The chapter list now belongs to s12's content.
        find("第一章 建设工程基本法律知识(2道)");

        tap("rb_mine");
        tap("llSubject");
        waitFor("RoadActivity", 3000);
        run(1000);
        tap("建设工程经济");
        // Backing out of the confirmation dialog must leave the subject unchanged, as the next
        // assertion checks.
        back();
        run(1500);
        assertEquals("s12", MyApplication.getSubjectId());
        tap("建设工程经济");
        tap("确定");
        run(1500);
        assertEquals("科目已经切换完成", toast());
        tap("iv_back");
        waitFor("MainActivity", 3000);
        tap("rb_home");
        run(1000);
        assertEquals("建设工程经济", text("tv_menu_title"));
        assertEquals("s11", MyApplication.getSubjectId());
        find("第一章 工程经济(16道)");
        openDrawer();
        // The current subject's row uses colorPrimary and every other row color_3.
        assertEquals(colour(R.color.colorPrimary), menuColour("建设工程经济"));
        assertEquals(colour(R.color.color_3), menuColour("建设工程法规"));
    }

    @Test
    public void catalogue() throws Exception {
        newAccount("13700070002", PWD);
        activated("13700070002", "s11");
        activated("13700070002", "s21");
        start();
        waitFor("MainActivity", 10000);
        run(2000);
        openDrawer();
        tap("tv_buy_more");
        // Before login the drawer's buy-more button sends the user to LoginActivity instead of the
        // catalogue.
        waitFor("LoginActivity", 3000);
        type("et_login_code", "13700070002");
        type("et_login_psd", PWD);
        tap("b_login");
        waitFor("MainActivity", 5000);
        run(2000);

        openDrawer();
        tap("tv_buy_more");
        assertEquals("请选择科目", text("md_title"));
        tap("一级建造师");
        tap("二级建造师");
        // Row texts join the title to a price for a subject not owned or to an owned marker for
        // one that is; the spacing must match exactly for find and tap.
        find("建设工程经济    已购买");
        tap("建设工程法规    ￥168.00");
        // A subject not owned and without a trial offers only two options.
        assertEquals("激活,购买", menu());
        back();
        // Tapping an owned row switches to it directly, with no menu.
        tap("建筑工程管理与实务    已购买");
        run(1500);
        assertEquals("建筑工程管理与实务", text("tv_menu_title"));
        assertEquals("s21", MyApplication.getSubjectId());
    }

    @Test
    public void trySubject() throws Exception {
        loggedIn("13700070003");
        tap("一级建造师");
        tap("建设工程经济    ￥198.00  可试用");
        assertEquals("试用,激活,购买", menu());
        tap("试用");
        tap("rb_home");
        // Four seconds of running lets the trial counter pass the three seconds asserted below.
        run(4000);
        assertEquals("建设工程经济", text("tv_menu_title"));
        openDrawer();
        find("建设工程经济(试用)");
        long used = trial("s11");
        assertTrue("used " + used, used >= 3);

        // The next launch goes on from the seconds used so far.
        start();
        waitFor("MainActivity", 10000);
        run(3000);
        // The counter resumes from its stored value after a relaunch instead of restarting.
        assertTrue(trial("s11") >= used + 2);
        assertTrue(store().account("13700070003").trialEnded.isEmpty());

        // A launch 3 seconds before the end of testMinutes: the trial ends.
        stop();
        // Stores the trial length in seconds minus 3, so the trial expires about 3 s into the next
        // launch; with a testMinute of 30 this stores 1797.
        SPUtils.getInstance().put("s11", MyApplication.getInstance().getParamListan().getTestMinute() * 60 - 3L);
        start();
        waitFor("MyTransparentActivity", 20000);
        run(1000);
        find("建设工程经济试用结束!!!");
        assertEquals(Collections.singleton("s11"), store().account("13700070003").trialEnded);
        // Ending the trial removes the counter, so trial() falls back to -1.
        assertEquals(-1, trial("s11"));
        tap("确定");
        waitFor("MainActivity", 3000);
        run(2000);
        // The activate/buy dialog is up without any tap, and the trial option is gone from it.
        assertEquals("激活,购买", menu());
        back();
        tap("一级建造师");
        // The catalogue row has lost its trial mark.
        tap("建设工程经济    ￥198.00");
        assertEquals("激活,购买", menu());
    }

    @Test
    public void activateSubject() throws Exception {
        loggedIn("13700070004");
        tap("一级建造师");
        tap("建设工程法规    ￥168.00");
        tap("激活");
        waitFor("RoadActivity", 3000);
        assertEquals("激活科目建设工程法规", text("tv_title"));
        tap("b_active");
        assertEquals("请输入激活码", toast());
        type("et_code", "wrong-code");
        tap("b_active");
        run(1000);
        assertEquals("激活码错误", toast());
        assertEquals("RoadActivity", top().getClass().getSimpleName());
        // A wrong code keeps the user on RoadActivity and adds no subject.
        assertTrue(store().account("13700070004").subjects.isEmpty());

        store().addSubjectCode("s12", "code-13700070004");
        type("et_code", "code-13700070004");
        tap("b_active");
        waitFor("MainActivity", 3000);
        tap("rb_home");
        run(2000);
        assertEquals("建设工程法规", text("tv_menu_title"));
        assertEquals("s12", MyApplication.getSubjectId());
        assertEquals(Collections.singleton("s12"), store().account("13700070004").subjects);
        // A successful activation uses up the code.
        assertTrue(store().subjectCodes.get("s12").isEmpty());
    }

    @Test
    public void buySubject() throws Exception {
        loggedIn("13700070005");
        tap("一级建造师");
        tap("建设工程法规    ￥168.00");
        tap("购买");
        waitFor("PayActivity", 3000);
        assertEquals("168.00", text("tv_pay_amount"));
        // The payment stub's PayTask always answers 6001, so this returns with no subject and the
        // empty panel ll_none showing.
        tap("b_pay");
        waitFor("MainActivity", 5000);
        tap("rb_home");
        run(500);
        assertTrue(find("ll_none").isShown());

        tap("b_buy");
        run(1000);
        tap("一级建造师");
        tap("建设工程法规    ￥168.00");
        tap("购买");
        waitFor("PayActivity", 3000);
        tap("rb_2");
        tap("b_pay");
        waitFor("MainActivity", 5000);
        run(500);
        // The second payment option also leaves the account without the subject.
        assertTrue(store().account("13700070005").subjects.isEmpty());
        assertTrue(find("ll_none").isShown());
    }

    @Test
    public void buySubjectFromBalance() throws Exception {
        loggedIn("13700070006");
        tap("一级建造师");
        tap("建设工程法规    ￥168.00");
        tap("购买");
        waitFor("PayActivity", 3000);
        tap("rb_3");
        payWith("123456");
        // Checks run in this order: no pay password, then balance, then a wrong password.
        assertEquals("未设置支付密码", toast());
        store().setPayPwd("13700070006", "123456");
        payWith("123456");
        // The balance starts at 0, below the 168.00 price.
        assertEquals("余额不足", toast());
        store().credit("13700070006", 200);
        payWith("654321");
        assertEquals("支付密码错误", toast());
        assertEquals("PayActivity", top().getClass().getSimpleName());
        assertTrue(store().account("13700070006").subjects.isEmpty());

        payWith("123456");
        waitFor("MainActivity", 3000);
        tap("rb_home");
        run(2000);
        assertEquals("建设工程法规", text("tv_menu_title"));
        assertEquals("s12", MyApplication.getSubjectId());
        assertEquals(Collections.singleton("s12"), store().account("13700070006").subjects);
        // 200 credited minus the 168.00 price leaves 32.
        assertEquals(32, store().account("13700070006").balance, 1e-9);
    }

    /** Pays from the balance: the password pad opens 1.5 s after the tap. */
    private static void payWith(String pwd) {
        tap("b_pay");
        // Two seconds covers the 1.5 s delay before the pad opens.
        run(2000);
        for (char c : pwd.toCharArray()) {
            // Taps each key by its label, as the dialog's number pad shows one digit per button;
            // six digits fill the field.
            tap(String.valueOf(c));
        }
        // Gives the payment request time to finish before the caller asserts.
        run(1500);
    }
}
