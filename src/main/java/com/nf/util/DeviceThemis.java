/*
 * Estimates how capable the device is and sorts it into a level. Total RAM comes from
 * ActivityManager, and CPU core count and peak clock are read from /sys and /proc files.
 * judgeMemory and judgeCPU score these separately, and judgeDeviceLevel combines the two scores
 * into LOW, MID or HIGH. GetDeviceLevel stores the result through NFSetting, so later calls return
 * it without measuring again. File reads fail soft: unreadable or malformed data gives
 * DEVICEINFO_UNKNOWN (-1) or a fallback such as Build.HARDWARE.
 */
package com.nf.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.nf.util.debug.NFDebug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Objects;

public class DeviceThemis {

    /**
     * 裝置等級: 最低
     */
    public static final int DEVICE_LEVEL_LOW = 0;

    /**
     * 裝置等級: 中等
     */
    public static final int DEVICE_LEVEL_MID = 1;

    /**
     * 裝置等級: 最高
     */
    public static final int DEVICE_LEVEL_HIGH = 2;

    /**
     * 未知數值
     */
    public static final int DEVICEINFO_UNKNOWN = -1;

    /**
     * 裝置等級: 未知
     */
    public static final int DEVICE_LEVEL_UNKNOWN = -1;

    /**
     * 取得手機記憶體大小
     *
     * @param context Context
     * @return 記憶體大小 (Byte)
     */
    public static long getTotalMemory(Context context) {
        // totalMem is the RAM the kernel can access, in bytes. It can be below the nominal RAM
        // size because fixed allocations below the kernel are excluded.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager)context.getSystemService(
                Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi.totalMem;
    }

    /**
     * 取得手機CPU核心數
     *
     * @return CPU核心數
     */
    public static int getNumberOfCPUCores() {
        int cores;
        //最小不可能為 0
        try {
            //在一些裝置上發現 /sys/devices/system/cpu/ 底下沒有 cpu[0-9]* 的檔案,所以改寫新解法
            cores = getCoresFromFileInfo("/sys/devices/system/cpu/possible");
            if (cores == DEVICEINFO_UNKNOWN) {
                cores = getCoresFromFileInfo("/sys/devices/system/cpu/present");
            }
            if (cores == DEVICEINFO_UNKNOWN) {
                //如果上面的方法都沒辦法數出cpu，我們就用原始方法來算
                cores = Objects.requireNonNull(new File("/sys/devices/system/cpu/").listFiles(CPU_FILTER)).length;
            }
        } catch (SecurityException ignored) {
            cores = DEVICEINFO_UNKNOWN;
        } catch (NullPointerException ignored) {
            cores = DEVICEINFO_UNKNOWN;
        }
        return cores;
    }

