/*
 * Sends a one-time install postback by HTTP GET to a tracking service, carrying the advertising id
 * and the bundle and cid given to InitData. SendInstallToFlat waits for the advertising id by
 * polling every 3 seconds, and it skips everything once the stored "FlatInstall" flag is true.
 * SendRequest runs on its own thread and sets that flag only after an HTTP 200, so a failed send
 * is tried again on a later InitData call. A successful send also pushes a "Flat_gaid" Firebase
 * event carrying the id.
 */
package com.nf.admob;

import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.util.AppInfoUtil;
import com.nf.util.NFBundle;
import com.nf.util.NFSetting;
import com.nf.util.NFString;
import com.nf.util.NFTimes;
import com.nf.util.debug.NFDebug;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class FlatTracker {
    String flat_bundle;
    String flat_cid;
    /**
     * Advertising id, which stays empty until AppInfoUtil returns one.
     */
    String _gaid = "";

    public void InitData(String flatBundle, String flatCid) {
        this.flat_bundle = flatBundle;
        this.flat_cid = flatCid;
        SendInstallToFlat();
    }

    /**
     * Re-reads the id on every try, and the delayed retry keeps rescheduling itself while the id
     * is empty and the flag is unset.
     */
    private void SendInstallToFlat() {
        this._gaid = AppInfoUtil.GetAdvertisingId();
        if (!NFSetting.GetBool("FlatInstall")) {
            if (NFString.IsNullOrEmpty(this._gaid)) {
                // advertising id not available yet, retry later
                NFTimes.PostDelayed(new Runnable() {
                    public void run() {
                        FlatTracker.this.SendInstallToFlat();
                    }
                }, 3000L);
            } else {
                SendData("install");
            }
        }
    }

    private void SendData(String action) {
        // Nothing is sent while the id is empty.
        if (!NFString.IsNullOrEmpty(this._gaid)) {
            SendRequest("https://pb.mobshark.net/api/tracker/tracking/post_back?gaid=" + this._gaid + "&bundle=" + this.flat_bundle + "&cid=" + this.flat_cid + "&action=" + action, action);
        }
    }

    private void SendRequest(String urlStr, String action) {
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection httpURLConnection = null;
                try {
                    try {
                        // The full URL is pushed to the crash log event channel before connecting.
                        GameEntry.Event().push(EventTrack.FBCrashlytics, "LogNormal", "urlStr=" + urlStr);
                        NFDebug.LogD("nf_admob", "Flat ", urlStr);
                        URL url = new URL(urlStr);
                        httpURLConnection = (HttpURLConnection) url.openConnection();
                        httpURLConnection.setRequestProperty("Content-Type", "application/json");
                        httpURLConnection.setRequestProperty("Accept", "application/json");
                        httpURLConnection.setRequestProperty("Connection", "keep-alive");
                        // Both the connect and the read wait up to 60 seconds.
                        httpURLConnection.setConnectTimeout(60000);
                        httpURLConnection.setRequestMethod("GET");
                        httpURLConnection.setReadTimeout(60000);
                        httpURLConnection.setUseCaches(false);
                        httpURLConnection.setDoInput(true);
                        // Only a 200 response counts as success. The body is read to the end of
                        // the stream, and the stream is closed before the flag is stored.
                        if (httpURLConnection.getResponseCode() == 200) {
                            InputStream inputStream = httpURLConnection.getInputStream();
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                            StringBuilder sb = new StringBuilder();
                            while (true) {
                                String readLine = bufferedReader.readLine();
                                if (readLine == null) {
                                    break;
                                }
                                sb.append(readLine);
                            }
                            inputStream.close();
                            // Only the install action sets the persisted flag.
                            if (action.equals("install")) {
                                NFSetting.SetBool("FlatInstall", true);
                            }
                            NFBundle bundle = NFBundle.Create("value", FlatTracker.this._gaid);
                            bundle.mEventName = "Flat_gaid";
                            GameEntry.Event().pushTrackNBundle(EventTrack.FirebaseEvent, "Flat_gaid", bundle);
                        } else {
                            // Any other code is only logged, which leaves the flag unset.
                            NFDebug.LogE("nf_admob", new Exception("HttpURLConnection not HTTP_OK "));
                        }
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                    } catch (Exception e) {
                        NFDebug.LogE("nf_admob", e);
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                    }
                } catch (Throwable th) {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    throw th;
                }
            }
        }).start();
    }
}
