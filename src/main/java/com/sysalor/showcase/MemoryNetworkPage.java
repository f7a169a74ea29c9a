/*
 * Builds a full-screen memory graph dialog for one character. open() assembles the header, search
 * row, type filters, layout-mode buttons, the Graph canvas and a CapacityBar, then starts
 * loadCenterAvatar, reload and syncLimit. Every server exchange goes through Host.request, and
 * each result is re-posted to the main-thread Handler before it touches views or the all and shown
 * lists. reload fills all from the server, and rebuild filters it into shown by kind and search
 * text, then hands shown to Graph. Graph lays out, animates and lets the user drag, pan and pinch
 * the nodes. The capacity slider sends a chosen limit to saveLimit, which either stores it or
 * first opens a list for deleting memories.
 */
package com.sysalor.showcase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 记忆星图页：角色头像作为中心星核，记忆节点可拖动、可双指缩放，
 * 支持按类型筛选、搜索、切换布局视角以及设置记忆容量上限。
 */
public final class MemoryNetworkPage {
/**
 * Results are not assumed to arrive on the main thread. Every callback below posts to the main
 * Handler before it touches a view or a list.
 */
public interface Host { void request(String method, String path, JSONObject body, Callback callback); void bindAvatar(ImageView view, int characterId); }
/**
 * onFailure may get a null message. reload shows a retry prompt in that case; the other callers
 * print the message as is.
 */
public interface Callback { void onSuccess(JSONObject body); void onFailure(String error); }

/**
 * COLORS and TYPES are indexed by MemoryItem.kind. parse only assigns 0, 1 or 2, so both lookups
 * stay in range.
 */
static final int[] COLORS = {0xFFFF7FB0, 0xFFD9B36C, 0xFF7FE3C0};
static final String[] TYPES = {"重要", "事件", "偏好"};
/**
 * Allowed capacity steps. CapacityBar.index points into this array and starts at 2, which is 50.
 */
static final int[] LIMITS = {20, 30, 50, 80, 100};
/**
 * The position of each label matches Graph.layoutMode values 0 to 2.
 */
static final String[] MODES = {"主题", "时间", "情绪"};

final Activity activity;
final int cid;
final String cname;
final Host host;
/**
 * Callback results and the avatar retries are posted here. Dismissing the dialog clears every
 * pending message on it.
 */
final Handler main = new Handler(Looper.getMainLooper());
/**
 * all holds every memory kept by reload. shown is the filtered subset, refilled in place by
 * rebuild and copied into Graph's own node list.
 */
final ArrayList<MemoryItem> all = new ArrayList<>();
final ArrayList<MemoryItem> shown = new ArrayList<>();
/**
 * overDlg holds the latest capacity cleanup dialog so that a successful delete can close it.
 */
Dialog dlg, overDlg;
Graph graph;
/**
 * avatarProbe is an offscreen ImageView that Host fills. centerBitmap is the snapshot drawn in the
 * graph core and stays null until a capture finds a drawable.
 */
ImageView avatarProbe;
Bitmap centerBitmap;
EditText search;
/**
 * A filter of -1 means all kinds; otherwise it is a kind from 0 to 2. mode is passed to Graph on
 * every rebuild, so a new search keeps the chosen layout.
 */
TextView countLabel, status; CapacityBar capacity; boolean closed; int filter = -1, mode = 0;

MemoryNetworkPage(Activity activity, int cid, String cname, Host host) {
// A null or blank name falls back to a default label, and a real name is trimmed. cname is
// therefore never null when it is drawn under the core.
this.activity = activity; this.cid = cid; this.cname = cname == null || cname.trim().isEmpty() ? "角色" : cname.trim(); this.host = host;
}

/**
 * Does nothing for a finishing activity, a missing host or a non-positive character id. The id
 * goes into every request path.
 */
public static void show(Activity activity, int characterId, String name, Host host) { if (activity != null && !activity.isFinishing() && host != null && characterId > 0) new MemoryNetworkPage(activity, characterId, name, host).open(); }
/**
 * Converts dp to whole pixels, e.g. 14 dp at density 2.5 gives 35 px.
 */
int dp(float v) { return Math.round(v * activity.getResources().getDisplayMetrics().density); }
TextView textView(String s, float sp, int color) { TextView t = new TextView(activity); t.setText(s); t.setTextSize(sp); t.setTextColor(color); t.setGravity(Gravity.CENTER_VERTICAL); t.setIncludeFontPadding(false); return t; }
/**
 * top is the alpha of the first gradient color. The second uses half of it, but at least 10, so
 * glass(64, …) fades from alpha 64 to 32. r is the corner radius in dp.
 */
GradientDrawable glass(int top, int stroke, float r) { GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.argb(top, 58, 20, 112), Color.argb(Math.max(10, top / 2), 18, 10, 34)}); d.setCornerRadius(dp(r)); d.setStroke(dp(1), stroke); return d; }
/**
 * Shared button style: a centred label on a glass panel, at least 40 dp tall.
 */
TextView action(String s, View.OnClickListener l) { TextView b = textView(s, 12, 0xFFEAF2FF); b.setGravity(Gravity.CENTER); b.setMinHeight(dp(40)); b.setPadding(dp(10), 0, dp(10), 0); b.setBackground(glass(78, 0x669A7EE0, 14)); b.setOnClickListener(l); return b; }

/**
 * search, status, countLabel, capacity and graph are all assigned before the loads at the end
 * start. rebuild uses countLabel and graph without null checks.
 */
