package tn.com.misfat.cataloguemisfat2.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import tn.com.misfat.cataloguemisfat2.Constants;
import tn.com.misfat.cataloguemisfat2.models.BaseModel;

/**
 * Single shared instance. It downloads the database file into the folder given to init() and runs
 * read-only queries on it, each on its own thread. Both worker threads read and write m_Database,
 * m_Updater and m_DBQuery.
 */
public class DBManager {
	private static final String LOCAL_DB_FILE_NAME = "catalogues.sqlite";
	private static final String LOCAL_TEMP_DB_FILE_NAME = "catalogues.sqlite.tmp";
	
	private static DBManager m_Instance = null;
	
	public static DBManager getInstance() {
		if (m_Instance == null) {
			m_Instance = new DBManager();
		}
		
		return m_Instance;
	}
	
	private File m_DBFolder;
	private DownloadThread m_Updater;
	private SQLiteDatabase m_Database;
	private DBQueryThread m_DBQuery;
	
	private DBManager() {
		m_Updater = null;
		m_Database = null;
		m_DBQuery = null;
	}
	
	public void init(File dbFolder) {
		m_DBFolder = dbFolder;
	}
	
	/**
	 * Both file getters require init() first.
	 */
	private File getTempDBFile() {
		if (m_DBFolder == null) {
			throw new IllegalStateException("DB manager not initilazed");
		}
		
		return new File(m_DBFolder, LOCAL_TEMP_DB_FILE_NAME);
	}
	
	private File getDBFile() {
		if (m_DBFolder == null) {
			throw new IllegalStateException("DB manager not initilazed");
		}
		
		return new File(m_DBFolder, LOCAL_DB_FILE_NAME);
	}
	
	// Update database
	public static final int UPDATE_OK = 0;
	public static final int UPDATE_ERROR_OUT_FILE = 1;
	public static final int UPDATE_ERROR_MALFORMED_URL = 2;
	public static final int UPDATE_ERROR_IO = 3;
	public interface DBManagerUpdateListener {
		// Called by the download thread to notify that the update has just started.
		// Contains the approximate size of the file to download
		public void onUpdateStart(int totalDownloadSize);
		// Called by the download thread to notify the download progress.
		// Contains the size of the data read up to this moment
		public void onUpdateProgress(int dataReadSize);
		// Called by the download thread for errors
		public void onUpdateError(int errorCode);
		// Called by the download thread when the download succeeds or is canceled
		public void onUpdateFinished(boolean canceled);
	}
	
	/**
	 * Only one download at a time. The download thread clears m_Updater itself near its end, and
	 * only after that can another update start.
	 */
	public void updateDB(DBManagerUpdateListener listener) {
		if (m_Updater != null) {
			throw new IllegalStateException("An update is already in progress");
		}
		
		m_Updater = new DownloadThread(listener);
		m_Updater.start();
	}
	
