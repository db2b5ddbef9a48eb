/*
 * Dialog fragment that offers an app upgrade. It shows the new version name and upgrade log from
 * UpdateHelper, and on install it starts DownloadService with the download URI. The forceUpdate
 * argument, set by newInstance and read in onCreate, decides whether the dialog can be cancelled
 * and whether the later button shows. A local broadcast receiver, registered in onCreate and
 * removed in onDestroy, relabels the install button when the download-complete action arrives.
 * Views are looked up in onViewCreated and wired in onActivityCreated, which relies on both the
 * views and the dialog window already existing.
 */
package com.valbero.html5.upgrade;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.util.PermissionChecker;
import com.valbero.html5.R;
import com.valbero.html5.service.DownloadService;
import com.valbero.html5.utils.ToastUtils;
import com.valbero.html5.utils.UpdateHelper;

public final class UpgradeDialog extends AppCompatDialogFragment implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * When true, the user cannot leave the dialog: back and outside touches do not cancel it, and
     * the later button is hidden.
     */
    private boolean forceUpdate;

    private TextView logView, installButton, laterButton;

    public static UpgradeDialog newInstance(boolean forceUpdate) {
        UpgradeDialog dialog = new UpgradeDialog();
        Bundle args = new Bundle();
        // This key must match the one read back in onCreate(Bundle); when it is missing, forceUpdate
        // stays false.
        args.putBoolean("force_update", forceUpdate);
        if (dialog.isAdded()) {
            throw new IllegalStateException("Fragment already active");
        } else {
            dialog.setArguments(args);
            return dialog;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args;
        if ((args = getArguments()) != null) {
            forceUpdate = args.getBoolean("force_update");
        }
        // Registered here and unregistered in onDestroy(), so the receiver lives only as long as the
        // fragment.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter("com.valbero.html5.ACTION_UPGRADE_COMPLETE"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //仅在界面处于resumed状态时更新按钮文字
            if (isResumed()) {
                // A broadcast that arrives while the dialog is not resumed is dropped, so the
                // button keeps its downloading label.
                installButton.setText(R.string.download_complete);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upgrade_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logView = view.findViewById(R.id.upgradeLog);
        installButton = view.findViewById(R.id.downloadInstall);
        laterButton = view.findViewById(R.id.upgradeLater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width is 90% of the screen, for example 972 px on a 1080 px wide display, and the
        // height wraps the content.
        getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().setCancelable(!forceUpdate);
        getDialog().setCanceledOnTouchOutside(!forceUpdate);
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the install button
        // stays in the same place.
        laterButton.setVisibility(forceUpdate ? View.INVISIBLE : View.VISIBLE);
        //更新日志
        String log = new StringBuilder(getResources().getString(R.string.app_name)).append(" ")
                .append(UpdateHelper.getNewVersionName(getActivity())).append(":\n\n").append(UpdateHelper.getUpgradeLog(getActivity())).toString();
        logView.setText(log);
        // Lets a long log scroll inside the TextView itself.
        logView.setMovementMethod(new ScrollingMovementMethod());
        //下载安装
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the permission is missing, nothing starts here. A later grant in
                // onRequestPermissionsResult clicks this button again to continue.
                if (PermissionChecker.checkStoragePermission(getActivity())) {
                    String downloadUri = UpdateHelper.getDownloadUri(getActivity());
                    // An empty or missing URI ends with a failure toast, and no service is
                    // started.
                    if (TextUtils.isEmpty(downloadUri)) {
                        ToastUtils.show(R.string.download_failure);
                    } else {
                        Intent intent = new Intent(getActivity(), DownloadService.class);
                        intent.putExtra("download_uri", downloadUri);
                        getActivity().startService(intent);
                        // This label stays until the completion broadcast replaces it while the
                        // dialog is resumed.
                        installButton.setText(R.string.button_downloading);
                    }
                }
            }
        });
        //下次安装
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 1, each granted storage entry repeats the install click so the download
        // starts without another tap. Any other entry shows a download-stopped toast.
        if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                //用户同意存储权限 继续下载apk
                if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    installButton.performClick();
                } else {
                    ToastUtils.show(R.string.download_stop);
                }
            }
        }
    }
}