void open() {
FrameLayout root = new FrameLayout(activity); root.setBackgroundColor(0xFF07040F); root.addView(new Nebula(activity), new FrameLayout.LayoutParams(-1, -1));
LinearLayout col = new LinearLayout(activity); col.setOrientation(LinearLayout.VERTICAL); col.setPadding(dp(14), dp(10), dp(14), dp(10)); root.addView(col, new FrameLayout.LayoutParams(-1, -1));
LinearLayout header = new LinearLayout(activity); header.setGravity(Gravity.CENTER_VERTICAL);
// Back only dismisses the dialog. The dismiss listener registered below does the cleanup.
TextView back = action("‹", new View.OnClickListener() { public void onClick(View v) { dlg.dismiss(); } }); back.setTextSize(28); header.addView(back, new LinearLayout.LayoutParams(dp(48), dp(44)));
LinearLayout titleWrap = new LinearLayout(activity); titleWrap.setOrientation(LinearLayout.VERTICAL); titleWrap.setPadding(dp(9), 0, 0, 0);
TextView t = textView("记忆星图", 20, 0xFFF2E9FF); t.setTypeface(Typeface.DEFAULT, Typeface.BOLD); titleWrap.addView(t); titleWrap.addView(textView(cname + " · 主题 / 时间 / 情绪", 11, 0xFFB79AD8)); header.addView(titleWrap, new LinearLayout.LayoutParams(0, dp(48), 1));
TextView add = action("＋", new View.OnClickListener() { public void onClick(View v) { newMemory(); } }); add.setTextSize(20); header.addView(add, new LinearLayout.LayoutParams(dp(46), dp(44))); col.addView(header);

LinearLayout searchRow = new LinearLayout(activity); search = new EditText(activity); search.setSingleLine(true); search.setHint("搜索节点、主题或原文"); search.setHintTextColor(0xFF8471A8); search.setTextColor(0xFFF3EBFF); search.setTextSize(12); search.setPadding(dp(13), 0, dp(13), 0); search.setBackground(glass(64, 0x558F78D8, 14));
searchRow.addView(search, new LinearLayout.LayoutParams(0, dp(44), 1)); TextView refresh = action("↻", new View.OnClickListener() { public void onClick(View v) { reload(); } }); refresh.setTextSize(20); LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(dp(48), dp(44)); rp.leftMargin = dp(7); searchRow.addView(refresh, rp); col.addView(searchRow);
// Every keystroke refilters. Graph.setNodes recomputes the layout and replays the grow animation,
// so dragged positions are lost on each edit.
search.addTextChangedListener(new TextWatcher() { public void onTextChanged(CharSequence s, int a, int b, int c) { rebuild(); } public void beforeTextChanged(CharSequence s, int a, int b, int c) {} public void afterTextChanged(Editable s) {} });

LinearLayout filters = new LinearLayout(activity); String[] labels = {"全部", "重要", "事件", "偏好"};
// Button i maps to filter i − 1. The first button gives −1, meaning no kind filter, and the rest
// give kinds 0, 1 and 2 in the same order as TYPES.
for (int i = 0; i < 4; i++) { final int v = i - 1; TextView b = action(labels[i], new View.OnClickListener() { public void onClick(View x) { filter = v; rebuild(); } }); b.setTextSize(11); LinearLayout.LayoutParams fp = new LinearLayout.LayoutParams(0, dp(36), 1); if (i > 0) fp.leftMargin = dp(6); filters.addView(b, fp); }
col.addView(filters);

// Mode is stored in the field so later rebuilds keep it, and is also pushed to Graph, which
// re-lays out the current nodes at once.
LinearLayout modes = new LinearLayout(activity); for (int i = 0; i < MODES.length; i++) { final int m = i; TextView b = action("视角 · " + MODES[i], new View.OnClickListener() { public void onClick(View v) { mode = m; graph.setMode(m); } }); b.setTextSize(10.5f); LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, dp(34), 1); if (i > 0) p.leftMargin = dp(6); modes.addView(b, p); }
// Reset keeps the current mode and filter; it only recomputes positions and replays the grow
// animation.
TextView reset = action("重排", new View.OnClickListener() { public void onClick(View v) { graph.resetLayout(); status.setText("已恢复自动布局，节点仍可自由拖动。"); } }); reset.setTextSize(10.5f); LinearLayout.LayoutParams rs = new LinearLayout.LayoutParams(dp(56), dp(34)); rs.leftMargin = dp(6); modes.addView(reset, rs); LinearLayout.LayoutParams mp = new LinearLayout.LayoutParams(-1, dp(34)); mp.topMargin = dp(7); col.addView(modes, mp);

FrameLayout canvasWrap = new FrameLayout(activity); graph = new Graph(activity); canvasWrap.addView(graph, new FrameLayout.LayoutParams(-1, -1));
countLabel = textView("同步中…", 11, 0xFFC3ACE4); countLabel.setPadding(dp(11), 0, dp(11), 0); countLabel.setBackground(glass(70, 0x558F78D8, 12)); FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(-2, dp(32)); cp.leftMargin = dp(8); cp.topMargin = dp(9); canvasWrap.addView(countLabel, cp);
// A weight of 1 with zero height gives the graph all the vertical space the fixed-height rows and
// the capacity panel leave free.
LinearLayout.LayoutParams gp = new LinearLayout.LayoutParams(-1, 0, 1); gp.topMargin = dp(10); col.addView(canvasWrap, gp);

LinearLayout capPanel = new LinearLayout(activity); capPanel.setOrientation(LinearLayout.VERTICAL); capPanel.setPadding(dp(13), dp(9), dp(13), dp(8)); capPanel.setBackground(glass(62, 0x4D7F66C4, 19));
status = textView("节点可自由拖动 · 双指缩放 · 点节点看完整记忆 · 点「重排」恢复布局", 10, 0xFFD9C8F0); status.setMaxLines(2); capPanel.addView(status, new LinearLayout.LayoutParams(-1, dp(30)));
LinearLayout capTitle = new LinearLayout(activity); capTitle.setGravity(Gravity.CENTER_VERTICAL); capTitle.addView(textView("记忆容量上限", 11, 0xFFE9DCFF), new LinearLayout.LayoutParams(0, dp(24), 1)); capTitle.addView(textView("20 / 30 / 50 / 80 / 100", 9.5f, 0xFFB892E0), new LinearLayout.LayoutParams(-2, dp(24))); capPanel.addView(capTitle);
// onPreview fires while the thumb moves onto a new step. onPick fires only when the finger lifts,
// and goes to saveLimit, which may refuse the value.
capacity = new CapacityBar(activity); capacity.setContentDescription("记忆容量上限滑条"); capacity.setOnPick(new CapacityBar.OnPick() { public void onPick(int limit) { saveLimit(limit); } public void onPreview(int limit) { status.setText("目标上限：" + limit + " 条 · 松手后校验"); } }); capPanel.addView(capacity, new LinearLayout.LayoutParams(-1, dp(64)));
col.addView(capPanel, new LinearLayout.LayoutParams(-1, dp(132)));

// Dismissing sets closed and drops every pending Runnable on main, including the avatar capture
// retries and any posted results that have not run yet.
dlg = new Dialog(activity, android.R.style.Theme_Material_NoActionBar); dlg.setContentView(root); dlg.setOnDismissListener(new DialogInterface.OnDismissListener() { public void onDismiss(DialogInterface i) { closed = true; main.removeCallbacksAndMessages(null); } }); dlg.show();
Window w = dlg.getWindow();
// A transparent window background sized to match the parent lets root's own fill and the Nebula
// view cover the whole screen.
if (w != null) { w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); w.setLayout(-1, -1); w.setStatusBarColor(0xFF07040F); w.setNavigationBarColor(0xFF07040F); }
// The three loads are independent requests and may complete in any order.
loadCenterAvatar(); reload(); syncLimit();
}


/**
 * The probe is never added to a layout. It only serves as a target for Host to bind the avatar
 * into.
 */
