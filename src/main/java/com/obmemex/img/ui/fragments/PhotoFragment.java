/*
 * Shows one photo full screen and fills a bottom sheet with its date, place, colour, counts and
 * EXIF data. onCreate reads the Photos object from the request extra, bindEvenListener binds the
 * views and shows the author, and onActivityCreated starts the big image and the details request.
 * Toolbar items start downloads, wallpaper setting, likes, sharing, a custom tab or the stats
 * dialog. A download goes through a permission check, a fetch of the download URL that is then
 * cached, and a DownloadManager enqueue. The broadcast receiver then finishes the job using the
 * shared downloadReference and mCurrentAction. Likes change isLike and the heart icon at once and
 * undo both if the request fails.
 */
package com.obmemex.img.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obmemex.common.annotation.ViewId;
import com.obmemex.common.app.Request;
import com.obmemex.common.customtabs.CustomTabsHelper;
import com.obmemex.img.R;
import com.obmemex.img.data.DataManager;
import com.obmemex.img.data.SubscriberCallBack;
import com.obmemex.img.data.glide.CircularBitmapImageViewTarget;
import com.obmemex.img.data.glide.GlideApp;
import com.obmemex.img.data.model.Download;
import com.obmemex.img.data.model.LikeResult;
import com.obmemex.img.data.model.PhotoDetails;
import com.obmemex.img.data.model.Photos;
import com.obmemex.img.delegate.PhotoDelegate;
import com.obmemex.img.ui.BaseFragment;
import com.obmemex.img.ui.activitys.LoginActivity;
import com.obmemex.img.ui.anim.SpringAnimationType;
import com.obmemex.img.ui.anim.SpringyAnimator;
import com.obmemex.img.ui.fragments.dialog.StatsDialog;
import com.obmemex.img.ui.fragments.dialog.WallpaperDialog;
import com.obmemex.img.ui.widget.biv.loader.ImageLoader;
import com.obmemex.img.ui.widget.biv.view.BigImageView;
import com.obmemex.img.utils.UserUtils;
import com.jakewharton.rxbinding2.view.RxView;
import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import org.ocpsoft.prettytime.PrettyTime;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import com.obmemex.img.logging.core.ExceptionLogger;

@ViewId(id = R.style.Garras_Translucent_Detail)
public class PhotoFragment extends BaseFragment<PhotoDelegate> implements EasyPermissions.PermissionCallbacks {

    /**
     * Key for the Photos object that onCreate reads from the fragment's Request. Callers must put
     * a Photos value under it.
     */
    public static String EXTRA_KEY = "extra_key";

    private static final int DELAY = 100;

    /**
     * Both storage permissions are requested and checked together. hasStoragePermissions is true
     * only when every entry in this array is granted.
     */
    private static final String STORAGE[] = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * The photo passed in by the caller. Every menu action and data load checks it for null first,
     * because nothing is shown without it.
     */
    private Photos mPhotos;
    /**
     * The photo's web page link, taken from the details response. Until the details arrive it
     * stays null, so the view and share items do nothing.
     */
    private String mLinksUrl = null;

    private Drawable mColorIcon;
    private BottomSheetBehavior mAnchorBehavior;
    private DataManager mDataManager;
    /**
     * The first menu given to onCreateOptionsMenu, kept so updateHeartButton can change the like
     * item later.
     */
    private Menu mPhotoMenu;
    /**
     * The like state as the screen shows it. It starts from the details response and is flipped by
     * the like action.
     */
    private boolean isLike;

    private DownloadManager mDownloadManager;
    /**
     * The id returned by the last DownloadManager enqueue. Each new download overwrites it, so the
     * receiver reacts only to the most recent one.
     */
    private long downloadReference;

    private WallpaperDialog mWallpaperDialog;

    /**
     * Matches the system broadcast sent when any DownloadManager download ends, whether it
     * succeeded or failed.
     */
    IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