	/**
	 * Cancelling only sets a flag that the thread checks between steps, so a blocking read or
	 * connect finishes before it takes effect. With wait, the caller blocks until the thread ends.
	 */
	public void cancelUpdateDB(boolean wait) {
		// Read once: the download thread clears m_Updater itself when it ends.
		DownloadThread updater = m_Updater;
		if (updater != null) {
			updater.cancel();
			if (wait) {
				try {
					updater.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public boolean dbFileExists() {
		return getDBFile().exists();
	}
	
	// Query database
	public static final int QUERY_OK = 0;
	public static final int QUERY_ERROR_OPENING_DATABASE = 1;
	public static final int QUERY_ERROR_RUNNING_QUERY = 2;
	public static final int QUERY_ERROR_CREATING_MODEL = 3;
	public interface DBQueryListener {
		public void onDBQueryStarted();
		public void onDBQueryResultReceived(int resultCount);
		public boolean onDBQueryRowReceived(Cursor cursor);
		public void onDBQueryRowParseFinished(BaseModel model);
		public void onDBQueryError(int errorCode);
		public void onDBQueryFinished(boolean wasCanceled);
	}
	
	/**
	 * Unlike updateDB, this does not reject a running query. m_DBQuery is replaced, so cancelQuery
	 * reaches only the latest query.
	 */
	public synchronized void queryDatabase(String query, Class<? extends BaseModel> modelClass, DBQueryListener listener) {
		Log.d("DBManager", "queryDatabase : query = " + query);
		if (listener == null) {
			throw new IllegalArgumentException("Listener must be provided");
		}
		
		m_DBQuery = new DBQueryThread(query, modelClass, listener);
		m_DBQuery.start();
	}
	
	public void cancelQuery(boolean wait) {
		DBQueryThread query = m_DBQuery;
		if (query != null) {
			query.cancel();
			if (wait) {
				try {
					query.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Clears m_DBQuery only while it is still this query, so an older query that ends does not
	 * clear a newer one, which cancelQuery must still reach.
	 */
	private synchronized void queryEnded(DBQueryThread query) {
		if (m_DBQuery == query) {
			m_DBQuery = null;
		}
	}

	/**
	 * A thread to perform asynchronous download and save the file on the internal storage of the 
	 * application.
	 *
	 */
	private static class DownloadThread extends Thread {
		/**
		 * A custom exception to indicates that the download was cancelled.
		 */
		private static class CancelDownloadException extends Exception {
			private static final long serialVersionUID = 2857949142011051779L;
		}
		
		/**
		 * The size of the buffer used for the files I/O
		 */
		private static final int DOWNLOAD_BUFFER_SIZE = 1024; // 1KB
		
		/**
		 * Indicates if the thread is intended to be cancelled or not.
		 */
		private volatile boolean m_Canceled = false;
		/**
		 * The listener that will be notified of events like download progress, errors, etc...
		 */
		private DBManagerUpdateListener m_Listener = null;
		
		public DownloadThread(DBManagerUpdateListener listener) {
			m_Listener = listener;
		}
		
		/**
		 * Runs on the new thread to perform the download and the files I/O.
		 */
		@Override
		public void run() {
			FileOutputStream out = null;
			HttpURLConnection urlCnx = null;
			byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
			int totalReadSize = 0;
			boolean downloadSuccess = false;
			int errorCode = UPDATE_OK;
			
			// The download goes to a temp file so an interrupted or failed download never replaces
			// the existing database.
			File tempDBFile = DBManager.getInstance().getTempDBFile();
			File dbFile = DBManager.getInstance().getDBFile();
			try {
				// Open the output file
				Log.d("DownloadThread", "Opening out file");
				if (m_Canceled) throw new CancelDownloadException();
				out = new FileOutputStream(tempDBFile);
				
				// Open the connection
				if (m_Canceled) throw new CancelDownloadException();
				Log.d("DownloadThread", "Creating URL");
				URL url = new URL(Constants.DB_URL);
				if (m_Canceled) throw new CancelDownloadException();
				Log.d("DownloadThread", "Opening connection");
				urlCnx = (HttpURLConnection) url.openConnection();
				
				if (m_Canceled) throw new CancelDownloadException();
				Log.d("DownloadThread", "Getting input stream");
				InputStream in = urlCnx.getInputStream();

				if (m_Canceled) throw new CancelDownloadException();
				if (m_Listener != null) {
					// getContentLength() is -1 when the server sends no length, so listeners must
					// accept that value.
					m_Listener.onUpdateStart(urlCnx.getContentLength());
				}
				// Start the I/O
				if (m_Canceled) throw new CancelDownloadException();
				int size;
				Log.d("DownloadThread", "Download start with size = " + urlCnx.getContentLength());
				// read() returns -1 at end of stream. Zero-byte reads are skipped and do not
				// notify progress.
				while ((size = in.read(buffer)) > -1) {
					if (m_Canceled) throw new CancelDownloadException();
					if (size > 0) {
						// Write the file
						out.write(buffer, 0, size);
						if (m_Canceled) throw new CancelDownloadException();
						totalReadSize += size;
						if (m_Listener != null) {
							m_Listener.onUpdateProgress(totalReadSize);
						}
					}
				}
				// I/O end
				if (m_Canceled) throw new CancelDownloadException();
				downloadSuccess = true;
				
			} catch (FileNotFoundException e) {
				// Once the output file is open, this can only be the server's not-found answer.
				errorCode = out == null ? UPDATE_ERROR_OUT_FILE : UPDATE_ERROR_IO;
				e.printStackTrace();
				
			} catch (MalformedURLException e) {
				errorCode =  UPDATE_ERROR_MALFORMED_URL;
				e.printStackTrace();
				
			} catch (IOException e) {
				errorCode = UPDATE_ERROR_IO;
				e.printStackTrace();

			} catch (CancelDownloadException e) {
				// Do nothing
				e.printStackTrace();
			}
			
			// Close the connection
			Log.d("DownloadThread", "Disconnecting");
			// Cleanup runs on every path and must happen before the temp file is renamed.
			if (urlCnx != null) {
				urlCnx.disconnect();
			}
			
			// Close the out file
			Log.d("DownloadThread", "Closing output file");
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// Now move the new file to the final destination
			Log.d("DownloadThread", "Download finished, success = " + downloadSuccess);
			boolean moveSuccess = false;
			if (downloadSuccess == true) {
				try {
					Log.d("DownloadThread", "Moving temp  file to final destination");
					// First delete the destination file if it already exists
					if (dbFile.exists()) {
						// The open database still refers to the old file. It is closed and nulled
						// so the next query reopens the new file. A query still running holds its
						// own reference, so the file stays open under it until its cursor closes.
						synchronized (DBManager.getInstance()) {
							if (DBManager.getInstance().m_Database != null) {
								DBManager.getInstance().m_Database.close();
								DBManager.getInstance().m_Database = null;
							}
						}
						if (dbFile.delete() == false) {
							throw new FileNotFoundException("Cannot delete file " + dbFile.getAbsolutePath());
						}
					}
				
					// Rename the file now
					if (tempDBFile.renameTo(dbFile) == false) {
						throw new FileNotFoundException("Cannot move file " + tempDBFile.getAbsolutePath() + " to " + dbFile.getAbsolutePath());
					}
					
					// Move succeeded
					moveSuccess = true;
					
				} catch (FileNotFoundException e) {
					errorCode = UPDATE_ERROR_OUT_FILE;
					e.printStackTrace();
				}
			}
			Log.d("DownloadThread", "Moving finished, success = " + moveSuccess);
			
			// Cleared before the listener is called, so a callback may start a new update.
			DBManager.getInstance().m_Updater = null;
			Log.d("DownloadThread", "Thread exiting, canceled = " + m_Canceled + ", errorCode = " + errorCode);
			// Exactly one callback is sent: onUpdateFinished(false) on success,
			// onUpdateFinished(true) on cancel, otherwise onUpdateError. A cancel arriving after
			// the download completed still moves the file and reports success.
			if (moveSuccess == true) {
				if (m_Listener != null) {
					m_Listener.onUpdateFinished(false);
				}
			} else {
				// Delte the temp file if it exists
				tempDBFile.delete();
				
				if (m_Canceled) {
					if (m_Listener != null) {
						m_Listener.onUpdateFinished(true);
					}
				} else {
					if (m_Listener != null) {
						m_Listener.onUpdateError(errorCode);
					}
				}
			}
			Log.d("DownloadThread", "Thread finished");
		}
		
		public void cancel() {
			m_Canceled = true;
		}
	}
	
	/**
	 * All listener callbacks run on this worker thread, not the UI thread.
	 */
	private static class DBQueryThread extends Thread {
		private volatile boolean m_Canceled = false;
		private String m_Query;
		private Class<? extends BaseModel> m_ModelClass;
		private DBQueryListener m_Listener;
		
		public DBQueryThread(String query, Class<? extends BaseModel> modelClass, DBQueryListener listener) {
			m_Query = query;
			m_ModelClass = modelClass;
			m_Listener = listener;
		}
		
		@Override
		public void run() {
			if (m_Listener != null) {
				m_Listener.onDBQueryStarted();
			}
			
			// First create the database if it's not already created
			// A canceled state will not be checked here because we want to save the opened database for further use
			SQLiteDatabase db;
			// One query opens it at a time, and a download closes it only outside this block.
			synchronized (DBManager.getInstance()) {
				if (DBManager.getInstance().m_Database == null) {
					try {
						// Opened once, read-only, and kept for later queries. Only a completed
						// download closes it and resets it to null.
						DBManager.getInstance().m_Database = SQLiteDatabase.openDatabase(DBManager.getInstance().getDBFile().getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
					} catch (SQLiteException e) {
						// Every exit path clears m_DBQuery before notifying the listener.
						DBManager.getInstance().queryEnded(this);
						if (m_Listener != null) {
							m_Listener.onDBQueryError(QUERY_ERROR_OPENING_DATABASE);
						}
						e.printStackTrace();
						return;
					}
				}
				// Held until the cursor is closed, so a download that closes the database
				// meanwhile does not close it under this query.
				db = DBManager.getInstance().m_Database;
				db.acquireReference();
			}
			// Now run the query
			if (m_Canceled == true) {
				db.releaseReference();
				DBManager.getInstance().queryEnded(this);
				
				if (m_Listener != null) {
					m_Listener.onDBQueryFinished(m_Canceled);
				}
				return;
			}
			Cursor cursor;
			try {
				cursor = db.rawQuery(m_Query, null);
			} catch (SQLiteException e) {
				db.releaseReference();
				DBManager.getInstance().queryEnded(this);
				if (m_Listener != null) {
					m_Listener.onDBQueryError(QUERY_ERROR_RUNNING_QUERY);
				}
				e.printStackTrace();
				return;
			}
			
			if (m_Canceled == true) {
				DBManager.getInstance().queryEnded(this);
				
				cursor.close();
				db.releaseReference();

				if (m_Listener != null) {
					m_Listener.onDBQueryFinished(m_Canceled);
				}
				return;
			}
			if (m_Listener != null) {
				m_Listener.onDBQueryResultReceived(cursor.getCount());
			}
			
			if (m_Canceled == true) {
				DBManager.getInstance().queryEnded(this);
				
				cursor.close();
				db.releaseReference();

				if (m_Listener != null) {
					m_Listener.onDBQueryFinished(m_Canceled);
				}
				return;
			}
			// Ready to parse the results
			boolean moveToNextSuccess;
			// moveToNextSuccess ends false only when the rows run out. Below, it separates a
			// normal end from a break.
			while ((moveToNextSuccess = cursor.moveToNext())) {
				boolean createModel = true;
				if (m_Listener != null) {
					createModel = m_Listener.onDBQueryRowReceived(cursor);
				}
				if (m_Canceled == true) {
					break;
				}
				
				BaseModel model = null;
				// Create a new model object if required by the listener
				if (createModel == true && m_ModelClass != null) {
					try {
						// Needs an accessible no-argument constructor. Otherwise the error is
						// reported and the row loop stops.
						model = m_ModelClass.newInstance();
					} catch (InstantiationException e) {
						// Stop the query
						if (m_Listener != null) {
							m_Listener.onDBQueryError(QUERY_ERROR_CREATING_MODEL);
						}
						e.printStackTrace();
						break;
					} catch (IllegalAccessException e) {
						// Stop the query
						if (m_Listener != null) {
							m_Listener.onDBQueryError(QUERY_ERROR_CREATING_MODEL);
						}
						e.printStackTrace();
						break;
					}
					
					// Initialize the object fields
					if (m_Canceled == true) {
						break;
					}
					for (int i = 0; i < cursor.getColumnCount(); ++i) {
						String columnName = cursor.getColumnName(i);
						// The type codes come from the model. Any other code leaves that column's
						// field unset.
						switch (model.getFieldTypeForColumnName(columnName)) {
						case BaseModel.FIELD_TYPE_NULL:
							model.setFieldValue(columnName, null);
							break;
							
						case BaseModel.FIELD_TYPE_INTEGER:
							model.setFieldValue(columnName, cursor.getInt(i));
							break;
							
						case BaseModel.FIELD_TYPE_FLOAT:
							model.setFieldValue(columnName, cursor.getDouble(i));
							break;
							
						case BaseModel.FIELD_TYPE_STRING:
							model.setFieldValue(columnName, cursor.getString(i));
							break;
							
						case BaseModel.FIELD_TYPE_BLOB:
							model.setFieldValue(columnName, cursor.getBlob(i));
							break;
						}
						// This break leaves only the column loop. The checks that follow carry the
						// cancel out of the row loop.
						if (m_Canceled == true) {
							break;
						}
					}
					if (m_Canceled == true) {
						break;
					}
				}
				
				if (m_Canceled == true) {
					break;
				}
				
				// Notify the listener that the model is ready
				if (m_Listener != null) {
					m_Listener.onDBQueryRowParseFinished(model);
				}
			}
			cursor.close();
			db.releaseReference();

			DBManager.getInstance().queryEnded(this);
			
			// Not notified when the query stopped on a model creation error
			if ((!moveToNextSuccess || m_Canceled) && m_Listener != null) {
				m_Listener.onDBQueryFinished(m_Canceled);
			}
			Log.d("DBManager", "run : query finished = " + m_Query);
		}
		
		public void cancel() {
			m_Canceled = true;
		}
	}
}