void loadCenterAvatar() {
avatarProbe = new ImageView(activity);
avatarProbe.setScaleType(ImageView.ScaleType.CENTER_CROP);
// A bindAvatar failure is swallowed. The core then has no bitmap, and onDraw skips the image.
try { host.bindAvatar(avatarProbe, cid); } catch (Throwable ignored) {}
// 头像可能异步加载，稍后两次尝试把已绑定的图像绘制成中心星核位图
Runnable capture = new Runnable() {
@Override public void run() { try {
Drawable d = avatarProbe.getDrawable();
// Nothing is bound yet. The other scheduled attempt may still find a drawable.
if (d == null) return;
int s = dp(240);
Bitmap b = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888);
Canvas c = new Canvas(b);
// setBounds stretches the drawable over the whole 240 dp square, whatever its own size.
d.setBounds(0, 0, s, s);
d.draw(c);
centerBitmap = b;
// Requests a redraw so the new core image appears even while the ticker is idle.
if (graph != null) graph.invalidate();
} catch (Throwable ignored) {} }
};
// Two attempts are made, at 260 ms and 1100 ms. If both find a drawable, the second bitmap
// replaces the first.
main.postDelayed(capture, 260);
main.postDelayed(capture, 1100);
}

/**
 * Fetches every memory for the character, then on main replaces all and keeps only items with a
 * positive id. parse returns id 0 for a null entry, so such entries are dropped. It then
 * refilters, updates the slider's stored count and reports the total.
 */
void reload() { host.request("GET", "/memories?character_id=" + cid, null, new Callback() { public void onSuccess(final JSONObject body) { main.post(new Runnable() { public void run() { all.clear(); JSONArray a = body.optJSONArray("memories"); if (a != null) for (int i = 0; i < a.length(); i++) { MemoryItem m = MemoryItem.parse(a.optJSONObject(i)); if (m.id > 0) all.add(m); } rebuild(); if (capacity != null) capacity.setUsage(all.size()); status.setText("已同步 " + all.size() + " 条真实记忆 · 拖动节点可自由摆位"); } }); } public void onFailure(final String e) { main.post(new Runnable() { public void run() { status.setText("读取失败：" + (e == null ? "请重试" : e)); } }); } }); }
/**
 * An item is kept when its kind passes the filter and the lowercased query occurs in title,
 * summary and original joined by spaces. An empty query matches everything, so filter 1 with an
 * empty search shows only event nodes.
 */
void rebuild() { shown.clear(); String q = search == null ? "" : search.getText().toString().trim().toLowerCase(Locale.ROOT); for (int i = 0; i < all.size(); i++) { MemoryItem m = all.get(i); boolean kindMatches = filter < 0 || m.kind == filter; boolean textMatches = q.isEmpty() || (m.title + " " + m.summary + " " + m.original).toLowerCase(Locale.ROOT).contains(q); if (kindMatches && textMatches) shown.add(m); } countLabel.setText("节点 " + shown.size() + " / " + all.size()); graph.setNodes(shown, mode); }
/**
 * Reads memory_limit, falling back to limit. A zero or missing value leaves the slider on its
 * default step. A failed request is ignored.
 */
void syncLimit() { host.request("GET", "/memories/graph?character_id=" + cid, null, new Callback() { public void onSuccess(final JSONObject body) { final int l = body.optInt("memory_limit", body.optInt("limit", 0)); if (l <= 0) return; main.post(new Runnable() { public void run() { if (capacity != null) capacity.setLimitValue(l); } }); } public void onFailure(String e) {} }); }
/**
 * Checks the local count first. With 57 memories and a limit of 50, over is 7, so the cleanup
 * dialog opens and nothing is sent. Only a limit at or above the count is stored with PUT. The
 * slider keeps showing the chosen step either way.
 */
void saveLimit(final int limit) { int over = all.size() - limit; if (over > 0) { showOverCapacityDialog(limit, over); return; } JSONObject b = new JSONObject(); try { b.put("character_id", cid); b.put("memory_limit", limit); } catch (Exception ignored) {} host.request("PUT", "/memories/settings", b, new Callback() { public void onSuccess(JSONObject body) { main.post(new Runnable() { public void run() { status.setText("容量已保存：" + limit + " 条"); } }); } public void onFailure(final String e) { main.post(new Runnable() { public void run() { status.setText("保存失败：" + e); } }); } }); }
/**
 * Lists every item of all in the order reload stored it. Each row's delete button calls
 * deleteMemory with fromCapacityList set. The alert is kept in overDlg so a delete can close it.
 */
void showOverCapacityDialog(int target, int over) { LinearLayout p = new LinearLayout(activity); p.setOrientation(LinearLayout.VERTICAL); p.setPadding(dp(18), dp(16), dp(18), dp(10)); p.setBackground(glass(250, 0x889A7EE0, 20)); TextView title = textView("先把记忆清理到 " + target + " 条", 17, 0xFFF4ECFF); title.setTypeface(Typeface.DEFAULT, Typeface.BOLD); p.addView(title); p.addView(textView("当前 " + all.size() + " 条，需要先删除 " + over + " 条才能设置为 " + target + " 条。下面按时间从旧到新列出，可逐条删除。", 11, 0xFFC6B3E3)); ScrollView sv = new ScrollView(activity); LinearLayout list = new LinearLayout(activity); list.setOrientation(LinearLayout.VERTICAL); for (int i = 0; i < all.size(); i++) { final MemoryItem m = all.get(i); LinearLayout row = new LinearLayout(activity); row.setGravity(Gravity.CENTER_VERTICAL); row.setPadding(dp(10), dp(8), dp(10), dp(8)); row.setBackground(glass(70, 0x447F66C4, 14)); LinearLayout text = new LinearLayout(activity); text.setOrientation(LinearLayout.VERTICAL); text.addView(textView(m.title, 11.5f, 0xFFF0E8FF)); TextView sub = textView(m.summary, 10, 0xFFB39CD6); sub.setMaxLines(2); text.addView(sub); row.addView(text, new LinearLayout.LayoutParams(0, dp(44), 1)); TextView del = action("删除", new View.OnClickListener() { public void onClick(View v) { deleteMemory(m, true); } }); del.setTextSize(10.5f); row.addView(del, new LinearLayout.LayoutParams(dp(60), dp(36))); LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(-1, dp(60)); if (i > 0) rp.topMargin = dp(7); list.addView(row, rp); } sv.addView(list); p.addView(sv, new LinearLayout.LayoutParams(-1, dp(280))); overDlg = new AlertDialog.Builder(activity).setTitle("记忆容量校验").setView(p).setPositiveButton("稍后再说", null).show(); }
/**
 * On success, reload runs asynchronously. A delete from the capacity list also removes the item
 * from all at once (by object identity, since MemoryItem does not override equals), closes the
 * list and retries saveLimit with the slider's step. The retry sees the reduced count, so it
 * reopens the list until the count fits: seven over takes seven rounds.
 */
void deleteMemory(final MemoryItem m, final boolean fromCapacityList) { host.request("DELETE", "/memories/" + m.id, null, new Callback() { public void onSuccess(JSONObject body) { main.post(new Runnable() { public void run() { status.setText("已删除：" + m.title); reload(); if (fromCapacityList) { all.remove(m); overDlg.dismiss(); saveLimit(LIMITS[capacity.index]); } } }); } public void onFailure(final String e) { main.post(new Runnable() { public void run() { status.setText("删除失败：" + e); } }); } }); }
/**
 * Sends the trimmed title and content, even when they are empty. The dialog closes and the graph
 * reloads only after the server accepts. On failure the dialog stays open and the status line
 * shows the error.
 */
