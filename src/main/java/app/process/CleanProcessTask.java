/*
 * Frees memory by stopping running app processes on a background thread and then reports how many
 * it stopped, along with a formatted available-memory figure. cleanProcesses picks the candidates,
 * and canForceStop decides whether each one is force-stopped or only has its background processes
 * killed. On the main thread, onPostExecute asks the MemoryStats singleton for an available-memory
 * value: it reads /proc/meminfo and scales the live figure by the ratio of a rounded total to the
 * real total. The result goes to an optional callback.
 */
package app.process;

import android.app.ActivityManager;
import android.app.AppGlobals;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;

import com.android.internal.util.MemInfoReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import config.AppConfig;
import app.inputmethod.InputMethodHelper;

/**
 * The Integer result is the number of processes selected for stopping, which onPostExecute passes
 * to the callback.
 */
public class CleanProcessTask extends AsyncTask<Void, Void, Integer> {

    private final Context context;
    /**
     * This stays null when the single-argument constructor is used, and onPostExecute then reports
     * nothing.
     */
    private CleanProcessCallback callback;

    public CleanProcessTask(Context context, CleanProcessCallback callback) {
        this(context);
        this.callback = callback;
    }

    public CleanProcessTask(Context context) {
        this.context = context;
    }

    /**
     * Returns false, so that only background processes are killed, for any package that is in the
     * comma-separated FORCE_STOP_WHITELIST (exact match), is the live wallpaper or provides an
     * enabled input method. A null package returns true.
     */
    private boolean canForceStop(String pkg) {
        if (pkg == null) {
            return true;
        }
        String whitelist = AppConfig.FORCE_STOP_WHITELIST.getString();
        String[] split = whitelist.split(",");
        for (String entry : split) {
            if (pkg.equals(entry)) {
                return false;
            }
        }
        if (isActiveWallpaper(pkg)) {
            return false;
        }
        if (isEnabledInputMethod(pkg)) {
            return false;
        }
        return true;
    }