    private static int getCoresFromFileInfo(String fileLocation) {
        InputStream is = null;
        try {

            // java.nio.file.Files exists only from API 26, so older systems use FileInputStream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                is = Files.newInputStream(Paths.get(fileLocation));

            } else {

                is = new FileInputStream(fileLocation);
            }

            BufferedReader buf = new BufferedReader(new InputStreamReader(is));
            // Only the first line is parsed; a missing file or read error ends in the IOException
            // branch and gives -1.
            String fileContents = buf.readLine();
            buf.close();
            return getCoresFromFileString(fileContents);
        } catch (IOException e) {
            return DEVICEINFO_UNKNOWN;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                    NFDebug.LogE("nf_common", ignored);
                }
            }
        }
    }

    private static int getCoresFromFileString(String str) {
        // Accepts only the whole form 0-N: "0-7" gives 7 + 1 = 8 cores. A single "0" or a list
        // like "0-3,5" returns -1, so the caller falls back.
        if (str == null || !str.matches("0-[\\d]+$")) {
            return DEVICEINFO_UNKNOWN;
        }
        return Integer.parseInt(str.substring(2)) + 1;
    }

    /**
     * 取得手機CPU最大時脈(kHz)
     *
     * @return CPU最大時脈 (kHz)
     */
    public static int getCPUMaxFreqKHz() {
        // Starts at -1, so any readable per-core value replaces it; the /proc fallback below runs
        // only if no per-core value was read.
        int maxFreq = DEVICEINFO_UNKNOWN;
        try {
            // When the core count is -1 this loop does not run, and only the /proc fallback can
            // supply a value.
            for (int i = 0; i < getNumberOfCPUCores(); i++) {
                String filename =
                        "/sys/devices/system/cpu/cpu" + i + "/cpufreq/" + "cpuinfo_max_freq";
                File cpuInfoMaxFreqFile = new File(filename);
                if (cpuInfoMaxFreqFile.exists() && cpuInfoMaxFreqFile.canRead()) {
                    byte[] buffer = new byte[128];
                    FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);
                    try {
                        // The file holds one kHz value as text, such as 2400000 followed by a
                        // newline; the largest value across all cores is kept.
                        stream.read(buffer);
                        int endIndex = 0;
                        //Trim the first number out of the byte buffer.
                        while (Character.isDigit(buffer[endIndex]) && endIndex < buffer.length) {
                            endIndex++;
                        }
                        String str = new String(buffer, 0, endIndex);
                        // An empty digit run makes parseInt throw NumberFormatException, which is
                        // logged and skips that core.
                        Integer freqBound = Integer.parseInt(str);
                        if (freqBound > maxFreq) {
                            maxFreq = freqBound;
                        }
                    } catch (NumberFormatException e) {
                        NFDebug.LogE("nf_common", e);
                    } finally {
                        stream.close();
                    }
                }
            }
            if (maxFreq == DEVICEINFO_UNKNOWN) {
                FileInputStream stream = new FileInputStream("/proc/cpuinfo");
                try {
                    // Reads the first "cpu MHz" line: "cpu MHz : 1804.000" gives 1804, then
                    // 1804000 kHz. A -1 result becomes -1000, which is not above -1, so the method
                    // still returns -1.
                    int freqBound = parseFileForValue("cpu MHz", stream);
                    freqBound = freqBound * 1000; //MHz -> kHz
                    if (freqBound > maxFreq) {
                        maxFreq = freqBound;
                    }
                } finally {
                    stream.close();
                }
            }
        } catch (IOException ignored) {
        }
        return maxFreq;
    }

    /**
     * Reads an int value from the given FileInputStream stream based on reading-lines that match a given pattern.
     *
     * @param textToMatch A char sequence that identifies lines with the desired value.
     * @param stream The file stream to read from.
     * @return The value found or -1 if an error occurred or nothing was found.
     */
    private static int parseFileForValue(String textToMatch, FileInputStream stream) {
        // Only this single read of at most 1024 bytes is searched, so a key that appears later in
        // the file is not found.
        byte[] buffer = new byte[1024];
        try {
            int length = stream.read(buffer);
            for (int i = 0; i < length; i++) {
                // Matching starts at the buffer start and just after each newline, so the key must
                // begin a line.
                if (buffer[i] == '\n' || i == 0) {
                    if (buffer[i] == '\n') {
                        i++;
                    }
                    for (int j = i; j < length; j++) {
                        int textIndex = j - i;
                        //Text doesn't match query at some point.
                        if (buffer[j] != textToMatch.charAt(textIndex)) {
                            break;
                        }
                        //Text matches query here.
                        if (textIndex == textToMatch.length() - 1) {
                            // j is the index of the last matched character, so extractValue scans
                            // forward from there.
                            return extractValue(buffer, j);
                        }
                    }
                }
            }
        } catch (IOException e) {
            NFDebug.LogE("nf_common", e);
        } catch (NumberFormatException e) {
            NFDebug.LogE("nf_common", e);
        }
        return DEVICEINFO_UNKNOWN;
    }

    /**
     * Helper method for reading values after a colon in the given byte array.
     *
     * @param buffer The byte array to check.
     * @param index The index in the buffer array to begin checking.
     * @return The integer value read. Will return DEVICEINFO_UNKNOWN if the value can not be read.
     */
    private static int extractValue(byte[] buffer, int index) {
        // Scans to the end of the line and parses the first run of digits it meets. Parsing stops
        // at a '.', so 1804.000 yields 1804.
        while (index < buffer.length && buffer[index] != '\n') {
            if (Character.isDigit(buffer[index])) {
                int start = index;
                index++;
                while (index < buffer.length && Character.isDigit(buffer[index])) {
                    index++;
                }
                String str = new String(buffer, start, index - start, StandardCharsets.UTF_8);
                return Integer.parseInt(str);
            }
            index++;
        }
        return DEVICEINFO_UNKNOWN;
    }

    /**
     * CPU filter check string 所使用到
     */
    private static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            // Accepts names that start with cpu followed only by digits, such as cpu0 or cpu12,
            // and rejects siblings such as cpufreq or cpuidle.
            String path = pathname.getName();
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (!Character.isDigit(path.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * 取得手機可用記憶體大小(Byte)
     *
     * @param context Context
     * @return 可用記憶體大小 (Byte)
     */
    public static long getAvailMemory(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(
                Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * 取得手機品牌
     *
     * @return 手機品牌
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 取得手機型號
     *
     * @return 手機型號
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 取得手機CPU硬體名稱。
     *
     * @return CPU硬體名稱。
     */
    public static String getHardWare() {
        String Hardware = "";
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String text = "";
            while ((text = br.readLine()) != null) {
                // Keeps only the last line read, so the Hardware value is used only when it is the
                // file's final line; otherwise Build.HARDWARE is returned.
                Hardware = text;
            }
            //紀錄看不到Hardware資訊
            if (Hardware.contains("Hardware")) {
                // Splits at the first colon followed by whitespace with a limit of 2, so "Hardware
                // : ABC" gives "ABC".
                String[] array = Hardware.split(":\\s+", 2);
                Hardware = array[1];
            } else {
                Hardware = Build.HARDWARE;
            }
        } catch (IOException e) {
            Hardware = Build.HARDWARE;// 若無讀到任何資訊 用原廠 Os定義Hardware
            NFDebug.LogE("nf_common", e);
        }
        return Hardware;
    }

    /**
     * 認定裝置等級
     *
     * @param context Context
     * @return 裝置等級
     */
    public static int judgeDeviceLevel(Context context) {
        // Either score at LOW forces LOW. Memory MID or HIGH with a CPU score of MID or better
        // gives MID. Memory above HIGH (over 4096 MB) gives HIGH only when the CPU score is above
        // MID, otherwise MID. For example, about 7.5 GB of RAM scores 4 and a 2400 MHz, 8-core CPU
        // scores 2, giving HIGH.
        int memoryLevel = judgeMemory(context);
        int cpuLevel = judgeCPU();
        if (memoryLevel == DEVICE_LEVEL_LOW || cpuLevel == DEVICE_LEVEL_LOW) {
            return DEVICE_LEVEL_LOW;
        } else if (memoryLevel == DEVICE_LEVEL_MID || memoryLevel == DEVICE_LEVEL_HIGH) {
            if (cpuLevel >= DEVICE_LEVEL_MID) {
                return DEVICE_LEVEL_MID;
            }
        } else if (memoryLevel > DEVICE_LEVEL_HIGH) {
            if (cpuLevel > DEVICE_LEVEL_MID) {
                return DEVICE_LEVEL_HIGH;
            }
            return DEVICE_LEVEL_MID;
        }
        return DEVICEINFO_UNKNOWN;
    }

    /**
     * 依記憶體大小判斷等級
     * @param context Context
     * @return 記憶體等級
     */
    private static int judgeMemory(Context context) {
        // Integer division to whole MiB, then buckets: up to 2048 is LOW (0), up to 3072 MID (1),
        // up to 4096 HIGH (2), up to 6144 is 3, and above that 4. For example, 6,000,000,000 bytes
        // is 5722 MB and scores 3.
        long ramMB = getTotalMemory(context) / (1024 * 1024);
        NFDebug.LogD("nf_common", "DeviceThemis ramMB ", NFDebug.LogStr(ramMB));
        if (ramMB <= 2048) { //低階装置 RAM 看起來預設至少會是2G倍數
            return DEVICE_LEVEL_LOW;
        } else { //中階機?
            if (ramMB <= 3072) {
                return DEVICE_LEVEL_MID;
            } else if (ramMB <= 4096) {
                return DEVICE_LEVEL_HIGH;
            } else if (ramMB <= 6144) {
                return DEVICE_LEVEL_HIGH+1;
            } else
                return DEVICE_LEVEL_HIGH+2;
        }
    }

    /**
     * 這裡使用 CPU 最大時脈與 CPU 核心數來判斷
     * CPU 最大時脈 1600以上 + CPU 核心數 8 以上才作為 Level1 以上的判斷
     *
     * @return CPU 等級
     */
    private static int judgeCPU() {
        // The hardware name is only logged and does not affect the score.
        String cpuName = getHardWare();
        NFDebug.LogD("nf_common", "DeviceThemis cpuName ", cpuName);
        // Converts kHz to MHz by integer division; an unknown -1 becomes 0 and scores LOW.
        int freqMHz = getCPUMaxFreqKHz() / 1000;
        NFDebug.LogD("nf_common", "DeviceThemis freqMHz ", NFDebug.LogStr(freqMHz));
        int numCores = getNumberOfCPUCores();
        NFDebug.LogD("nf_common", "DeviceThemis numCores ", NFDebug.LogStr(numCores));
        // Both conditions are required: fewer than 8 cores scores LOW at any clock. Otherwise,
        // above 1600 up to 2000 MHz is MID, up to 2500 is HIGH, and anything faster scores 3.
        if (freqMHz > 1600 && numCores >= 8) {
            if (freqMHz <= 2000) {
                return DEVICE_LEVEL_MID;
            } else if (freqMHz <= 2500) {
                return DEVICE_LEVEL_HIGH;
            } else {
                return DEVICE_LEVEL_HIGH + 1;
            }
        } else {
            return DEVICE_LEVEL_LOW;
        }
    }

    /**
     * 判斷螢幕尺寸等級
     * @param context Context
     * @return 螢幕尺寸等級
     */
    private static int judgeDM(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.densityDpi;
    }

    /**
     *  進入點：取得裝置等級，已判斷過則直接回傳儲存的結果
     * @param context Context
     */
    public static int GetDeviceLevel(Context context) {
        // A stored level skips measurement; only the DEVICE_LEVEL_UNKNOWN default makes the device
        // be measured and the result saved.
        int deviceLevel = NFSetting.GetInt("DEVICE_LEVEL", DEVICE_LEVEL_UNKNOWN);

        if (deviceLevel == DEVICE_LEVEL_UNKNOWN) {
            deviceLevel = judgeDeviceLevel(context);
            NFSetting.SetInt("DEVICE_LEVEL", deviceLevel);
        }
        return deviceLevel;
    }
}