void newMemory() { final Dialog d = new Dialog(activity); LinearLayout p = new LinearLayout(activity); p.setOrientation(LinearLayout.VERTICAL); p.setPadding(dp(18), dp(18), dp(18), dp(18)); p.setBackground(glass(246, 0x7F9A7EE0, 22)); p.addView(textView("新增记忆节点", 16, 0xFFF4ECFF)); final EditText n = new EditText(activity); n.setHint("记忆名称，例如：游乐园"); n.setTextColor(0xFFF3EBFF); n.setHintTextColor(0xFF8D78B5); p.addView(n, new LinearLayout.LayoutParams(-1, dp(46))); final EditText c = new EditText(activity); c.setHint("这段记忆描述了什么：谁、在哪、做了什么、结果如何"); c.setMinLines(5); c.setTextColor(0xFFF3EBFF); c.setHintTextColor(0xFF8D78B5); p.addView(c, new LinearLayout.LayoutParams(-1, dp(150))); LinearLayout b = new LinearLayout(activity); b.addView(action("取消", new View.OnClickListener() { public void onClick(View v) { d.dismiss(); } }), new LinearLayout.LayoutParams(0, dp(46), 1)); TextView ok = action("加入星图", new View.OnClickListener() { public void onClick(View v) { JSONObject body = new JSONObject(); try { body.put("character_id", cid); body.put("title", n.getText().toString().trim()); body.put("content", c.getText().toString().trim()); } catch (Exception ignored) {} host.request("POST", "/memories", body, new Callback() { public void onSuccess(JSONObject r) { main.post(new Runnable() { public void run() { d.dismiss(); reload(); } }); } public void onFailure(final String e) { main.post(new Runnable() { public void run() { status.setText("新增失败：" + e); } }); } }); } }); LinearLayout.LayoutParams op = new LinearLayout.LayoutParams(0, dp(46), 1); op.leftMargin = dp(8); b.addView(ok, op); p.addView(b); d.setContentView(p); d.show(); }
/**
 * The extraction block uses original when present, otherwise summary, and Event is concatenated
 * directly, so its toString forms the text. The dialog is 92% of the screen wide. Delete closes it
 * at once, without waiting for the request.
 */
void detail(final MemoryItem m) { final Dialog d = new Dialog(activity, android.R.style.Theme_Material_NoActionBar); LinearLayout p = new LinearLayout(activity); p.setOrientation(LinearLayout.VERTICAL); p.setPadding(dp(20), dp(18), dp(20), dp(14)); p.setBackground(glass(250, 0x889A7EE0, 24)); TextView t = textView(m.title, 21, 0xFFF5EEFF); t.setTypeface(Typeface.DEFAULT, Typeface.BOLD); p.addView(t); p.addView(textView(TYPES[m.kind] + "记忆 · 重要度 " + importance(m.score) + (m.time.isEmpty() ? "" : " · " + m.time), 11, COLORS[m.kind]), new LinearLayout.LayoutParams(-1, dp(26))); ScrollView sv = new ScrollView(activity); TextView body = textView("自动生成的记忆名称\n" + m.title + "\n\n记忆摘要\n" + m.summary + "\n\n完整内容\n" + (m.original.isEmpty() ? m.summary : m.original) + "\n\nAI 事件提取\n" + Event.extract(m.original.isEmpty() ? m.summary : m.original), 13.5f, 0xFFE9DCFF); body.setLineSpacing(dp(4), 1.15f); sv.addView(body); p.addView(sv, new LinearLayout.LayoutParams(-1, 0, 1)); LinearLayout b = new LinearLayout(activity); b.addView(action("返回星图", new View.OnClickListener() { public void onClick(View v) { d.dismiss(); } }), new LinearLayout.LayoutParams(0, dp(48), 1)); TextView del = action("删除这条记忆", new View.OnClickListener() { public void onClick(View v) { deleteMemory(m, false); d.dismiss(); } }); del.setTextColor(0xFFFFA9BD); LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(0, dp(48), 1); dlp.leftMargin = dp(8); b.addView(del, dlp); p.addView(b); d.setContentView(p); d.show(); Window w = d.getWindow(); if (w != null) { w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); w.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.92f), -2); } }
/**
 * Bands start at 80, 60, 40 and 20, so 65 gives 重要 and 19 gives 一般. Values above 100 or below 0
 * fall into the top or bottom band.
 */
static String importance(int s) { return s >= 80 ? "核心" : s >= 60 ? "重要" : s >= 40 ? "较高" : s >= 20 ? "中等" : "一般"; }

/**
 * Static backdrop behind the whole page: a radial glow near the top right, then a linear darkening
 * toward the bottom, each drawn as a full-size rectangle.
 */
final class Nebula extends View {
final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
Nebula(Context c) { super(c); }
@Override protected void onDraw(Canvas canvas) {
int w = getWidth(), h = getHeight(); if (w <= 0 || h <= 0) return;
// RadialGradient rejects a radius of zero or less; Math.max keeps the radius at least 1.
paint.setShader(new RadialGradient(w * .70f, h * .12f, Math.max(1, w * .95f), new int[]{0x558E5CF2, 0x243A1470, 0x0007040F}, null, Shader.TileMode.CLAMP)); canvas.drawRect(0,0,w,h,paint);
paint.setShader(new LinearGradient(0, h * .35f, 0, h, new int[]{0x0007040F, 0x661D1136}, null, Shader.TileMode.CLAMP)); canvas.drawRect(0,0,w,h,paint); paint.setShader(null);
}
}

/**
 * Node positions live in world units in nodeX and nodeY, indexed in step with nodes. Drawing
 * translates to the view centre plus pan, then scales. Each layout change restarts a grow
 * animation that eases the nodes out from the core. A self-rescheduling ticker keeps redrawing
 * while that animation, a gesture or a recent touch is active.
 */
final class Graph extends View {
final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG), linkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
/**
 * Room for 256 node positions. starSeed holds 180 x/y pairs of random fractions for the background
 * stars.
 */
final ArrayList<MemoryItem> nodes = new ArrayList<>(); final float[] nodeX = new float[256], nodeY = new float[256], starSeed = new float[360];
/**
 * The mapping is screen = centre + pan + world × scale. lastTouch drives the ticker's idle
 * timeout.
 */
float scale = 1, panX = 0, panY = 0, lastX, lastY, lastFocusX, lastFocusY; boolean moved = false, scaling = false, draggingNode = false; int dragIndex = -1; long growStart = System.nanoTime(), lastTouch; final ScaleGestureDetector scaleDetector;
int layoutMode = 0, frames = 0; boolean tickerRunning = false;
/**
 * The fixed seed yields the same star pattern every time the view is created.
 */
