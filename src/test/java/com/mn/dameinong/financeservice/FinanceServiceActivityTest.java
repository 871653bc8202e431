/*
 * Robolectric tests for the loan screens (consent page, application form with two ID photos, list,
 * detail, full-screen image and edit form), run against the backend that AppHost.server() returns.
 * Helpers write solid-colour JPEGs and feed them to the form through its camera and gallery paths.
 * The tests then read the stored pictures back from the backend and test the red channel of the
 * middle pixel, which shows which photo ended up in which field. Toasts are the signal that an
 * asynchronous submit has finished, so most steps wait for a toast text before asserting. logIn
 * and pickDate are public static because other screen tests reuse them.
 */
package com.mn.dameinong.financeservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mn.dameinong.ServicesTestHelp;
import com.mn.dameinong.Accounts;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.HttpConfig;
import com.mn.dameinong.R;
import com.mn.dameinong.activity.MainActivity;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.widget.photopicker.ImageItem;
import com.mn.dameinong.widget.photopicker.ImageZoomActivity;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FinanceServiceActivityTest
{
    @Before
    public void setUp()
    {
        // Called for its side effect before each test; the returned server is not kept here.
        AppHost.server();
    }

    /** Logs in through the login screen and waits for the user's details (area_id). */
    public static void logIn(String phone) throws Exception
    {
        // Accounts.PASSWORD is used for every phone passed in, so the caller supplies only the
        // account's number.
        Accounts.logIn(phone, Accounts.PASSWORD);
        // Returns only once area_id is stored, because the user's details arrive after the login
        // itself; screens built right after this call would otherwise read an empty area.
        AppHost.waitFor(() -> !TextUtils.isEmpty(PreferencesUtil.getString(RuntimeEnvironment.getApplication(), "area_id")));
    }


    /** Picks a day in the date picker that the view opens. */
    public static void pickDate(TextView view, int year, int month, int day)
    {
        view.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month parameter is 1-based but DatePickerDialog counts months from 0, so a month
        // argument of 3 selects index 2.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so any work the positive-button click posts has run before the
        // caller reads the view's text.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a 40 by 30 picture of one colour, creating missing parent folders, and returns the
     * same File; red() samples pixel (20, 15), which is the middle of this size.
     */
    private static File jpeg(File file, Color color) throws Exception
    {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++)
        {
            for (int y = 0; y < 30; y++)
            {
                image.setRGB(x, y, color.getRGB());
            }
        }
        file.getParentFile().mkdirs();
        // JPEG is lossy, so the stored colour is only close to the requested one; red() is
        // therefore compared against 128 rather than tested for equality.
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** The red part of the middle pixel of a picture the backend holds. */
    private static int red(String path) throws Exception
    {
        // The pixel is a packed ARGB int; shifting by 16 and masking with 0xff keeps the red byte,
        // e.g. pure red 0xFFFF0000 gives 255 and pure blue 0xFF0000FF gives 0.
        return (ImageIO.read(new URL(HttpConfig.PIC_URL + path)).getRGB(20, 15) >> 16) & 0xff;
    }

    /** The last loan application the backend holds under this name. */
    private static JsonObject loan(String name)
    {
        // Stays null when no row has this username, and null is what the method returns in that
        // case.
        JsonObject row = null;
        for (JsonObject each : AppHost.server().table("finance_service"))
        {
            // Each match overwrites the previous one, so with duplicate names the row latest in
            // the table wins; the tests add a nanoTime suffix so a name matches only their own
            // application.
            row = name.equals(each.get("username").getAsString()) ? each : row;
        }
        return row;
    }

    /** The application's front photo is the red one and its back photo the blue one. */
    private static boolean frontRedBackBlue(JsonObject row) throws Exception
    {
        // A red front scores above 128 and a blue back below it; swapped or duplicated photos fail
        // one of the two checks.
        return red(row.get("id_front_img").getAsString()) > 128 && red(row.get("id_back_img").getAsString()) < 128;
    }

    private static void tapGrid(Activity activity, int position)
    {
        GridView grid = (GridView) activity.findViewById(R.id.id_img_gv_id);
        // Builds a fresh cell view for the position and passes the position as both position and
        // id to the grid's item-click handling.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static void tapPopup(int id)
    {
        // Clicks a button inside the most recent popup window the application showed, which is the
        // photo source menu the grid tap opens.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** Front photo from the camera, back photo from the gallery. */
    private static void addPhotos(ActivityController<FinanceServiceInfoActivity> form) throws Exception
    {
        FinanceServiceInfoActivity info = form.get();
        // Camera path for the front photo: the tap opens the menu, the menu button starts the
        // capture intent.
        tapGrid(info, 0);
        tapPopup(R.id.btn_take_photo);
        Intent camera = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The red JPEG is written to the file named by the EXTRA_OUTPUT Uri the form chose,
        // standing in for the camera app saving there.
        jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.RED);
        // RESULT_OK with null data, so the form has to take the photo from the output file it
        // named itself.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        tapGrid(info, 1);
        tapPopup(R.id.btn_choose_photo);
        // The gallery picker is told one more image may be added, since one of the two slots is
        // already filled.
        assertEquals(1, shadowOf(info).getNextStartedActivity().getIntExtra("can_add_image_size", 0));
        ImageItem back = new ImageItem();
        back.sourcePath = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/back.jpg"), Color.BLUE).getPath();
        ArrayList<ImageItem> picked = new ArrayList<ImageItem>();
        picked.add(back);
        // The gallery's choice comes back as a new intent carrying an image_list extra, delivered
        // through form.newIntent rather than as an activity result.
        form.newIntent(new Intent(info, FinanceServiceInfoActivity.class).putExtra("image_list", picked));
        // Two grid cells are expected once both photos are in.
        assertEquals(2, ((GridView) info.findViewById(R.id.id_img_gv_id)).getAdapter().getCount());
    }

    /**
     * Fills all six required fields; only name and amount vary, the rest are fixed values.
     */
    private static void fill(Activity form, String name, String amount)
    {
        ((EditText) form.findViewById(R.id.fs_name_et_id)).setText(name);
        ((EditText) form.findViewById(R.id.fs_user_mobile_et_id)).setText("13911112222");
        ((EditText) form.findViewById(R.id.fs_loan_propose_et_id)).setText("购买化肥");
        ((EditText) form.findViewById(R.id.fs_loan_amount_et_id)).setText(amount);
        // The use date is a TextView set through the date picker, not typed in.
        pickDate((TextView) form.findViewById(R.id.fs_use_of_date_et_id), 2026, 3, 15);
        ((EditText) form.findViewById(R.id.fs_user_address_et_id)).setText("历下区一号");
    }

    private static ListView waitForRows(FinanceServiceActivity list) throws Exception
    {
        // The inner ListView's count includes two rows that are not applications (see the 2 + 2
        // check below), so a count above 2 means at least one application has loaded.
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.fs_list_view)).getRefreshableView();
        AppHost.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
        return rows;
    }

    @Test
    public void buyerAppliesForALoanSeesItAndEditsIt() throws Exception
    {
        // The same buyer account that the graintrade test uses.
        logIn("13800000002");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home tile with this id opens the loan list.
        home.findViewById(R.id.ll_nyjr).performClick();
        FinanceServiceActivity list = ServicesTestHelp.started(home, FinanceServiceActivity.class);
        list.findViewById(R.id.fs_btn_submit_id).performClick();
        FinanceServiceAgreeActivity agree = ServicesTestHelp.started(list, FinanceServiceAgreeActivity.class);
        // Ticking the consent box first; without it the submit button only shows a toast (see the
        // last test).
        agree.findViewById(R.id.fs_agree_cb_id).performClick();
        agree.findViewById(R.id.fs_submit_loan_id).performClick();
        Intent apply = shadowOf(agree).getNextStartedActivity();
        // The form is built from the exact intent the consent page started, so any extras it
        // passes reach the form.
        ActivityController<FinanceServiceInfoActivity> form = Robolectric.buildActivity(FinanceServiceInfoActivity.class, apply).setup();
        // nanoTime keeps the name unique across runs, so loan(name) finds this application and not
        // an older one.
        String name = "申请人" + System.nanoTime();
        fill(form.get(), name, "30000");
        addPhotos(form);
        form.get().findViewById(R.id.fs_submit_loan_id).performClick();
        // The success toast appears only after the photo uploads and the application request have
        // both finished.
        AppHost.waitFor(() -> "贷款申请添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // Every dialog shown along the way, such as progress dialogs, must have been closed by the
        // time of success.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
        {
            assertFalse(dialog.isShowing());
        }
        JsonObject row = loan(name);
        assertTrue(frontRedBackBlue(row));
        Intent again = shadowOf(form.get()).getNextStartedActivity();
        // After success the form reopens the list with CLEAR_TOP, so the list lands on top of the
        // back stack rather than under the form.
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // the list shows it; its detail, a photo full screen, then edit and save
        list = Robolectric.buildActivity(FinanceServiceActivity.class, again).setup().get();
        ListView rows = waitForRows(list);
        // Starts at 1 because row 0 is one of the two non-application rows.
        int position = 1;
        while (!name.equals(((FinanceServiceBean) rows.getAdapter().getItem(position)).getUsername()))
        {
            position++;
        }
        // A null view is enough; the list's click listener uses only the position.
        rows.performItemClick(null, position, position);
        FinanceServiceDetailActivity detail = ServicesTestHelp.started(list, FinanceServiceDetailActivity.class);
        assertEquals(name, ((TextView) detail.findViewById(R.id.fs_name_et_id)).getText().toString());
        // A new application shows the initial review status.
        assertEquals("待审核", ((TextView) detail.findViewById(R.id.fs_loan_status_et_id)).getText().toString());
        // The second photo view opens the full-screen screen titled for the back of the ID card.
        detail.findViewById(R.id.iv_photo_url2).performClick();
        ImageActivity image = ServicesTestHelp.started(detail, ImageActivity.class);
        assertEquals("身份证反面照片", ((TextView) image.findViewById(R.id.topTitle)).getText().toString());
        // Both pictures load asynchronously, so each ImageView is waited on until it has a
        // drawable.
        AppHost.waitFor(() -> ((ImageView) image.findViewById(R.id.iv_photo_url)).getDrawable() != null);
        AppHost.waitFor(() -> ((ImageView) detail.findViewById(R.id.iv_photo_url1)).getDrawable() != null);
        // The detail page's top right button opens the edit form.
        detail.findViewById(R.id.topRightBtn).performClick();
        FinanceServiceInfoEditActivity edit = ServicesTestHelp.started(detail, FinanceServiceInfoEditActivity.class);
        // The edit form is prefilled with the amount that was submitted.
        assertEquals("30000", ((EditText) edit.findViewById(R.id.fs_loan_amount_et_id)).getText().toString());
        ((EditText) edit.findViewById(R.id.fs_loan_amount_et_id)).setText("45000");
        edit.findViewById(R.id.fs_submit_loan_id).performClick();
        AppHost.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // row was read before the edit; this passes only because the backend updates that same
        // JsonObject in place.
        assertEquals("45000", row.get("loan_amount").getAsString());
        // Changing only the amount must leave both stored photos where they were.
        assertTrue(frontRedBackBlue(row));
    }

    @Test
    public void listReloadsOnceOnAResultAndEndsARefreshThatFails() throws Exception
    {
        // The returned value is used as the mobile_users_id of the rows that addLoan inserts.
        String buyer = ServicesTestHelp.newBuyerLogsIn();
        addLoan(buyer);
        FinanceServiceActivity list = Robolectric.buildActivity(FinanceServiceActivity.class).setup().get();
        ListView rows = waitForRows(list);
        // The second row is added after the first load, so only a reload can show it.
        addLoan(buyer);
        // ADD_RESULT is the result code the list treats as a trigger to reload.
        shadowOf(list).callOnActivityResult(0, FinanceServiceInfoActivity.ADD_RESULT, null);
        // Two applications plus the two non-application rows; a reload that appended to the old
        // rows would give 2 + 3.
        AppHost.waitFor(() -> rows.getAdapter().getCount() == 2 + 2); // 两条申请，不重复
        // The helper then checks that a refresh which cannot reach the backend still ends.
        ServicesTestHelp.pullOffline((PullToRefreshListView) list.findViewById(R.id.fs_list_view), false);
    }

    /**
     * Inserts a minimal application straight into the backend table, bypassing the form.
     */
    private static void addLoan(String buyer)
    {
        JsonObject row = new JsonObject();
        row.addProperty("mobile_users_id", buyer);
        row.addProperty("username", "张三");
        row.addProperty("loan_amount", "1000");
        // Status "0" is the value a new, unreviewed application carries in these rows.
        row.addProperty("loan_status", "0");
        AppHost.server().add("finance_service", row);
    }

    @Test
    public void afterOneUploadFailsTheResubmitSendsBothPhotos() throws Exception
    {
        logIn("13800000002");
        ActivityController<FinanceServiceInfoActivity> form = Robolectric.buildActivity(FinanceServiceInfoActivity.class).setup();
        String name = "申请人" + System.nanoTime();
        fill(form.get(), name, "20000");
        addPhotos(form);
        // mDataList is static and holds the form's photos in grid order; index 1 is the back photo
        // added from the gallery.
        File back = new File(FinanceServiceInfoActivity.mDataList.get(1).sourcePath);
        back.delete();
        back.mkdir(); // 反面的文件读不出来，它的上传失败
        // Holding the server's monitor holds back the front upload's answer until the failure
        // toast has been seen; leaving the block lets it through.
        synchronized (AppHost.server()) // 正面的上传在反面失败之后才有回答
        {
            form.get().findViewById(R.id.fs_submit_loan_id).performClick();
            AppHost.waitFor(() -> "图片上传失败请重新提交".equals(ShadowToast.getTextOfLatestToast()));
        }
        // picpathlist is private, so it is read by reflection; it collects the backend paths of
        // uploads that succeeded.
        Field paths = FinanceServiceInfoActivity.class.getDeclaredField("picpathlist");
        paths.setAccessible(true);
        // Size 1 means the front upload's answer arrived and was recorded after the back failed.
        AppHost.waitFor(() -> ((List<?>) paths.get(form.get())).size() == 1);
        back.delete();
        // Restores the back photo as a readable blue JPEG at the same path.
        jpeg(back, Color.BLUE);
        form.get().findViewById(R.id.fs_submit_loan_id).performClick();
        AppHost.waitFor(() -> "贷款申请添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // Front still red and back blue, so the resubmit sent both pictures into their own fields.
        assertTrue(frontRedBackBlue(loan(name)));
    }

    @Test
    public void consentAndFormRefuseWhatIsMissing() throws Exception
    {
        FinanceServiceAgreeActivity agree = Robolectric.buildActivity(FinanceServiceAgreeActivity.class).setup().get();
        // The consent box is left unticked here, so submit must refuse.
        agree.findViewById(R.id.fs_submit_loan_id).performClick();
        assertEquals(agree.getString(R.string.fs_agree_check_text), ShadowToast.getTextOfLatestToast());
        // Nothing is started when consent is missing.
        assertNull(shadowOf(agree).getNextStartedActivity());

        ActivityController<FinanceServiceInfoActivity> form = Robolectric.buildActivity(FinanceServiceInfoActivity.class).setup();
        // fields and refusals are parallel arrays: emptying fields[i] must produce refusals[i], in
        // the order the form checks them.
        int[] fields = {R.id.fs_name_et_id, R.id.fs_user_mobile_et_id, R.id.fs_loan_propose_et_id, R.id.fs_loan_amount_et_id,
                R.id.fs_use_of_date_et_id, R.id.fs_user_address_et_id};
        String[] refusals = {"请填写名称!", "请填写手机号!", "请填写用途!", "请填写金额!", "请选择使用时间!", "请填写地址!"};
        for (int i = 0; i < fields.length; i++)
        {
            // Refilled on every pass because the previous pass emptied one field.
            fill(form.get(), "张三", "1000");
            ((TextView) form.get().findViewById(fields[i])).setText("");
            form.get().findViewById(R.id.fs_submit_loan_id).performClick();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
        }
        fill(form.get(), "张三", "1000");
        addPhotos(form);
        form.recreate(); // 如旋转屏幕：照片留着（日期要重选）
        // The grid still shows both cells after recreation.
        assertEquals(2, ((GridView) form.get().findViewById(R.id.id_img_gv_id)).getAdapter().getCount());
        // The fields are filled again, because recreation loses at least the picked date.
        fill(form.get(), "张三", "1000");
        // Tapping a filled cell opens the zoom screen instead of the source menu.
        tapGrid(form.get(), 1);
        // the system hands the zoom screen a copy of the photo list (extras are parcelled)
        Intent zoom = shadowOf(form.get()).getNextStartedActivity();
        // The list is replaced by a copy, so the zoom screen's delete acts on its own list and not
        // directly on mDataList.
        zoom.putExtra("image_list", new ArrayList<ImageItem>(FinanceServiceInfoActivity.mDataList));
        Robolectric.buildActivity(ImageZoomActivity.class, zoom).setup().get().findViewById(R.id.photo_bt_del).performClick();
        // Pausing and resuming the form is what lets it pick up the change from the zoom screen.
        form.pause().resume();
        // Two cells remain visible after the delete.
        assertEquals(2, ((GridView) form.get().findViewById(R.id.id_img_gv_id)).getAdapter().getCount());
        form.get().findViewById(R.id.fs_submit_loan_id).performClick();
        // The refusal shows the form no longer has both ID photos.
        assertEquals("请选择身份证正反面照片", ShadowToast.getTextOfLatestToast());
    }
}
