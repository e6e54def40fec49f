/*
 * Builds and sends one Android ACTION_SEND intent for either text or a single content Uri. Builder
 * gathers the options, with defaults of FILE type, chooser on and request code -1. build copies
 * them into a ShareSys whose fields are all final except title. shareBySystem validates the
 * fields, creates the intent, wraps it in a chooser if asked, and hands it with the request code
 * to the activity manager only when some activity can resolve it. Any failure is logged, or the
 * call simply returns, and the share is skipped without an exception.
 */
package com.nf.sysShare;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.nf.entry.GameEntry;
import com.nf.util.debug.NFDebug;

public class ShareSys {
    // Basic options
    private final Activity activity;
    private final ShareType contentType;
    private final Uri shareFileUri;
    private final String contentText;
    private final boolean forcedUseSystemChooser;
    // Optional routing target
    private final String componentPackageName;
    private final String componentClassName;
    /**
     * Not final because shareBySystem replaces a null title with "" and keeps that change on the
     * object.
     */
    private String title;
    /**
     * Passed through unchanged to setActivityResultLauncher; stays -1 unless setOnActivityResult
     * was called.
     */
    private final int requestCode;

    private ShareSys(Builder builder) {
        this.activity = builder.activity;
        this.contentType = builder.contentType;
        this.title = builder.title;
        this.shareFileUri = builder.shareFileUri;
        this.contentText = builder.textContent;
        this.componentPackageName = builder.componentPackageName;
        this.componentClassName = builder.componentClassName;
        this.requestCode = builder.requestCode;
        this.forcedUseSystemChooser = builder.forcedUseSystemChooser;
    }

    /**
     * Steps run in a fixed order: validate, build the intent, fix the title, optionally wrap it,
     * then launch. A failure at any step ends the call.
     */
    public void shareBySystem() {
        if (!checkShareParam()) {
            return;
        }

        // Create an intent based on the data type.
        Intent intent = createShareIntent();
        // createShareIntent returns null only for a content type that its switch does not handle.
        if (intent == null) {
            NFDebug.LogE("shareBySystem cancel.");
            return;
        }

        if (this.title == null) {
            this.title = "";
        }
        // Choosers, select-able app lists
        if (this.forcedUseSystemChooser) {
            // The chooser wraps the intent built above, including any explicit component set on
            // it.
            intent = Intent.createChooser(intent, this.title);
        }

        // When nothing resolves the intent, the method returns without launching and without
        // logging.
        if (intent.resolveActivity(this.activity.getPackageManager()) != null) {
            try {
                // Any exception thrown while launching is caught and logged, so a failed share
                // never reaches the caller.
                GameEntry.ActivityMgr().setActivityResultLauncher(intent, this.requestCode);
            } catch (Exception e) {
                NFDebug.LogE("shareBySystem erroe " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * The base intent already has the SEND action, NEW_TASK flag and default category. The file
     * branch sets these again, which changes nothing.
     */
    private Intent createShareIntent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);


        // Both names must be non-empty; if either is missing, no component is set and the system
        // resolves the target as usual.
        if (!TextUtils.isEmpty(this.componentPackageName) && !TextUtils.isEmpty(this.componentClassName)) {
            ComponentName componentName = new ComponentName(componentPackageName, componentClassName);
            intent.setComponent(componentName);
        }

        // TEXT always uses "text/plain" rather than contentType.getType(); the four file types
        // take their MIME string from the enum.
        switch (contentType) {
            case TEXT:
                intent.putExtra(Intent.EXTRA_TEXT, contentText);
                intent.setType("text/plain");
                break;
            case IMAGE:
            case AUDIO:
            case VIDEO:
            case FILE:
                intent.setAction(Intent.ACTION_SEND);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setType(contentType.getType());
                intent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Grants the receiving app read access to the stream Uri, which it needs to open a
                // content Uri owned by this app.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Reached only with a non-null Uri, because checkShareParam rejects a null Uri for
                // every non-TEXT type.
                NFDebug.LogD("Share uri: " + shareFileUri.toString());
                break;
            default:
                // Any ShareType constant not listed above lands here, and shareBySystem then
                // cancels the share.
                NFDebug.LogE(contentType + " is not support share type.");
                return null;
        }

        return intent;
    }

    /**
     * Checks run in order: activity, non-empty MIME string for the type, then the payload. TEXT
     * needs non-empty text; every other type needs a non-null Uri.
     */
    private boolean checkShareParam() {
        if (this.activity == null) {
            NFDebug.LogE("activity is null.");
            return false;
        }

        if (TextUtils.isEmpty(this.contentType.getType())) {
            NFDebug.LogE("Share content type is empty.");
            return false;
        }

        if (ShareType.TEXT.equals(this.contentType)) {
            if (TextUtils.isEmpty(this.contentText)) {
                NFDebug.LogE("Share text context is empty.");
                return false;
            }
        } else {
            if (shareFileUri == null) {
                NFDebug.LogE("Share file path is null.");
                return false;
            }
        }

        return true;
    }

    // Builder
    public static class Builder {
        private final Activity activity;
        // Optional
        private ShareType contentType = ShareType.FILE;
        // Options
        private String title;
        private Uri shareFileUri;
        private String textContent;
        // Optional routing target
        private String componentPackageName;
        private String componentClassName;
        /**
         * -1 is the request code used unless setOnActivityResult supplies one.
         */
        private int requestCode = -1;
        /**
         * On by default, so shares show an app list unless the caller disables it.
         */
        private boolean forcedUseSystemChooser = true;

        /**
         * A null activity is accepted here but makes shareBySystem log an error and return.
         */
        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Values are copied when build runs, so later setter calls on this builder do not change a
         * ShareSys that was already built.
         */
        public ShareSys build() {
            return new ShareSys(this);
        }

        public Builder forcedUseSystemChooser(boolean enable) {
            this.forcedUseSystemChooser = enable;
            return this;
        }

        public Builder setContentType(ShareType type) {
            this.contentType = type;
            return this;
        }

        public Builder setOnActivityResult(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setShareFileUri(Uri fileUri) {
            this.shareFileUri = fileUri;
            return this;
        }

        /**
         * Takes effect only when both names are non-empty.
         */
        public Builder setShareToComponent(String packageName, String className) {
            this.componentPackageName = packageName;
            this.componentClassName = className;
            return this;
        }

        public Builder setTextContent(String text) {
            this.textContent = text;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

    }
}
