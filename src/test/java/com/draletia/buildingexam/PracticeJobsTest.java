/*
 * Robolectric tests that drive the exam app through its screens and then check both the shown
 * views and the accounts kept by the in-process ExamServer store. Most tests first call ready to
 * create an account, activate subject s11 and return to the home tab, then walk chapter practice,
 * resuming, mock and predicted papers, collecting, reporting, the error book and collection
 * practice. The helpers find visible text by prefix, tap the nearest clickable ancestor, jump the
 * ViewPager to a page and read dialog text. Each step is followed by run with a delay, so the
 * app's callbacks and server replies settle before the next assertion.
 */
package com.draletia.buildingexam;

import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.draletia.buildingexam.widget.ScoreResultView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import examserver.ExamServer;
import examserver.Store;

import static com.draletia.buildingexam.AppLauncher.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Chapter practice, resume, mock and predicted papers, collect/report, error book, collection. */
@RunWith(RobolectricTestRunner.class)
public class PracticeJobsTest {

    /** A new account with subject s11 activated through the app's activate screen; home tab shows s11. */
    private static Store.Account ready(String phone) throws Exception {
        // The server store is given the code "K" + phone before the app starts, and the same code
        // is typed on the activate screen later on.
        newAccount(phone, "pw1234");
        ExamServer.store().addSubjectCode("s11", "K" + phone);
        start();
        waitFor("MainActivity", 10000);
        login(phone, "pw1234");
        run(1000);
        tap("一级建造师");
        tapRow("建设工程经济");
        tap("激活");
        waitFor("RoadActivity", 3000);
        type("et_code", "K" + phone);
        tap("b_active");
        waitFor("MainActivity", 5000);
        run(2000);
        // Activation ends on MainActivity, but the chapter tree that openChapter taps is reached
        // through the home tab.
        tap("rb_home");
        run(1000);
        return ExamServer.store().account(phone);
    }

    /** From home: chapter 1, section 1 (c11, questions q1-q12), without a saved position. */
    private static void openChapter() {
        tapRow("第一章");
        tapRow("第一节 资金时间价值");
        waitFor("PracticeActivity", 5000);
        run(1000);
    }

    private static void leavePractice() {
        // Leaving asks for confirmation. The confirm tap is what brings the app back to
        // MainActivity, where the chapter tip is then read.
        tap("iv_back");
        tap("确定");
        waitFor("MainActivity", 3000);
        run(1500);
    }

    private static TextView text(String prefix) {
        // The search starts from the top window, so a dialog in front is searched instead of the
        // screen behind it.
        TextView v = text(topWindow(), prefix);
        if (v == null) throw new AssertionError("no text '" + prefix + "...' in " + dump());
        return v;
    }

