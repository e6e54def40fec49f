/*
 * Downloads an APK from a URL and hands it to the system installer. init reads the package's
 * version, label and name, shows a non-cancelable horizontal progress dialog and starts an
 * AsyncTask. In the background, the response is streamed into the app's files directory as
 * magkare/<package>.apk, with percentage progress, and the result is passed to openFile. openFile
 * starts an ACTION_VIEW install intent and ends the process; on any exception it shows a toast and
 * ends the process one second later.
 */
package com.nf.download;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.nf.util.CustomToast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtil {

    /**
     * Keeps this default if the package lookup in init fails.
     */
    String mVersionName = "1.0.0";
    String mAppName;
    String mPackageName;

    Context mContext;


    private static DownloadUtil Instance = null;

    public static DownloadUtil getInstance() {
        if (Instance == null) {
            Instance = new DownloadUtil();
        }
        return Instance;
    }

    /**
     * The context is used for the dialog, the files directory and startActivity, so it has to be
     * one that can show a dialog and start an activity.
     */
    public void init(Context context, String url) {
        mContext = context;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            mVersionName = pi.versionName;
            mAppName = pm.getApplicationLabel(pi.applicationInfo).toString();
            mPackageName = pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        showDownloadProgressDialog(url);
    }

    /**
     * 显示下载进度条Dialog
     */
    private void showDownloadProgressDialog(String url) {
        // 创建一个ProgressDialog
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("正在下载...");
        progressDialog.setIndeterminate(false);
        // The range 0 to 100 matches the percentage that doInBackground publishes.
        progressDialog.setMax(100);
        // The user cannot dismiss the dialog; it closes only in onPostExecute.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();

        // 调用DownloadAPK开始下载
        DownloadAPK downLoadApk = new DownloadAPK(progressDialog);
        // doInBackground runs off the main thread, while onProgressUpdate and onPostExecute run on
        // the main thread, where the dialog may be changed.
        downLoadApk.execute(url);
    }

    @SuppressLint("StaticFieldLeak")
    private class DownloadAPK extends AsyncTask<String, Integer, String> {

        ProgressDialog progressDialog;
        /**
         * Set in doInBackground and read in onPostExecute.
         */
        File file;

        @SuppressLint("SdCardPath")
        public DownloadAPK(ProgressDialog dialog) {
            progressDialog = dialog;
        }

        @Override
        protected String doInBackground(String... strings) {
            String fileUrl = strings[0];
            URL url;
            BufferedInputStream bis = null;
            FileOutputStream fos = null;
            try {
                url = new URL(fileUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Only the connect timeout, 5000 ms, is set here.
                conn.setConnectTimeout(5000);
                // 获取APK文件总大小
                int endLength = conn.getContentLength();
                bis = new BufferedInputStream(conn.getInputStream());
                // The app's own folder: other apps cannot replace the package before it is installed.
                String path = mContext.getFilesDir().getPath() + "/magkare/" + mPackageName + ".apk";
                file = new File(path);
                // An existing file is reused; the FileOutputStream opened below truncates it
                // before writing.
                if (!file.exists()) {
                    if (!file.getParentFile().exists()) {
                        // 创建文件夹
                        file.getParentFile().mkdirs();
                    }
                    // 创建文件
                    file.createNewFile();
                }
                // 创建输出流
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                long total = 0;
                int count;
                while ((count = bis.read(buffer)) != -1) {
                    total += count;
                    // A response of unknown length (-1) shows no progress.
                    if (endLength > 0) {
                        // total is a long, so total * 100 cannot overflow; for example, 2048 of
                        // 8192 bytes gives 204800 / 8192 = 25 percent.
                        publishProgress((int) (total * 100 / endLength));
                    }
                    fos.write(buffer, 0, count);
                    fos.flush();
                }
                fos.flush();
                // A connection that ends early is a failed download, not a package.
                if (endLength > 0 && total < endLength) {
                    throw new IOException("download ended at " + total + " of " + endLength + " bytes");
                }
                // The path is returned only after the stream ends and the length check passes.
                return path;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached after any IOException, including the short-download one, so the caller gets
            // null.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the percentage published in doInBackground.
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            // A failed download hands openFile no file, so it tells the user and installs nothing.
            openFile(path == null ? null : file);
            // When the installer starts, openFile ends the process before returning, so this
            // dismiss runs only if openFile returns without exiting.
            progressDialog.dismiss();
        }

    }

    private void openFile(File file) {
        try {
            Intent install = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // getUriForFile throws if this authority does not match a declared FileProvider or
                // the file lies outside its paths; the catch below then takes over.
                uri = FileProvider.getUriForFile(mContext, mPackageName + ".fileProvider", file);
                // Lets the installer read the content URI, which it could not open otherwise.
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // Before Android N a plain file URI is passed.
                uri = Uri.fromFile(file);
            }
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            mContext.startActivity(install);
            // The process ends as soon as the install screen is requested.
            System.exit(0);
        } catch (Exception e) {
            CustomToast.INSTANCE.showToast(mContext, "安装失败，请重试");
            Handler handler = new Handler(Looper.getMainLooper());
            // The one-second delay leaves the toast on screen before the process ends.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, 1000);
            e.printStackTrace();
        }

    }

}
