/*
 * Asks for the camera runtime permission and reports the outcome to a
 * SushiCameraPermissionReceiver as 1 when the camera may be used or 0 when the user chose to give
 * up. requestPermission stores the receiver and runs checkPermission on the UI thread.
 * checkPermission reports 1 at once when the device is below API 23 or the permission is already
 * held; otherwise it adds a SushiCameraPermissionFragment, whose result comes back through
 * onPermissionResult, or it shows an explanation dialog. A SharedPreferences flag records across
 * launches that a request was made, and a static counter picks between a retry dialog and a dialog
 * that leads to the app settings screen.
 */
package jp.elvevio.sushiCamera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.ContextThemeWrapper;

import jp.elvevio.sushiCamera.activity.SushiCameraPermissionFragment;
import jp.elvevio.sushiCamera.bridge.SushiCameraPermissionReceiver;

// 【使い方】
// インスタンス生成し、 [requestPermission]メソッドにて権限確認を行う
// [OnPermissionResult]を呼んだ時点で完了で一応正常に処理が終了したとする

public class SushiCamera {
    /**
     * Used for permission checks, the fragment transaction, the preferences file and every dialog.
     */
    private Activity mActivity;

    /**
     * Static, so it is shared by every instance for the life of the process; checkPermission
     * resets it to 1 and each retry from the explanation dialog adds one.
     */
    private static int mCameraPermissionRequestCount = 0;   // カメラパーミッション要求回数

    public SushiCamera(Activity activity) {
        mActivity = activity;
    }

    /**
     * Dereferenced by callbackToUnity, so requestPermission must run before any path that reports
     * a result.
     */
    private SushiCameraPermissionReceiver mPermissionReceiver;

    // パーミッションリクエスト（内部処理）
    private void _requestPermission() {
        SushiCameraPermissionFragment fragment = new SushiCameraPermissionFragment();
        // The anonymous receiver routes the fragment's result into onPermissionResult of this
        // instance.
        fragment.setReceiver(new SushiCameraPermissionReceiver() {
            @Override
            public void OnPermissionResult(int result) {
                onPermissionResult(result);
            }
        });
        // Container id 0 adds the fragment without placing it in any view.
        mActivity.getFragmentManager().beginTransaction().add(0, fragment).commit();
    }

    // カメラ機能利用可否の結果通知
    private void callbackToUnity(int result) {
        // Throws NullPointerException if requestPermission has not stored a receiver yet.
        mPermissionReceiver.OnPermissionResult(result);
    }