Graph(Context c) { super(c); setLayerType(LAYER_TYPE_SOFTWARE, null); Random r = new Random(90210); for (int i=0;i<starSeed.length;i++) starSeed[i] = r.nextFloat(); scaleDetector = new ScaleGestureDetector(c, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
// Starting a pinch cancels any node drag, so two fingers never move a node.
@Override public boolean onScaleBegin(ScaleGestureDetector d) { scaling = true; draggingNode = false; dragIndex = -1; return true; }
// Clamps scale to 0.35–3 and shifts pan so the world point under the pinch focus stays put. Going
// from scale 1 to 2 with the focus 100 px right of centre and panX 0 gives panX = 100 − 100·2 =
// −100.
@Override public boolean onScale(ScaleGestureDetector d) { float old = scale; scale = Math.max(0.35f, Math.min(3f, scale * d.getScaleFactor())); float ratio = scale / old; panX = d.getFocusX() - getWidth()/2f - (d.getFocusX() - getWidth()/2f - panX) * ratio; panY = d.getFocusY() - getHeight()/2f - (d.getFocusY() - getHeight()/2f - panY) * ratio; invalidate(); return true; }
@Override public void onScaleEnd(ScaleGestureDetector d) { scaling = false; }
}); startTicker(); }

/**
 * Returns when already running, or before the view has a parent. So the call in the constructor
 * starts nothing; later calls from setNodes or from touches start it.
 */
void startTicker() { if (tickerRunning || getParent() == null) return; tickerRunning = true; postDelayed(new Runnable() { public void run() { tick(); } }, 16); }
// 生长动画或交互期间持续重绘，空闲后停止
void tick() { if (getParent() == null) { tickerRunning = false; return; } frames++; long el = (System.nanoTime() - growStart)/1000000L; boolean keep = el < 980 || scaling || draggingNode || (System.nanoTime() - lastTouch) < 1200000000L; if (keep || frames % 2 == 0) invalidate(); if (keep) postDelayed(new Runnable() { public void run() { tick(); } }, el < 980 ? 16 : 48); else { tickerRunning = false; invalidate(); } }

/**
 * Resetting growStart replays the grow animation, and layoutNodes overwrites any dragged
 * positions.
 */
void setNodes(ArrayList<MemoryItem> items, int newMode) { nodes.clear(); nodes.addAll(items); layoutMode = newMode; growStart = System.nanoTime(); layoutNodes(); invalidate(); startTicker(); }
void setMode(int newMode) { layoutMode = newMode; growStart = System.nanoTime(); layoutNodes(); invalidate(); startTicker(); }
void resetLayout() { growStart = System.nanoTime(); layoutNodes(); invalidate(); startTicker(); }

/**
 * Undoes pan and scale to get world coordinates, then returns the nearest node within 34 dp in
 * world units, or −1. At scale 2 that reach covers 68 screen px. Positions are compared without
 * the spring factor, which matches the drawing once the grow animation has finished.
 */
int hitIndex(float sx, float sy) { float wx=(sx-getWidth()/2f-panX)/scale, wy=(sy-getHeight()/2f-panY)/scale, best=dp(34); int idx=-1; for(int i=0;i<nodes.size()&&i<nodeX.length;i++){ float d=(float)Math.hypot(wx-nodeX[i], wy-nodeY[i]); if(d<best){best=d;idx=i;} } return idx; }

// 0：按类型分三簇；1：按顺序螺旋展开；2：重要度越高离中心越近
void layoutNodes() {
int n = nodes.size(); float baseRadius = dp(150); if (layoutMode == 0) {
// Cluster centres sit 150 dp out at −90°, 30° and 150°. The nth node of a kind cycles through
// rings of 58, 86 and 114 dp, and its angle offset grows with n. The fourth node (used 3) gets
// ring 58 dp and offset 3·0.7 + 1·1.1 = 3.2 rad.
int[] count = new int[3], used = new int[3]; for (int i = 0; i < n; i++) count[nodes.get(i).kind]++; for (int i = 0; i < n; i++) { int k = nodes.get(i).kind; float start = (float) (-Math.PI / 2 + k * (Math.PI * 2 / 3)); float ring = dp(58) + used[k] % 3 * dp(28); float jitter = used[k] * .7f + (used[k] / 3) * 1.1f; nodeX[i] = (float) (Math.cos(start) * baseRadius + Math.cos(start + jitter) * ring); nodeY[i] = (float) (Math.sin(start) * baseRadius + Math.sin(start + jitter) * ring); used[k]++; }
} else if (layoutMode == 1) { for (int i = 0; i < n; i++) { float p = n <= 1 ? 0 : (float) i / (n - 1); float a = (float) (Math.PI * p * 3.1f); float r = dp(46) + p * dp(190); nodeX[i] = (float) Math.cos(a) * r; nodeY[i] = (float) Math.sin(a) * r * .82f; }
} else { for (int i = 0; i < n; i++) { float importance = Math.max(.12f, Math.min(1f, nodes.get(i).score / 100f)); float a = (float) (-Math.PI / 2 + i * (Math.PI * 2 / Math.max(1, n))); float r = dp(70) + (1f - importance) * dp(170); nodeX[i] = (float) Math.cos(a) * r; nodeY[i] = (float) Math.sin(a) * r; } }
invalidate(); }

/**
 * Draws the background and stars in screen space first. Then, under the pan and zoom transform, it
 * draws the core-to-node curves, dashed links, nodes with labels, and finally the core so it sits
 * on top.
 */
