/*
 * Checks the home list's sort and category chips against the three seed characters, and the
 * messages page with and without a room.
 */
package com.sysalor.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppHarness {
    /**
     * The seeds in the default recommended order; listed() keeps only these names, in the order
     * the home list shows them.
     */
    static final List<String> SEEDS = Arrays.asList("林夏", "墨尘", "零号侦探");

    static List<String> listed(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (String text : texts(activity.homeList)) if (SEEDS.contains(text)) names.add(text);
        return names;
    }

    @Test
    public void newestAndACategoryListTheMatchingCharactersInOrder() {
        MainActivity activity = start();
        waitFor(() -> listed(activity).size() == 3);
        assertEquals(SEEDS, listed(activity));
        click(page(activity), "最新");
        // Newest reverses the seed order; the 冒险 category keeps two of them, and 全部 brings back
        // all three still sorted newest first.
        waitFor(() -> listed(activity).indexOf("零号侦探") == 0);
        assertEquals(Arrays.asList("零号侦探", "墨尘", "林夏"), listed(activity));
        click(page(activity), "冒险");
        waitFor(() -> listed(activity).size() == 2);
        assertEquals(Arrays.asList("零号侦探", "墨尘"), listed(activity));
        click(page(activity), "全部");
        waitFor(() -> listed(activity).size() == 3);
        assertEquals(Arrays.asList("零号侦探", "墨尘", "林夏"), listed(activity));
        // 推荐 puts the first seed back on top.
        click(page(activity), "推荐");
        waitFor(() -> listed(activity).indexOf("林夏") == 0);
    }

    @Test
    public void aCardOpensTheCharacterWhoseChatThenShowsInMessages() {
        MainActivity activity = start();
        openRoom(activity, "开始聊天");
        assertEquals("chat", route(activity));
        activity.open("messages");
        // A room opened from a card shows in messages as name and mode together with its last
        // message.
        waitForText(activity, "林夏 · 聊天");
        assertTrue(texts(page(activity)).contains("欢迎光临，今天想喝点什么？"));
        click(page(activity), "林夏 · 聊天");
        assertEquals("chat", route(activity));
    }

    @Test
    public void withNoRoomsMessagesSaysSo() {
        MainActivity activity = start();
        activity.open("messages");
        // With no room yet the page shows only the empty prompt.
        waitForText(activity, "还没有对话，去首页找个角色聊聊吧");
    }
}
