/*
 * Covers the create form: the required name, publishing to home and to the creator's own works,
 * drafts, the preview, editing an own character in place, the creator center's trend chart, and a
 * picked avatar sent as a data URL. publish() creates a character through the API and stores the
 * fetched user in the activity.
 */
package com.sysalor.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateTest extends AppHarness {
    @Test
    public void aPublishedCharacterShowsInHomeAndWorksAndAnEmptyNameToasts() {
        MainActivity activity = start();
        // Nav child 2 opens the create page.
        activity.nav.getChildAt(2).performClick();
        click(page(activity), "发布");
        waitForToast("请填写角色名字");
        // EditText 0 is the name and EditText 4 the greeting; the two tags clicked then show on
        // the character page as hashtags.
        type(page(activity), 0, "星河");
        type(page(activity), 4, "你好，旅人");
        click(page(activity), "恋爱");
        click(page(activity), "古风");
        click(page(activity), "发布");
        waitForToast("已发布");
        assertEquals("character", route(activity));
        assertTrue(texts(page(activity)).contains("#恋爱 #古风"));
        activity.open("home");
        waitFor(() -> texts(activity.homeList).contains("星河"));
        // Waits for creator access before opening the works tab, which then lists the new
        // character.
        waitFor(activity::creatorAccess);
        activity.open("characters");
        click(page(activity), "作品");
        waitForText(activity, "星河");
    }

    @Test
    public void aSavedDraftComesBackInANewForm() {
        MainActivity activity = start();
        activity.open("create");
        type(page(activity), 0, "草稿角色");
        click(page(activity), "男");
        // The draft keeps both the name and the picked gender, shown with a check mark when the
        // form opens again.
        click(page(activity), "保存草稿");
        waitForToast("草稿已保存");
        activity.open("home");
        activity.open("create");
        assertEquals("草稿角色", find(page(activity), android.widget.EditText.class, 0).getText().toString());
        assertTrue(texts(page(activity)).contains("✓ 男"));
    }

    @Test
    public void thePreviewShowsTheFormsNameAndGreeting() {
        MainActivity activity = start();
        activity.open("create");
        type(page(activity), 0, "预览角色");
        type(page(activity), 4, "初次见面");
        click(page(activity), "预览");
        assertTrue(texts(dialog()).contains("预览角色"));
        assertTrue(texts(dialog()).contains("初次见面"));
    }

    @Test
    public void anOwnCharacterEditedIsSavedInPlace() {
        MainActivity activity = start();
        publish(activity, "旧名");
        activity.open("characters");
        click(page(activity), "作品");
        waitForText(activity, "旧名");
        // Editing opens the form under the create/edit route; EditText 1 is the intro.
        click(page(activity), "编辑");
        assertEquals("create/edit", route(activity));
        type(page(activity), 1, "新的简介");
        click(page(activity), "发布");
        waitForToast("已发布");
        JSONArray mine = call(activity, "GET", "/characters?mine=1", null).optJSONArray("characters");
        // A single own character shows the edit updated it rather than adding a second.
        assertEquals(1, mine.length());
        assertEquals("新的简介", mine.optJSONObject(0).optString("intro"));
    }

    @Test
    public void theCreatorCenterOpensAfterAPublishAndCountsTodaysChatsAndGifts() {
        MainActivity activity = start();
        activity.open("characters");
        // Before any publish the characters page shows the prompt to publish first.
        waitForText(activity, "发布第一个角色后开启创作者中心");
        int id = publish(activity, "统计角色");
        int room = call(activity, "POST", "/characters/" + id + "/rooms", MainActivity.json("mode", "chat")).optJSONObject("room").optInt("id");
        // Two messages and one gift in one room give a chat peak of 2 and, once the 礼物 tab is
        // picked, a gift peak of 1.
        call(activity, "POST", "/rooms/" + room + "/messages", MainActivity.json("content", "一"));
        call(activity, "POST", "/rooms/" + room + "/messages", MainActivity.json("content", "二"));
        call(activity, "POST", "/rooms/" + room + "/gifts", MainActivity.json("gift", "rose"));
        activity.open("characters");
        CreatorTrendChart chart = find(page(activity), CreatorTrendChart.class, 0);
        waitFor(() -> chart.maxValue() == 2f);
        click(page(activity), "礼物");
        assertEquals(1f, chart.maxValue(), 0f);
    }

    @Test
    public void aPickedAvatarIsPublishedAsADataUrl() {
        MainActivity activity = start();
        activity.open("create");
        find(page(activity), ImageView.class, 0).performClick();
        // The avatar ImageView starts a picker for a result; the test answers with a content URI
        // whose stream holds three bytes.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri uri = Uri.parse("content://gallery/images/1");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        type(page(activity), 0, "有头像的角色");
        click(page(activity), "发布");
        waitForToast("已发布");
        JSONArray mine = call(activity, "GET", "/characters?mine=1", null).optJSONArray("characters");
        // Bytes 01 02 03 are 24 bits, split into the 6-bit groups 0, 16, 8 and 3, which Base64
        // writes as AQID.
        assertEquals("data:image/png;base64,AQID", mine.optJSONObject(0).optString("avatar"));
    }

    /** Publishes through the API and reloads the user, who is then a creator. */
    static int publish(MainActivity activity, String name) {
        int id = call(activity, "POST", "/characters", MainActivity.json("name", name)).optJSONObject("character").optInt("id");
        // Fetches the user again after the publish and stores it in activity.user, so the activity
        // holds the updated user.
        activity.user = call(activity, "GET", "/me", null).optJSONObject("user");
        return id;
    }
}
