/*
 * Exercises the profile page: editing and saving the profile, the daily check-in, the model
 * choice, the light palette, font size, start page, safe mode and an edited quick reply, each
 * checked where it takes effect, often in the next chat reply or in a fresh start().
 */
package com.sysalor.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppHarness {
    @Test
    public void aSavedProfileComesBackAndItsCallNameShowsInTheNextReply() {
        MainActivity activity = start();
        activity.open("profile");
        click(page(activity), "编辑资料");
        // An empty name only toasts and saves nothing.
        type(page(activity), 0, "");
        click(page(activity), "保存");
        waitForToast("昵称不能为空");
        type(page(activity), 0, "小满");
        // EditText 10 takes the name the character calls the user, which then opens the next
        // reply.
        type(page(activity), 10, "小星");
        click(page(activity), "恋人");
        click(page(activity), "保存");
        waitForToast("资料已保存");
        assertEquals("profile", route(activity));
        JSONObject user = call(activity, "GET", "/me", null).optJSONObject("user");
        assertEquals("小满", user.optString("name"));
        // The 恋人 chip is saved as the relation value lover.
        assertEquals("lover", user.optString("relation"));
        activity.open("home");
        openRoom(activity, "开始聊天");
        assertTrue(send(activity, "在吗").startsWith("小星，你说「在吗」"));
    }

    @Test
    public void aCheckInAddsCoinsAndTheStreakOnceADay() {
        MainActivity activity = start();
        activity.open("profile");
        checkIn(activity);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("签到成功，已连续 1 天"));
        // The first check-in leaves 30 coins and a streak of one; a second one on the same day
        // only toasts.
        assertEquals(30, activity.user().optInt("coins"));
        assertTrue(texts(page(activity)).containsAll(java.util.Arrays.asList("已连续签到 1 天", "今日已签到", "金币 30 · 连续签到 1 天")));
        activity.open("profile");
        checkIn(activity);
        waitForToast("今天已经签到过了");
    }

    static void checkIn(MainActivity activity) {
        // The page button and the dialog's confirm show the same label, so the second click
        // searches the dialog instead.
        click(page(activity), "签到");
        type(dialog(), 0, "开心");
        click(dialog(), "签到");
    }

    @Test
    public void theChosenModelSetsTheReplysLength() {
        MainActivity activity = start();
        activity.open("profile");
        click(page(activity), "深度");
        // Picking 深度 sets the user's model to pro and marks that chip selected.
        waitFor(() -> "pro".equals(activity.user().optString("model")));
        assertTrue(views(page(activity)).stream().anyMatch(view -> view.isSelected() && view.getText().toString().equals("深度")));
        activity.open("home");
        openRoom(activity, "开始聊天");
        // split drops trailing empty strings, so a reply of three sentences each ending in 。 gives
        // 3.
        assertEquals(3, send(activity, "你好").split("。").length);
    }

    @Test
    public void morningRebuildsTheWindowInTheLightPalette() {
        MainActivity activity = start();
        activity.open("profile");
        click(page(activity), "晨色");
        // Picking 晨色 rebuilds the window in the light palette but stays on profile; a fresh
        // start() is still light, so the choice is kept.
        assertTrue(activity.palette.light);
        assertEquals(0xFFF7F3FF, activity.themeBg());
        assertEquals("profile", route(activity));
        assertEquals(0xFF1D1136, find(page(activity), "我的").getCurrentTextColor());
        assertTrue(start().palette.light);
    }

    @Test
    public void theFontSizeSetsTheChatTextSize() {
        MainActivity activity = start();
        activity.open("profile");
        click(page(activity), "中");
        // One click moves the font chip from 中 to 大; the greeting is then 18sp, that is 18 times
        // scaledDensity pixels.
        assertTrue(texts(page(activity)).contains("大"));
        activity.open("home");
        openRoom(activity, "开始聊天");
        float size = find(page(activity), "欢迎光临，今天想喝点什么？").getTextSize();
        assertEquals(18 * activity.getResources().getDisplayMetrics().scaledDensity, size, 0.01f);
    }

    @Test
    public void theStartPageSettingOpensMessagesAtStart() {
        MainActivity activity = start();
        activity.open("profile");
        click(page(activity), "首页");
        // After 首页 is set to messages the chip reads 消息, and a fresh start() opens that route.
        assertTrue(texts(page(activity)).contains("消息"));
        assertEquals("messages", route(start()));
    }

    @Test
    public void safeModeTogglesTheCrashGuardAndStillsThePages() {
        MainActivity activity = start();
        activity.open("profile");
        // Clicking 关 turns safe mode on and home then has a single child; the loop below keeps the
        // last view reading 开, whose click turns safe mode off, after which motion reads true.
        click(page(activity), "关");
        assertTrue(CrashGuard.safeMode(activity));
        activity.open("home");
        assertEquals(1, ((FrameLayout) page(activity)).getChildCount());
        activity.open("profile");
        TextView safeMode = null;
        for (TextView view : views(page(activity))) if (view.getText().toString().equals("开")) safeMode = view;
        safeMode.performClick();
        assertFalse(CrashGuard.safeMode(activity));
        assertTrue(activity.settings.optBoolean("motion", true));
    }

    @Test
    public void anEditedQuickReplyShowsInTheChatChipsAndAnEmptyOneToasts() {
        MainActivity activity = start();
        activity.open("profile");
        click(page(activity), "你好呀");
        type(dialog(), 0, "");
        // Saving an empty quick reply toasts and keeps the dialog open; a saved one replaces the
        // chip on the profile and in the chat.
        click(dialog(), "保存");
        waitForToast("内容不能为空");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        type(dialog(), 0, "早上好");
        click(dialog(), "保存");
        assertTrue(texts(page(activity)).contains("早上好"));
        activity.open("home");
        openRoom(activity, "开始聊天");
        assertTrue(texts(page(activity)).contains("早上好"));
    }
}