    // カメラ権限の確認を要求
    public void requestPermission(final SushiCameraPermissionReceiver permissionReceiver) {
        mPermissionReceiver = permissionReceiver;

        // UIスレッドから呼び出し
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkPermission();
            }
        });

    }

    // カメラ機能利用可否のチェック（Android MarshmallowAPI判定）
    private void checkPermission() {
        // Runtime permissions exist only from API 23, so older devices report 1 without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PackageManager.PERMISSION_GRANTED != mActivity.checkSelfPermission(Manifest.permission.CAMERA)) {
                // 説明を表示すべき場合もパーミッションリクエストを行う
                if (mActivity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    // すでにリクエスト済みとして記憶されているか判定
                    if (!isShowRequestPermissionRationaleDone()) {
                        // パーミッションリクエストが行われた事を記憶
                        setIsShowRequestPermissionRationaleDone(true);
                    }
                    _requestPermission();
                    // Set to 1 rather than incremented, so every new checkPermission call restarts
                    // the retry count.
                    mCameraPermissionRequestCount = 1;
                } else {
                    // 拒否された際にすでに一回リクエストしているか判定
                    if (!isShowRequestPermissionRationaleDone()) {
                        // パーミッションリクエストを行う
                        _requestPermission();
                        mCameraPermissionRequestCount = 1;
                    } else {
                        // リクエストは行わずに説明ダイアログのみ表示
                        // onRequestPermissionsResultにコールバックされない
                        showExplanationMessageForInvalidCameraFeature();
                    }
                }
            } else {
                callbackToUnity(1);
            }
        }
        else{
            callbackToUnity(1);
        }
    }

    // カメラ権限リクエスト結果チェック
    public void onPermissionResult(int result) {
        // Example: a first denial arrives with the count at 1 and shows the retry dialog; its OK
        // button requests again and raises the count to 2, so a second denial shows the settings
        // dialog instead.
        if (result == 1) {
            callbackToUnity(result);
        } else {
            // あくまで許可要求を行う場合
            if (mCameraPermissionRequestCount == 1) {
                // ダイアログをさらに再表示するかチェック
                showExplanationMessageForInvalidCameraFeature();
            } else {
                // 直接設定画面遷移を促すように説明を変更
                showExplanationMessageForCameraPermission();
            }
        }
    }

    // 保存領域の取得
    private SharedPreferences getPreferences() {
        // Private mode keeps the file readable only by this app.
        return mActivity.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    private static final String Key_IsShowRequestPermissionRationaleDone              = "Key_IsShowRequestPermissionRationaleDone";
    private static final String preferenceName = "DataSave";

    // 保存されたパーミッション通知ダイアログを処理済みか判定
    private boolean isShowRequestPermissionRationaleDone() {
        return getPreferences().getBoolean(Key_IsShowRequestPermissionRationaleDone, false);
    }

    // カメラ権限リクエスト済み状態を保存
    private void setIsShowRequestPermissionRationaleDone(boolean isDone) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(Key_IsShowRequestPermissionRationaleDone, isDone);
        // apply updates the in-memory values at once, so the next read in checkPermission already
        // sees the flag.
        editor.apply();
    }

    // ダイアログを表示するたびに動的にシステムのバージョンに応じて読み込むテーマを変更する
    private int getAlertThemeId() {
        int themeId;
        // The dialog themes are the platform's own styles. On API 11 and above this value is
        // replaced by one of the themes below.
        themeId = android.R.style.Theme_DeviceDefault_Dialog;
        // The newest check runs first, so API 21 and above take Material even though they also
        // satisfy the Honeycomb check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            themeId = android.R.style.Theme_Material_Light_Dialog;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            themeId = android.R.style.Theme_Holo_Light_Dialog;
        }
        return themeId;
    }

    // 説明通知ダイアログを表示
    private void showExplanationMessageForInvalidCameraFeature() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Resources resources = mActivity.getResources();
                String packName = mActivity.getPackageName();
                // String ids are looked up by name in the app package at run time; getIdentifier
                // returns 0 when no such resource exists.
                int exmessageId =resources.getIdentifier("CAMERA_PERMISSION_DESCRIPTION", "string", packName);
                int okId = resources.getIdentifier("OK_BUTTON", "string", packName);
                new AlertDialog.Builder(new ContextThemeWrapper(mActivity, getAlertThemeId()))
                        .setMessage(exmessageId)
                        .setPositiveButton(okId, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // requestPermissions is only available from API 23, so the OK
                                // button does nothing on older versions.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    _requestPermission();
                                    // Raising the count past 1 makes the next denial go to the
                                    // settings dialog.
                                    mCameraPermissionRequestCount++;
                                }
                            }
                        })
                        .show();
            }
        });
    }

    // 設定画面へ遷移するように説明通知ダイアログを表示
    private void showExplanationMessageForCameraPermission() {
        // Declared final so the Runnable can capture it.
        final String packName = mActivity.getPackageName();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Resources resources = mActivity.getResources();
                int exmessageId =resources.getIdentifier("CAMERA_PERMISSION_REQUIRED", "string", packName);
                int okId = resources.getIdentifier("CANCEL_BUTTON", "string", packName);
                int settingId = resources.getIdentifier("CAMERA_PERMISSION_BUTTON", "string", packName);
                new AlertDialog.Builder(new ContextThemeWrapper(mActivity, getAlertThemeId()))
                    .setTitle("")
                    .setMessage(exmessageId)
                    .setPositiveButton(settingId, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Reports 0 before leaving the app; a grant made later in the settings
                            // screen does not come back through this class.
                            callbackToUnity(0);
                            // アプリの設定画面を起動
                            String appPackageName = mActivity.getApplication().getPackageName();
                            Intent intent = new Intent();
                            // Opening the details screen of this package lets the user turn the
                            // camera permission on by hand.
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + appPackageName));
                            mActivity.startActivity(intent);
                        }
                    })
                    .setNegativeButton(okId, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The cancel button also reports 0, so both buttons end the request
                            // with a result.
                            callbackToUnity(0);
                            dialog.cancel();
                        }
                    })
                    .show();
            }
        });
    }
}