@Override protected void onDraw(Canvas canvas) {
// time is seconds since the last layout change and drives both the star twinkle and the dash
// motion.
int w=getWidth(), h=getHeight(); if(w<=0||h<=0) return; float time=(System.nanoTime()-growStart)/1e9f;
paint.setShader(new LinearGradient(0,0,w,h,new int[]{0xFF120A22,0xFF0B0616,0xFF07040F},null,Shader.TileMode.CLAMP)); canvas.drawRect(0,0,w,h,paint);
paint.setShader(new RadialGradient(w*.78f,h*.14f,Math.max(1,w*.92f),new int[]{0x3D8E5CF2,0x1A3A1470,0x0007040F},null,Shader.TileMode.CLAMP)); canvas.drawRect(0,0,w,h,paint);
paint.setShader(new RadialGradient(w*.16f,h*.86f,Math.max(1,w*.72f),new int[]{0x2A5C30A4,0x0D12080F,0x0007040F},null,Shader.TileMode.CLAMP)); canvas.drawRect(0,0,w,h,paint); paint.setShader(null);
// Each even index makes one star. x comes from seed i, and y from seed i+1, drifting down 4–18
// px/s and wrapping at the view height. Alpha pulses between 22 and 118.
for(int i=0;i<starSeed.length;i+=2){ float tw=0.5f+0.5f*(float)Math.sin(time*(0.8f+starSeed[i]*1.6f)+i); float x=starSeed[i]*w, y=(starSeed[i+1]*h+time*(4+starSeed[i]*14))%h; paint.setColor(Color.argb((int)(22+tw*96),214,178,255)); canvas.drawCircle(x,y,dp(0.5f+starSeed[i+1]*1.4f),paint); }

// growth runs from 0 to 1 over 820 ms, and spring eases it as 3g² − 2g³: g = 0.25 gives 0.156.
// Node positions are multiplied by spring, and the whole scene zooms from 90% to 100%.
float growth=Math.min(1f,(System.nanoTime()-growStart)/820000000f); float spring=growth*growth*(3-2*growth); canvas.save(); canvas.translate(w/2f+panX,h/2f+panY); canvas.scale(scale*(0.90f+0.10f*spring), scale*(0.90f+0.10f*spring));
// Links fade in one after another: the factor is spring·1.4 − 0.04·i, clamped to 0–1. The tenth
// link (i = 9) appears once spring passes about 0.26. The kind's RGB is kept, with alpha up to
// 150.
int n=nodes.size(); linkPaint.setStrokeCap(Paint.Cap.ROUND); for(int i=0;i<n;i++){ MemoryItem m=nodes.get(i); float a=Math.min(1,Math.max(0,spring*1.4f-i*.04f)); linkPaint.setStyle(Paint.Style.STROKE); linkPaint.setStrokeWidth(dp(1.4f)*Math.max(.7f,a)); linkPaint.setColor(((int)(150*a)<<24)|(COLORS[m.kind]&0xFFFFFF)); Path path=new Path(); path.moveTo(0,0); float bx=nodeX[i]*spring, by=nodeY[i]*spring; path.cubicTo(bx*.28f, by*.18f, bx*.76f, by*.84f, bx, by); canvas.drawPath(path, linkPaint); }
// Only neighbours in list order that share a kind and lie within 240 dp are joined. Alpha falls
// linearly from 118·spring to 0 with distance. The curve bends to one side by 14% of the link
// length. The dash phase grows 16 dp per second, so the dashes crawl.
for(int i=0;i+1<n;i++){ MemoryItem a=nodes.get(i),b=nodes.get(i+1); if(a.kind!=b.kind) continue; float ax=nodeX[i]*spring, ay=nodeY[i]*spring, bx=nodeX[i+1]*spring, by=nodeY[i+1]*spring; float distance=(float)Math.hypot(ax-bx,ay-by); if(distance>dp(240))continue; int alpha=(int)(118*spring*Math.max(0,1-distance/dp(240))); linkPaint.setColor(Color.argb(Math.max(0,Math.min(255,alpha)),198,148,255)); linkPaint.setStrokeWidth(dp(1)); linkPaint.setPathEffect(new DashPathEffect(new float[]{dp(5),dp(6)},time*dp(16))); Path p=new Path(); p.moveTo(ax,ay); p.quadTo((ax+bx)/2f+(ay-by)*.14f,(ay+by)/2f+(bx-ax)*.14f,bx,by); canvas.drawPath(p,linkPaint); linkPaint.setPathEffect(null); }
// The first eight nodes get an 11 dp radius and the rest 8 dp. The node being dragged is 1.25×
// larger with a different glow colour. Titles longer than nine characters are cut to nine plus an
// ellipsis.
paint.setStyle(Paint.Style.FILL); for(int i=0;i<n;i++){ MemoryItem m=nodes.get(i); float x=nodeX[i]*spring,y=nodeY[i]*spring; boolean dragging=i==dragIndex; float r=dp(i<8?11:8)*Math.max(.35f,spring)*(dragging?1.25f:1f); int alpha=(int)(255*Math.min(1,spring*1.3f)); paint.setShadowLayer(dp(dragging?22:14),0,0,dragging?0xFFD9B36C:COLORS[m.kind]); paint.setColor(dragging?0xFFD9B36C:COLORS[m.kind]); paint.setAlpha(alpha); canvas.drawCircle(x,y,r,paint); paint.clearShadowLayer(); paint.setAlpha(255); paint.setColor(0xFFF7EDFF); paint.setTextSize(dp(10.5f)); paint.setTextAlign(Paint.Align.CENTER); String label=m.title.length()>9?m.title.substring(0,9)+"…":m.title; canvas.drawText(label,x,y+r+dp(14),paint); }
// The avatar is cropped to its largest centred square and drawn inside a circular clip 3.4 dp
// inside the ring. Without a bitmap the core stays a filled disk with the gradient ring and the
// name.
float r = dp(42) * Math.max(.4f,spring); paint.setStyle(Paint.Style.FILL); paint.setShadowLayer(dp(30),0,0,0xFF8E5CF2); paint.setColor(0xFF1D1136); canvas.drawCircle(0,0,r,paint); paint.clearShadowLayer(); paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(dp(2.2f)); paint.setShader(new SweepGradient(0,0,new int[]{0xFFC08BFF,0xFF8E5CF2,0xFF3A1470,0xFFC08BFF},null)); canvas.drawCircle(0,0,r,paint); paint.setShader(null); paint.setStyle(Paint.Style.FILL); if(centerBitmap!=null&&!centerBitmap.isRecycled()){ float cr=r-dp(3.4f); Path clip=new Path(); clip.addCircle(0,0,cr,Path.Direction.CW); canvas.save(); canvas.clipPath(clip); float bw=centerBitmap.getWidth(),bh=centerBitmap.getHeight(),bs=Math.min(bw,bh); Rect src=new Rect((int)((bw-bs)/2f),(int)((bh-bs)/2f),(int)((bw+bs)/2f),(int)((bh+bs)/2f)); RectF dst=new RectF(-cr,-cr,cr,cr); canvas.drawBitmap(centerBitmap,src,dst,paint); canvas.restore(); } paint.setColor(0xFFF6ECFF); paint.setTextSize(dp(12)); paint.setTextAlign(Paint.Align.CENTER); canvas.drawText(cname,0,r+dp(20),paint);
// Matches the save made before the pan and zoom transform, so the next frame starts from screen
// coordinates.
canvas.restore(); }

