/*
 * Checks a server for a newer build of the app, offers it in a dialog, and downloads and opens the
 * installer. checkUpdate first asks latestStatus for a version code and force flag. Only when that
 * code is higher than the installed one does it fetch full details through latest and pass them to
 * the OnVersionChecked listener. Unforced checks are skipped when the time stored in Pref falls on
 * today's date, and that time is written only when a newer version is found. showNewVersion builds
 * the update dialog, and showNoNewVersion shows a one-button notice.
 */
package com.ellania.toy.helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.download.DownloadCallBack;
import com.ellania.toy.download.DownloadHelper;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.netapi.BaseApi;
import com.ellania.toy.netapi.InfoApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.LogCat;
import com.ellania.toy.utils.Pref;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class UpdateHelper {

    /**
     * Pref key holding the time, in milliseconds, of the last check that found a newer version.
     */
    private static final String last_check_time = "last_check_time";

    /**
     * Passes forceCheck false, so this overload is subject to the once-per-day skip.
     */
    public static void checkUpdate(OnVersionChecked checkListener) {
        checkUpdate(checkListener, false);
    }

    public static void checkUpdate(final OnVersionChecked checkListener, boolean forceCheck) {
        final InfoApi infoApi = new InfoApi();
        if (!forceCheck) {
            // A missing value defaults to 0, which falls on a different day and year than the
            // current clock, so a first check is not skipped.
            long last = Pref.get().getLong(last_check_time, 0L);
            Calendar cal = Calendar.getInstance();
            // Today's day and year are read before cal is reused for the stored time. Both must
            // match because day-of-year alone repeats across years; for example, day 40 of two
            // different years.
            int today = cal.get(Calendar.DAY_OF_YEAR);
            int thisYear = cal.get(Calendar.YEAR);
            cal.setTime(new Date(last));
            if (today == cal.get(Calendar.DAY_OF_YEAR) && thisYear == cal.get(Calendar.YEAR)) {
                LogCat.L.e("Has checked today");
                // Returning here calls no listener method, so callers get no callback for a
                // skipped check.
                return;
            }
        }
        BaseApi.Listener<ToyResponse> listener = new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                // The response payload is parsed into VersionInfo, which supplies only the version
                // code and the force flag.
                final VersionInfo vi = GsonHelper.fromJson(data.data, VersionInfo.class);
                if (vi.version_code > SystemUtil.getVersionCode()) {
                    // Saved only when an update exists, so a check that finds nothing or fails
                    // does not block another attempt the same day.
                    Pref.get().put(last_check_time, System.currentTimeMillis());
                    // The second request fetches the full Version record, while isForce comes from
                    // the first response. Only success is overridden here, so a failure of this
                    // request reaches no checkListener method.
                    infoApi.latest(new ToyNetResponseListener() {
                        @Override
                        public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                            super.onRequestSucceed(request, data);
                            Version vs = GsonHelper.fromJson(data.data, Version.class);
                            checkListener.onNewVersion(vs, vi.isForce);
                        }
                    });
                } else {
                    checkListener.onNoNewVersion();
                }
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
                // Transport errors and server-reported failures both end in onGetVersionFailed.
                checkListener.onGetVersionFailed();
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
                checkListener.onGetVersionFailed();
            }
        };
        infoApi.latestStatus("android", listener);
    }

    /**
     * Does nothing for a null context. The version code is checked again, so a Version that is
     * null or not newer falls through to showNoNewVersion.
     */
    public static void showNewVersion(final Context context, final Version vs, boolean isForce) {
        if (context != null) {
            if (vs != null && vs.version_code > SystemUtil.getVersionCode()) {
                AlertDialog.Builder builer = new AlertDialog.Builder(context);
                builer.setMessage(vs.description);
                // A forced update cannot be dismissed with back or an outside touch, which leaves
                // only the two buttons.
                builer.setCancelable(!isForce);
                builer.setTitle(ResUtil.getString(R.string.find_new_version));
                builer.setPositiveButton(ResUtil.getString(R.string.update_now),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Downloading needs mounted external storage; otherwise only a
                                // toast is shown.
                                if (Environment.getExternalStorageState().equals(
                                        Environment.MEDIA_MOUNTED)) {

                                    DownloadHelper downloadHelper = new DownloadHelper();
                                    // Every download writes to the same fixed file name in the
                                    // storage root, replacing any earlier copy.
                                    final File file = new File(Environment
                                            .getExternalStorageDirectory(), "temp.apk");

                                    final ProgressDialog pd = new ProgressDialog(context);
                                    // The progress dialog cannot be cancelled, so it stays open
                                    // until onSuccess or onFailure dismisses it.
                                    pd.setCancelable(false);
                                    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    pd.setMessage(ResUtil.getString(R.string.is_update));
                                    pd.show();

                                    downloadHelper.download(vs.url, file.getAbsolutePath(), new DownloadCallBack<File>() {
                                        @Override
                                        public void onLoading(long count, long current) {
                                            // Multiplying before dividing keeps precision in long
                                            // arithmetic; for example, current 512 of count 2048
                                            // gives 51200 / 2048 = 25 percent.
                                            int process = (int) (current * 100 / count);
                                            pd.setProgress(process);
                                            super.onLoading(count, current);
                                        }

                                        @Override
                                        public void onSuccess(File t) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                            // ACTION_VIEW with the APK MIME type hands the
                                            // downloaded file to the package installer.
                                            intent.setDataAndType(Uri.fromFile(t),
                                                    "application/vnd.android.package-archive");
                                            context.startActivity(intent);
                                            pd.dismiss();
                                            super.onSuccess(t);
                                        }

                                        @Override
                                        public void onFailure() {
                                            // A failed download only closes the progress dialog;
                                            // no message is shown.
                                            pd.dismiss();
                                        }
                                    });

                                } else {
                                    Toast.makeText(context, ResUtil.getString(R.string.sdcard_error),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                if (isForce) {
                    builer.setNegativeButton(ResUtil.getString(R.string.leave),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // In a forced update, leaving ends the whole process instead
                                    // of just closing the dialog.
                                    System.exit(0);
                                }
                            });
                } else {
                    builer.setNegativeButton(ResUtil.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
                Dialog dialog = builer.create();
                dialog.show();
            } else {
                showNoNewVersion(context, vs);
            }
        }
    }

    public static void showNoNewVersion(Context context, Version vs) {
        // Shown only when there is no version or it is not newer, the same condition under which
        // showNewVersion falls back here.
        if (vs == null || vs.version_code <= SystemUtil.getVersionCode()) {
            DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
                @Override
                public String getNegativeHint() {
                    // Returns null for the negative hint in place of the base callback's value.
                    return null;
                }
            };
            DialogUtils.showConfirm(context, ResUtil.getString(R.string.your_are_latest), null, callback);
        }
    }

    /**
     * Filled by Gson from the latest response; version_code is what both dialogs compare with the
     * installed version.
     */
    public static class Version {
        public String version;
        public String url;
        public int version_code;
        public String description;
    }

    /**
     * Filled by Gson from the latestStatus response during the first step of checkUpdate.
     */
    public static class VersionInfo {
        public boolean isForce;
        public int version_code;
    }

    /**
     * Receives the outcome of checkUpdate.
     */
    public interface OnVersionChecked {
        void onNewVersion(Version v, boolean isForce);

        void onGetVersionFailed();

        void onNoNewVersion();
    }
}
