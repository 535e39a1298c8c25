/*
 * Runs ResultActivity under Robolectric against a GoodsServer started on port 8090 over a
 * temporary directory, covering product loading, picture and video editing, and submission.
 * Helpers drive the screen as a user would and answer the screens the activity starts by
 * delivering results through the shadow activity. They also spin the main looper so that
 * background network work can finish. A submission is judged by reading the
 * products/<code>.properties file the server writes under the data directory.
 */
package com.sytebex.goods.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.aliyun.video.common.utils.FastClickUtil;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;
import com.sun.net.httpserver.HttpServer;
import com.sytebex.goods.R;
import com.sytebex.goods.model.ApiProductVo;
import com.sytebex.goods.model.ImageInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.Random;

import goodsserver.GoodsServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives ResultActivity against the goods server stand-in; outside screens answer through onActivityResult. */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    /**
     * Uses the same port passed to GoodsServer.start; the files path maps to the files directory
     * under data, where startServer writes the test pictures.
     */
    private static final String FILES = "http://localhost:8090/files/";
    /**
     * Shared by every test; the server keeps uploaded files and stored products here too.
     */
    private static File data;
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        data = Files.createTempDirectory("goods").toFile();
        server = GoodsServer.start(8090, data);
        // Each picture's bytes are its own name, so a download can later be compared byte for
        // byte. Writing after start relies on the server having created the files directory.
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            Files.write(new File(data, "files/" + name).toPath(), name.getBytes());
        }
    }

    @AfterClass
    public static void stopServer() {
        // A zero delay stops the server at once and frees the port.
        server.stop(0);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /** Runs the main looper until the check holds. */
    private static void await(Activity activity, Check check) throws Exception {
        // Allows up to 500 rounds of 20 ms, about ten seconds. Idling the main looper each round
        // runs callbacks posted by background work, such as OkHttpHelper's main-thread results.
        for (int i = 0; i < 500; i++) {
            shadowOf(activity.getMainLooper()).idle();
            if (check.ok()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private static ResultActivity open(String productJson) throws Exception {
        // Gson's lenient parsing accepts the tests' single-quoted, unquoted-key JSON; the product
        // travels as the Serializable product extra.
        Intent intent = new Intent().putExtra("product", new Gson().fromJson(productJson, ApiProductVo.class));
        intent.setClassName("com.sytebex.goods", ResultActivity.class.getName());
        final ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        // The tests treat an enabled submit button as the end of the initial load, including the
        // downloads of the product's images.
        await(activity, new Check() {
            public boolean ok() {
                return activity.findViewById(R.id.acb_submit).isEnabled();
            }
        });
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static GridView grid(Activity activity) {
        return activity.findViewById(R.id.noScrollgridview);
    }

    private static ImageInfo cell(Activity activity, int position) {
        return (ImageInfo) grid(activity).getAdapter().getItem(position);
    }

    private static void click(Activity activity, int position, int id) {
        // Builds and clicks a fresh cell view instead of the one on screen. This works because the
        // adapter's listeners need only the position captured at bind time.
        grid(activity).getAdapter().getView(position, null, grid(activity)).findViewById(id).performClick();
    }

    /** Taps an entry of the bottom dialog that the given view opens, and returns what it started. */
    private static ShadowActivity.IntentForResult choose(Activity activity, int opener, int entry) {
        activity.findViewById(opener).performClick();
        // The opener shows a bottom dialog; the entry is tapped in the most recent dialog, and the
        // activity it started is returned with its request code.
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static void pick(Activity activity, String... paths) {
        ShadowActivity.IntentForResult started = choose(activity, R.id.iv_photo_add, R.id.tv_take_pic);
        assertEquals("com.muzhi.camerasdk.PhotoPickActivity", started.intent.getComponent().getClassName());
        assertEquals(200, started.requestCode);
        // Sends the activity's own parameter object back with the chosen paths, so the activity
        // reads them from the same extra it sent.
        CameraSdkParameterInfo info = (CameraSdkParameterInfo) started.intent.getSerializableExtra("extra_camerasdk_parameter");
        info.setImage_list(new ArrayList<>(Arrays.asList(paths)));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("extra_camerasdk_parameter", info));
    }

    private static ShadowActivity.IntentForResult record(Activity activity, Intent result) {
        FastClickUtil.isFastClickActivity("other"); // each test's clock starts at the same time
        // Taps tv_take_photo in the dialog that iv_video_add opens, then delivers the given intent
        // as the answer to that request.
        ShadowActivity.IntentForResult started = choose(activity, R.id.iv_video_add, R.id.tv_take_photo);
        assertEquals(400, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        return started;
    }

    /**
     * Clicks the positive button of the most recent MaterialDialog, which is the confirmation
     * shown before a delete.
     */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static String file(Activity activity, String name, byte[] content) throws Exception {
        // Writes real files into the cache directory so that uploads have bytes to read.
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), content);
        return file.getAbsolutePath();
    }

    private static String previewedVideo(Activity activity) {
        // Tapping the video thumbnail must start VideoPreviewActivity; the helper returns the path
        // that activity would play.
        activity.findViewById(R.id.iv_video).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("select_video_path");
    }

    /** Submits and waits for the success dialog or a toast; returns the product the server stored. */
    private static Properties submit(final Activity activity, String code) throws Exception {
        // Resets the toasts and deletes any earlier stored product first, so a result left from an
        // earlier submit is not mistaken for this one.
        ShadowToast.reset();
        final File stored = new File(data, "products/" + code + ".properties");
        stored.delete();
        activity.findViewById(R.id.acb_submit).performClick();
        await(activity, new Check() {
            public boolean ok() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // Either a showing alert, such as the success dialog, or any toast ends the wait,
                // because failures report through toasts.
                return dialog != null && dialog.isShowing() || ShadowToast.getLatestToast() != null;
            }
        });
        Properties product = new Properties();
        // An empty Properties means the server stored nothing for this code.
        if (stored.exists()) {
            product.load(new FileInputStream(stored));
        }
        return product;
    }

    @Test
    public void openProductListsDownloadedImagesAndVideo() throws Exception {
        // Three images give three downloaded cells plus the add cell, so the grid counts 4.
        ResultActivity activity = open("{name:'茶杯',barCode:'690',code:'P1',video:'" + FILES + "v.mp4',"
                + "image1:'" + FILES + "a.jpg',image2:'" + FILES + "b.jpg',image3:'" + FILES + "c.jpg'}");
        assertEquals("信息采集", text(activity, R.id.tv_title));
        assertEquals("产品名称: 茶杯", text(activity, R.id.tv_good_name));
        assertEquals("产品条码: 690", text(activity, R.id.tv_good_bar_code));
        assertEquals("产品编码: P1", text(activity, R.id.tv_good_code));
        assertEquals(View.VISIBLE, grid(activity).getVisibility());
        assertEquals(4, grid(activity).getCount());
        String dir = activity.getFilesDir().getAbsolutePath();
        for (int i = 0; i < 3; i++) {
            // Each picture is saved in the files directory under its URL's last segment with the
            // server's bytes, as ImageUtil.saveImage names it.
            String name = "abc".charAt(i) + ".jpg";
            assertEquals(dir + "/" + name, cell(activity, i).getSource_image());
            assertArrayEquals(name.getBytes(), Files.readAllBytes(new File(dir, name).toPath()));
        }
        assertTrue(cell(activity, 3).isAddButton());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_video).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_video_add).getVisibility());
    }

    @Test
    public void failedLastDownloadStillEndsLoading() throws Exception {
        // gone.jpg does not exist on the server, so only a.jpg is listed; the loading dialog must
        // still close after the last download fails.
        ResultActivity activity = open("{code:'P14',image1:'" + FILES + "a.jpg',image2:'" + FILES + "gone.jpg'}");
        assertEquals(2, grid(activity).getCount());
        assertTrue(cell(activity, 1).isAddButton());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pickerResultFillsGrid() throws Exception {
        ResultActivity activity = open("{code:'P2'}");
        // Two paths give two pictures plus the add cell, and the separate photo add icon is hidden
        // once the grid has content.
        pick(activity, "/x.jpg", "/y.jpg");
        assertEquals(3, grid(activity).getCount());
        assertEquals("/y.jpg", cell(activity, 1).getSource_image());
        assertTrue(cell(activity, 2).isAddButton());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_photo_add).getVisibility());
    }

    @Test
    public void previewResultRemovesPicture() throws Exception {
        ResultActivity activity = open("{code:'P3'}");
        // Six pictures fill the grid, so there is no add cell until one is removed.
        pick(activity, "/x.jpg", "/y.jpg", "/3.jpg", "/4.jpg", "/5.jpg", "/6.jpg");
        click(activity, 0, R.id.iv_image);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.muzhi.camerasdk.PreviewActivity", started.intent.getComponent().getClassName());
        assertEquals(300, started.requestCode);
        // The preview answers with the removed position; five pictures remain and the add cell
        // brings the count back to 6.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("position", 0));
        assertEquals(6, grid(activity).getCount());
        assertEquals("/y.jpg", cell(activity, 0).getSource_image());
        assertTrue(cell(activity, 5).isAddButton());
    }

    @Test
    public void moveLeftSwapsPictures() throws Exception {
        ResultActivity activity = open("{code:'P4'}");
        pick(activity, "/x.jpg", "/y.jpg");
        // Move-left on the second cell swaps it with the first.
        click(activity, 1, R.id.iv_move_left);
        assertEquals("/y.jpg", cell(activity, 0).getSource_image());
        assertEquals("/x.jpg", cell(activity, 1).getSource_image());
    }

    @Test
    public void deleteDialogRemovesPictureAndBringsAddButtonBack() throws Exception {
        ResultActivity activity = open("{code:'P5'}");
        pick(activity, "/1.jpg", "/2.jpg", "/3.jpg", "/4.jpg", "/5.jpg", "/6.jpg");
        assertEquals(6, grid(activity).getCount());
        // Delete asks first; after confirming, the count stays 6 because the add cell replaces the
        // removed picture.
        click(activity, 0, R.id.iv_delete);
        confirm();
        assertEquals(6, grid(activity).getCount());
        assertEquals("/2.jpg", cell(activity, 0).getSource_image());
        assertTrue(cell(activity, 5).isAddButton());
    }

    @Test
    public void recordedOrPickedVideoShowsAndPreviews() throws Exception {
        ResultActivity activity = open("{code:'P6'}");
        // A result of type 4002 carrying output_path shows the video row and hides the video add
        // icon.
        ShadowActivity.IntentForResult recorder = record(activity,
                new Intent().putExtra("result_type", 4002).putExtra("output_path", "/rec.mp4"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_video).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_video_add).getVisibility());
        assertEquals("/rec.mp4", previewedVideo(activity));

        // A later 4001 result on the same request, carrying crop_path, replaces the video.
        shadowOf(activity).receiveResult(recorder.intent, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 4001).putExtra("crop_path", "/crop.mp4").putExtra("duration", 3000L));
        assertEquals("/crop.mp4", previewedVideo(activity));

        ShadowActivity.IntentForResult picker = choose(activity, R.id.iv_video_add, R.id.tv_take_pic);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(500, picker.requestCode);
        Uri uri = Uri.parse("content://videos/7");
        // The picked content URI resolves through a cursor whose _data column holds the file path.
        shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
            public boolean moveToFirst() {
                return true;
            }

            public int getColumnIndex(String column) {
                return "_data".equals(column) ? 0 : -1;
            }

            public String getString(int column) {
                return "/picked.mp4";
            }

            public void close() {
            }
        });
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("/picked.mp4", previewedVideo(activity));
    }

    @Test
    public void deleteDialogClearsVideo() throws Exception {
        ResultActivity activity = open("{code:'P8'}");
        record(activity, new Intent().putExtra("result_type", 4002).putExtra("output_path", "/rec.mp4"));
        // Confirming the delete restores the add icon; with no pictures and no video, submit only
        // toasts.
        activity.findViewById(R.id.iv_video_delete).performClick();
        confirm();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_video).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_video_add).getVisibility());
        activity.findViewById(R.id.acb_submit).performClick();
        assertEquals("请先选择图片和视频！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitUploadsNewFilesAndPostsProduct() throws Exception {
        ResultActivity activity = open("{code:'P9',image1:'" + FILES + "a.jpg'}");
        String picture = file(activity, "new.jpg", "new picture".getBytes());
        // Picks the downloaded a.jpg again together with a new local file, so there is one picture
        // already on the server and one that must be uploaded.
        pick(activity, cell(activity, 0).getSource_image(), picture);
        record(activity, new Intent().putExtra("result_type", 4002)
                .putExtra("output_path", file(activity, "v.mp4", "video".getBytes())));

        Properties product = submit(activity, "P9");
        // The picture already on the server keeps its URL. Only the new file is uploaded, under a
        // name ending in _new.jpg, with the same bytes.
        assertEquals(FILES + "a.jpg", product.getProperty("product.image1"));
        String uploaded = product.getProperty("product.image2");
        assertTrue(uploaded, uploaded.startsWith(FILES) && uploaded.endsWith("_new.jpg"));
        assertArrayEquals("new picture".getBytes(),
                Files.readAllBytes(new File(data, "files/" + uploaded.substring(FILES.length())).toPath()));
        // The video field holds a 32-character lowercase hex value, not a URL.
        assertTrue(product.getProperty("product.video").matches("[0-9a-f]{32}"));
        // There are only two pictures, so no third image field is stored.
        assertNull(product.getProperty("product.image3"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("上传成功", shadowOf(dialog).getTitle().toString());
        // Confirming the success dialog finishes the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedUploadEndsSubmitWithMessage() throws Exception {
        ResultActivity activity = open("{code:'P15'}");
        // /gone.jpg does not exist, so its upload fails; the progress dialog must still be
        // dismissed.
        pick(activity, "/gone.jpg");
        submit(activity, "P15");
        assertEquals("上传失败，请重新提交！", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusedUpdateToastsServerMessage() throws Exception {
        // The server refuses an empty code, and its message becomes the toast.
        ResultActivity activity = open("{code:'',image1:'" + FILES + "a.jpg'}");
        submit(activity, "");
        assertEquals("产品编码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondSubmitAfterFailedRequestPostsEachPictureOnce() throws Exception {
        ResultActivity activity = open("{code:'P11',image1:'" + FILES + "a.jpg'}");
        pick(activity, cell(activity, 0).getSource_image(), file(activity, "new.jpg", "new".getBytes()));
        File products = new File(data, "products");
        File aside = new File(data, "products.aside");
        // Replacing the products directory with a plain file leaves the server unable to store the
        // product, so the first submit fails. The finally block restores the directory so that
        // later tests are unaffected.
        assertTrue(products.renameTo(aside) && products.createNewFile()); // the server can't store it
        try {
            submit(activity, "P11");
            assertEquals("服务器开小差了!", ShadowToast.getTextOfLatestToast());
        } finally {
            assertTrue(products.delete() && aside.renameTo(products));
        }
        // The retry must still send each picture once: image1 and image2, and no image3.
        Properties product = submit(activity, "P11");
        assertEquals(FILES + "a.jpg", product.getProperty("product.image1"));
        assertTrue(product.getProperty("product.image2").endsWith("_new.jpg"));
        assertNull(product.getProperty("product.image3"));
    }

    @Test
    public void serverVideoWithoutSlashIsClearedAndOnlyToasts() throws Exception {
        // A server video value without a slash is cleared: tapping it only toasts and starts
        // nothing, and submit reports that no video is chosen.
        ResultActivity activity = open("{code:'P12',video:'a1b2c3'}");
        activity.findViewById(R.id.iv_video).performClick();
        assertEquals("上传未完成，稍后重新进入后再试。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.acb_submit).performClick();
        assertEquals("请先选择图片和视频！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * NATIVE graphics mode makes Bitmap really encode, so the file sizes below are real.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void largePictureIsRecompressedBeforeUpload() throws Exception {
        ResultActivity activity = open("{code:'P13'}");
        int[] pixels = new int[800 * 800];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            // Seeded random pixels with full alpha barely compress, so the 800×800 PNG exceeds 600
            // KB.
            pixels[i] = random.nextInt() | 0xff000000;
        }
        File big = new File(activity.getCacheDir(), "big.jpg");
        FileOutputStream out = new FileOutputStream(big);
        Bitmap.createBitmap(pixels, 800, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        assertTrue(big.length() > 600 * 1024);
        pick(activity, big.getAbsolutePath());

        String uploaded = submit(activity, "P13").getProperty("product.image1");
        long size = new File(data, "files/" + uploaded.substring(FILES.length())).length();
        assertTrue(size > 0 && size <= 600 * 1024);
        // The uploaded size equals the local file's new length, which shows the local file was
        // replaced by the recompressed one, at most 600 KB.
        assertEquals(size, big.length());
    }
}