    /**
     * Walks every input method known to InputMethodHelper and matches only those that are both
     * enabled and owned by this package.
     */
    private boolean isEnabledInputMethod(String packageName) {
        InputMethodHelper instance = InputMethodHelper.getInstance(AppGlobals.getInitialApplication());
        Iterator<InputMethodInfo> it = instance.getInputMethodList().iterator();
        while (it.hasNext()) {
            InputMethodInfo next = it.next();
            boolean enabled = instance.isEnabled(next);
            if (next.getPackageName().equals(packageName) && enabled) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when no live wallpaper is set, because getWallpaperInfo then gives null.
     */
    private boolean isActiveWallpaper(String packageName) {
        WallpaperManager wm = WallpaperManager.getInstance(AppGlobals.getInitialApplication());
        WallpaperInfo info = wm.getWallpaperInfo();
        return info != null && info.getPackageName().equals(packageName);
    }

    /**
     * Only the first package of the process is checked. Both preinstalled and updated system apps
     * count as system, and any lookup failure, such as a package that is not found, also returns
     * false, so that process is never stopped.
     */
    private static boolean isNonSystemApp(Context context, ActivityManager.RunningAppProcessInfo appProcess) {
        PackageManager packageManager = context.getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(appProcess.pkgList[0],
                    PackageManager.GET_INSTRUMENTATION);
            int flags = packageInfo.applicationInfo.flags;
            if ((flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                return false;
            }
            if ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns the count of processes chosen for stopping, not a confirmed count of processes that
     * died. ignoreWhiteList only lifts the protection of the foreground package;
     * FORCE_STOP_WHITELIST still decides between a force-stop and a background kill.
     */
    public int cleanProcesses(Context context, boolean ignoreWhiteList, Set<String> ignoreList) {
        int cleanNum = 0;
        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // The package of the top activity in the most recent task is protected, so the app in
            // front is not closed.
            ComponentName componentName = activityManager.getRunningTasks(1).get(0).topActivity;
            String topPackage = componentName.getPackageName();
            int myPid = android.os.Process.myPid();
            List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
                String[] pkgList = appProcessInfo.pkgList;
                // A process is judged and stopped by the first entry of pkgList alone.
                String pkgName = pkgList[0];
                // A process is chosen when it is not this process, belongs to a non-system app, is
                // not the foreground package (unless ignoreWhiteList is set) and is absent from
                // ignoreList.
                boolean clean = appProcessInfo.pid != myPid
                        && isNonSystemApp(context, appProcessInfo)
                        && (!TextUtils.equals(topPackage, pkgName) || ignoreWhiteList)
                        && !ignoreList.contains(pkgName);
                if (clean) {
                    cleanNum++;
                    // forceStopPackage stops the whole package, while protected packages only lose
                    // their background processes.
                    if (this.canForceStop(pkgName)) {
                        activityManager.forceStopPackage(pkgName);
                    } else {
                        activityManager.killBackgroundProcesses(pkgName);
                    }
                }
                Log.i("CleanProcessTask", pkgName + (clean ? " killed" : " skipped") + ".");
            }
            // Pauses 600 ms after the loop, so the result, and the memory reading in
            // onPostExecute, come only after this delay.
            Thread.sleep(600L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cleanNum;
    }


    @Override
    protected Integer doInBackground(Void... unused) {
        // Runs off the main thread with the foreground package protected and no extra exclusions.
        return cleanProcesses(context, false, Collections.EMPTY_SET);
    }

    @Override
    protected void onPostExecute(Integer cleanProcNum) {
        super.onPostExecute(cleanProcNum);
        if (callback != null) {
            callback.onCleanFinished(cleanProcNum, MemoryStats.getInstance().getDisplayAvailableText(context));
        }
    }

    /**
     * Lazily created singleton that caches the scaled total and recomputes the available figure on
     * each query.
     */
    public static class MemoryStats {

        public static MemoryStats instance;
        String logTag;
        boolean debugEnabled;
        /**
         * -1 means not yet read; each public getter fills it before use.
         */
        private long totalMemory = -1L;
        /**
         * Ratio of the rounded total to the real MemTotal, applied to the available memory.
         */
        private float memScale = 1;
        private long displayAvailable = -1L;
        private Map<String, String> memInfo;

        /**
         * Turns a meminfo value into bytes using a factor of 1000, e.g. "12345 kB" becomes 12345
         * and then 12,345,000. Null or empty input gives -1, and text that is not a number throws
         * NumberFormatException.
         */
        private long parseMemValue(String line) {
            if (TextUtils.isEmpty(line)) {
                return -1;
            }
            return Long.valueOf(line.replace("kB", "").replaceAll(" ", "")) * 1000L;

        }

        /**
         * Created on first use and shared afterwards; there is no locking around creation.
         */
        public static MemoryStats getInstance() {
            if (instance == null) {
                instance = new MemoryStats();
            }
            return instance;
        }

        /**
         * Fallback used when /proc/meminfo has no MemAvailable line; if the service is missing,
         * the untouched MemoryInfo is returned.
         */
        private long readSystemAvailMem(Context context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            if (activityManager != null) {
                activityManager.getMemoryInfo(mi);
            }
            return mi.availMem;
        }

        /**
         * The total passes through toBytes, so the cached figure is rounded, e.g. 7,800,000
         * becomes 8,000,000. The Math.round of a long leaves it unchanged.
         */
        private long readTotalMemory(Context context) {
            MemInfoReader memInfoReader = new MemInfoReader();
            memInfoReader.readMemInfo();
            return Math.round((double) toBytes(memInfoReader.getTotalSize()).longValue());
        }

        private void logMemInfoEntry(String k, String v) {
            Log.d(this.logTag, String.format("catProcMemInfo:  %s = %s ", k, v));
        }

        /**
         * Runs cat /proc/meminfo and maps each "Key:   value" line to its trimmed value, such as
         * MemTotal to "7800000 kB". An IOException is printed and returns whatever was read up to
         * that point.
         */
        public Map<String, String> readProcMemInfo() {
            Map<String, String> memInfo = new HashMap<>();
            try {
                Process process = Runtime.getRuntime().exec("cat /proc/meminfo");
                try (InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream())) {

                    try (BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {


                        while (true) {
                            String line = bufferedReader.readLine();
                            // readLine gives null at end of stream, so both end of stream and a
                            // blank line stop the loop.
                            if (TextUtils.isEmpty(line)) {
                                break;
                            }
                            if (line.indexOf(":") != -1) {
                                String[] split = line.split(":");
                                String key = split[0];
                                String value = split[1].trim();
                                memInfo.put(key, value);
                            }
                        }
                        if (this.debugEnabled) {
                            memInfo.forEach((key, value) -> logMemInfoEntry(key, value));
                        }


                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return memInfo;
        }

        /**
         * Rereads /proc/meminfo on every call, so the value tracks current memory use.
         */
        public long getDisplayAvailable(Context context) {
            if (this.totalMemory == -1L) {
                totalMemory = this.readTotalMemory(context);
            }
            updateDisplayMemory(context);
            return this.displayAvailable;
        }

        /**
         * Same computation as getDisplayAvailable, formatted as a short size string for display.
         */
        public String getDisplayAvailableText(Context context) {
            if (this.totalMemory == -1L) {
                totalMemory = this.readTotalMemory(context);
            }
            updateDisplayMemory(context);
            return Formatter.formatShortFileSize(context, displayAvailable);
        }

        public long getTotalMemory(Context context) {
            if (this.totalMemory == -1L) {
                totalMemory = this.readTotalMemory(context);
            }
            return this.totalMemory;
        }


        /**
         * Keeps one rounded digit group in the largest 1000-step unit. For 7,800,000: more than
         * 900, so bytes=1000 and the value becomes 7800; more than 900 again, so bytes=1,000,000
         * and the value becomes 7.8. "%.0f" gives 8, and the result is 8,000,000.
         */
        public Long toBytes(double totalMemory) {
            long bytes = 1;
            float totalMem = (long) totalMemory;
            if (totalMem > 900) {
                bytes *= 1000;
                totalMem /= 1000f;
            }
            if (totalMem > 900) {
                bytes *= 1000;
                totalMem /= 1000f;
            }
            if (totalMem > 900) {
                bytes *= 1000;
                totalMem /= 1000f;
            }
            if (totalMem > 900) {
                bytes *= 1000;
                totalMem /= 1000f;
            }

            // Rounds the scaled value to a whole number before multiplying back, which is where
            // the precision is lost.
            return Long.parseLong(String.format("%.0f", totalMem)) * bytes;

        }


        /**
         * For example, with totalMemory 8,000,000,000, MemTotal "7800000 kB" (7,800,000,000) and
         * MemAvailable "3000000 kB" (3,000,000,000), the scale is about 1.0256 and
         * displayAvailable is about 3,076,923,000.
         */
        void updateDisplayMemory(Context context) {
            this.memInfo = readProcMemInfo();
            long memTotal = parseMemValue(memInfo.get("MemTotal"));
            if (memTotal == -1L) {
                memTotal = readTotalMemory(context);
            }
            // Depends on totalMemory already being loaded, which both public getters do first;
            // otherwise the -1 sentinel would make the scale negative.
            this.memScale = this.totalMemory * 1f / memTotal;

            long memAvailable = parseMemValue(memInfo.get("MemAvailable"));
            if (memAvailable == -1L) {
                memAvailable = readSystemAvailMem(context);
            }
            this.displayAvailable = (long) (memAvailable * memScale);
            if (debugEnabled) {
                Log.d(this.logTag, "updateDisplayMemory: mMemTotalScale = ,,mMemTotalScale = "
                        + this.memScale
                        + ",,realMemTotal = "
                        + Formatter.formatShortFileSize(context, memTotal)
                        + ",,realMemAvailable = "
                        + Formatter.formatShortFileSize(context, memAvailable)
                        + ",,mMemAvailable = "
                        + Formatter.formatShortFileSize(
                        context,
                        this.displayAvailable));
            }
        }

    }


    /**
     * Receives the chosen-process count and the formatted available memory on the main thread.
     */
    public interface CleanProcessCallback {
        void onCleanFinished(int cleanProcessNum, String displayMemory);
    }
}
