/*
 * Shares either plain text through a system chooser, or one image or video that the user picks
 * from the system media picker. For any non-text type, share records the requested MediaType and
 * builds, on first use only, one ShareCallBack that turns a picked Uri into a ShareSys share. It
 * then maps the type to a PickVisualMedia filter and launches the stored picker on the main
 * thread. The launcher must be set through setPickerMedia before a media share. getShareCallBack
 * hands the callback to whatever receives the picker's result.
 */
package com.nf.sysShare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.nf.adapter.NFBaseAdapter;
import com.nf.entry.GameEntry;

public class ShareBase extends NFBaseAdapter {

    /**
     * Null until the first non-text share, then reused for every later one, so getShareCallBack
     * returns null before any media share.
     */
    private ShareCallBack mShareCallBack;
    protected MediaType mMediaType;
    /**
     * When this is still null, the task posted by choose does nothing: no picker opens and no
     * callback follows.
     */
    protected ActivityResultLauncher<PickVisualMediaRequest> mPickerMedia;

    public interface ShareCallBack {
        void onCallBack(Uri uri);
    }

    /**
     * TEXT goes to shareText; the other four each select a picker filter. choose(MediaType)
     * ignores TEXT through its default branch.
     */
    public enum MediaType {
        ImageAndVideo,
        ImageOnly,
        VideoOnly,
        ImageGif,
        TEXT
    }

    /**
     * Builds an ACTION_SEND intent typed by ShareType.TEXT and starts it wrapped in a chooser from
     * the given context, without going through the picker or ShareSys.
     */
    public void shareText(Context context, final String text, String imagePath) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType(ShareType.TEXT.getType());
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "test");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text); //TEXT
        shareIntent.putExtra(Intent.EXTRA_STREAM, imagePath);
        context.startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    /**
     * Empty hook, called first in every share call, so a subclass can capture the activity before
     * the share starts.
     */
    public void initActivity(Activity activity) {

    }

    /**
     * mMediaType is set before the branch because shareImage reads it to pick the filter.
     */
    public void share(Activity activity, MediaType mediaType, String text) {
        initActivity(activity);
        this.mMediaType = mediaType;
        if (mediaType == MediaType.TEXT) {
            shareText(activity, text, "");
        } else {
            shareImage();
        }
    }

    /**
     * The callback calls getActivity() when it runs, not when it is built, so the reused instance
     * always shares from the adapter's current activity.
     */
    private void shareImage() {
        if (mShareCallBack == null) {
            mShareCallBack = new ShareCallBack() {

                @Override
                public void onCallBack(Uri uri) {
                    // Cleared before the null check, so a cancelled pick, which delivers a null
                    // Uri, still ends the no-background state that was set before launch.
                    GameEntry.ActivityMgr().setNotEnterBackground(false);
                    if (uri != null) {
                        // A picked video is shared as a video.
                        String mime = getActivity().getContentResolver().getType(uri);
                        // For example, a MIME type of "video/mp4" gives VIDEO, while "image/png"
                        // or an unknown (null) type gives IMAGE.
                        new ShareSys.Builder(getActivity())
                                .setContentType(mime != null && mime.startsWith("video/") ? ShareType.VIDEO : ShareType.IMAGE)
                                .setShareFileUri(uri)
                                .setTitle("Share Image")
                                .build().shareBySystem();
                    }
                }
            };
        }
        choose(mMediaType);
    }

    /**
     * Protected so a subclass can override it. No branch here touches the launcher itself; each
     * branch ends in the private overload.
     */
    protected void choose(MediaType mediaType) {
        switch (mediaType) {
            case ImageAndVideo:
                chooseImageAndVideo();
                break;
            case ImageOnly:
                chooseImageOnly();
                break;
            case VideoOnly:
                chooseVideoOnly();
                break;
            case ImageGif:
                chooseImageGif();
                break;
            default:
                break;
        }
    }


    private void choose(ActivityResultContracts.PickVisualMedia.VisualMediaType type) {
        // Runs on the main thread. The flag is set before launch so it is already on when the
        // picker comes up; with no picker registered nothing would clear it, so it stays off.
        GameEntry.Handler().postMain(new Runnable() {
            @Override
            public void run() {
                if (mPickerMedia != null) {
                    GameEntry.ActivityMgr().setNotEnterBackground(true);
                    mPickerMedia.launch(new PickVisualMediaRequest.Builder().setMediaType(type).build());
                }
            }
        });
    }

    public void chooseImageAndVideo() {
        choose(ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE);
    }

    public void chooseImageOnly() {
        choose(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE);
    }

    public void chooseVideoOnly() {
        choose(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE);
    }

    public void chooseImageGif() {
        // GIF has no built-in picker constant, so a single-MIME-type filter is used instead.
        choose(new ActivityResultContracts.PickVisualMedia.SingleMimeType("image/gif"));
    }

    public ShareCallBack getShareCallBack() {
        return mShareCallBack;
    }

    public void setPickerMedia(ActivityResultLauncher<PickVisualMediaRequest> pickerMedia) {
        this.mPickerMedia = pickerMedia;
    }
}
