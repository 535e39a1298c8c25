/*
 * Collects photos and at most one video for the product passed in the launch intent, then submits
 * the product's media fields to the server. On start it shows the product's fields and downloads
 * any existing image URLs to local files. A single main-thread Handler collects the download
 * messages and rebuilds the image grid. Submitting runs PrepareImageThread, which splits the grid
 * into items that already have a server URL and new files. It then posts PREPARE_IMAGE_OK, which
 * either submits at once or queues the new files on the VOD upload client. Each upload finish
 * posts UPLOAD_OK, and updateProduct runs once every queued file is done. mImageList backs the
 * grid and may end with an add-button entry; its real paths are mirrored into
 * mCameraSdkParameterInfo's image list, which the picker and preview screens receive.
 */
package com.sytebex.goods.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.vod.upload.ResumableVODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.alibaba.sdk.android.vod.upload.model.VodUploadResult;
import com.aliyun.apsaravideo.recorder.AliyunVideoRecorder;
import com.aliyun.common.utils.StorageUtils;
import com.aliyun.common.utils.ToastUtil;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;
import com.aliyun.svideo.sdk.external.struct.snap.AliyunSnapVideoParam;
import com.aliyun.svideo.snap.SnapCommon;
import com.aliyun.video.common.utils.FastClickUtil;
import com.aliyun.video.common.utils.FileUtils;
import com.aliyun.video.common.utils.ToastUtils;
import com.aliyun.video.common.utils.image.ImageLoaderImpl;
import com.aliyun.video.common.utils.image.ImageLoaderOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sytebex.goods.R;
import com.sytebex.goods.adapter.ImageGridAdapter;
import com.sytebex.goods.app.APIAction;
import com.sytebex.goods.base.BaseActivity;
import com.sytebex.goods.dialog.CustomProgressDialog;
import com.sytebex.goods.model.ApiProductVo;
import com.sytebex.goods.model.ImageInfo;
import com.sytebex.goods.network.okhttp.BaseCallback;
import com.sytebex.goods.util.GridviewUtility;
import com.sytebex.goods.util.ImageUtil;
import com.sytebex.goods.util.PreferenceUtils;
import com.sytebex.goods.widget.WaitDialog;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mInstance, mOkHttpHelper, paramsMap, TAG and setToolBarAndTitle are not declared in this class,
 * so they come from BaseActivity or its ancestors. paramsMap is cleared and refilled before each
 * updateProduct call.
 */
public class ResultActivity extends BaseActivity {

    /**
     * 上传视频的region.
     */
    public static String VOD_REGION = "cn-shanghai";
    /**
     * 是否开启断点续传功能.
     */
    public static boolean VOD_RECORD_UPLOAD_PROGRESS_ENABLED = true;


    private Toolbar toolbar;
    private TextView tv_title;
    private TextView tv_good_name;
    private TextView tv_good_bar_code;
    private TextView tv_good_code;

    private ImageView iv_photo_add;
    private RelativeLayout rl_video;
    private ImageView iv_video_add;
    private ImageView iv_video;
    private ImageView iv_video_delete;
    private GridView noScrollgridview;
    private ImageGridAdapter mImageGridAdapter;

    /**
     * Holds the product's original image URLs in getImage1..getImage6 order. At submit, local
     * copies are matched back to these URLs by the part after the last "/".
     */
    private List<String> netImages = new ArrayList<>();
    /**
     * Holds the entries queued for upload in the current submit. It is cleared at the start of
     * each submit, and onUploadFinished fills in their imageUrl and videoid.
     */
    private List<ImageInfo> uploadImages = new ArrayList<>();
    /**
     * Holds every real grid image plus the video entry, in grid order, for the current submit. The
     * UPLOAD_OK and PREPARE_IMAGE_OK branches walk it to number product.image1, image2 and so on.
     */
    private ArrayList<ImageInfo> alllist = new ArrayList<>();
    /**
     * Backs the grid adapter. When it is below the max image count, its last entry is an
     * add-button placeholder with no source path.
     */
    private ArrayList<ImageInfo> mImageList = new ArrayList<>();

    private CustomProgressDialog mLoadingDialog;

    private TextView output_info;

    private ProgressBar bar;
    private AppCompatButton acb_submit;

    private ApiProductVo product;
    /**
     * Holds a local file path, or the product's stored video value. A non-empty value without a
     * "/" is cleared in initView. An empty value means no video will be submitted.
     */
    private String videoPath;
    private WaitDialog waitDialog;
    private Handler handlerDialog;
    /**
     * Passed by bundle to the photo picker and preview activities, and replaced by the picker's
     * returned copy in getBundle. Its image list must list the same paths, in the same order, as
     * the non-button entries of mImageList.
     */
    private CameraSdkParameterInfo mCameraSdkParameterInfo = new CameraSdkParameterInfo();

    /**
     * Counts the DownloadImageTask runs started in initView. The handler treats loading as
     * finished once httpimgs_count reaches this number.
     */
    private int loadcount = 0;
    /**
     * Given in seconds; showWaitDialog multiplies it by 1000, so the timeout is 120000 ms.
     */
    private int delayTime = 120;

    /**
     * 已下载完成的http图片数量，与loadcount比较以判断是否全部加载完毕。
     */
    private int httpimgs_count = 0;


    /**
     * These message codes are consecutive and distinct (base, base+1, base+2, base+3), so each
     * switch case in the handler is unique.
     */
    private final int DOWNLOAD_IMAGE_OK = 0x123;
    private final int DOWNLOAD_VIDEO_OK = DOWNLOAD_IMAGE_OK + 1;
    private final int UPLOAD_OK = DOWNLOAD_IMAGE_OK + 2;
    private final int PREPARE_IMAGE_OK = DOWNLOAD_IMAGE_OK + 3;
    /**
     * Gathers the downloaded images in the order their messages arrive. Each DOWNLOAD_IMAGE_OK
     * copies it wholesale into mImageList.
     */
    private ArrayList<ImageInfo> httpImageList = new ArrayList<>();

    /**
     * Counts UPLOAD_OK messages for the current submit and is reset on each submit click. It is
     * compared with uploadImages.size() to detect when the last upload is done.
     */
    private int uploadOKSize = 0;
    /**
     * 图片压缩时压缩的尺寸大小,600KB
     */
    private int maxSize = 600 * 1024;

