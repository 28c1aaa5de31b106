/*
 * Shows progress while DBManager updates the database, then relaunches Splash as a fresh task on
 * success, or after an error or cancel dialog is confirmed. Update callbacks are sent as messages
 * to a Handler built in onCreateView, and handleMessage updates the views from those messages.
 * Stopping the fragment sets m_Stopping and cancels the update; the finish callback that follows
 * is turned into m_Restart instead of a message, and the next onStart starts the update again.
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

import tn.com.misfat.cataloguemisfat2.R;
import tn.com.misfat.cataloguemisfat2.Splash;
import tn.com.misfat.cataloguemisfat2.db.DBManager;

public class UpdateFrag extends Fragment implements DBManager.DBManagerUpdateListener,
                                                    Handler.Callback,
                                                    View.OnClickListener {

    private static final int MSG_UPDATE_START =     0;
    private static final int MSG_UPDATE_PROGRESS =  1;
    private static final int MSG_UPDATE_ERROR =     2;
    private static final int MSG_UPDATE_FINISHED =  3;

    private ProgressBar m_DownloadProgress;
    private TextView m_DownloadPercent;
    private int m_DownloadSize;
    private Handler m_Handler;
    /**
     * Set while the fragment is stopped. Meanwhile the finish callback is not posted, and the
     * update that it ended starts again in onStart.
     */
    private boolean m_Stopping = false;
    /**
     * Set only by a finish callback that arrives while stopped, and cleared by onStart when it
     * restarts the update.
     */
    private boolean m_Restart = false;

    /**
     * OK relaunches Splash with CLEAR_TASK and NEW_TASK, which clears the current task so only
     * Splash remains.
     */
    private void showErrorDialog(int errMsgRes) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error_title)
                .setMessage(errMsgRes)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                        Intent intent = new Intent(getActivity(), Splash.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                })
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.update, container, false);

        m_DownloadProgress = (ProgressBar)result.findViewById(R.id.downloadingProgress);
        m_DownloadPercent = (TextView)result.findViewById(R.id.dldingPercent);

        result.findViewById(R.id.btnCancel).setOnClickListener(this);

        m_Handler = new Handler(this);

        DBManager.getInstance().updateDB(this);

        return result;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Cleared before any restart so that the new update's finish callback is delivered
        // normally.
        m_Stopping = false;
        // After the first onCreateView, m_Restart is still false, so onStart does not start the
        // update a second time.
        if (m_Restart) {
            m_Restart = false;
            DBManager.getInstance().updateDB(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The flag is set before cancelling, so the onUpdateFinished caused by this cancel is
        // dropped and no dialog or restart fires while stopped; the update starts again in
        // onStart.
        m_Stopping = true;

        DBManager.getInstance().cancelUpdateDB(true);
    }

    @Override
    public void onClick(View view) {
        // The cancel button is the only view wired to this listener, so the view ID is not
        // checked.
        DBManager.getInstance().cancelUpdateDB(true);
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
                // Rounded percent of progress over size: 300 of 1200 gives 25%.
                m_DownloadPercent.setText((int)(Math.round((double)message.arg1 / m_DownloadSize * 100)) + "%");
                break;
            case MSG_UPDATE_ERROR:
                showErrorDialog(R.string.download_error);
                break;
            case MSG_UPDATE_FINISHED:
                // A nonzero arg1 means canceled, which shows the cancel dialog; it relaunches
                // Splash on OK like the error dialog.
                if (message.arg1 != 0) {
                    showErrorDialog(R.string.download_canceled);
                }
                else {
                    m_DownloadPercent.setText("100%");
                    // Success also relaunches Splash as a new task, clearing the task that holds
                    // this fragment.
                    Intent i = new Intent(getActivity(), Splash.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    @Override
    public void onUpdateStart(int fileSize) {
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
        // m_Stopping is read when the callback arrives, so a finish that follows the cancel in
        // onStop becomes a pending restart instead of a dialog.
        if (!m_Stopping) {
            m_Handler.sendMessage(Message.obtain(m_Handler, MSG_UPDATE_FINISHED, canceled ? 1 : 0, 0));
        }
        else {
            m_Restart = true;
        }
    }
}
