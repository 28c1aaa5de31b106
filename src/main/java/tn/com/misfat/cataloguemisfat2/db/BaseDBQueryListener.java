/*
 * Implements every DBManager.DBQueryListener callback as a no-op, so a subclass overrides only the
 * query events it needs.
 */
package tn.com.misfat.cataloguemisfat2.db;

import android.database.Cursor;

import tn.com.misfat.cataloguemisfat2.models.BaseModel;

public class BaseDBQueryListener implements DBManager.DBQueryListener {

	@Override
	public void onDBQueryStarted() {
	}
	
	@Override
	public void onDBQueryResultReceived(int resultCount) {
	}
	
	@Override
	public boolean onDBQueryRowReceived(Cursor cursor) {
		// Returning false makes DBQueryThread skip building a model, so each row reaches
		// onDBQueryRowParseFinished as null.
		return false;
	}
	
	@Override
	public void onDBQueryRowParseFinished(BaseModel model) {
	}
	
	@Override
	public void onDBQueryError(int errorCode) {
	}
	
	@Override
	public void onDBQueryFinished(boolean wasCanceled) {
	}
	
}