    //持续接收下载完成广播
    BroadcastReceiver receiver = new BroadcastReceiver() {
        // Finishes a download started by downloadImage. It ignores other downloads, publishes a
        // successful file to the media scanner, and then hands it to the wallpaper cropper or
        // reports completion, depending on mCurrentAction.
        @Override
        public void onReceive(Context context, Intent intent) {
            // The fragment may be detached when the broadcast arrives, and the steps below need
            // the activity.
            if (getActivity() == null) return;

            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // A broadcast without an id yields -1, which never equals an enqueued id, so such
            // broadcasts are dropped here.
            if (downloadReference != referenceId) return;

            DownloadManager.Query query = new DownloadManager.Query()
                    .setFilterById(referenceId);
            Cursor c = mDownloadManager.query(query);
            // A download removed through the wallpaper dialog's cancel has no row left, so neither
            // status branch runs. The dialog is still dismissed further down.
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                switch (c.getInt(columnIndex)) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // Asks the media scanner to index the saved file so it shows up in
                        // galleries.
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                mDownloadManager.getUriForDownloadedFile(downloadReference)));
                        //回调用户下载完成
                        if (mCurrentAction == ActionType.WALLPAPER) {
                            //自动设置为壁纸
                            Uri fileUri = mDownloadManager.getUriForDownloadedFile(downloadReference);
                            // The system crop screen receives the content URI of the downloaded
                            // file and sets the wallpaper itself. The request code passed with it
                            // is not read anywhere in this class.
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
                            Intent wallpaperIntent = wallpaperManager.getCropAndSetWallpaperIntent(fileUri);
                            startActivityForResult(wallpaperIntent, 13451);

                            mWallpaperDialog.setDownloadFinished();
                        } else if (mCurrentAction == ActionType.DOWNLOAD) {
                            showSnackbar(mBottomSheet, getString(R.string.photo_download_completed));
                        }
                        break;
                    case DownloadManager.STATUS_FAILED:
                        showSnackbar(mBottomSheet, getString(R.string.photo_download_failed));
                        break;
                }
            }
            // Runs for every matching broadcast, whatever the status, so the wallpaper progress
            // dialog closes after both success and failure.
            if (mCurrentAction == ActionType.WALLPAPER) {
                mWallpaperDialog.dismiss();
            }
            c.close();
        }
    };

    /**
     * Tells the receiver and downloadImage what a finished download is for.
     */
    private enum ActionType {
        DOWNLOAD,
        WALLPAPER
    }

    /**
     * Set by downloadUrl just before each enqueue. The receiver reads it to pick its follow-up.
     */
    private ActionType mCurrentAction;

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(getContext(), getClass().getName());
        if (getActivity() != null) {
            // The receiver is registered only while the fragment is resumed. A download that
            // finishes while it is paused is not handled here.
            getActivity().registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getContext(), getClass().getName());
        if (getActivity() != null) {
            // Balances the registration in onResume. Without it the activity would keep a receiver
            // that points at this fragment.
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The photo and the DataManager must exist before the view is bound, because
        // bindEvenListener and onActivityCreated both read mPhotos.
        super.onCreate(savedInstanceState);
        //取出参数
        mPhotos = getRequest().getExtra(EXTRA_KEY);
        mDataManager = new DataManager();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        //保存第一次传入的 menu，用于更新喜欢按钮
        if (mPhotoMenu == null) {
            // Only the first menu is kept, so a later call cannot swap in a menu that
            // updateHeartButton would then miss.
            mPhotoMenu = menu;
        }
        inflater.inflate(R.menu.menu_detail, menu);
    }

    /**
     * Chooses between the wallpaper and plain download flows. The two menu items set it just
     * before calling getDownloadOperating.
     */
    private boolean isWallpaperAction = true;
    /**
     * The download URL from the first successful fetch. Once it is set, later downloads skip the
     * network request and enqueue straight away.
     */
    private String mDownloadLocation = null;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed;
        // With no activity or context, no action can show UI, so handling falls back to the
        // superclass.
        if (getActivity() == null || getContext() == null) {
            isConsumed = super.onOptionsItemSelected(item);
        } else {
            isConsumed = true;
            switch (item.getItemId()) {
                //下载并设置壁纸
                case R.id.action_wallpaper:
                    // The flow flag is set before the permission check. That way the call
                    // EasyPermissions repeats after a grant still uses the right flow.
                    if (mPhotos != null) {
                        isWallpaperAction = true;
                        getDownloadOperating();
                    }
                    break;
                //下载图片
                case R.id.action_download:
                    if (mPhotos != null) {
                        isWallpaperAction = false;
                        getDownloadOperating();
                    }
                    break;

                //喜欢这个photo
                case R.id.action_like:
                    if (mPhotos != null) {
                        if (UserUtils.isAuthorized()) {
                            // The flag flips before the request is sent, and onLikeOperation
                            // updates the heart from it at once. A failed request turns both
                            // back.
                            isLike = !isLike;
                            onLikeOperation(mPhotos.id, isLike);
                        } else {
                            // Guests get a non-cancellable prompt. Choosing login opens
                            // LoginActivity, and the like is not sent or retried when the user
                            // comes back.
                            new AlertDialog.Builder(getActivity())
                                    .setCancelable(false)
                                    .setMessage(getString(R.string.no_login))
                                    .setNeutralButton(getString(R.string.cancel), null)
                                    .setNegativeButton(getString(R.string.login), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            //打开登陆界面
                                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                                            startActivity(intent);
                                        }
                                    })
                                    .show();
                        }
                    }
                    break;

                case R.id.action_view_on_unsplash:
                    // The tracking query string is appended to the stored link before it is opened
                    // in a custom tab.
                    if (!TextUtils.isEmpty(mLinksUrl)) {
                        //Chrome Custom Tabs
                        openCustomTabs(mLinksUrl + "?utm_source=garras&utm_medium=referral&utm_campaign=api-credit");
                    }
                    break;
                case R.id.action_share:
                    // Shares the photo's page link plus the tracking query as plain text through a
                    // chooser.
                    if (!TextUtils.isEmpty(mLinksUrl)) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        // The chooser is started only if some app can handle ACTION_SEND.
                        // Otherwise the tap does nothing.
                        if (sendIntent.resolveActivity(getContext().getPackageManager()) != null) {
                            sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.unsplash_image));
                            sendIntent.putExtra(Intent.EXTRA_TEXT, mLinksUrl + "?utm_source=garras&utm_medium=referral&utm_campaign=api-credit");
                            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
                        }
                    }
                    break;
                case R.id.action_stats:
                    // The stats dialog gets only the photo id and is shown as a child fragment.
                    if (mPhotos != null) {
                        StatsDialog dialog = new StatsDialog();
                        dialog.setPhotoId(mPhotos.id);
                        dialog.show(getChildFragmentManager(), StatsDialog.class.getName());
                    }
                    break;
                default:
                    // Unknown items, including the toolbar home button, go to the superclass,
                    // whose return value is then passed on.
                    isConsumed = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return isConsumed;
    }

    private boolean hasStoragePermissions() {
        // A detached fragment counts as lacking permission, so getDownloadOperating asks for it
        // instead of downloading.
        return getContext() != null && EasyPermissions.hasPermissions(getContext(), STORAGE);
    }


    /**
     * Request code 101 links this method to EasyPermissions. After the user grants both
     * permissions, the library calls this method again, so the download begins without any code in
     * onPermissionsGranted.
     */
    @AfterPermissionGranted(101)
    private void getDownloadOperating() {
        if (hasStoragePermissions()) {
            downloadUrl();
        } else {
            //申请存储权限
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage), 101, STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which calls the callbacks below and reruns the
        // method annotated with the same code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Left empty because getDownloadOperating is rerun through its annotation once the permissions
     * are granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A plain denial does nothing. Only a permanent denial shows the dialog that sends the
        // user to the app's settings page.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            //引导用户去设置页开启权限
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    private void openCustomTabs(String uri) {
        if (getActivity() != null) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(Color.WHITE);
            builder.setSecondaryToolbarColor(Color.BLACK);
            builder.addDefaultShareMenuItem();
            builder.setShowTitle(true);
            builder.enableUrlBarHiding();
            CustomTabsIntent customTabsIntent = builder.build();
            // Aims the tab at the browser package chosen by the helper before launching the URL.
            String packageName = CustomTabsHelper.getPackageNameToUse(getActivity());
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(getActivity(), Uri.parse(uri));
        }
    }

    /**
     * Starts a Y-axis spring on the view after the given delay in milliseconds. It passes an
     * eighth of the screen height, using integer division (1920 px gives 240), and 0.0f as the
     * translation values.
     */
    private void setTranslate(View v, int delay) {
        SpringyAnimator animator = new SpringyAnimator(SpringAnimationType.TRANSLATEY,
                15.0, 5.0, getResources().getDisplayMetrics().heightPixels / 8, 0.0f);
        animator.setDelay(delay);
        animator.startSpring(v);
    }

    @BindView(R.id.app_bar_layout)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.user_avatar)
    AppCompatImageView mUserAvatar;
    @BindView(R.id.user_txt)
    AppCompatTextView mUserTxt;
    @BindView(R.id.title_txt)
    AppCompatTextView mTitleTxt;
    @BindView(R.id.big_image)
    BigImageView mBigImage;
    @BindView(R.id.preview_progress)
    ProgressBar mPreviewProgress;
    @BindView(R.id.bottom_sheet)
    NestedScrollView mBottomSheet;
    @BindView(R.id.indicator_btn)
    AppCompatImageButton mIndicatorBtn;
    @BindView(R.id.detail_content)
    LinearLayout mDetailContent;
    @BindView(R.id.info_date)
    AppCompatTextView mInfoDate;
    @BindView(R.id.info_likes)
    AppCompatTextView mInfoLikes;
    @BindView(R.id.info_location)
    AppCompatTextView mInfoLocation;
    @BindView(R.id.info_color)
    AppCompatTextView mInfoColor;
    @BindView(R.id.info_downloads)
    AppCompatTextView mInfoDownloads;
    @BindView(R.id.exif_dimensions)
    AppCompatTextView mExifDimensions;
    @BindView(R.id.exif_make)
    AppCompatTextView mExifMake;
    @BindView(R.id.exif_model)
    AppCompatTextView mExifModel;
    @BindView(R.id.exif_exposure)
    AppCompatTextView mExifExposure;
    @BindView(R.id.exif_aperture)
    AppCompatTextView mExifAperture;
    @BindView(R.id.exif_iso)
    AppCompatTextView mExifIso;
    @BindView(R.id.exif_focal_length)
    AppCompatTextView mExifFocalLength;
    @BindView(R.id.detail_progress)
    ProgressBar mDetailProgress;

    /**
     * Holds the ButterKnife binding so onDestroyView can release the views. After that, the bound
     * fields are null, which is why the callbacks below check them.
     */
    Unbinder unbinder;

    @Override
    public void bindEvenListener(@Nullable Bundle savedInstanceState) {
        super.bindEvenListener(savedInstanceState);
        allowSwipeBack(false);
        // Binds every @BindView field to the delegate's root view. The fields are null until this
        // runs, so it must come before any view access.
        unbinder = ButterKnife.bind(this, viewDelegate.getRootView());
        if (getActivity() == null) return;

        // The toolbar becomes the support action bar, which causes onCreateOptionsMenu to run. The
        // empty title hides the activity name, and the author data is filled only when a photo was
        // passed.
        if (getActivity() != null && mPhotos != null) {
            Photos.User user = mPhotos.user;
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
            mToolbar.setTitle("");
            setTranslate(mToolbar, 200);
            setupData(user);
        }
        //底部Sheet
        mAnchorBehavior = BottomSheetBehavior.from(mBottomSheet);
        // The sheet cannot be hidden. It only moves between collapsed and expanded, which
        // onBackPressed relies on.
        mAnchorBehavior.setHideable(false);
        mAnchorBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The indicator points down while the sheet is expanded and up in every other
                // state.
                boolean isExpanded = newState == BottomSheetBehavior.STATE_EXPANDED;
                mIndicatorBtn.setImageResource(isExpanded ?
                        R.drawable.ic_expand_more_24dp : R.drawable.ic_expand_less_24dp);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        setTranslate(mBottomSheet, 300);
    }

    private void setupData(Photos.User user) {
        // The rest of this method needs the activity for drawables and Glide, so it returns early
        // when detached.
        if (getActivity() == null) return;

        // Loaded here for later tinting with the photo's colour in setupDetails.
        mColorIcon = ContextCompat.getDrawable(getActivity(), R.mipmap.ic_fiber_manual_record_white_18dp);
        mUserTxt.setText(getString(R.string.by_photo, user.name));
        setTranslate(mUserTxt, 400);

        //发布时间
        String strTime = mPhotos.created_at;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
            // Removes the colon from a trailing time zone offset so the Z pattern can parse it.
            // For example, an ending of -04:00 becomes -0400. If parsing fails, the title keeps
            // its old text.
            Date date = sdf.parse(strTime.replaceFirst(":(\\d\\d)$", "$1"));

            // Shows a relative time phrase built by PrettyTime, such as how long ago the photo was
            // taken.
            mTitleTxt.setText(getString(R.string.shoot_at, new PrettyTime().format(date)));
        } catch (ParseException e) {
            ExceptionLogger.log(e);
        }

        // Loads the author's large avatar into a circular target. The same dark avatar image is
        // used while loading, on error and when the URL is null.
        GlideApp.with(getActivity()).asBitmap()
                .load(user.profile_image.large)
                .error(R.mipmap.bg_dark_avatar_male_big_normal)
                .placeholder(R.mipmap.bg_dark_avatar_male_big_normal)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fallback(R.mipmap.bg_dark_avatar_male_big_normal)
                .into(new CircularBitmapImageViewTarget(getActivity(), mUserAvatar));
        // Opens the author's profile with their username and display name. Taps within one second
        // of the last handled tap are dropped, and the subscription ends when the view is
        // destroyed.
        RxView.clicks(mUserAvatar)
                .compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (mPhotos != null && mPhotos.user != null) {
                            Request request = new Request(UserFragment.class);
                            request.putExtra(UserFragment.EXTRA_USER_NAME_KEY, mPhotos.user.username);
                            request.putExtra(UserFragment.EXTRA_NIKE_NAME_KEY, mPhotos.user.name);
                            startFragment(request);
                        }
                    }
                });

        setTranslate(mUserTxt, 400);
        setTranslate(mUserTxt, 500);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the photo and the bound image view. If either is missing, no details request or
        // image load starts.
        if (getActivity() == null || mPhotos == null || mBigImage == null) return;

        // Starts the details request before the image load. Its results fill the bottom sheet
        // independently of the image.
        loadPhotoById();

        // Each end state (finish, success or failure) hides the preview spinner. The null check
        // covers callbacks that arrive after the views are unbound.
        mBigImage.setImageLoaderCallback(new ImageLoader.Callback() {
            @Override
            public void onCacheHit(File image) {

            }

            @Override
            public void onCacheMiss(File image) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFinish() {
                // mPreviewProgress is null after onDestroyView unbinds, so late callbacks only
                // skip the UI update.
                if (mPreviewProgress != null) {
                    mPreviewProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(File image) {
                if (mPreviewProgress != null) {
                    mPreviewProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(Exception error) {
                if (mPreviewProgress != null) {
                    mPreviewProgress.setVisibility(View.GONE);
                }
            }
        });
        // Gives the image view both the small thumb URL and the regular-size URL of the photo.
        mBigImage.showImage(Uri.parse(mPhotos.urls.thumb), Uri.parse(mPhotos.urls.regular));
    }

    private void downloadImage(String uri, ActionType actionType) {
        if (getActivity() == null) return;

        // The file name is the photo id, an underscore, the author's name and .jpg. Repeating a
        // download for the same photo therefore targets the same name.
        String fileName = mPhotos.id + "_" + mPhotos.user.name + ".jpg";

        mDownloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        // Saves under Pictures/Garras in public external storage. Plain downloads show a
        // notification that remains after completion, while wallpaper downloads show one only
        // while they run.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri))
                .setTitle(fileName)
                .setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_PICTURES, "Garras/" + fileName)
                .setVisibleInDownloadsUi(false)
                .setNotificationVisibility(actionType == ActionType.DOWNLOAD ?
                        DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED :
                        DownloadManager.Request.VISIBILITY_VISIBLE);
        // Lets the media scanner index the file. The receiver also requests a scan after success.
        request.allowScanningByMediaScanner();
        // The receiver uses this id to match its broadcast and the wallpaper dialog uses it to
        // cancel, so it must be stored before either can fire.
        downloadReference = mDownloadManager.enqueue(request);
    }

    //下载图片
    private void downloadUrl() {
        // With no cached URL, the download URL is fetched first. With one, the enqueue happens
        // right away in the else branch.
        if (TextUtils.isEmpty(mDownloadLocation)) {
            // Shows the preview spinner while the URL is being fetched. Both success and failure
            // hide it again.
            mPreviewProgress.setVisibility(View.VISIBLE);
            mDataManager.download(mPhotos.id)
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SubscriberCallBack<Download>() {
                        @Override
                        public void onSuccess(Download result) {
                            mPreviewProgress.setVisibility(View.GONE);
                            // The tracking query is added once and cached with the URL, so both
                            // branches reuse the same string later.
                            mDownloadLocation = result.url + "?utm_source=garras&utm_medium=referral&utm_campaign=api-credit";
                            //拿到下载地址后开始下载
                            if (isWallpaperAction) {
                                mCurrentAction = ActionType.WALLPAPER;
                                mWallpaperDialog = new WallpaperDialog();
                                // Cancelling the dialog removes the current download by its id.
                                // The receiver then finds no row and only dismisses the dialog.
                                mWallpaperDialog.setListener(new WallpaperDialog.WallpaperDialogListener() {
                                    @Override
                                    public void onCancel() {
                                        mDownloadManager.remove(downloadReference);
                                    }
                                });
                                mWallpaperDialog.show(getChildFragmentManager(), WallpaperDialog.class.getName());
                                downloadImage(mDownloadLocation, ActionType.WALLPAPER);
                            } else {
                                mCurrentAction = ActionType.DOWNLOAD;
                                downloadImage(mDownloadLocation, ActionType.DOWNLOAD);
                            }
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            // On failure nothing is cached, so the next tap fetches the URL again.
                            mPreviewProgress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onCompleted() {

                        }
                    });
        } else {
            // This is the same flow as the success branch above, but it uses the cached URL
            // without a network call.
            if (isWallpaperAction) {
                mCurrentAction = ActionType.WALLPAPER;
                mWallpaperDialog = new WallpaperDialog();
                mWallpaperDialog.setListener(new WallpaperDialog.WallpaperDialogListener() {
                    @Override
                    public void onCancel() {
                        mDownloadManager.remove(downloadReference);
                    }
                });
                mWallpaperDialog.show(getChildFragmentManager(), WallpaperDialog.class.getName());
                downloadImage(mDownloadLocation, ActionType.WALLPAPER);
            } else {
                mCurrentAction = ActionType.DOWNLOAD;
                downloadImage(mDownloadLocation, ActionType.DOWNLOAD);
            }
        }
    }

    /**
     * Sends a like or an unlike depending on the requested state. The heart is updated at the end
     * of this method, before any response can arrive, because results are delivered on the main
     * thread only after this method returns.
     */
    private void onLikeOperation(String id, boolean isLike) {
        (isLike ? mDataManager.like(id) : mDataManager.unlike(id))
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallBack<LikeResult>() {
                    @Override
                    public void onSuccess(LikeResult result) {

                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // The server kept its state, so the flag and the heart go back.
                        PhotoFragment.this.isLike = !isLike;
                        if (mToolbar != null) {
                            updateHeartButton(!isLike);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
        // This optimistic update runs for every request. onFailure reverses it later if needed.
        updateHeartButton(isLike);
    }

    /**
     * Fetches the full photo details on an io thread and fills the bottom sheet on the main
     * thread. The request is dropped when the fragment is destroyed.
     */
    private void loadPhotoById() {
        //获取详情数据
        mDataManager.details(mPhotos.id)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallBack<PhotoDetails>() {
                    @Override
                    public void onSuccess(PhotoDetails result) {
                        // A null result leaves the detail content hidden and the spinner visible.
                        if (result != null) {
                            setupDetails(result);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // The error was shown as a toast; the spinner stops.
                        if (mDetailProgress != null) {
                            mDetailProgress.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * Puts the icon, tinted white with SRC_ATOP, to the left of the text with 25 px of padding.
     * Nothing happens if the activity or the drawable is missing.
     */
    private void setExifIcon(AppCompatTextView view, @DrawableRes int id) {
        if (getActivity() == null) return;

        Drawable drawable = ContextCompat.getDrawable(getActivity(), id);
        if (drawable != null) {
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            view.setCompoundDrawablePadding(25);
        }
    }

    /**
     * Fills the title, the info rows and the EXIF rows from the details. It also stores the web
     * link and the like state, then swaps the spinner for the content.
     */
    private void setupDetails(PhotoDetails photo) {
        //发布时间
        String strTime = photo.created_at;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
            // Applies the same offset colon removal as setupData. A parse failure skips the title
            // update but not the rows below.
            Date date = sdf.parse(strTime.replaceFirst(":(\\d\\d)$", "$1"));
            StringBuilder builder = new StringBuilder();
            builder.append(new PrettyTime().format(date));

            if (photo.location != null) {
                String country = TextUtils.isEmpty(photo.location.country) ? "" : photo.location.country;
                String city = TextUtils.isEmpty(photo.location.city) ? "" : photo.location.city;

                if (!TextUtils.isEmpty(country) || !TextUtils.isEmpty(city)) {
                    // Appends the shooting-place text only if the country or the city is
                    // non-empty. Either one may be empty within the formatted string.
                    builder.append(getString(R.string.shooting, country, city));
                }
            }
            // An empty title makes the whole method return, which skips every field below.
            // Otherwise the title is replaced.
            if (TextUtils.isEmpty(builder)) return;
            mTitleTxt.setText(builder.toString());
        } catch (ParseException e) {
            ExceptionLogger.log(e);
        }

        // Stored for the view and share menu items. Both stay inactive until this line has run.
        mLinksUrl = photo.links.html;
        PhotoDetails.Exif exif = photo.exif;

        //地点
        if (photo.location != null) {
            // Joins city and country with a comma when both exist. If a location is present but
            // both are null, the row keeps its previous text.
            if (photo.location.city != null && photo.location.country != null) {
                mInfoLocation.setText(String.valueOf(photo.location.city + ", " + photo.location.country));
            } else if (photo.location.city != null) {
                mInfoLocation.setText(photo.location.city);
            } else if (photo.location.country != null) {
                mInfoLocation.setText(photo.location.country);
            }
        } else {
            // Five dashes stand for missing data throughout this method.
            mInfoLocation.setText("-----");
        }
        setExifIcon(mInfoLocation, R.drawable.ic_location_on_black_24dp);

        //时间
        mInfoDate.setText(photo.created_at.split("T")[0]);
        // The date row keeps only the part before the T of the timestamp.
        setExifIcon(mInfoDate, R.mipmap.ic_date_range_black_24dp);

        //爱心
        mInfoLikes.setText(getString(R.string.likes, NumberFormat.getInstance(Locale.CANADA).format(photo.likes)));
        // Counts are grouped in the Canadian locale, so 12345 likes shows as 12,345.
        setExifIcon(mInfoLikes, R.mipmap.ic_favorite_black_24dp);

        //颜色
        mColorIcon.setColorFilter(Color.parseColor(photo.color), PorterDuff.Mode.SRC_IN);
        // Color.parseColor only accepts colour strings such as #60544D. Any other value throws an
        // IllegalArgumentException, which this method does not catch.
        mInfoColor.setText(photo.color);
        setExifIcon(mInfoColor, R.mipmap.ic_color_lens_black_24dp);

        //下载量
        mInfoDownloads.setText(getString(R.string.downloads, NumberFormat.getInstance(Locale.CANADA).format(photo.downloads)));
        setExifIcon(mInfoDownloads, R.mipmap.ic_file_download_black_24dp);

        // The server's like state replaces the local flag, and the heart is redrawn to match.
        isLike = photo.liked_by_user;
        updateHeartButton(isLike);

        //图片尺寸
        mExifDimensions.setText((photo.width != 0 && photo.height != 0) ?
                getString(R.string.photo_dimensions) + ": " + photo.width + " x " + photo.height :
                "-----");
        // A width or height of 0 counts as unknown, and the row shows dashes. Otherwise it reads,
        // for example, 4000 x 3000.
        setExifIcon(mExifDimensions, R.mipmap.ic_straighten_black_24dp);

        // Each EXIF row shows dashes when its value is null, or its label and value otherwise.
        mExifMake.setText(exif.make == null ? "-----" : getString(R.string.camera_make) + ": " + exif.make);
        setExifIcon(mExifMake, R.mipmap.ic_image_black_24dp);

        mExifModel.setText(exif.model == null ? "-----" : getString(R.string.camera_model) + ": " + exif.model);
        setExifIcon(mExifModel, R.mipmap.ic_camera_alt_black_24dp);

        //曝光时间
        mExifExposure.setText(exif.exposure_time == null ? "-----" :
                getString(R.string.exposure_time) + ": " + exif.exposure_time);
        setExifIcon(mExifExposure, R.mipmap.ic_timelapse_black_24dp);

        //光圈
        mExifAperture.setText(exif.aperture == null ? "-----" : getString(R.string.aperture) + ": " +
                exif.aperture);
        setExifIcon(mExifAperture, R.mipmap.ic_camera_black_24dp);

        //感光度
        mExifIso.setText(exif.iso == 0 ? "-----" : getString(R.string.iso) + ": " +
                String.valueOf(exif.iso));
        // An ISO of 0 counts as missing in the row above.
        setExifIcon(mExifIso, R.mipmap.ic_iso_black_24dp);

        mExifFocalLength.setText(exif.focal_length == null ? "-----" :
                getString(R.string.focal_length) + ": " + exif.focal_length);
        setExifIcon(mExifFocalLength, R.mipmap.ic_all_out_black_24dp);

        // The content becomes visible only once every field has been filled.
        mDetailContent.setVisibility(View.VISIBLE);
        mDetailProgress.setVisibility(View.GONE);
    }

    /**
     * Shows and sets the like item only for logged-in users and only after the menu exists. Guests
     * never see the heart changed.
     */
    private void updateHeartButton(boolean isLiked) {
        if (mPhotoMenu != null && UserUtils.isAuthorized()) {
            // Relies on the like action being the second item of menu_detail, which shows it to
            // every user.
            MenuItem item = mPhotoMenu.getItem(1);
            item.setVisible(true);
            item.setIcon(isLiked ?
                    R.drawable.ic_favorite_red_24dp : R.drawable.ic_favorite_border_24dp);
            // The toolbar view for the item may be missing, for example when the item sits in the
            // overflow menu. In that case the icon changes without the scale spring.
            View view = mToolbar.findViewById(R.id.action_like);
            if (view != null) {
                SpringyAnimator animator = new SpringyAnimator(SpringAnimationType.SCALEXY,
                        100, 4, 0, 1);
                animator.startSpring(view);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings. View fields are null from here on, which is why
        // callbacks that arrive late check them.
        unbinder.unbind();
    }

    @Override
    public void onBackPressed() {
        // The first back press collapses an expanded or moving sheet. Only when the sheet is
        // already collapsed or hidden does back close the screen.
        switch (mAnchorBehavior.getState()) {
            case BottomSheetBehavior.STATE_COLLAPSED:
            case BottomSheetBehavior.STATE_HIDDEN:
                finish();
                break;
            default:
                mAnchorBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
        }
    }

    @Override
    protected Class<PhotoDelegate> getDelegateClass() {
        return PhotoDelegate.class;
    }

}
