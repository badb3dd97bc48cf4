/*
 * Drives the whole app under Robolectric from SplashActivity through its account screens and
 * checks both the UI and the exam server's store. Time only moves through AppLauncher's run and
 * waitFor, and the UI is acted on only through tap and type on the top window. store() reads and
 * edits server-side accounts directly to set up or verify state. Each test uses its own phone
 * number, so accounts left in the store by other tests never clash.
 */
package com.draletia.buildingexam;

import android.app.AlertDialog;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.draletia.buildingexam.bean.QuestionBean;
import com.draletia.buildingexam.utils.DbQuestionUtils;
import com.draletia.buildingexam.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;

import cn.jpush.android.api.JPushInterface;
import examserver.Store;

import static com.draletia.buildingexam.AppLauncher.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account, run from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @After
    public void tearDown() {
        // checkForNewVersion sets this property for the server. Clearing it after every test, even
        // a failing one, keeps later launches from being offered an update.
        System.clearProperty("examserver.version");
    }

    private static String alias() {
        // Reads the JPush alias with sequence 0. The tests expect null both before a login and
        // after a logout.
        return JPushInterface.getAlias(RuntimeEnvironment.getApplication(), 0);
    }

    /** Starts the app and opens the login screen from the My tab. */
    private static void openLogin() {
        start();
        waitFor("MainActivity", 5000);
        tap("rb_mine");
        tap("l_user_data");
        waitFor("LoginActivity", 3000);
    }

    private static void submitLogin(String phone, String pwd) {
        type("et_login_code", phone);
        type("et_login_psd", pwd);
        tap("b_login");
        // The 1.5 s lets the login request answer before the caller reads the toast or waits for
        // the next screen.
        run(1500);
    }

    /** A new account logged in through the app; closes the subject picker a new user is shown. */
    private static void session(String phone, String pwd) throws Exception {
        // The account is created through the server's endpoints, not through the app, so only the
        // login step is exercised in the UI.
        newAccount(phone, pwd);
        start();
        waitFor("MainActivity", 5000);
        login(phone, pwd);
        back();
    }

    /** Finishes every screen of this launch and launches the app again (same process, same preferences). */
    private static void relaunch() {
        // Finishing each screen and then running the looper lets follow() destroy them through
        // their lifecycle. Preferences are not touched, so saved credentials survive into the new
        // launch.
        for (ActivityController<?> c : stack) {
            c.get().finish();
        }
        run(300);
        start();
    }

    /** The first EditText of the top window (a dialog's input). */
    private static EditText input(View v) {
        // Depth-first search that returns the first shown EditText, or null if there is none. At
        // its one use, null would end in a NullPointerException on setText.
        if (v instanceof EditText && v.isShown()) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = input(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    @Test
    public void autoLoginWithSavedCredentials_elseLoginScreen() throws Exception {
        session("13600060001", "pw1");
        // The token from the first login, kept so the relaunch can be shown to log in again rather
        // than reuse it.
        String firstToken = store().account("13600060001").token;

        relaunch();
        waitFor("MainActivity", 5000);
        run(1000);
        Store.Account a = store().account("13600060001");
        // A different token proves the relaunch sent a fresh login with the saved phone and
        // password.
        assertNotEquals(firstToken, a.token);
        assertEquals(a.token, MyApplication.TOKEN);
        assertEquals(a.no, alias());
        back();
        tap("rb_mine");
        assertEquals("13600060001", text("tv_title"));

        // Changes the password on the server's account record so the saved password no longer
        // matches. The next automatic login should then fail onto LoginActivity with the error
        // toast. A stack of one shows that MainActivity was not kept underneath it.
        a.loginPwd = "changed";
        relaunch();
        waitFor("LoginActivity", 5000);
        assertEquals("密码错误", toast());
        assertEquals(1, stack.size());
    }

    @Test
    public void loginWithPassword_pushAlias() throws Exception {
        newAccount("13600060002", "pw2");
        JPushInterface.setAlias(RuntimeEnvironment.getApplication(), 1, "stale");
        openLogin();
        assertNull(alias());
        // The empty-field checks come in order: the account is checked first, then the password,
        // before any request is sent.
        tap("b_login");
        assertEquals("请输入账号!", toast());
        type("et_login_code", "13600060002");
        tap("b_login");
        assertEquals("请输入密码!", toast());
        // A wrong password keeps the user on LoginActivity with no global user set.
        submitLogin("13600060002", "wrong");
        assertEquals("密码错误", toast());
        assertEquals("LoginActivity", top().getClass().getSimpleName());
        assertNull(MyApplication.getGlobalUserBean());

        submitLogin("13600060002", "pw2");
        waitFor("MainActivity", 5000);
        run(1000);
        back();
        Store.Account a = store().account("13600060002");
        assertEquals(a.token, MyApplication.TOKEN);
        // The password is kept in the user_info preferences, which a relaunch needs for the
        // automatic login tested above.
        assertEquals("pw2", SPUtils.getInstance("user_info").getString("loginPwd"));
        assertEquals(a.no, alias());
        tap("rb_mine");
        assertEquals("13600060002", text("tv_title"));
    }

    @Test
    public void wechatAndQqDecline() throws Exception {
        // The account count is taken first, to prove that neither declined sign-in registers
        // anyone.
        int accounts = store().accounts.size();
        openLogin();
        tap("iv_wx");
        run(500);
        // The same toast text WXEntryActivity shows for a non-OK answer.
        assertEquals("已取消", toast());
        assertEquals("LoginActivity", top().getClass().getSimpleName());

        // The QQ cancel is only observed through what is printed, so System.out is captured. It is
        // restored in finally so a failing tap never leaves the output redirected.
        PrintStream out = System.out;
        ByteArrayOutputStream said = new ByteArrayOutputStream();
        System.setOut(new PrintStream(said, true));
        try {
            tap("iv_qq");
            run(500);
        } finally {
            System.setOut(out);
        }
        assertTrue(said.toString().contains("onCancel"));
        assertEquals("LoginActivity", top().getClass().getSimpleName());
        assertNull(MyApplication.getGlobalUserBean());
        assertEquals(accounts, store().accounts.size());
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        openLogin();
        tap("b_register");
        // Ten digits: the send-code button must stay disabled, and registering must be refused
        // before any request is made.
        type("et_login_code", "1360006000");
        assertFalse(find("tv_auth_code").isEnabled());
        type("et_author_code", "123456");
        type("et_login_psd", "pw5");
        tap("b_register");
        assertEquals("请输入正确的11位手机号码!", toast());

        type("et_login_code", "13600060005");
        tap("tv_auth_code");
        run(1000);
        String code = store().smsCode("13600060005");
        assertNotNull(code);
        // Picks a code certain to differ from the real one: if the real code is 000000, use
        // 111111; otherwise use 000000.
        type("et_author_code", code.equals("000000") ? "111111" : "000000");
        tap("b_register");
        run(500);
        assertEquals("验证码错误", toast());
        // account() throws IllegalArgumentException for an unknown phone, so this shows the failed
        // attempt created no account.
        assertThrows(IllegalArgumentException.class, () -> store().account("13600060005"));

        type("et_author_code", code);
        tap("b_register");
        run(500);
        assertEquals("注册成功!请登录", toast());
        assertEquals("pw5", store().account("13600060005").loginPwd);
        submitLogin("13600060005", "pw5");
        waitFor("MainActivity", 5000);
        assertEquals(store().account("13600060005").token, MyApplication.TOKEN);
    }

    @Test
    public void resetPasswordWithSmsCode() throws Exception {
        newAccount("13600060006", "old6");
        openLogin();
        tap("b_find_pwd");
        type("et_login_code", "13600060006");
        tap("tv_auth_code");
        run(1000);
        type("et_login_psd", "new6");
        // Clears the code field so the empty-code check fires before the real code is entered.
        type("et_author_code", "");
        tap("b_find");
        assertEquals("请输入短信验证码", toast());
        type("et_author_code", store().smsCode("13600060006"));
        tap("b_find");
        run(2000);
        assertEquals("new6", store().account("13600060006").loginPwd);
        // After the reset, the old password must be refused and only the new one accepted.
        submitLogin("13600060006", "old6");
        assertEquals("密码错误", toast());
        submitLogin("13600060006", "new6");
        waitFor("MainActivity", 5000);
    }

    @Test
    public void activateLapsedAccount() throws Exception {
        newAccount("13600060007", "pw7");
        // Yesterday's ISO date makes the account lapsed, which sends login to CodeActiveActivity
        // instead of MainActivity.
        store().account("13600060007").endTime = LocalDate.now().minusDays(1).toString();
        // Registers the one code that the server will accept for this test.
        store().addActivationCode("ACT-600607");
        openLogin();
        submitLogin("13600060007", "pw7");
        waitFor("CodeActiveActivity", 3000);
        assertEquals("账号未激活", toast());
        tap("b_sure");
        assertEquals("请输入激活码", toast());
        type("et_code", "ACT-WRONG");
        tap("b_sure");
        run(500);
        assertEquals("激活码错误", toast());
        type("et_code", "ACT-600607");
        tap("b_sure");
        waitFor("LoginActivity", 3000);
        assertEquals("激活成功!请重新登录", toast());
        // A successful activation moves endTime past today and returns to LoginActivity for a
        // fresh login.
        assertTrue(LocalDate.parse(store().account("13600060007").endTime).isAfter(LocalDate.now()));
        submitLogin("13600060007", "pw7");
        waitFor("MainActivity", 5000);
    }

    @Test
    public void loggedInElsewhere() throws Exception {
        session("13600060008", "pw8");
        // A second login made straight against the server, as from another device. The app's next
        // request from the My tab should then lead to UnLoginActivity.
        serverGet("UserLogin.ashx?loginCode=13600060008&loginPwd=pw8");
        tap("rb_mine");
        tap("ll_point");
        waitFor("UnLoginActivity", 3000);
        // The notice is shown in onCreate, so its window precedes the activity's in the launcher's list.
        MaterialDialog notice = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的账号在其他地方登陆，如不是本人操作建议更换密码!", notice.getContentView().getText().toString());
        notice.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("LoginActivity", 3000);
        // Confirming the notice leaves LoginActivity as the only screen and clears the user.
        assertEquals(1, stack.size());
        assertNull(MyApplication.getGlobalUserBean());
    }

    @Test
    public void profileNicknameAndPassword() throws Exception {
        session("13600060009", "pw9");
        tap("rb_mine");
        tap("l_user_data");
        waitFor("RoadActivity", 3000);
        assertEquals("13600060009", text("tv_login_code"));
        assertEquals(store().account("13600060009").endTime, text("tv_end_time"));

        tap("line_username");
        // The nickname dialog's field is found by searching the top window, since it is looked up
        // here without an id.
        input(topWindow()).setText("小九");
        tap("确定");
        run(500);
        assertEquals("小九", store().account("13600060009").userName);
        assertEquals("小九", text("tv_user_name"));

        // Submitting with only the new password filled is refused with a toast, and the typed
        // value stays in the field.
        tap("line_update_psd");
        type("et_new_psd", "pw9b");
        tap("修改");
        assertEquals("请输入原始密码", toast());
        assertEquals("pw9b", text("et_new_psd"));
        type("et_old_psd", "bad");
        type("et_new_psd", "pw9b");
        tap("修改");
        run(500);
        assertEquals("原密码错误", toast());
        assertEquals("pw9", store().account("13600060009").loginPwd);
        // The dialog is opened again before the successful change.
        tap("line_update_psd");
        type("et_old_psd", "pw9");
        type("et_new_psd", "pw9b");
        tap("修改");
        run(500);
        assertEquals("pw9b", store().account("13600060009").loginPwd);

        // The relaunch logs in automatically with the new password, so the saved password must
        // have been updated as well.
        relaunch();
        waitFor("MainActivity", 5000);
        run(1000);
        assertEquals(store().account("13600060009").token, MyApplication.TOKEN);
    }

    @Test
    public void logout() throws Exception {
        session("13600060010", "pw10");
        // Seeds state that logout must clear: a saved question change under the table tag "tag", a
        // lastNoc1 preference and a chosen subject.
        QuestionBean.Question q = new QuestionBean.Question();
        q.serviceId = "q1";
        DbQuestionUtils.saveQuestionsChangeToDb("tag", q);
        SPUtils.getInstance().put("lastNoc1", 3);
        assertNotEquals("", MyApplication.getSubjectId());
        tap("rb_mine");
        tap("b_logout");
        tap("确定");
        waitFor("LoginActivity", 3000);
        assertEquals(1, stack.size());
        assertNull(MyApplication.getGlobalUserBean());
        assertEquals("", SPUtils.getInstance("user_info").getString("loginPwd"));
        // -1 in place of the stored 3 shows the preference was removed.
        assertEquals(-1, SPUtils.getInstance().getInt("lastNoc1"));
        assertEquals(0, LitePal.where("table_tag_id=?", "tag").find(QuestionBean.Question.class).size());
        assertEquals("", MyApplication.getSubjectId());
        assertNull(alias());
    }

    @Test
    public void checkForNewVersion() throws Exception {
        start();
        waitFor("MainActivity", 5000);
        run(2000);
        // With no version property set, the server reports nothing newer and no dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Makes the server report version 9.9, so the relaunched app offers an update.
        System.setProperty("examserver.version", "9.9");
        relaunch();
        waitFor("MainActivity", 5000);
        run(2000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("版本号：9.9"));
        // Allowing package installs lets the download path continue past the permission check.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        tap("下载安装");
        run(2000);
        File apk = new File(Environment.getExternalStorageDirectory(), "jzkssc/android.apk");
        // The download matches the server's file byte for byte, yet the app's own check fails it.
        // No installer is started afterwards.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server-data/files/android.apk")), Files.readAllBytes(apk.toPath()));
        assertEquals("安装包校验失败", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void feedbackAndAbout() throws Exception {
        session("13600060012", "pw12");
        tap("rb_mine");
        tap("ll_6");
        waitFor("RoadActivity", 3000);
        // An empty message is refused. A filled one returns to MainActivity and is stored on the
        // server with this account's id.
        tap("b_commit");
        assertEquals("留言不能为空", toast());
        type("et_word", "题目很好");
        tap("b_commit");
        waitFor("MainActivity", 3000);
        assertTrue(store().feedback.stream().anyMatch(f -> f.get("remark").getAsString().equals("题目很好")
                && f.get("userId").getAsString().equals(store().account("13600060012").id)));

        // The About page loads its contact texts after opening, hence the extra run before reading
        // them.
        tap("ll_5");
        waitFor("RoadActivity", 3000);
        run(500);
        assertEquals("客服电话：400-000-0000", text("tv_tel"));
        assertEquals("微信公众号：exam_helper", text("tv_wechat"));
    }

    @Test
    public void imagesFullScreen() throws Exception {
        newAccount("13600060013", "pwd123");
        start();
        waitFor("MainActivity", 5000);
        login("13600060013", "pwd123");
        back();
        tap("rb_paper_book");
        run(1000);
        tap("建设工程经济（纸质教材）");
        waitFor("BookDetailActivity", 3000);
        // The banner view is not clickable itself, so the click goes to its first clickable
        // descendant, the current page.
        clickable(find("banner")).performClick();
        waitFor("ImageScanActivity", 3000);
        run(1000);
        // 1/2 means the viewer opened on the first of two images, and its first page has a loaded
        // drawable.
        assertEquals("1/2", text("tv_title"));
        ViewPager pager = (ViewPager) find("view_pager");
        assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());
    }

    /** The first clickable view inside v (a banner's page). */
    private static View clickable(View v) {
        // Depth-first: the view itself is checked first, then its children in order. Unlike
        // input(), visibility is not checked. Returns null if nothing is clickable.
        if (v.isClickable()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = clickable(((ViewGroup) v).getChildAt(i));
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }
}
