/*
 * Starts the database update from onCreateView with this fragment as listener, and passes each
 * update callback, which may arrive on another thread, through a Handler into handleMessage, where
 * the views are changed. Each callback is sent as one message code, with its integer in arg1: file
 * size, progress, error code, or 1 or 0 for canceled. The cancel button and onBackPressed both ask
 * DBManager to cancel, with true and false respectively.
 */
package tn.com.misfat.cataloguemisfat2.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import tn.com.misfat.cataloguemisfat2.MainActivity;
import tn.com.misfat.cataloguemisfat2.R;
import tn.com.misfat.cataloguemisfat2.db.DBManager;

/**
 * First-run download screen. It shows database download progress, opens MainActivity and finishes
 * the host activity on success, and on error or cancel shows a dialog whose OK finishes it.
 */
public class SplashDownloading extends Fragment implements  DBManager.DBManagerUpdateListener,
                                                            Handler.Callback,
                                                            View.OnClickListener {

    /**
     * Message codes, one per update callback; handleMessage switches on them.
     */
    private static final int MSG_UPDATE_START = 0;
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_UPDATE_ERROR = 2;
    private static final int MSG_UPDATE_FINISHED = 3;

    private ProgressBar m_DownloadProgress;
    private TextView m_DownloadPercent;
    /**
     * Total size from the start message, used as the divisor for the percent label.
     */
    private int m_DownloadSize;

    private Handler m_Handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.splash_download, container, false);

        m_DownloadProgress = (ProgressBar)result.findViewById(R.id.downloadingProgress);
        m_DownloadPercent = (TextView)result.findViewById(R.id.dldingPercent);

        result.findViewById(R.id.btnCancel).setOnClickListener(this);

        // The Handler is bound to the thread that runs onCreateView, the main thread, and is made
        // before updateDB so that early callbacks already have it.
        m_Handler = new Handler(this);

        DBManager.getInstance().updateDB(this);

        return result;
    }

    private void showErrorDialog(int errMsgRes) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error_title)
                .setMessage(errMsgRes)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                        getActivity().finish();
                    }
                })
                .show();
    }

    @Override
    public void onUpdateStart(int fileSize) {
        // The size travels in arg1; arg2 is not used by any of these messages.
        m_Handler.sendMessage(Message.obtain(m_Handler, MSG_UPDATE_START, fileSize, 0));
    }

    @Override
    public void onUpdateProgress(int progress) {
        m_Handler.sendMessage(Message.obtain(m_Handler, MSG_UPDATE_PROGRESS, progress, 0));
    }

    @Override
    public void onUpdateError(int errCode) {
        m_Handler.sendMessage(Message.obtain(m_Handler, MSG_UPDATE_ERROR, errCode, 0));
    }

    @Override
    public void onUpdateFinished(boolean canceled) {
        // The boolean is packed as 1 for canceled and 0 otherwise, and handleMessage reads it back
        // as arg1 != 0.
        m_Handler.sendMessage(Message.obtain(m_Handler, MSG_UPDATE_FINISHED, canceled ? 1 : 0, 0));
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean handled = true;

        switch (message.what) {
            case MSG_UPDATE_START:
                m_DownloadSize = message.arg1;
                m_DownloadProgress.setMax(message.arg1);
                break;
            case MSG_UPDATE_PROGRESS:
                m_DownloadProgress.setProgress(message.arg1);
                // Percent is progress over size, rounded: 512 of 2048 gives 25%, and 1 of 3 gives
                // 33.33, rounded to 33%.
                m_DownloadPercent.setText((int)(Math.round((double)message.arg1 / m_DownloadSize * 100)) + "%");
                break;
            case MSG_UPDATE_ERROR:
                showErrorDialog(R.string.download_error);
                break;
            case MSG_UPDATE_FINISHED:
                // A canceled download ends in the cancel dialog, whose OK finishes the activity,
                // in the same way as the error path.
                if (message.arg1 != 0) {
                    showErrorDialog(R.string.download_canceled);
                }
                else {
                    m_DownloadPercent.setText("100%");
                    Intent i = new Intent(getActivity(), MainActivity.class);
                    startActivity(i);
                    // Back from MainActivity must not return to this finished download.
                    getActivity().finish();
                }
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                // The button cancels with true while back cancels with false; DBManager decides
                // what the flag changes.
                DBManager.getInstance().cancelUpdateDB(true);
                break;
        }
    }

    /**
     * Not a Fragment callback, so it runs only when the host activity forwards its back press
     * here.
     */
    public void onBackPressed() {
        DBManager.getInstance().cancelUpdateDB(false);
    }
}