    // 阿里云媒资.
    VODUploadClient uploader;
    /**
     * Loaded from preferences in initView and replaced by getStsInfo when the upload token
     * expires. Both the callback and resumeWithToken use these fields.
     */
    private String accessKeyId, accessKeySecret, secretToken, expireTime;
    /**
     * Filter directory list handed to the recorder. Slot 0 is null and the rest are full paths. It
     * stays null while the filter folder is missing or empty.
     */
    private String[] effectDirs;


    /**
     * The order matters. initView builds the views, starts the downloads and creates the uploader.
     * initAssetPath picks up filters already on disk, and copyAssets copies the assets in the
     * background and then rebuilds the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        initView();
        initAssetPath();
        copyAssets();

    }

    /**
     * Binds the views and click handlers, fills the product fields and starts the image downloads.
     * It also creates and initializes the VOD uploader whose callback drives the UPLOAD_OK flow.
     */
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        tv_title = findViewById(R.id.tv_title);
        setToolBarAndTitle(toolbar, "信息采集", true, tv_title);

        tv_good_name = findViewById(R.id.tv_good_name);
        tv_good_bar_code = findViewById(R.id.tv_good_bar_code);
        tv_good_code = findViewById(R.id.tv_good_code);

        iv_photo_add = findViewById(R.id.iv_photo_add);
        iv_photo_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomDialog(0);
            }
        });

        rl_video = findViewById(R.id.rl_video);
        iv_video_add = findViewById(R.id.iv_video_add);
        iv_video_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomDialog(1);
            }
        });
        iv_video = findViewById(R.id.iv_video);
        iv_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty path, or a stored value without a "/", has no usable file to preview,
                // so a toast is shown instead.
                if (!videoPath.contains("/")) {
                    ToastUtil.showToast(ResultActivity.this, "上传未完成，稍后重新进入后再试。");
                } else {
                    startVideoPreview();
                }
            }
        });
        iv_video_delete = findViewById(R.id.iv_video_delete);
        iv_video_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming clears videoPath, so PrepareImageThread adds no video entry and the
                // submit sends no product.video key.
                new MaterialDialog.Builder(ResultActivity.this)
                        .title("提示")
                        .content("确定要删除该视频？")
                        .positiveText("确定")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                videoPath = "";
                                rl_video.setVisibility(View.GONE);
                                iv_video_add.setVisibility(View.VISIBLE);
                            }
                        })
                        .negativeText("取消")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();

            }
        });

        noScrollgridview = findViewById(R.id.noScrollgridview);

        // The adapter gets the max image count from the shared parameter info, and that same limit
        // decides when the add button is shown.
        mImageGridAdapter = new ImageGridAdapter(ResultActivity.this, mCameraSdkParameterInfo.getMax_image());
        mImageGridAdapter.setList(mImageList);
        noScrollgridview.setAdapter(mImageGridAdapter);

        mLoadingDialog = CustomProgressDialog.createDialog(this);
        mLoadingDialog.setCanceledOnTouchOutside(false);

        bar = findViewById(R.id.bar);
        output_info = findViewById(R.id.output_info);

        acb_submit = findViewById(R.id.acb_submit);
        acb_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 上传之前初始化，准备需要上传的图片.
                uploadImages.clear();
                // Resets the per-submit state so a retry after a failed upload starts from empty
                // lists and a zero counter.
                alllist.clear();
                uploadOKSize = 0;

                /*
                清除上传列表数据.
                 */
                uploader.clearFiles();

                /*
                判断是否已经添加图片和视频.
                 */
                if (mImageList.size() <= 1 && TextUtils.isEmpty(videoPath)) {
                    // A single entry in mImageList is taken to be the add button alone, so with no
                    // video there is nothing to submit.
                    ToastUtil.showToast(ResultActivity.this, "请先选择图片和视频！");
                } else {
                    // The dialog is recreated only if it was never built; otherwise the one from
                    // initView is reused.
                    if (mLoadingDialog == null) {
                        mLoadingDialog = CustomProgressDialog.createDialog(ResultActivity.this);
                        mLoadingDialog.setCanceledOnTouchOutside(false);
                    }
                    mLoadingDialog.show();

                    // Preparation runs on a separate thread because it may decode and recompress
                    // large images. It reports back through the handler with PREPARE_IMAGE_OK.
                    new PrepareImageThread().start();
                }
            }
        });

        iv_video_add.setVisibility(View.VISIBLE);
        rl_video.setVisibility(View.GONE);

        // Must run after the adapter exists, because it registers click listeners on it.
        initEvent();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The product is read from the intent extras. Every later step that builds request
            // parameters reads product.getCode() and product.getVideo() from it.
            product = (ApiProductVo) bundle.getSerializable("product");
            tv_good_name.setText("产品名称: " + product.getName());
            tv_good_bar_code.setText("产品条码: " + product.getBarCode());
            tv_good_code.setText("产品编码: " + product.getCode());

            videoPath = product.getVideo();
            // A stored value without a "/" is not kept as the video path. The thumbnail is then
            // loaded from an empty path, and the submit will not send product.video unless a new
            // video is chosen.
            if (!TextUtils.isEmpty(videoPath) && !videoPath.contains("/")) {
                videoPath = "";
            }


            // Only a non-empty first image slot opens the wait dialog and disables submit. Slots
            // 2–6 only add to loadcount and start their own download.
            if (!TextUtils.isEmpty(product.getImage1())) {
                // 如果是http图片，则需要下载到本地，以便于后续处理.
                showWaitDialog("正在加载图片，请稍后.....");
                acb_submit.setEnabled(false);
                // loadcount is raised before each execute. The completion handler runs later on
                // the main thread, so the count is complete before any result is compared with it.
                loadcount += 1;
                new DownloadImageTask().execute(product.getImage1());

                // URLs are kept in slot order so the submit can map a downloaded file back to its
                // full URL by file name.
                netImages.add(product.getImage1());
            }
            if (!TextUtils.isEmpty(product.getImage2())) {
                loadcount += 1;
                new DownloadImageTask().execute(product.getImage2());

                netImages.add(product.getImage2());
            }
            if (!TextUtils.isEmpty(product.getImage3())) {
                loadcount += 1;
                new DownloadImageTask().execute(product.getImage3());

                netImages.add(product.getImage3());
            }

            if (!TextUtils.isEmpty(product.getImage4())) {
                loadcount += 1;
                new DownloadImageTask().execute(product.getImage4());

                netImages.add(product.getImage4());
            }

            if (!TextUtils.isEmpty(product.getImage5())) {
                loadcount += 1;
                new DownloadImageTask().execute(product.getImage5());

                netImages.add(product.getImage5());
            }
            if (!TextUtils.isEmpty(product.getImage6())) {
                loadcount += 1;
                new DownloadImageTask().execute(product.getImage6());

                netImages.add(product.getImage6());
            }


            // With no downloads started, the video thumbnail is shown here. Otherwise each
            // DOWNLOAD_IMAGE_OK message loads it.
            if (loadcount < 1 && !TextUtils.isEmpty(product.getVideo())) {
                ImageLoaderImpl loader = new ImageLoaderImpl();
                loader.loadImage(mInstance, videoPath, new ImageLoaderOptions.Builder()
                        .skipMemoryCache()
                        .skipDiskCacheCache()
                        .centerCrop()
                        .placeholder(R.mipmap.ic_video_1)
                        .build())
                        .into(iv_video);
                iv_video_add.setVisibility(View.GONE);
                rl_video.setVisibility(View.VISIBLE);
            }
        }


        // 阿里云初始化
        OSSLog.enableLog();
        // The upload client is built with the application context and configured before init. The
        // callback below is what reports each file's result.
        uploader = new VODUploadClientImpl(getApplicationContext());
        uploader.setRegion(VOD_REGION);
        uploader.setRecordUploadProgressEnabled(VOD_RECORD_UPLOAD_PROGRESS_ENABLED);

        ResumableVODUploadCallback callback = new ResumableVODUploadCallback() {

            @Override
            public void onUploadSucceed(UploadFileInfo info) {
            }

            @Override
            public void onUploadFailed(UploadFileInfo info, String code, String message) {
                OSSLog.logError("accessKeyId: " + accessKeyId + ",expireTime: " + expireTime);

                OSSLog.logError("onFailed ------------------ " + info.getFilePath() + " " + code + " " + message);
                // The submit ends here: the loading dialog closes and the user can submit again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                        ToastUtil.showToast(ResultActivity.this, "上传失败，请重新提交！");
                    }
                });
            }

            @Override
            public void onUploadProgress(UploadFileInfo info, long uploadedSize, long totalSize) {
                OSSLog.logError("onProgress ------------------ " + info.getFilePath() + " " + uploadedSize + " " + totalSize);
            }

            @Override
            public void onUploadTokenExpired() {
                OSSLog.logError("onExpired ------------- ");
                // 鉴权过期时重新获取STS凭证，并通过uploader.resumeWithToken继续上传.
                try {
                    getStsInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onUploadRetry(String code, String message) {
                OSSLog.logError("onUploadRetry ------------- ");
            }

            @Override
            public void onUploadFinished(UploadFileInfo info, VodUploadResult result) {
                // Finds the uploadImages entry whose source path equals the finished file's path
                // and stores the returned image URL and video id on it. It then posts UPLOAD_OK so
                // the counting and parameter building run on the main thread.
                super.onUploadFinished(info, result);
                StringBuilder sb = new StringBuilder();
                sb.append("onFinished ------------------ filePath -> ").append(info.getFilePath()).append("\n")
                        .append("object -> ").append(info.getObject()).append("\n")
                        .append("imageUrl -> ").append(result.getImageUrl()).append("\n")
                        .append("videoid -> ").append(result.getVideoid()).append("\n");
                OSSLog.logError(sb.toString());
                for (int i = 0; i < uploadImages.size(); i++) {
                    ImageInfo uploadImageInfo = uploadImages.get(i);
                    if (uploadImageInfo.getSource_image().equals(info.getFilePath())) {
                        uploadImageInfo.setImageUrl(result.getImageUrl());
                        uploadImageInfo.setVideoid(result.getVideoid());
                        uploadImages.set(i, uploadImageInfo);
                        // One message is sent per matched file. With two queued files, UPLOAD_OK
                        // must arrive twice before uploadOKSize equals uploadImages.size().
                        handler.sendEmptyMessage(UPLOAD_OK);
                        // Re-initializes the client with the current credential fields and this
                        // same callback after each matched finish.
                        uploader.init(accessKeyId, accessKeySecret, secretToken, expireTime, this);
                        // Only the first entry with a matching path is updated, so two entries
                        // with the same path would produce a single UPLOAD_OK.
                        break;
                    }
                }
            }
        };


        // These are the values that getStsInfo stored on an earlier run; otherwise they are the
        // preference defaults.
        accessKeyId = PreferenceUtils.getPrefString(this, "preference_accessKeyId", "");
        accessKeySecret = PreferenceUtils.getPrefString(this, "preference_accessKeySecret", "");
        secretToken = PreferenceUtils.getPrefString(this, "preference_secretToken", "");
        expireTime = PreferenceUtils.getPrefString(this, "preference_expireTime", "");
        uploader.init(accessKeyId, accessKeySecret, secretToken, expireTime, callback);

        // Part size in bytes: 1048576 is 1024 × 1024, that is 1 MiB per part.
        uploader.setPartSize(1048576L);


    }

    /**
     * Registers the grid's item, preview, move-left and delete handlers. Each one edits mImageList
     * and keeps mCameraSdkParameterInfo's image list in step with it.
     */
    private void initEvent() {
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item is read from the adapter. The add-button entry opens the image
                // source dialog, and any other entry opens the preview at its position.
                boolean isAddBtn = ((ImageInfo) parent.getAdapter().getItem(position)).isAddButton();
                if (isAddBtn) {
                    showBottomDialog(0);
                } else {
                    openCameraSDKImagePreview(ResultActivity.this, mImageList.get(position).getSource_image(), position);
                }
            }
        });
        // 图片预览
        mImageGridAdapter.setOnClickImageView(new ImageGridAdapter.onClickImageView() {
            @Override
            public void imageViewClick(int position) {
                // Same decision as the item click, but the entry is read from mImageList directly,
                // relying on the adapter being backed by that list.
                boolean isAddButton = mImageList.get(position).isAddButton();
                if (isAddButton) {
                    showBottomDialog(0);
                } else {
                    openCameraSDKImagePreview(ResultActivity.this, mImageList.get(position).getSource_image(), position);
                }
            }
        });
        // 向左移动
        mImageGridAdapter.setOnClickMoveLeftView(new ImageGridAdapter.onClickMoveLeftView() {
            @Override
            public void moveLeftViewClick(int position) {
                // Swaps the entry with its left neighbour. For example, position 2 trades places
                // with position 1.
                ImageInfo temp = mImageList.get(position - 1);
                mImageList.set(position - 1, mImageList.get(position));
                mImageList.set(position, temp);

                mImageGridAdapter.notifyDataSetChanged();

                // The path list is rebuilt from mImageList, skipping entries without a source (the
                // add button), so the preview and picker see the new order.
                ArrayList<String> list = new ArrayList<>();
                for (ImageInfo imageInfo : mImageList) {
                    if (!TextUtils.isEmpty(imageInfo.getSource_image())) {
                        list.add(imageInfo.getSource_image());
                    }
                }
                mCameraSdkParameterInfo.setImage_list(list);
            }
        });
        // 图片删除
        mImageGridAdapter.setOnClickDeleteView(new ImageGridAdapter.onClickDeleteView() {
            @Override
            public void deleteViewClick(final int position) {
                new MaterialDialog.Builder(mInstance)
                        .title("提示")
                        .content("确定要删除该张图片？")
                        .positiveText("确定")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                // Removes the entry by its grid position. The path list is rebuilt
                                // afterwards so its indices match the grid again.
                                mImageList.remove(position);
                                ArrayList<String> list = new ArrayList<>();
                                for (ImageInfo imageInfo : mImageList) {
                                    if (!TextUtils.isEmpty(imageInfo.getSource_image())) {
                                        list.add(imageInfo.getSource_image());
                                    }
                                }
                                mCameraSdkParameterInfo.setImage_list(list);
                                // A full grid carries no add button, so one is added back when the
                                // count drops to max − 1. For example, with max 6, deleting one of
                                // 6 images leaves 5 and adds the button. At 4 or fewer, a button
                                // is already present.
                                if (list.size() == mCameraSdkParameterInfo.getMax_image() - 1) {
                                    ImageInfo imageInfo = new ImageInfo();
                                    imageInfo.setAddButton(true);
                                    mImageList.add(imageInfo);
                                }
                                mImageGridAdapter.notifyDataSetChanged();
                                // The grid does not scroll, so its height has to be recalculated
                                // after each change in item count.
                                GridviewUtility.setGridViewHeightBasedOnChildren(noScrollgridview);
                            }
                        })
                        .negativeText("取消")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Lists the subfolders of the "filter" folder inside the cache directory and turns them into
     * full paths for the recorder's filter list.
     */
    private void initAssetPath() {
        String directory = StorageUtils.getCacheDirectory(this).getAbsolutePath()
                + File.separator + "AliyunDemo"
                + File.separator;
        File fileDir = new File(directory);
        File outFile = new File(fileDir, "filter");
        String configPath = outFile.getPath();
        String[] tempDirs = outFile.list();
        if (tempDirs == null || tempDirs.length == 0) {
            // When the folder is missing or empty, effectDirs keeps its previous value, which is
            // null on the first call.
            return;
        }
        // One extra slot holds null at index 0. For example, 3 folders a, b and c give [null,
        // filter/a, filter/b, filter/c]. The order follows File.list, which the platform does not
        // sort.
        effectDirs = new String[tempDirs.length + 1];
        effectDirs[0] = null;
        for (int i = 0; i < tempDirs.length; i++) {
            effectDirs[i + 1] = configPath + "/" + tempDirs[i];
        }

    }

    /**
     * Copies the bundled assets on a background thread, then calls initAssetPath again on the main
     * thread so filters copied on this run are picked up.
     */
    private void copyAssets() {

        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // 拷贝assets下的资源到本地
                SnapCommon.copyAll(ResultActivity.this);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                initAssetPath();
            }
        };
        // executeOnExecutor on the thread pool keeps the copy from queuing behind the
        // DownloadImageTask runs, which use execute() and so share the serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the recorder settings and opens the recorder with request code 400, which
     * onActivityResult handles. The durations are in milliseconds: 300 × 1000 is 300 s maximum,
     * and 2000 is 2 s minimum.
     */
    private void jumpToRecorder() {
        AliyunSnapVideoParam mVideoParam = new AliyunSnapVideoParam.Builder()
                .setResolutionMode(2)
                .setRatioMode(0)
                .setRecordMode(2)
                .setFilterList(effectDirs)
                .setBeautyLevel(80)
                .setBeautyStatus(true)
                .setCameraType(CameraType.FRONT)
                .setFlashType(FlashType.ON)
                .setNeedClip(true)
                .setMaxDuration(300 * 1000)
                .setMinDuration(2000)
                .setVideoQuality(VideoQuality.HD)
                .setGop(5)
                .setVideoCodec(VideoCodecs.H264_SOFT_FFMPEG)
                .setFrameRate(25)
                .setCropMode(VideoDisplayMode.FILL)
                .setSortMode(0)
                .build();


        // A repeated quick tap returns here, so the recorder is not started twice. The parameters
        // built above are simply discarded.
        if (FastClickUtil.isFastClickActivity(AliyunVideoRecorder.class.getSimpleName())) {
            return;
        }

        AliyunVideoRecorder.startRecordForResult(ResultActivity.this, 400, mVideoParam);

    }

    /**
     * Only RESULT_OK results are handled. 400 is the recorder, 500 the system video picker, 300
     * the image preview and 200 the photo picker.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (reqCode) {
                case 400:
                    if (data != null) {
                        // The default 0 matches neither branch, so a result without this extra
                        // leaves the video unchanged.
                        int result = data.getIntExtra("result_type", 0);
                        if (result == 4002) {
                            // This branch reads the "output_path" extra, while the other branch
                            // reads "crop_path" together with a duration. Both then show the
                            // thumbnail the same way.
                            videoPath = data.getStringExtra("output_path");
                            Log.e("ResultActivity", "文件路径为 " + videoPath);

                            ImageLoaderImpl loader = new ImageLoaderImpl();
                            loader.loadImage(this, videoPath, new ImageLoaderOptions.Builder()
                                    .skipMemoryCache()
                                    .skipDiskCacheCache()
                                    .centerCrop()
                                    .build())
                                    .into(iv_video);
                            iv_video_add.setVisibility(View.GONE);
                            rl_video.setVisibility(View.VISIBLE);
                        } else if (result == 4001) {
                            videoPath = data.getStringExtra("crop_path");
                            // The duration is only written to the log.
                            long duration = data.getLongExtra("duration", 0);
                            Log.e("ResultActivity", "文件路径为 " + videoPath + " 时长为 " + duration);

                            ImageLoaderImpl loader = new ImageLoaderImpl();
                            loader.loadImage(this, videoPath, new ImageLoaderOptions.Builder()
                                    .skipMemoryCache()
                                    .skipDiskCacheCache()
                                    .centerCrop()
                                    .build())
                                    .into(iv_video);
                            iv_video_add.setVisibility(View.GONE);
                            rl_video.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 500:
                    if (data != null) {
                        // The picked content URI is resolved to a file path through its DATA
                        // column, because the upload and the thumbnail loader both work from a
                        // path.
                        Uri uri = data.getData();
                        String[] pro = {MediaStore.Images.Media.DATA};
                        // 查询所选视频的文件路径
                        Cursor cursor = getContentResolver().query(uri, pro, null, null, null);
                        // A null cursor leaves videoPath and the thumbnail unchanged.
                        if (cursor == null) {
                            break;
                        }
                        int column_index = cursor.getColumnIndex(pro[0]);
                        // With no row or no such column, the cursor is closed and the current
                        // video is kept.
                        if (!cursor.moveToFirst() || column_index < 0) {
                            cursor.close();
                            break;
                        }
                        videoPath = cursor.getString(column_index);
                        cursor.close();

                        ImageLoaderImpl loader = new ImageLoaderImpl();
                        loader.loadImage(this, videoPath, new ImageLoaderOptions.Builder()
                                .skipMemoryCache()
                                .skipDiskCacheCache()
                                .centerCrop()
                                .build())
                                .into(iv_video);
                        iv_video_add.setVisibility(View.GONE);
                        rl_video.setVisibility(View.VISIBLE);
                    }
                    break;
                case 300:
                    if (data != null) {
                        // The preview returns the index of an image to remove, or nothing. The
                        // default −1 means no deletion.
                        int delete_position = data.getIntExtra("position", -1);
                        if (delete_position >= 0) {
                            mImageGridAdapter.deleteItem(delete_position);
                            // The same index is removed from the path list. This works because
                            // that list holds the non-button entries in grid order and the add
                            // button, if present, is last.
                            mCameraSdkParameterInfo.getImage_list().remove(delete_position);
                            GridviewUtility.setGridViewHeightBasedOnChildren(noScrollgridview);
                        }
                    }
                    break;

                case 200:
                    if (data != null) {
                        // The picker's result bundle carries the updated parameter info, including
                        // the chosen image list.
                        getBundle(data.getExtras());
                    }
                    break;

            }

        }

    }


    /**
     * Replaces both mImageList and mCameraSdkParameterInfo with the picker's returned state, then
     * appends the add button if there is room. For example, with max 6, picking 4 images gives 5
     * entries; picking 6 gives 6 entries and no button.
     */
    private void getBundle(Bundle data) {
        if (data != null) {
            mImageList.clear();
            // The shared parameter object is swapped for the deserialized one, so later edits
            // apply to the picker's copy.
            mCameraSdkParameterInfo = (CameraSdkParameterInfo) data.getSerializable("extra_camerasdk_parameter");
            ArrayList<String> list = mCameraSdkParameterInfo.getImage_list();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setSource_image(list.get(i));
                    mImageList.add(imageInfo);
                }
            }

            if (mImageList.size() < mCameraSdkParameterInfo.getMax_image()) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setAddButton(true);
                mImageList.add(imageInfo);
            }

            if (mImageList.size() > 0) {
                iv_photo_add.setVisibility(View.GONE);
                noScrollgridview.setVisibility(View.VISIBLE);
            }
            // The adapter is given the list again after the rebuild, and the grid height is
            // recomputed for the new count.
            mImageGridAdapter.setList(mImageList);
            GridviewUtility.setGridViewHeightBasedOnChildren(noScrollgridview);

        }
    }


    // 打开图片预览
    public void openCameraSDKImagePreview(Activity activity, String saveImagePath, int position) {
        // Stores the clicked index in the shared parameters so the preview opens at that image.
        // The preview's result comes back as request code 300.
        mCameraSdkParameterInfo.setPosition(position);
        Intent intent = new Intent();
        intent.setClassName(activity.getApplication(), "com.muzhi.camerasdk.PreviewActivity");
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_camerasdk_parameter", mCameraSdkParameterInfo);
        intent.putExtras(bundle);
        startActivityForResult(intent, 300);

    }

    // 从相机或者相册获取图片或者视频
    private void showBottomDialog(final int type) {

        // Shows a bottom sheet. type 0 handles images and type 1 handles the video. The first
        // option uses the camera or the recorder, and the second uses the gallery or the system
        // video picker.
        final Dialog bd = new Dialog(this, R.style.DialogTheme);
        bd.setContentView(View.inflate(this, R.layout.dialog_custom_layout, null));
        Window window = bd.getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.MyStyle);          // 添加动画
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        bd.show();
        bd.findViewById(R.id.tv_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                bd.dismiss();

                if (type == 0) {
                    // show_camera travels inside the serialized parameters, so the picker opens
                    // with the camera entry shown. The other option clears the flag.
                    mCameraSdkParameterInfo.setShow_camera(true);
                    Intent intent = new Intent();
                    intent.setClassName(getApplication(), "com.muzhi.camerasdk.PhotoPickActivity");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("extra_camerasdk_parameter", mCameraSdkParameterInfo);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 200);
                } else {
                    // For video, the first option opens the recorder instead of the picker; its
                    // result arrives under request code 400.
                    jumpToRecorder();
                }
            }
        });
        bd.findViewById(R.id.tv_take_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                bd.dismiss();

                if (type == 0) {
                    mCameraSdkParameterInfo.setShow_camera(false);
                    Intent intent = new Intent();
                    intent.setClassName(getApplication(), "com.muzhi.camerasdk.PhotoPickActivity");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("extra_camerasdk_parameter", mCameraSdkParameterInfo);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 200);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI); // 选择视频
                    // Uses the system picker over external video media; the chosen URI is resolved
                    // under request code 500.
                    startActivityForResult(intent, 500);
                }
            }
        });
        bd.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bd.dismiss();
            }
        });

    }

    /**
     * 预览本地视频.
     */
    private void startVideoPreview() {
        // Opens the preview screen with videoPath, which the iv_video click only allows when the
        // path contains a "/".
        Intent intent = new Intent(this, VideoPreviewActivity.class);
        intent.putExtra("select_video_path", videoPath);
        startActivity(intent);
    }

    /*
    处理图片下载、文件准备和上传完成的消息.
   */
    Handler handler = new Handler() {
        // The Handler is created with the no-argument constructor during field initialization, so
        // it uses the looper of the thread that builds the activity, the main thread. Messages
        // from PrepareImageThread, the tasks and the upload callback are therefore processed
        // there, where views can be changed.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case DOWNLOAD_IMAGE_OK:
                    httpimgs_count += 1;
                    // Each message carries its own download's path; the counter is raised even
                    // when a failed download adds no path.
                    String newFilePath = (String) msg.obj;
                    if (newFilePath != null) {
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.setAddButton(false);
                        imageInfo.setSource_image(newFilePath);
                        httpImageList.add(imageInfo);
                        // mImageList is replaced with every image downloaded so far. Any add
                        // button is dropped until the last download completes.
                        mImageList.clear();
                        mImageList.addAll(httpImageList);

                        mImageGridAdapter.notifyDataSetChanged();
                        GridviewUtility.setGridViewHeightBasedOnChildren(noScrollgridview);
                    }

                    // When the last expected message arrives, the path list, the add button and
                    // the grid are finalized, and submit is enabled again. For example, with
                    // loadcount 3 this branch runs on the third message.
                    if (httpimgs_count == loadcount) {
                        /*
                        设置选中的图片路径.
                         */
                        ArrayList<String> list = new ArrayList<>();
                        for (ImageInfo item : mImageList) {
                            if (!TextUtils.isEmpty(item.getSource_image())) {
                                list.add(item.getSource_image());
                            }
                        }
                        mCameraSdkParameterInfo.setImage_list(list);

                        // With 3 downloaded images and max 6, the list is below the limit, so an
                        // add button is appended as the fourth entry.
                        if (mImageList.size() < mCameraSdkParameterInfo.getMax_image()) {
                            ImageInfo addButtonInfo = new ImageInfo();
                            addButtonInfo.setAddButton(true);
                            mImageList.add(addButtonInfo);
                        }

                        if (mImageList.size() > 0) {
                            iv_photo_add.setVisibility(View.GONE);
                            noScrollgridview.setVisibility(View.VISIBLE);
                        }
                        mImageGridAdapter.setList(mImageList);
                        GridviewUtility.setGridViewHeightBasedOnChildren(noScrollgridview);

                        // The timeout posted in showWaitDialog only acts while the dialog is still
                        // showing, so closing it here makes that later check do nothing.
                        closeWaitDialog();

                        acb_submit.setEnabled(true);
                    }

                    // This runs on every download message, not only the last, so the thumbnail is
                    // reloaded once per downloaded image.
                    if (!TextUtils.isEmpty(product.getVideo())) {
                        ImageLoaderImpl loader = new ImageLoaderImpl();
                        loader.loadImage(mInstance, videoPath, new ImageLoaderOptions.Builder()
                                .skipMemoryCache()
                                .skipDiskCacheCache()
                                .centerCrop()
                                .placeholder(R.mipmap.ic_video_1)
                                .build())
                                .into(iv_video);
                        iv_video_add.setVisibility(View.GONE);
                        rl_video.setVisibility(View.VISIBLE);
                    }

                    break;
                // Posted by DownloadVideoTask after it has already written videoPath, so this case
                // only has to show the thumbnail.
                case DOWNLOAD_VIDEO_OK:
                    if (!TextUtils.isEmpty(videoPath)) {
                        ImageLoaderImpl loader = new ImageLoaderImpl();
                        loader.loadImage(mInstance, videoPath, new ImageLoaderOptions.Builder()
                                .skipMemoryCache()
                                .skipDiskCacheCache()
                                .centerCrop()
                                .placeholder(R.drawable.camerasdk_pic_loading)
                                .build())
                                .into(iv_video);
                        iv_video_add.setVisibility(View.GONE);
                        rl_video.setVisibility(View.VISIBLE);
                    }
                    break;
                // With nothing to upload, parameters come from existing URLs only. For example,
                // alllist [files/abc.jpg, video] and netImages [a/b/abc.jpg] give product.image1 =
                // a/b/abc.jpg and product.video = the stored value. The counter only rises on a
                // match, so slots are numbered without gaps.
                case PREPARE_IMAGE_OK:
                    if (uploadImages.size() < 1) {
                        paramsMap.clear();
                        paramsMap.put("product.code", product.getCode());
                        int index = 1;
                        int size = alllist.size();
                        for (int i = 0; i < size; i++) {
                            ImageInfo imageInfo = alllist.get(i);
                            if (!imageInfo.isVideo()) {  // 图片
                                String imageUrl = imageInfo.getSource_image();
                                imageUrl = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                                for (int a = 0; a < netImages.size(); a++) {
                                    String fullImageUrl = netImages.get(a);
                                    String str = fullImageUrl.substring(fullImageUrl.lastIndexOf("/") + 1);
                                    if (str.equals(imageUrl)) {
                                        paramsMap.put("product.image" + index, fullImageUrl);
                                        index++;
                                        break;
                                    }
                                }
                            } else {  // 视频
                                // The video entry here can only be the stored value, because any
                                // local video would have been queued for upload.
                                paramsMap.put("product.video", product.getVideo());
                            }
                        }
                        updateProduct();
                    } else {
                        /*
                        开始向阿里云上传文件.
                         */
                        for (ImageInfo imageInfo : uploadImages) {
                            // Each file is queued with its media info. The info number is the
                            // item's grid position for images, and the unset index field for the
                            // video.
                            uploader.addFile(imageInfo.getSource_image(), getVodInfo(imageInfo.getIndex()));
                        }

                        // start() begins uploading the queued files. Each finish comes back
                        // through onUploadFinished and then UPLOAD_OK.
                        uploader.start();
                    }
                    break;
                case UPLOAD_OK:
                    // Counts finished uploads. The parameters are built only when this equals
                    // uploadImages.size(), so a failed upload leaves the count short and no update
                    // is sent.
                    uploadOKSize += 1;
                    // updateProduct runs only once every queued file has reported a finish.
                    if (uploadOKSize == uploadImages.size()) {
                        paramsMap.clear();
                        paramsMap.put("product.code", product.getCode());
                        int index = 1;
                        int size = alllist.size();
                        for (int i = 0; i < size; i++) {
                            ImageInfo imageInfo = alllist.get(i);
                            // The video slot starts with the stored value and is overwritten with
                            // the new video id if a video was uploaded in this submit.
                            if (imageInfo.isVideo()) {  // 视频
                                paramsMap.put("product.video", product.getVideo());
                                for (ImageInfo uploadImage : uploadImages) {
                                    if (uploadImage.isVideo()) {
                                        paramsMap.put("product.video", uploadImage.getVideoid());
                                        break;
                                    }
                                }
                                continue;
                            }
                            // Only the file name is compared, so a local copy named abc.jpg maps
                            // to any server URL ending in /abc.jpg.
                            String imageUrl = imageInfo.getSource_image();
                            imageUrl = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);

                            String fullImagePath = "";
                            // 已经是网络路径
                            for (int a = 0; a < netImages.size(); a++) {
                                String fullImageUrl = netImages.get(a);
                                String str = fullImageUrl.substring(fullImageUrl.lastIndexOf("/") + 1);
                                if (str.equals(imageUrl)) {
                                    fullImagePath = fullImageUrl;
                                    break;
                                }
                            }
                            // Not a server image, so the uploaded entry whose grid index equals
                            // index − 1 is used. For example, alllist [server a.jpg at 0, new
                            // b.jpg at 1]: a becomes image1 and index becomes 2, then b's index 1
                            // equals 2 − 1, so b's URL becomes image2.
                            if (TextUtils.isEmpty(fullImagePath)) {    // 本次需要上传的文件
                                for (ImageInfo uploadImage : uploadImages) {
                                    if (uploadImage.isVideo()) {
                                        continue;
                                    }

                                    // If no uploaded entry has that index, nothing is written and
                                    // index stays the same for the next image.
                                    if (uploadImage.getIndex() == index - 1) {
                                        paramsMap.put("product.image" + index, uploadImage.getImageUrl());
                                        index++;
                                        break;
                                    }
                                }
                            } else {
                                // Existing server images keep their original full URL in the next
                                // numbered slot.
                                paramsMap.put("product.image" + index, fullImagePath);
                                index++;
                            }

                        }

                        updateProduct();
                    }
                    break;
            }
        }
    };

    /*
        下载网络图片到本地，并返回本地路径.
     */
    class DownloadImageTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            return ImageUtil.saveImage(mInstance, strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Message msg = new Message();
            msg.what = DOWNLOAD_IMAGE_OK;
            msg.obj = s;
            handler.sendMessage(msg);
        }

    }

    /*
        下载网络文件到本地，并作为视频路径.
     */
    class DownloadVideoTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            videoPath = ImageUtil.saveImage(mInstance, strings[0]);
            return videoPath;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Message msg = new Message();
            msg.what = DOWNLOAD_VIDEO_OK;
            handler.sendMessage(msg);
        }

    }

    /**
     * The dialog is created once, so msg only takes effect on the first call. The timeout is
     * posted only while handlerDialog is null, so one timer runs per activity; after delayTime
     * seconds it closes a still-open dialog and shows a toast.
     */
    private void showWaitDialog(String msg) {
        if (waitDialog == null) {
            waitDialog = new WaitDialog(this, msg);
            waitDialog.setCancelable(false);
        }
        if (!waitDialog.isShowing()) {
            waitDialog.show();
        }

        if (handlerDialog == null) {
            handlerDialog = new Handler();
            handlerDialog.postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                        Toast.makeText(mInstance, "网络图片加载失败,请检查网络!", Toast.LENGTH_SHORT).show();
                    }

                }
            }, delayTime * 1000);
        }

    }

    /**
     * Closes the wait dialog only if it exists and is showing, so repeated calls do nothing.
     */
    private void closeWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * Encodes the bitmap as JPEG in memory, starting at quality 100, and then overwrites the
     * target file with the final bytes. A non-JPEG source therefore ends up holding JPEG data
     * under its old name.
     */
    private void compressBmpToFile(Bitmap bmp, File file) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 100;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(format, quality, bos);
        // Each pass lowers the JPEG quality by 10 until the output fits into maxSize. For example,
        // 100, 90, 80 and so on. It stops at quality 0, even if that cannot reach 600KB.
        while (bos.size() > maxSize && quality > 0) {
            bos.reset();
            quality -= 10;
            bmp.compress(format, quality, bos);
        }

        // Exceptions are only printed, so a failed write leaves the file in whatever state the
        // stream reached.
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs off the main thread while reading mImageList. It fills alllist with every real item and
     * the video, and queues new files in uploadImages. Oversized new images are recompressed in
     * place, and PREPARE_IMAGE_OK is posted at the end.
     */
    public class PrepareImageThread extends Thread {
        @Override
        public void run() {
            for (int index = 0; index < mImageList.size(); index++) {
                ImageInfo imageInfo = mImageList.get(index);
                // The add-button placeholder has no file, so it is skipped.
                if (!imageInfo.isAddButton) {
                    String source_image = imageInfo.getSource_image();
                    alllist.add(imageInfo);
                    // Files under getFilesDir() are the local copies of server images made by
                    // DownloadImageTask. They are skipped for upload and later matched back to
                    // their server URL by file name. Anything outside that directory counts as
                    // newly added and is queued for upload.
                    if (!source_image.contains(getFilesDir().getAbsolutePath())) { // 新添加的图片.
                        File file = new File(source_image);
                        // Only files larger than maxSize (600 × 1024 = 614400 bytes) are
                        // recompressed. RGB_565 uses 2 bytes per pixel instead of the default 4,
                        // halving the decoded size.
                        if (file.length() > maxSize) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            Bitmap bm = BitmapFactory.decodeFile(source_image, options);

                            // The picked file itself is overwritten, so the uploaded file is the
                            // compressed one.
                            compressBmpToFile(bm, new File(source_image));
                        }
                        // The grid position is stored so UPLOAD_OK can match this upload to its
                        // slot, and it is also passed to getVodInfo.
                        imageInfo.setIndex(index);
                        uploadImages.add(imageInfo);
                    }
                }
            }

            if (!TextUtils.isEmpty(videoPath)) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setAddButton(false);
                imageInfo.setSource_image(videoPath);
                imageInfo.setVideo(true);
                alllist.add(imageInfo);
                // The video is always listed in alllist, but it is queued only when it is a local
                // path: not starting with "http" and containing a "/".
                if (!videoPath.startsWith("http") && videoPath.contains("/")) {
                    uploadImages.add(imageInfo);
                }
            }

            // One message ends preparation, and the handler then chooses between a direct submit
            // and starting uploads.
            handler.sendEmptyMessage(PREPARE_IMAGE_OK);
        }
    }

    /*
   提交产品信息.
   */
    private void updateProduct() {
        // Removes the app's files directory through FileUtils.deleteFile. That directory holds the
        // downloaded image copies, which PrepareImageThread treats as server images.
        FileUtils.deleteFile(new File(getFilesDir().getAbsolutePath()));

        APIAction.updateProduct(ResultActivity.this, mOkHttpHelper, paramsMap, new BaseCallback<String>() {
            @Override
            public void onRequestBefore() {
                Log.i("updateProduct", "onRequestBefore called!");
            }

            @Override
            public void onFailure(Request request, Exception e) {
                Log.i("updateProduct", "onFailure called!");
                ToastUtil.showToast(ResultActivity.this, "服务器开小差了!");
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(Response response, String jsonStr) {
                Log.i("updateProduct", "result->" + jsonStr);
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                Type mapType = new TypeToken<HashMap<String, Object>>() {
                }.getType();

                // The reply is parsed as a generic map. "success" must be a JSON boolean for the
                // Boolean cast, and on failure "msg" supplies the toast text.
                Map<String, Object> userData = new Gson().fromJson(jsonStr, mapType);
                if (userData != null) {
                    Boolean success = (Boolean) userData.get("success");
                    if (success) {

                        // The dialog cannot be cancelled, so the only way out is its button, which
                        // finishes the activity.
                        new AlertDialog.Builder(ResultActivity.this)
                                .setTitle("上传成功")
                                .setMessage("信息提交成功！")
                                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        finish();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    } else {
                        String message = (String) userData.get("msg");
                        ToastUtil.showToast(ResultActivity.this, message);
                    }
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Log.i("updateProduct", "onError called!");
                // On an error response only the loading dialog is dismissed, with no message
                // shown.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }


    /*
    获取阿里云上传用的STS临时凭证.
 */
    private void getStsInfo() {
        APIAction.getStsInfo(ResultActivity.this, mOkHttpHelper, paramsMap, new BaseCallback<String>() {
            @Override
            public void onRequestBefore() {
                Log.i(TAG, "onRequestBefore called!");
            }

            @Override
            public void onFailure(Request request, Exception e) {
                Log.i(TAG, "onFailure called!");
                ToastUtil.showToast(ResultActivity.this, "服务器开小差了!");
            }

            @Override
            public void onSuccess(Response response, String jsonStr) {
                Log.i(TAG, "result->" + jsonStr);
                Type mapType = new TypeToken<HashMap<String, Object>>() {
                }.getType();

                Map<String, Object> userData = new Gson().fromJson(jsonStr, mapType);
                if (userData != null) {
                    Boolean success = (Boolean) userData.get("success");
                    // Without success no new token is applied, so the upload stays paused until
                    // the activity is reopened.
                    if (success) {

                        accessKeyId = (String) userData.get("accessKeyId");
                        PreferenceUtils.setPrefString(mInstance, "preference_accessKeyId", accessKeyId);
                        accessKeySecret = (String) userData.get("accessKeySecret");
                        PreferenceUtils.setPrefString(mInstance, "preference_accessKeySecret", accessKeySecret);
                        secretToken = (String) userData.get("secretToken");
                        PreferenceUtils.setPrefString(mInstance, "preference_secretToken", secretToken);
                        expireTime = (String) userData.get("expireTime");
                        PreferenceUtils.setPrefString(mInstance, "preference_expireTime", expireTime);

                        // resumeWithToken continues the expired upload with the new values instead
                        // of restarting the queue.
                        uploader.resumeWithToken(accessKeyId, accessKeySecret, secretToken, expireTime);
                    } else {
                        ToastUtils.show(ResultActivity.this, "获取sts信息失败");
                    }
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Log.i(TAG, "onError called!");
            }
        });
    }


    /*
   构造上传文件的媒资信息.
    */
    private VodInfo getVodInfo(int index) {
        VodInfo vodInfo = new VodInfo();
        vodInfo.setTitle("标题" + index);
        vodInfo.setDesc("描述." + index);
        vodInfo.setCateId(index);
        vodInfo.setIsProcess(true);
        ArrayList<String> tags = new ArrayList<>();
        tags.add("标签" + index);
        vodInfo.setTags(tags);
        vodInfo.setIsShowWaterMark(false);
        vodInfo.setPriority(7);
        vodInfo.setUserData("自定义数据" + index);
        return vodInfo;
    }


}
