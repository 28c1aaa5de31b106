/*
 * Takes a search term from one of two text fields and, when that field's result button is clicked,
 * hands it to MainActivity's matching screen: reference search or cross search. A term shorter
 * than two characters is refused with a small alert instead. The fields are looked up in
 * onCreateView and read only in onClick, so the view must exist before any click.
 */
package tn.com.misfat.cataloguemisfat2.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import tn.com.misfat.cataloguemisfat2.MainActivity;
import tn.com.misfat.cataloguemisfat2.R;

public class Search extends Fragment implements View.OnClickListener {

    private EditText m_SearchRef;
    private EditText m_SearchCross;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.search, container, false);

        m_SearchRef = (EditText)result.findViewById(R.id.searchRef);
        m_SearchCross = (EditText)result.findViewById(R.id.searchCross);

        result.findViewById(R.id.resultRefs).setOnClickListener(this);
        result.findViewById(R.id.resultCross).setOnClickListener(this);

        return result;
    }

    @Override
    public void onClick(View view) {
        // Both cases cast the host to MainActivity, so this fragment only works inside that
        // activity; clicks from any other view fall through and do nothing.
        switch (view.getId()) {
            case R.id.resultRefs:
                // Needs at least two characters, with spaces counted since nothing is trimmed: "A"
                // or an empty field shows the alert, while "AB" starts the search.
                if (m_SearchRef.getText().toString().length() > 1) {
                    ((MainActivity)getActivity()).showSearchForMisfatRef(m_SearchRef.getText().toString());
                }
                else {
                    showLowCharsCountAlert();
                }
                break;
            case R.id.resultCross:
                if (m_SearchCross.getText().toString().length() > 1) {
                    ((MainActivity)getActivity()).showSearchForCross(m_SearchCross.getText().toString());
                }
                else {
                    showLowCharsCountAlert();
                }
                break;
        }
    }

    /**
     * Builds an alert with only an OK button; it closes on OK, on back or on a touch outside, and
     * nothing else happens when it closes.
     */
    private void showLowCharsCountAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.search_chars_count_low)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }
}
