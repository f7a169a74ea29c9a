/*
 * Drives chat rooms of the first seed character against the server's scripted replies: sending and
 * quick replies, gifts with their coin checks, saved room settings, continuing and rewinding a
 * story in the simulator, and the memory network with its filter, search and capacity limit. The
 * two helpers at the end open the memory dialog from the character page and add a memory through
 * its sheet.
 */
package com.sysalor.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppHarness {
    @Test
    public void aMessageGetsTheRepliesAndAnEmptyOneToasts() {
        MainActivity activity = start();
        openRoom(activity, "开始聊天");
        // The reply echoes the user's name and the message; after sending, the input is empty, and
        // sending again with it empty only toasts.
        assertEquals("星旅人，你说「你好」，我记下了。我是林夏，会一直陪着你。", send(activity, "你好"));
        assertEquals("", find(page(activity), EditText.class, 0).getText().toString());
        find(page(activity), OrbitIconView.class, 2).performClick();
        waitForToast("先写点什么吧");
    }

    @Test
    public void anotherSetShowsTheNextThreeQuickReplies() {
        MainActivity activity = start();
        openRoom(activity, "开始聊天");
        assertTrue(texts(page(activity)).contains("讲个故事吧"));
        // The first set shows one group of quick replies; another set replaces it, so an entry of
        // the first set is gone. Clicking a chip puts its text in the input rather than sending
        // it.
        click(page(activity), "换一换");
        assertTrue(texts(page(activity)).containsAll(Arrays.asList("然后呢？", "我想听听你的想法", "晚安")));
        assertFalse(texts(page(activity)).contains("你好呀"));
        click(page(activity), "晚安");
        assertEquals("晚安", find(page(activity), EditText.class, 0).getText().toString());
    }

    @Test
    public void aRoseCostsOneCoinAndAGiftPastTheCoinsToasts() {
        MainActivity activity = start();
        openRoom(activity, "开始聊天");
        // The first ImageView on the chat page opens the gift dialog.
        find(page(activity), ImageView.class, 0).performClick();
        click(dialog(), "玫瑰");
        waitForText(activity, "你送出了 玫瑰");
        // After one rose the local user shows 19 coins; the gift that can't be afforded only
        // toasts, and the server's count stays at 19.
        assertEquals(19, activity.user().optInt("coins"));
        find(page(activity), ImageView.class, 0).performClick();
        click(dialog(), "星舰");
        waitForToast("金币不足");
        assertEquals(19, call(activity, "GET", "/me", null).optJSONObject("user").optInt("coins"));
    }

    @Test
    public void savedRoomSettingsChangeTheNextReply() {
        MainActivity activity = start();
        openRoom(activity, "开始聊天");
        // The second OrbitIconView (index 1) opens the room settings; a picked style gains a
        // check-mark prefix.
        find(page(activity), OrbitIconView.class, 1).performClick();
        click(dialog(), "俏皮");
        assertTrue(texts(dialog()).contains("✓ 俏皮"));
        // EditText 1 and 2 of the dialog take the extra guidance and the call name; the next reply
        // then starts with the style in parentheses and that name.
        type(dialog(), 1, "多用比喻");
        type(dialog(), 2, "船长");
        confirm();
        waitForToast("设定已保存");
        assertTrue(send(activity, "出发").startsWith("（俏皮）船长，你说「出发」"));
    }

    @Test
    public void aStoryLineIsAppendedAndRewindDropsTheLaterOnes() {
        MainActivity activity = start();
        openRoom(activity, "剧情模拟");
        assertEquals("simulator", route(activity));
        type(page(activity), 0, "推开门");
        click(page(activity), "续写");
        // One continue takes the page body from one child to three; rewinding to the greeting
        // removes them again and leaves one.
        waitFor(() -> activity.pageBody((FrameLayout) page(activity)).getChildCount() == 3);
        assertTrue(texts(page(activity)).contains("▸ 推开门"));
        click(page(activity), "回溯");
        click(dialog(), "欢迎光临，今天想喝点什么？");
        waitFor(() -> !texts(page(activity)).contains("▸ 推开门"));
        assertEquals(1, activity.pageBody((FrameLayout) page(activity)).getChildCount());
    }

    @Test
    public void memoriesAddAsNodesOfTheirKindAndFilterAndSearchNarrowThem() {
        MainActivity activity = start();
        openMemories(activity);
        View memory = dialog();
        addMemory(memory, "游乐园", "我们一定要再去一次游乐园");
        // The counter reads shown nodes over total nodes, so filtering and searching change only
        // the first number.
        waitFor(() -> texts(memory).contains("节点 1 / 1"));
        MemoryNetworkPage.Graph graph = find(memory, MemoryNetworkPage.Graph.class, 0);
        // The first memory gets kind 0; the second lands under the 偏好 filter, which then shows it
        // alone.
        assertEquals(0, graph.nodes.get(0).kind);
        addMemory(memory, "下雨天", "我喜欢下雨天");
        waitFor(() -> texts(memory).contains("节点 2 / 2"));
        click(memory, "偏好");
        assertTrue(texts(memory).contains("节点 1 / 2"));
        assertEquals("下雨天", graph.nodes.get(0).title);
        click(memory, "全部");
        // Setting the search field's text directly narrows the graph to the matching title.
        find(memory, EditText.class, 0).setText("游乐园");
        assertTrue(texts(memory).contains("节点 1 / 2"));
        assertEquals("游乐园", graph.nodes.get(0).title);
    }

    @Test
    public void aLimitBelowTheCountOpensTheCleanupListAndOneAboveIsSaved() {
        MainActivity activity = start();
        for (int i = 0; i < 21; i++) {
            // Creates 21 memories for character 1 over the API, one more than the limit picked
            // below.
            call(activity, "POST", "/memories", MainActivity.json("character_id", 1, "title", "第" + i + "天", "content", "散步"));
        }
        openMemories(activity);
        View memory = dialog();
        waitFor(() -> texts(memory).contains("节点 21 / 21"));
        MemoryNetworkPage.CapacityBar bar = find(memory, MemoryNetworkPage.CapacityBar.class, 0);
        // Sets the bar and calls its listener directly in place of a drag; 20 is below the 21
        // stored memories, so the cleanup list opens.
        bar.setLimitValue(20);
        bar.listener.onPick(20);
        assertTrue(texts(dialog()).contains("先把记忆清理到 20 条"));
        click(dialog(), "删除");
        waitFor(() -> texts(memory).contains("节点 20 / 20"));
        // Once the list fits, the limit that asked for it is saved.
        waitFor(() -> call(activity, "GET", "/memories/graph?character_id=1", null).optInt("memory_limit") == 20);
        // 30 is above the 20 memories left, so this limit is saved at once.
        bar.listener.onPick(30);
        waitFor(() -> texts(memory).contains("容量已保存：30 条"));
        assertEquals(30, call(activity, "GET", "/memories/graph?character_id=1", null).optInt("memory_limit"));
    }

    static void openMemories(MainActivity activity) {
        waitForText(activity, "林夏");
        click(page(activity), "林夏");
        click(page(activity), "记忆星图");
    }

    static void addMemory(View memory, String title, String content) {
        // The full-width plus opens the add sheet, whose first two EditTexts take the title and
        // the content.
        click(memory, "＋");
        View sheet = dialog();
        type(sheet, 0, title);
        type(sheet, 1, content);
        click(sheet, "加入星图");
    }
}
