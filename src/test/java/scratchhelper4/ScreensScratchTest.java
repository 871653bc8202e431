package scratchhelper4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mn.dameinong.AppApplication;
import com.mn.dameinong.R;
import com.mn.dameinong.grainprice.GrainPriceActivity;
import com.mn.dameinong.merchant.AddCommodityActivity;
import com.mn.dameinong.merchant.MyShopsActivity1;
import com.mn.dameinong.merchant.UpdateCommodityActivity;
import com.mn.dameinong.mmweather.Weather;
import com.mn.dameinong.personal.activity.AboutUsActivity;
import com.mn.dameinong.personal.activity.FeedbackActivity;
import com.mn.dameinong.personal.activity.MyPointGoodsActivity;
import com.mn.dameinong.personal.activity.UpdateInfoActivity;
import com.mn.dameinong.utils.PreferencesUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensScratchTest {
	static HttpServer server;
	static List<String> log = Collections.synchronizedList(new ArrayList<String>());

	static String answer(String path, Map<String, String> f) {
		String tf = f.get("type") + "/" + f.get("function");
		log.add(path + " " + tf + " " + f.get("json"));
		if (path.contains("/v5/weather")) return "{\"HeWeather5\":[{\"basic\":{\"city\":\"朝阳区\",\"id\":\"CN1\"},\"aqi\":{\"city\":{\"pm25\":\"15\",\"qlty\":\"良\"}},\"now\":{\"cond\":{\"code\":\"101\",\"txt\":\"多云\"},\"tmp\":\"24\",\"hum\":\"40\",\"wind\":{\"dir\":\"北风\",\"sc\":\"3\"}},\"daily_forecast\":[{\"date\":\"2024-05-01\",\"cond\":{\"code_d\":\"100\",\"txt_d\":\"晴\"},\"tmp\":{\"max\":\"28\",\"min\":\"18\"}},{\"date\":\"2024-05-02\",\"cond\":{\"code_d\":\"305\",\"txt_d\":\"小雨\"},\"tmp\":{\"max\":\"20\",\"min\":\"12\"}}],\"status\":\"ok\"}]}";
		if (path.contains("upload.html")) return "/upload/p1.jpg";
		switch (tf) {
		case "attention/search": return "{\"code\":\"200\",\"data\":[{\"id\":\"a1\",\"products_id\":\"p9\",\"brand_name\":\"金正大\",\"product_name\":\"复合肥\",\"price\":\"100\",\"member_price\":\"90\"}]}";
		case "user/detail": return "{\"code\":\"200\",\"data\":{\"nickname\":\"老王\",\"sex\":\"男\",\"area_id\":null,\"plants\":[{\"name\":\"玉米\",\"area\":\"20\"}]}}";
		case "grainPrice/search": return "{\"code\":\"200\",\"data\":{\"corn_price\":\"1.20\",\"wheat_price\":\"1.30\"}}";
		case "product/detail": return "{\"code\":\"200\",\"data\":{\"id\":\"p9\",\"product_name_id\":\"2\",\"brand_name\":\"金正大\",\"enterprise_name\":\"金正大集团\",\"price\":\"100\",\"member_price\":\"90\",\"stock\":\"5\",\"npk_matching\":\"15-15-15\",\"product_type\":\"硫基复合肥\",\"total_content\":\"45%\",\"norms\":\"50kg\",\"crop\":\"玉米\",\"photo_url1\":\"/upload/x.jpg\"}}";
		case "product/search": return "{\"code\":\"200\",\"data\":[{\"id\":\"p9\",\"brand_name\":\"金正大\",\"price\":\"100\"}]}";
		case "product/categoryData": return "{\"code\":\"200\",\"data\":{\"2\":\"1\",\"null\":\"3\"}}";
		default: return "{\"code\":\"200\",\"data\":\"\"}";
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = readAll(ex.getRequestBody());
			Map<String, String> f = new HashMap<>();
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (!ct.startsWith("multipart")) {
				for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
					int i = kv.indexOf('=');
					if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			}
			byte[] out = answer(ex.getRequestURI().toString(), f).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] b = new byte[4096]; int n;
		while ((n = in.read(b)) > 0) o.write(b, 0, n);
		return o.toByteArray();
	}

	static void waitFor(Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(c.call())) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timeout; log=" + log + " toast=" + ShadowToast.getTextOfLatestToast());
			Thread.sleep(20);
		}
	}

	void prefs() {
		PreferencesUtil.putString(AppApplication.getApp(), "user_id", "u1");
		PreferencesUtil.putString(AppApplication.getApp(), "token", "t");
		PreferencesUtil.putString(AppApplication.getApp(), "is_member", "0");
	}

	@Test
	public void about() {
		Activity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		System.out.println("ABOUT " + ((TextView) a.findViewById(R.id.software_version_id)).getText());
	}

	@Test
	public void feedback() throws Exception {
		prefs();
		final Activity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		a.findViewById(R.id.button_submit).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.edittext_feed_back)).setText("很好用");
		a.findViewById(R.id.button_submit).performClick();
		waitFor(() -> a.isFinishing());
		System.out.println("FEEDBACK " + ShadowToast.getTextOfLatestToast() + " " + log);
	}

	@Test
	public void point() throws Exception {
		prefs();
		final Activity a = Robolectric.buildActivity(MyPointGoodsActivity.class).setup().get();
		final ListView lv = a.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		shadowOf(lv).populateItems();
		shadowOf(lv).performItemClick(0);
		Intent next = shadowOf(a).getNextStartedActivity();
		System.out.println("POINT " + next.getComponent() + " " + next.getStringExtra("goods_id"));
	}

	@Test
	public void updateInfo() throws Exception {
		prefs();
		final Activity a = Robolectric.buildActivity(UpdateInfoActivity.class).setup().get();
		final LinearLayout crops = a.findViewById(R.id.linearlayout_content);
		waitFor(() -> crops.getChildCount() == 1);
		assertEquals("老王", ((EditText) a.findViewById(R.id.tv_user_name)).getText().toString());
		a.findViewById(R.id.button_add_new_crop).performClick();
		((EditText) crops.getChildAt(1).findViewById(R.id.edittext_crop_name)).setText("小麦");
		a.findViewById(R.id.topRightBtn).performClick();
		waitFor(() -> a.isFinishing());
		System.out.println("UPDATEINFO " + log.get(log.size() - 1) + " plants=" + PreferencesUtil.getString(a, "plants"));
	}

	@Test
	public void grain() throws Exception {
		prefs();
		final Activity a = Robolectric.buildActivity(GrainPriceActivity.class).setup().get();
		final TextView corn = a.findViewById(R.id.corn_price_text);
		waitFor(() -> corn.getText().toString().contains("1.20"));
		System.out.println("GRAIN " + ((TextView) a.findViewById(R.id.calendar)).getText() + " " + corn.getText() + " " + ((TextView) a.findViewById(R.id.paddy_price_text)).getText() + " " + log);
	}

	@Test
	public void addCommodity() throws Exception {
		prefs();
		final Activity a = Robolectric.buildActivity(AddCommodityActivity.class).setup().get();
		a.findViewById(R.id.topRightBtn).performClick();
		assertEquals("请选择产品类别", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.tv_product_name).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("dialog: " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
		((com.mn.dameinong.merchant.AddCommodityActivity) a).getClass();
		// choose 种子 through the dialog list
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		ListView lv = d.findViewById(R.id.lvData);
		shadowOf(lv).performItemClick(0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.seed_layout).getVisibility());
		a.findViewById(R.id.topRightBtn).performClick();
		assertEquals("品牌名称不能为空", ShadowToast.getTextOfLatestToast());
		for (int[] p : new int[][] {}) {}
		set(a, R.id.et_brand_name, "先正达"); set(a, R.id.et_enterprise_name, "先正达公司"); set(a, R.id.et_price, "30");
		set(a, R.id.et_member_price, "28"); set(a, R.id.et_stock, "100");
		a.findViewById(R.id.topRightBtn).performClick();
		assertEquals("品种不能为空", ShadowToast.getTextOfLatestToast());
		set(a, R.id.product_type, "郑单958"); set(a, R.id.et_crop, "玉米");
		a.findViewById(R.id.topRightBtn).performClick();
		waitFor(() -> a.isFinishing());
		System.out.println("ADD " + ShadowToast.getTextOfLatestToast() + " " + log.get(log.size() - 1));
	}

	void set(Activity a, int id, String s) { ((TextView) a.findViewById(id)).setText(s); }

	@Test
	public void updateCommodity() throws Exception {
		prefs();
		final Activity a = Robolectric.buildActivity(UpdateCommodityActivity.class, new Intent().putExtra("id", "p9")).setup().get();
		waitFor(() -> "15".equals(((TextView) a.findViewById(R.id.et_fertilizer_npk2)).getText().toString()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.fertilizer_layout).getVisibility());
		a.findViewById(R.id.topRightBtn).performClick();
		waitFor(() -> a.isFinishing());
		System.out.println("UPDATE " + ShadowToast.getTextOfLatestToast() + " " + log.get(log.size() - 1));
		final Activity b = Robolectric.buildActivity(UpdateCommodityActivity.class, new Intent().putExtra("id", "p9")).setup().get();
		b.findViewById(R.id.bottom_panel).performClick();
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		d.findViewById(R.id.button_left).performClick();
		waitFor(() -> b.isFinishing());
		System.out.println("DELETE " + ShadowToast.getTextOfLatestToast() + " " + log.get(log.size() - 1));
	}

	@Test
	public void shops1() throws Exception {
		prefs();
		final android.support.v4.app.FragmentActivity a = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new com.mn.dameinong.merchant.fragment.HotProductsFragment()).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		waitFor(() -> { View v = a.findViewById(R.id.lv_hotproducts); return v != null && ((ListView) v).getAdapter() != null && ((ListView) v).getAdapter().getCount() >= 2; });
		a.findViewById(R.id.ll_price_sort).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView hot = a.findViewById(R.id.lv_hotproducts);
		shadowOf(hot).populateItems();
		System.out.println("HOTCOUNT " + hot.getAdapter().getCount() + " " + hot.getChildCount());
		a.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new com.mn.dameinong.merchant.fragment.GoodsClassificationFragment()).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		waitFor(() -> { View v = a.findViewById(R.id.lv_classification); return v != null && ((ListView) v).getAdapter().getCount() == 1; });
		ListView lv = a.findViewById(R.id.lv_classification);
		shadowOf(lv).populateItems();
		shadowOf(lv).performItemClick(0);
		Intent next = shadowOf(a).getNextStartedActivity();
		System.out.println("SHOPS1 " + next.getComponent() + " " + next.getStringExtra("type_name") + " " + log);
	}

	@Test
	public void weather() throws Exception {
		prefs();
		final Activity a = Robolectric.buildActivity(Weather.class).setup().get();
		System.out.println("WEATHER city=" + ((TextView) a.findViewById(R.id.title_city_name)).getText() + " toast=" + ShadowToast.getTextOfLatestToast());
		PreferencesUtil.putString(a, "area_id", "130102");
		final Activity b = Robolectric.buildActivity(Weather.class).setup().get();
		final TextView cond = b.findViewById(R.id.weather_condition);
		try { waitFor(() -> cond.getText().length() > 0); } catch (AssertionError e) { System.out.println("WEATHER wait failed " + e.getMessage()); }
		System.out.println("WEATHER2 city=" + ((TextView) b.findViewById(R.id.title_city_name)).getText() + " cond=" + cond.getText() + " toast=" + ShadowToast.getTextOfLatestToast());
	}
}