@Override public boolean onTouchEvent(MotionEvent event) {
// Every touch refreshes lastTouch and wakes the ticker. The scale detector sees each event first
// so it can follow pinches.
lastTouch=System.nanoTime(); startTicker(); scaleDetector.onTouchEvent(event);
// When a finger lifts, the drag goes on from the one that becomes pointer 0.
if(event.getActionMasked()==MotionEvent.ACTION_POINTER_UP){int k=event.getActionIndex()==0?1:0; lastX=event.getX(k); lastY=event.getY(k);}
// A running pinch, or several pointers before the detector has started, skips the drag-and-pan
// handling below.
if(scaling||event.getPointerCount()>1&&!scaleDetector.isInProgress()) return true;
// DOWN picks the node under the finger; on a hit, the parent is told not to intercept the drag. A
// one-finger MOVE drags that node by the finger delta divided by scale, so 40 px at scale 2 moves
// it 20 world units; otherwise it pans. UP opens detail only for a hit node that never moved, so
// any movement turns a tap into a drag.
switch(event.getActionMasked()) { case MotionEvent.ACTION_DOWN: lastX=event.getX(); lastY=event.getY(); moved=false; dragIndex=hitIndex(event.getX(),event.getY()); draggingNode=dragIndex>=0; if(draggingNode&&getParent()!=null)getParent().requestDisallowInterceptTouchEvent(true); return true; case MotionEvent.ACTION_POINTER_DOWN: lastFocusX=event.getX(); lastFocusY=event.getY(); draggingNode=false; dragIndex=-1; return true; case MotionEvent.ACTION_MOVE: if(event.getPointerCount()>1){float fx=event.getX(), fy=event.getY(); panX+=fx-lastFocusX; panY+=fy-lastFocusY; lastFocusX=fx; lastFocusY=fy;} else if(draggingNode&&dragIndex>=0&&dragIndex<nodeX.length){nodeX[dragIndex]+=(event.getX()-lastX)/scale; nodeY[dragIndex]+=(event.getY()-lastY)/scale;} else{panX+=event.getX()-lastX; panY+=event.getY()-lastY;} lastX=event.getX(); lastY=event.getY(); moved=true; invalidate(); return true; case MotionEvent.ACTION_UP: if(draggingNode&&dragIndex>=0&&!moved&&dragIndex<nodes.size())detail(nodes.get(dragIndex)); draggingNode=false; dragIndex=-1; if(getParent()!=null)getParent().requestDisallowInterceptTouchEvent(false); invalidate(); return true; case MotionEvent.ACTION_CANCEL: draggingNode=false; dragIndex=-1; if(getParent()!=null)getParent().requestDisallowInterceptTouchEvent(false); return true; } return true; }

/**
 * Opens detail for the node under a screen point, using the same hit test as touches.
 */
void tapNode(float sx,float sy){int i=hitIndex(sx,sy); if(i>=0)detail(nodes.get(i));}

}

/**
 * After parse, kind is always 0, 1 or 2, and score defaults to 50 when no score field exists.
 */
static final class MemoryItem {
int id; String title = "", summary = "", original = "", time = ""; int kind, score;
/**
 * Returns the first key whose trimmed value is neither empty nor the literal text null, which
 * optString yields for a JSON null. Returns empty when o is null or no key matches.
 */
static String pick(JSONObject o, String... keys){ if(o==null)return ""; for(String key:keys){String v=o.optString(key,"").trim();if(!v.isEmpty()&&!"null".equals(v))return v;} return "";}
/**
 * content can supply both summary and original. Times longer than 16 characters keep date, hour
 * and minute, with T replaced by a space. Kind checks run in order: preference (category contains
 * prefer, or summary mentions 喜欢 or 习惯), then important (category or score ≥ 70), then event. A
 * score of 90 with 喜欢 is therefore kind 2. These checks use the summary before its fallback is
 * filled in.
 */
static MemoryItem parse(JSONObject o) { MemoryItem m = new MemoryItem(); if (o == null) return m; m.id = o.optInt("id"); m.title = pick(o,"topic","title","label","name"); m.summary = pick(o,"summary","content"); m.original = pick(o,"original_content","source_text","original_text","content"); m.time = pick(o,"created_at","updated_at","time"); if(m.time.length()>16)m.time=m.time.substring(0,16).replace("T"," "); m.score = o.optInt("importance_score", o.optInt("score", 50)); String category = pick(o,"category","memory_type").toLowerCase(Locale.ROOT); if (category.contains("prefer") || m.summary.contains("喜欢") || m.summary.contains("习惯")) m.kind = 2; else if (category.contains("important") || m.score >= 70) m.kind = 0; else m.kind = 1; if(m.summary.isEmpty())m.summary=m.original.isEmpty()?"暂无摘要":m.original; if(m.title.isEmpty())m.title=autoTitle(m.summary,m.kind); return m; }
/**
 * Returns the first listed keyword found in the text, suffixed for kinds 2 and 0 and bare for kind
 * 1. 不喜欢 is tested before 喜欢, so the longer word wins. Otherwise returns the text with newlines
 * flattened, cut to 12 characters plus an ellipsis.
 */
static String autoTitle(String s,int kind){String t=s==null?"":s.trim(); if(t.isEmpty())return "新记忆"; String[] keys={"游乐园","旅行","生日","工作","学习","不喜欢","喜欢","称呼","计划","约定","家人","朋友","学校","游戏","电影"}; for(String k:keys)if(t.contains(k))return kind==2?k+" · 偏好":kind==0?k+" · 重要记忆":k; t=t.replace("\n"," "); return t.length()>12?t.substring(0,12)+"…":t;}
}

/**
 * Keyword heuristics: each field takes the first word from a fixed list that occurs in the text.
 */
static final class Event {
String time = "未识别", place = "未识别", people = "未识别", evidence = ""; float confidence = .62f;
/**
 * 我们 is checked before 你, so text containing both gives both people. Evidence keeps at most 120
 * characters. Confidence rises from 0.62 by 1/240 per character and is capped at 0.98: 60
 * characters gives 0.87, and 87 or more reach the cap.
 */
static Event extract(String text) { Event e = new Event(); if (text == null) text = ""; String[] ts = {"今天", "明天", "昨晚", "凌晨", "周末", "去年", "202"}; for (String t : ts) if (text.contains(t)) { e.time = t; break; } String[] ps = {"海边", "游乐园", "家里", "咖啡店", "车站", "学校", "公园", "教室", "医院"}; for (String p : ps) if (text.contains(p)) { e.place = p; break; } e.people = text.contains("我们") ? "你、我" : text.contains("你") ? "你" : "未识别"; e.evidence = text.length() > 120 ? text.substring(0, 120) + "…" : text; e.confidence = Math.min(.98f, .62f + text.length() / 240f); return e; }
/**
 * Confidence is rounded to a whole percent, so 0.87 shows as 87%.
 */
@Override public String toString() { return "时间  " + time + "\n地点  " + place + "\n参与者  " + people + "\n证据  " + evidence + "\n置信度  " + Math.round(confidence * 100) + "%"; }
}

/**
 * Five-step slider over LIMITS. index is the chosen step, used is the stored count shown at the
 * upper right, and a 60 ms ticker animates the fill particles.
 */
final class CapacityBar extends View {
interface OnPick { void onPreview(int value); void onPick(int value); }
/**
 * The ticker stops rescheduling once the view has no parent. onDetachedFromWindow also removes it.
 */
final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); final float[] particles = new float[22]; final int[] rainbow = {0xFFFF6FAE, 0xFFFFC76F, 0xFF72E6C0, 0xFF8E5CF2, 0xFFC08BFF}; int index = 2, used = 0; boolean dragging = false; OnPick listener; long started = System.nanoTime(); final Runnable ticker = new Runnable() { public void run() { if (getParent() == null) return; invalidate(); postDelayed(this, 60); } };
/**
 * The fixed seed keeps the particle pattern the same each time.
 */
