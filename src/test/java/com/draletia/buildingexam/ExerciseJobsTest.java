/*
 * Robolectric tests that start the whole app through the AppLauncher helpers and drive it by
 * tapping views found by id name or shown text. They check screens, toasts, external intents and
 * the records of the in-process ExamServer store. Accounts are made through the app's login
 * screen, with the owned subject written straight into the store. Each test then walks one flow: a
 * timed day exercise, a timed challenge with ranking and paged history, notices, QQ contacts,
 * banner adverts, sharing, or the login guard. Countdowns become exact once testClock routes
 * RxJava's computation scheduler to the shared TestScheduler; seconds advances it, and the After
 * method restores the default scheduler.
 */
package com.draletia.buildingexam;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import examserver.ExamServer;
import examserver.Store;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.draletia.buildingexam.AppLauncher.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Daily exercise, timed challenge, notices, contacts, service QQ, adverts, share. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseJobsTest {
    /**
     * One virtual clock per test instance, moving only when seconds advances it, so the remaining
     * times asserted below are exact.
     */
    private final TestScheduler clock = new TestScheduler();

    @After
    public void realClock() {
        // Null removes the handler, so Schedulers.computation() returns the real scheduler again;
        // without this a later test would stay on this test's clock.
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    @Test
    public void dayExerciseRunsATimedPaperThatResumesWhereItPaused() throws Exception {
        // Kept so the account's error set can be checked once the paper ends.
        Store.Account me = loggedIn("13810080001", "s11");
        startTwoQuestionsInOneMinute();
        assertEquals("考试时间:01:00", text("tv_menu_title"));
        assertEquals("1/2", text("tv_sum"));
        tap("利润");                                  // q17, right
        // Timeline of the one-minute paper: 60 s minus these 20 leaves 40; the 15 s spent on the
        // exit dialog are not counted; minus 10 leaves 30; the 40 s inside pauseAndResume are not
        // counted; minus 29 leaves 00:01, and the final second ends the paper.
        seconds(20);
        tap("iv_back");                               // "exit?" stops the clock
        seconds(15);
        tap("取消");
        seconds(10);
        assertEquals("考试时间:00:30", text("tv_menu_title"));
        pauseAndResume();
        seconds(29);
        assertEquals("考试时间:00:01", text("tv_menu_title"));
        ((ViewPager) find("view_pager")).setCurrentItem(1);
        run(300);
        tap("正确");                                  // q18, wrong
        seconds(1);                                   // time is up
        // Running out of time hands the paper in without a commit tap, and the result opens in
        // RoadActivity.
        waitFor("RoadActivity", 3000);
        // The used time reads the full minute because the countdown ran out.
        assertEquals("01:00", text("tv_exe_time"));
        // Two questions, q17 right and q18 wrong, give 1.0, and only q18 enters the account's
        // error set.
        assertEquals("共2题，错1道，未做0,得分：1.0", text("tv_result"));
        assertEquals(Collections.singleton("q18"), me.errors);
    }

    @Test
    public void dayExerciseHandedInStaysHandedIn() throws Exception {
        loggedIn("13810080009", "s11");
        startTwoQuestionsInOneMinute();
        ((ViewPager) find("view_pager")).setCurrentItem(2);   // onto the result page: handed in
        run(300);
        pauseAndResume();
        // A full minute after resuming would have ended a running paper; the title and activity
        // staying put show no countdown restarts after the hand-in.
        seconds(60);
        assertEquals("考试结果", text("tv_menu_title"));
        assertEquals("QuestionActivity", top().getClass().getSimpleName());
    }

    @Test
    public void dayExerciseRefusesMissingCountTimeOrChapters() throws Exception {
        loggedIn("13810080002", "s11");
        // No countdown starts in this test, so the test clock is never switched on.
        tap("tv_13");
        waitFor("RoadActivity", 3000);
        tap("b_start");
        // The checks run in this order: question count, then time, then a chapter.
        assertEquals("请输入试卷题数", ShadowToast.getTextOfLatestToast());
        type("et_num", "3");
        tap("b_start");
        assertEquals("请输入考试时间", ShadowToast.getTextOfLatestToast());
        type("et_time", "10");
        // Even after this tap on the all-chapters row, the start is still refused for want of a
        // chapter.
        tapRadioOf("所有章节");
        tap("b_start");
        assertEquals("请选择章节.", ShadowToast.getTextOfLatestToast());
        // Each refusal keeps the setup screen open.
        assertEquals("RoadActivity", top().getClass().getSimpleName());
    }

    @Test
    public void challengeCountsRightAnswersIntoBestRankingAndPagedHistory() throws Exception {
        // The rival's one challenge of 3 right answers puts it above this account's best of 1 in
        // the ranking.
        String rival = owner("13810080021", "s11").id;
        serverGet("ChallengeEdit.ashx?id=" + UUID.randomUUID() + "&userId=" + rival + "&subjectId=s11&num=3");
        String mine = owner("13810080003", "s11").id;
        // Ten one-answer records plus the challenge taken below make eleven, one more than the
        // first history page holds.
        for (int i = 0; i < 10; i++) {         // earlier challenges: a page of history
            serverGet("ChallengeEdit.ashx?id=" + UUID.randomUUID() + "&userId=" + mine + "&subjectId=s11&num=1");
        }
        logIn("13810080003");
        tap("tv_24");
        waitFor("RoadActivity", 3000);
        assertEquals("1", text("tv_day_num"));
        assertEquals("1", text("tv_history_best"));
        // Names come in layout order, so this checks the ranking order: 3 before 1.
        assertEquals(Arrays.asList("13810080021", "13810080003"), texts("tv_name"));

        // Switched only now, after the road screen loaded, so the challenge countdown that
        // b_challenge creates runs on the test clock.
        testClock();
        tap("b_challenge");
        waitFor("PracticeActivity", 3000);
        // Zero seconds flushes the tick due at once, so the title shows the full 20 minutes.
        seconds(0);
        assertEquals("剩余刷题时间:20:00", text("tv_menu_title"));
        tap("时间");                                  // q1, right
        tap("b_next");
        tap("正确");                                  // q2, right
        seconds(300);
        pauseAndResume();
        // Remaining: 1200 s minus 300 is 900; the 40 s pause is not counted; minus these 899
        // leaves 00:01.
        seconds(899);
        assertEquals("剩余刷题时间:00:01", text("tv_menu_title"));
        tap("b_next");
        tap("116.00");                                // q3, wrong
        ViewPager pager = (ViewPager) find("view_pager");
        // Jumping to the last page and then back one puts the pager on the final question, so
        // b_next can be shown to move on to the last page instead of ending the challenge.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);   // the last page, then one back
        pager.setCurrentItem(pager.getAdapter().getCount() - 2, false);
        run(300);
        tap("b_next");                                // moves on, does not end
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
        tap("tv_commit");
        // 确定 confirms the hand-in dialog that tv_commit opens.
        tap("确定");
        waitFor("RoadActivity", 3000);
        assertEquals("答对：2", text("tv_q_right"));
        assertEquals("答错：1", text("tv_q_error"));
        // b_commit posts the result; the newest store record must carry this account, subject s11
        // and 2 right answers.
        tap("b_commit");
        run(2000);
        assertEquals("BrushProblemFragment", currentFragment());
        Store.Challenge last = ExamServer.store().challenges.get(ExamServer.store().challenges.size() - 1);
        assertEquals(mine + " s11 2", last.userId + " " + last.subjectId + " " + last.num);
        // The best rises from 1 to 2, and the ranking numbers read 3 then 2.
        assertEquals("2", text("tv_history_best"));
        assertEquals(Arrays.asList("3", "2"), texts("tv_num"));

        tap("tv_record");
        waitFor("RoadActivity", 3000);
        run(1000);
        // The newest record heads the history, so the first row is the two-answer challenge.
        assertEquals("2道", texts("tv_num").get(0));
        BaseQuickAdapter<?, ?> history = (BaseQuickAdapter<?, ?>) ((RecyclerView) find("rv_history")).getAdapter();
        // Eleven records exist; the first page shows ten.
        assertEquals(10, history.getData().size());
        Store.Challenge broken = new Store.Challenge();  // the server fails the next page once
        // An empty Challenge in the store makes the next page request fail; it is removed before
        // the retry so the retry succeeds and brings the eleventh row.
        ExamServer.store().challenges.add(broken);
        scrollToEnd("rv_history");
        ExamServer.store().challenges.remove(broken);
        tap("加载失败，点击重试");
        run(1000);
        assertEquals(11, history.getData().size());
        scrollToEnd("rv_history");
        find("没有更多数据了");
    }

    @Test
    public void noticesOpenTheirPages() throws Exception {
        loggedIn("13810080004", "s21");
        tap("tv_23");
        waitFor("RoadActivity", 3000);
        run(500);
        // Subject s21's two notices, read from the shown tv_title views in layout order.
        assertEquals(Arrays.asList("建造师考试报名通知", "二级建造师考试时间安排"), texts("tv_title"));
        for (String[] notice : new String[][]{{"n1", "建造师考试报名通知"}, {"n2", "二级建造师考试时间安排"}}) {
            tap(notice[1]);
            waitFor("RoadActivity", 3000);
            assertEquals("WebFragment", currentFragment());
            assertEquals(notice[1], text("tv_menu_title"));
            String url = shadowOf((WebView) find("web_view")).getLastLoadedUrl();
            // Each notice page is served at UploadFile/Notice/<id>/<id>.html on the app host, and
            // fetching it confirms a page with that title really exists.
            assertEquals("http://app.example:8080/UploadFile/Notice/" + notice[0] + "/" + notice[0] + ".html", url);
            assertTrue(fetch(url).contains("<title>" + notice[1] + "</title>"));
            // Back leaves the WebFragment for the notice list inside the same activity.
            back();
            assertEquals("NoticeFragment", currentFragment());
        }
    }

    @Test
    public void contactsOpenQqChatsWithPersonsAndGroups() throws Exception {
        loggedIn("13810080005", "s11");
        tap("tv_12");
        waitFor("RoadActivity", 3000);
        run(500);
        // Section headers (qq交流, qq群交流) and contacts both appear as tv_title views, in that
        // interleaved order.
        assertEquals(Arrays.asList("qq交流", "备考答疑老师", "qq群交流", "一建备考交流群"), texts("tv_title"));
        tap("备考答疑老师");
        run(600);
        // The chat_type in the URL tells a person (wpa) from a group (group).
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800000003&version=1", lastExternal(Intent.ACTION_VIEW));
        tap("一建备考交流群");
        run(600);
        assertEquals("mqqwpa://im/chat?chat_type=group&uin=900000001&version=1", lastExternal(Intent.ACTION_VIEW));
    }

    @Test
    public void customerServiceQqComesFromTheParams() throws Exception {
        loggedIn("13810080006", "s11");
        tap("b_chat");
        run(1000);
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800000001&version=1", lastExternal(Intent.ACTION_VIEW));
    }

    @Test
    public void bannerAdvertsOpenTheirPageOrTheBrowser() throws Exception {
        loggedIn("13810080007", "s11");
        // Advert 0 opens its page inside the app in WebActivity, while advert 1 is handed out as
        // an external ACTION_VIEW intent.
        tapAdvert(0);
        waitFor("WebActivity", 3000);
        run(300);
        assertEquals("考试报名指南", text("tv_menu_title"));
        String url = shadowOf((WebView) find("web_view")).getLastLoadedUrl();
        // Advert pages are served from the files host, not the app host that serves notices.
        assertEquals("http://files.example:8080/UploadFile/advert/a1/a1.html", url);
        assertTrue(fetch(url).contains("<title>考试报名指南</title>"));
        back();
        waitFor("MainActivity", 3000);
        tapAdvert(1);
        assertEquals("http://app.example:8080/Share/Register.html", lastExternal(Intent.ACTION_VIEW));
    }

    @Test
    public void shareIsOfferedAndDeclinedByTheStandIns() throws Exception {
        loggedIn("13810080008", "s11");
        for (String target : new String[]{"QQ好友", "QQ空间"}) {
            tap("iv_share");
            tap(target);
            run(300);
            // Each QQ target answers with a failure toast.
            assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        }
        // Clearing the last toast means the null below proves that none of the three WeChat
        // targets showed any toast.
        ShadowToast.reset();
        for (String target : new String[]{"微信好友", "微信朋友圈", "微信收藏"}) {
            tap("iv_share");
            tap(target);
        }
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals("MainActivity", top().getClass().getSimpleName());
    }

    @Test
    public void subjectServicesNeedALogin() throws Exception {
        // Started without a login.
        start();
        waitFor("MainActivity", 10000);
        run(2000);
        for (String key : new String[]{"tv_13", "iv_share"}) {   // the subject's buttons; the home's share
            tap(key);
            // Back must return home before the next key is tried.
            waitFor("LoginActivity", 3000);
            back();
            waitFor("MainActivity", 3000);
        }
    }

    // ---- helpers ----

    /** A new account that owns the subject (as after buying it). */
    private static Store.Account owner(String phone, String subjectId) throws Exception {
        // Every account uses password 123456; the subject goes straight into the store's account,
        // skipping any purchase flow.
        newAccount(phone, "123456");
        Store.Account account = ExamServer.store().account(phone);
        account.subjects.add(subjectId);
        return account;
    }

    /** Starts the app and logs in through it; home then shows the account's subject. */
    private static void logIn(String phone) {
        start();
        waitFor("MainActivity", 10000);
        login(phone, "123456");
        tap("rb_home");
        // The home tab plus 2000 lets home load the subject's content after login.
        run(2000);
    }

    private static Store.Account loggedIn(String phone, String subjectId) throws Exception {
        // Returns the store's account so tests can inspect its state afterwards.
        Store.Account account = owner(phone, subjectId);
        logIn(phone);
        return account;
    }

    /** A day exercise of the two questions of chapter two in one minute, on the test clock. */
    private void startTwoQuestionsInOneMinute() {
        tap("tv_13");
        waitFor("RoadActivity", 3000);
        type("et_num", "2");
        type("et_time", "1");
        // The chapter choice decides the paper's questions; chapter two has exactly q17 and q18.
        tapRadioOf("第二章 工程财务(2道)");
        // Switched before b_start so only the paper's countdown runs on the test clock.
        testClock();
        tap("b_start");
        waitFor("QuestionActivity", 3000);
        // Zero seconds flushes the tick due at once, so the title shows the full minute.
        seconds(0);
    }

    /** Countdowns started from here on run on a test clock (set after start: the splash counts in real time). */
    private void testClock() {
        // RxJava consults this handler each time Schedulers.computation() is read, so only
        // schedulers fetched after this call get the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    private void seconds(long s) {
        clock.advanceTimeBy(s, TimeUnit.SECONDS);
        // The run lets the UI updates posted by the ticks reach the views.
        run(300);
    }

    /** The user leaves the app for a while (the test clock runs on) and comes back. */
    private void pauseAndResume() {
        // The stack's last entry is the top activity's controller; advancing 40 s between pause
        // and resume checks that a paused screen does not count time.
        stack.get(stack.size() - 1).pause();
        seconds(40);
        stack.get(stack.size() - 1).resume();
        run(300);
    }

    private static String currentFragment() {
        // Throws NullPointerException when fl_content holds no fragment.
        return ((AppCompatActivity) top()).getSupportFragmentManager()
                .findFragmentById(R.id.fl_content).getClass().getSimpleName();
    }

    /** Texts of the shown text views with this id in the top window, in layout order. */
    private static List<String> texts(String idName) {
        List<String> out = new ArrayList<>();
        // The id is resolved by name in the app's package, so any id name from the layouts can be
        // passed.
        collect(topWindow(), RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName()), out);
        return out;
    }

    private static void collect(View v, int id, List<String> out) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!v.isShown()) {
            return;
        }
        // Visiting a parent before its children, depth first, yields layout order.
        if (v.getId() == id && v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    /** Taps the check button of the chapter row with this title. */
    private static void tapRadioOf(String title) {
        ((View) find(title).getParent()).findViewById(R.id.rb_chapter).performClick();
        run(300);
    }

    /** Swipes the banner to the advert and taps its picture. */
    private static void tapAdvert(int index) {
        // The banner's first child is taken as its ViewPager.
        ViewPager pager = (ViewPager) ((ViewGroup) find("banner")).getChildAt(0);
        pager.setCurrentItem(index, false);     // at once, between two turns of the auto-play
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages kept off screen have no visible rect, so the first visible child is the advert
            // just shown.
            if (pager.getChildAt(i).getGlobalVisibleRect(new Rect())) {
                pager.getChildAt(i).performClick();
                run(500);
                return;
            }
        }
        throw new AssertionError("advert " + index + " not on the screen");
    }

    private static void scrollToEnd(String idName) {
        RecyclerView list = (RecyclerView) find(idName);
        // Showing the last item lets the list's load-more request start; 1000 covers the reply.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        run(1000);
    }

    private static String lastExternal(String action) {
        // The last recorded external intent must carry this action; only its data URI is returned.
        Intent intent = external.get(external.size() - 1);
        assertEquals(action, intent.getAction());
        return intent.getDataString();
    }

    private static String fetch(String url) throws Exception {
        // Try-with-resources closes the response; the status is asserted before the body is read.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
            return response.body().string();
        }
    }
}