    private static TextView text(View v, String prefix) {
        // A hidden subtree, or one with no on-screen area, is skipped whole, so off-page pager
        // children never match. The search is depth first and returns the first match in that
        // order. An empty prefix matches any visible TextView.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = text(((ViewGroup) v).getChildAt(i), prefix);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row (nearest clickable view above it) of the text that starts with prefix: an option, a tree row. */
    private static void tapRow(String prefix) {
        // The climb starts at the text's parent. If no ancestor is clickable, it stops at the
        // topmost View ancestor and clicks that one.
        View v = (View) text(prefix).getParent();
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        run(600);
    }

    /** Taps number n in a grid of numbered cells (answer sheet, result page). */
    private static void cell(String grid, int n) {
        ViewGroup g = (ViewGroup) find(grid);
        for (int i = 0; i < g.getChildCount(); i++) {
            // Only the first visible TextView in each cell is compared, and it must equal the
            // number exactly, so n = 1 does not match a cell reading "12".
            TextView num = text(g.getChildAt(i), "");
            if (num != null && num.getText().toString().equals(String.valueOf(n))) {
                g.getChildAt(i).performClick();
                run(2000);
                return;
            }
        }
        throw new AssertionError("no cell " + n + " in " + grid);
    }

    /** What a swipe does: the pager moves to page i. */
    private static void page(int i) {
        // Smooth scrolling is off, so the page change and its page listener happen within the
        // following run.
        pager().setCurrentItem(i, false);
        run(1000);
    }

    /** Taps the collect button and waits until its tip has closed. */
    private static void collect() {
        tap("b_collect");
        run(1500);
    }

    private static ViewPager pager() {
        return (ViewPager) find("view_pager");
    }

    private static String shown(String id) {
        return ((TextView) find(id)).getText().toString();
    }

    /** The message of the latest dialog (the tip dialogs close by themselves). */
    private static String lastTip() {
        // Visibility is not checked here, so a tip dialog that has already closed still gives its
        // message.
        TextView last = lastText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        return last == null ? null : last.getText().toString();
    }

    private static TextView lastText(View v) {
        // The walk keeps overwriting last, so the result is the final TextView in depth-first
        // order, which is the message below any title.
        TextView last = v instanceof TextView ? (TextView) v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = lastText(((ViewGroup) v).getChildAt(i));
                if (t != null) last = t;
            }
        }
        return last;
    }

    @Test
    public void practiseChapterInOrder() throws Exception {
        Store.Account a = ready("13800080001");
        openChapter();
        // The chapter holds 12 questions and opens at the first one.
        assertEquals("1/12", shown("tv_sum"));
        tapRow("时间");                                   // single, right
        assertEquals("答案：A", shown("tv_answer"));
        assertTrue(shown("tv_detail").startsWith("解析：资金时间价值的实质"));
        page(1);
        tapRow("错误");                                   // judge, wrong: into the error book
        page(3);
        tapRow("资金的使用时间");                         // multiple, right
        tapRow("资金数量的多少");
        tapRow("资金周转的速度");
        tap("b_sure");
        // A multiple-choice answer is only shown after b_sure confirms the three tapped options.
        assertEquals("答案：A,C,D", shown("tv_answer"));
        // The pager starts with a batch of 10 pages. Reaching page index 7 adds the last 2
        // questions, giving 12.
        assertEquals(10, pager().getAdapter().getCount());
        page(7);                                          // near the end: the next batch is loaded
        assertEquals(12, pager().getAdapter().getCount());
        page(11);
        tap("b_scan");                                    // short answer: explanation
        assertTrue(shown("tv_detail").startsWith("解析：资金在扩大再生产"));
        tap("l_bottom");
        assertEquals("12/12", shown("tv_sum"));
        assertEquals("3", shown("tv_correct"));
        assertEquals("1", shown("tv_13"));
        // Jumping to question 12 replaces the pages with a window of 10 that ends at 12.
        cell("rv_list", 12);                              // reload around 12: 3..12
        assertEquals(10, pager().getAdapter().getCount());
        assertEquals("12/12", shown("tv_sum"));
        // Page index 2 in the window that starts at q3 is q5, which is why the sum reads 5/12.
        // Loading the batch before the window brings the count back to 12.
        page(2);                                          // near the start: the batch before is loaded
        assertEquals(12, pager().getAdapter().getCount());
        assertEquals("5/12", shown("tv_sum"));
        // Only the wrong judge answer on q2 went into the error book. The right answers and the
        // viewed explanation did not.
        assertEquals(new HashSet<>(Arrays.asList("q2")), a.errors);
        leavePractice();
        // 3 of 12 is 25.0%.
        assertEquals("3/12道    25.0%正确率", shown("tv_tip"));
        assertEquals(33, ((ProgressBar) find("pb_progress")).getProgress());
    }

    @Test
    public void resumeLastChapter() throws Exception {
        ready("13800080002");
        openChapter();
        tapRow("时间");
        page(1);
        tapRow("错误");
        leavePractice();
        // Leaving after two answers records the section as unfinished.
        assertEquals("上一次未完成：第一节 资金时间价值", shown("tv_last_chapter"));
        tap("b_last_start");                              // resumes at the last answered question
        waitFor("PracticeActivity", 3000);
        run(1000);
        assertEquals("2/12", shown("tv_sum"));
        assertEquals("答案：A", shown("tv_answer"));
        // The view checked is the parent of the tapped option text. It is disabled when a question
        // already answered is shown again after resuming.
        assertFalse(((View) text("错误").getParent()).isEnabled());   // answered: its last row is locked too
        page(2);
        tapRow("116.64");
        leavePractice();
        // 2 of 12 is 16.7%.
        assertEquals("2/12道    16.7%正确率", shown("tv_tip"));
        tapRow("第一节 资金时间价值");
        // Opening a section that has a saved position asks whether to continue. Confirming resumes
        // at question 3, the question after the last one answered.
        assertEquals("是否继续上次练习", shown("md_content"));
        tap("确定");
        waitFor("PracticeActivity", 3000);
        run(1000);
        assertEquals("3/12", shown("tv_sum"));
        leavePractice();
        tapRow("第一节 资金时间价值");
        tap("取消");                                      // starts over: progress dropped
        waitFor("PracticeActivity", 3000);
        run(1000);
        assertEquals("1/12", shown("tv_sum"));
        leavePractice();
        // Choosing to start over also resets the section tip to zero.
        assertEquals("0/12道    0.0%正确率", shown("tv_tip"));
    }

    @Test
    public void mockPaper() throws Exception {
        Store.Account a = ready("13800080003");
        tap("tv_11");
        waitFor("QuestionTypeActivity", 3000);
        run(1000);
        tapRow("历年真题");
        tapRow("2018年真题");
        waitFor("QuestionActivity", 3000);
        run(1000);
        // The 2018 paper has four questions: a single choice, a judge, a multiple choice and a
        // short answer.
        assertEquals("1/4", shown("tv_sum"));
        tapRow("10");                                     // right, 2 points
        page(1);
        tapRow("错误");                                   // wrong
        page(2);
        tapRow("安全文明施工费");                         // right, 4 points
        tapRow("夜间施工增加费");
        tapRow("二次搬运费");
        tap("b_sure");
        tap("tv_commit");                                 // hand in; the short answer is left undone
        tap("确定");
        assertEquals("考试结果", shown("tv_menu_title"));
        // Two points plus four points gives 6.0. The judge answer is the one wrong question, and
        // the short answer is the one left undone.
        assertEquals("共4题，错1道，未做1,得分：6.0", shown("tv_result"));
        // The elapsed time is shown as two two-digit fields.
        assertTrue(shown("tv_exe_time").matches("\\d\\d:\\d\\d"));
        assertEquals("6.0", ((ScoreResultView) find("score_result_view")).getText());
        assertEquals(new HashSet<>(Arrays.asList("q20")), a.errors);
        cell("rv_result", 2);                             // review a question
        waitFor("RoadActivity", 3000);
        assertTrue(shown("tv_question_title").contains("敏感度系数越大"));
        assertEquals("答案：A", shown("tv_answer"));
        back();
        waitFor("QuestionActivity", 3000);
        // The server also keeps the user and subject with the result.
        tap("b_commit");                                  // sync: the server keeps the share of points, 6 of 18
        run(300);
        assertEquals("同步成功", lastTip());
        JsonObject result = ExamServer.store().results.get(ExamServer.store().results.size() - 1);
        // The expected rate is built by float string concatenation, so it must match 6f / 18
        // written the same way.
        assertEquals(a.id + " s11 " + 6f / 18, result.get("userId").getAsString() + " "
                + result.get("subjectId").getAsString() + " " + result.get("rate").getAsString());
        // After syncing, the paper screen returns to the paper list by itself.
        waitFor("QuestionTypeActivity", 4000);
    }

    @Test
    public void predictedPaper() throws Exception {
        ready("13800080004");
        tap("tv_14");
        waitFor("QuestionTypeActivity", 3000);
        run(1000);
        assertEquals("考前押题", shown("tv_menu_title"));
        // The trailing "(" picks the category row rather than the menu title, which reads the same
        // without it.
        tapRow("考前押题(");
        tapRow("押题卷一");
        waitFor("QuestionActivity", 3000);
        run(1000);
        tapRow("间接费用");                               // right, 2 points
        page(1);
        // One of the three right options is chosen, so confirming marks the question wrong.
        tapRow("货币资金");                               // wrong: one of three
        tap("b_sure");
        page(2);                                          // swiping onto the result page hands in
        // The paper has two questions: one right for 2 points and one wrong.
        assertEquals("共2题，错1道，未做0,得分：2.0", shown("tv_result"));
        tap("b_commit");
        run(300);
        assertEquals("同步成功", lastTip());
        waitFor("QuestionTypeActivity", 4000);
    }

    @Test
    public void collectAndReport() throws Exception {
        Store.Account a = ready("13800080005");
        openChapter();
        collect();
        // Collecting q1 adds it. Collecting again on the same page (q2 here) removes it, so the
        // button toggles per question.
        assertEquals("收藏成功.", lastTip());
        page(1);
        collect();
        assertEquals(new HashSet<>(Arrays.asList("q1", "q2")), a.collected);
        collect();
        assertEquals("取消收藏成功!", lastTip());
        assertEquals(new HashSet<>(Arrays.asList("q1")), a.collected);
        tap("b_report");
        MaterialDialog report = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's confirm button stays disabled while the input is empty. It is checked again
        // only after text is set and run lets the input listener react.
        assertFalse(report.getActionButton(DialogAction.POSITIVE).isEnabled());   // empty text refused
        report.getInputEditText().setText("选项B应为正确答案");
        run(300);
        tap("确定");
        run(500);
        assertEquals("您的宝贵意见已经提交成功.", lastTip());
        // The correction is stored against q2, the question on screen when report was tapped.
        assertTrue(ExamServer.store().corrections.stream().anyMatch(c -> c.get("userId").getAsString().equals(a.id)
                && c.get("questionId").getAsString().equals("q2") && c.get("correction").getAsString().equals("选项B应为正确答案")));
    }

    @Test
    public void errorBook() throws Exception {
        Store.Account a = ready("13800080006");
        tap("tv_21");
        waitFor("QuestionActivity", 3000);
        run(1000);
        assertEquals("暂无数据.", shown("tv_empty"));
        // With an empty error book, the remove tap must neither fail nor leave the screen.
        tap("b_del");                                     // nothing to remove
        back();
        waitFor("MainActivity", 3000);
        openChapter();
        tapRow("利率");                                   // wrong
        page(1);
        tapRow("错误");                                   // wrong
        leavePractice();
        assertEquals(new HashSet<>(Arrays.asList("q1", "q2")), a.errors);
        tap("tv_21");
        waitFor("QuestionActivity", 3000);
        run(1000);
        assertEquals("错题集", shown("tv_menu_title"));
        // Cancelling the back dialog keeps the error book open at question 1 of 2.
        tap("iv_back");                                   // stays: the error book has no clock
        tap("取消");
        assertEquals("错题集", shown("tv_menu_title"));
        assertEquals("1/2", shown("tv_sum"));
        // l_bottom opens the answer sheet, and its b_del removes the current question, q1.
        tap("l_bottom");                                  // the sheet's remove button
        tap("b_del");
        run(500);
        assertEquals("已移出错题本.", ShadowToast.getTextOfLatestToast());
        assertEquals(new HashSet<>(Arrays.asList("q2")), a.errors);
        assertEquals("1/1", shown("tv_sum"));
        // The sheet redraws with the single remaining cell.
        assertEquals(1, ((ViewGroup) find("rv_list")).getChildCount());
        back();
        // Closing the sheet shows q2, so the collect tap that follows acts on q2.
        assertTrue(shown("tv_question_title").contains("计息周期越短"));
        collect();                                        // the question now shown
        assertEquals(new HashSet<>(Arrays.asList("q2")), a.collected);
    }

    /** Chapter c41 of s21 ends with q31, whose title and explanation have an image marker without its closing bracket. */
    @Test
    public void imageMarkerWithoutClosingBracketAndAnsweredPageShownAgain() throws Exception {
        newAccount("13800080008", "pw1234");
        // s21 is put on the account directly, so no activation flow is needed before opening its
        // chapter.
        ExamServer.store().account("13800080008").subjects.add("s21");
        start();
        waitFor("MainActivity", 10000);
        login("13800080008", "pw1234");
        tap("rb_home");
        run(2000);
        tapRow("第一章 建筑工程技术");
        tapRow("第一节 建筑结构技术要求");
        waitFor("PracticeActivity", 5000);
        run(1000);
        page(2);
        assertTrue(shown("tv_question_title").contains("如图"));
        tapRow("正确");
        // Answering shows the explanation, which contains the image marker that has no closing
        // bracket.
        assertTrue(shown("tv_detail").startsWith("解析：均布荷载下"));
        stack.get(stack.size() - 1).pause();              // the user leaves the app and comes back
        stack.get(stack.size() - 1).resume();
        run(300);
        // After a pause and resume of the top activity, the answered page still holds exactly one
        // answer image, not a second copy.
        assertEquals(1, ((ViewGroup) find("ll_answer_img")).getChildCount());
    }

    @Test
    public void practiseCollection() throws Exception {
        Store.Account a = ready("13800080007");
        tap("tv_22");
        waitFor("PracticeActivity", 3000);
        run(1000);
        // An empty collection shows the empty text instead of questions.
        assertEquals("暂无相关考题.", shown("tv_empty"));
        back();
        waitFor("MainActivity", 3000);
        openChapter();
        // Pages 0, 2, 4 and 6 of the chapter are q1, q3, q5 and q7.
        for (int i = 0; i < 8; i += 2) {                  // q1, q3, q5, q7
            page(i);
            collect();
        }
        assertEquals(4, a.collected.size());
        leavePractice();
        tap("tv_22");
        waitFor("PracticeActivity", 3000);
        run(1000);
        assertEquals("我的收藏", shown("tv_menu_title"));
        assertEquals("1/4", shown("tv_sum"));
        page(1);                                          // near the end: more collected questions only
        // Reaching the end of collection practice loads nothing beyond the four collected
        // questions, so the count stays 4.
        assertEquals(4, pager().getAdapter().getCount());
        page(3);
        assertEquals("4/4", shown("tv_sum"));
        assertTrue(shown("tv_question_title").contains("现金流量图中"));
    }

    @Test
    public void studyNeedsLogin() {
        // No account is logged in here, so the error-book tab must route to login.
        start();
        waitFor("MainActivity", 10000);
        run(3000);
        tap("tv_21");                                     // logged out: the login screen instead of the error book
        waitFor("LoginActivity", 3000);
    }
}