CapacityBar(Context c) { super(c); setLayerType(LAYER_TYPE_SOFTWARE, null); Random r = new Random(4242); for (int i = 0; i < particles.length; i++) particles[i] = r.nextFloat(); postDelayed(ticker, 60); }
@Override protected void onDetachedFromWindow() { removeCallbacks(ticker); super.onDetachedFromWindow(); }
void setOnPick(OnPick l) { listener = l; }
/**
 * Negative counts are clamped to 0.
 */
void setUsage(int count) { used = Math.max(0, count); invalidate(); }
/**
 * Snaps to the nearest step, and a tie keeps the earlier one: 45 becomes 50, 25 becomes 20, and
 * 500 becomes 100.
 */
void setLimitValue(int value) { int best = 0; for (int i = 1; i < LIMITS.length; i++) if (Math.abs(LIMITS[i] - value) < Math.abs(LIMITS[best] - value)) best = i; index = best; invalidate(); }
@Override protected void onDraw(Canvas canvas) {
int w = getWidth(), h = getHeight(); if (w <= 0 || h <= 0) return; float t = (System.nanoTime() - started) / 1e9f, y = h * .62f, left = dp(18), right = w - dp(18), trackH = dp(13), r = trackH / 2f;
RectF track = new RectF(left, y - r, right, y + r); paint.setStyle(Paint.Style.FILL); paint.setColor(0xFF150C26); canvas.drawRoundRect(track, r, r, paint); paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(dp(1)); paint.setColor(0x7A8E5CF2); canvas.drawRoundRect(track, r, r, paint); paint.setStyle(Paint.Style.FILL);
// Step i sits at fraction i/4 of the track, so index 2 (50) is at the middle. Only the last step
// switches the fill to the multicolour gradient.
float px = left + (right - left) * ((float) index / (LIMITS.length - 1)); boolean maxed = index >= LIMITS.length - 1;
// The fill is skipped at index 0, where it would be no wider than 2 dp.
if (px - left > dp(2)) { RectF fill = new RectF(left, y - r, px, y + r); paint.setShader(maxed ? new LinearGradient(left,0,right,0,rainbow,new float[]{0,.24f,.48f,.72f,1},Shader.TileMode.CLAMP) : new LinearGradient(left,0,right,0,new int[]{0xFF3A1470,0xFF8E5CF2,0xFFC08BFF},new float[]{0,.72f,1},Shader.TileMode.CLAMP)); canvas.drawRoundRect(fill,r,r,paint); paint.setShader(null);
// Each particle loops across the filled part at its own speed, at (seed + t·speed) mod 1 of the
// fill width, with a fixed vertical offset that keeps it inside the track.
float max = Math.max(0, r - dp(1.8f)); for (int i = 0; i < particles.length; i++) { float seed = particles[i]; float speed = .16f + seed * .34f; float dx = left + ((seed + t * speed) % 1f) * (px - left); float dy = y + (seed - .5f) * max * 1.6f; int base = maxed ? rainbow[i % rainbow.length] : 0xFFECD0FF; int a = Math.min(232, 96 + (int)(seed * 104)); paint.setColor(Color.argb(a, Color.red(base), Color.green(base), Color.blue(base))); canvas.drawCircle(dx, dy, dp(.8f + seed * 1.25f), paint); } }
paint.setTextSize(dp(10)); paint.setTextAlign(Paint.Align.CENTER);
for (int i = 0; i < LIMITS.length; i++) { float x = left + (right - left) * ((float) i / (LIMITS.length - 1)); boolean active = i == index; paint.setColor(active ? 0xFFD9B36C : 0x88B79AD8); canvas.drawCircle(x, y, dp(active ? 3.4f : 2.2f), paint); paint.setColor(active ? 0xFFF6E7FF : 0xFF8F7BB5); canvas.drawText(String.valueOf(LIMITS[i]), x, h - dp(4), paint); }
paint.setColor(0x40C08BFF); canvas.drawCircle(px, y, dp(dragging ? 20 : 16), paint); paint.setShadowLayer(dp(16), 0, 0, 0xFFC579F7); paint.setColor(0xFFF8ECFF); canvas.drawCircle(px, y, dp(dragging ? 12 : 10), paint); paint.clearShadowLayer(); paint.setColor(0xFF7D3FC0); canvas.drawCircle(px, y, dp(dragging ? 5 : 4), paint);
// The value bubble follows the thumb but is clamped so it never passes either end of the track.
String label = LIMITS[index] + " 条"; paint.setTextSize(dp(11)); float tw = paint.measureText(label), bw = Math.max(dp(56), tw + dp(22)), bh = dp(24), cx = Math.max(left + bw / 2f, Math.min(right - bw / 2f, px)); RectF bubble = new RectF(cx - bw / 2f, y - r - dp(30), cx + bw / 2f, y - r - dp(30) + bh); paint.setColor(0xE61D1136); canvas.drawRoundRect(bubble, dp(11), dp(11), paint); paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(dp(1)); paint.setColor(0x998E5CF2); canvas.drawRoundRect(bubble, dp(11), dp(11), paint); paint.setStyle(Paint.Style.FILL); Path tail = new Path(); tail.moveTo(cx - dp(5), bubble.bottom - dp(1)); tail.lineTo(cx, bubble.bottom + dp(6)); tail.lineTo(cx + dp(5), bubble.bottom - dp(1)); tail.close(); paint.setColor(0xE61D1136); canvas.drawPath(tail, paint); paint.setColor(0xFFF4E8FF); canvas.drawText(label, cx, bubble.centerY() + dp(4), paint);
// The stored count uses the warning colour when it exceeds the current step.
paint.setTextAlign(Paint.Align.RIGHT); paint.setTextSize(dp(9.5f)); paint.setColor(used > LIMITS[index] ? 0xFFFFB4C8 : 0xFFA79BC6); canvas.drawText("已存 " + used + " 条", right, y - dp(18), paint); paint.setTextAlign(Paint.Align.LEFT);
}
@Override public boolean onTouchEvent(MotionEvent event) {
int w = getWidth(); float left = dp(18), right = w - dp(18);
// The finger x is clamped to the track and rounded to the nearest step. On a 300 px track, a touch
// 170 px in gives 170/300·4 = 2.27, which is step 2 (50). onPreview fires only when the step
// changes. onPick fires once on UP and never on CANCEL.
switch (event.getActionMasked()) { case MotionEvent.ACTION_DOWN: case MotionEvent.ACTION_MOVE: dragging = true; float clamp = Math.max(left, Math.min(right, event.getX())); int value = Math.round((clamp - left) / (right - left) * (LIMITS.length - 1)); value = Math.max(0, Math.min(LIMITS.length - 1, value)); if (value != index) { index = value; if (listener != null) listener.onPreview(LIMITS[index]); } invalidate(); getParent().requestDisallowInterceptTouchEvent(true); return true; case MotionEvent.ACTION_UP: case MotionEvent.ACTION_CANCEL: dragging = false; invalidate(); getParent().requestDisallowInterceptTouchEvent(false); if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) listener.onPick(LIMITS[index]); return true; } return true;
}
}
}
