package com.evvalio.appinbox.sessions;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvalio.appinbox.sessions.events.SessionEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** This class handles the storage/retrieval of binaries to a SQLite database. */
public class SqliteObjectPersistor<T extends SessionEvent> extends SQLiteOpenHelper {
    private static final String TAG = SqliteObjectPersistor.class.getSimpleName();

    /**
     * Limits the rows loaded by readItems. writeObject appends to the in-memory list without this
     * cap.
     */
    public static final int MAX_IN_MEMORY_ITEMS = 50;
    private final String mName;
    private final List<T> mItems;
 
    public SqliteObjectPersistor(Context context, String name) throws IOException {
        // The database file and its table share the name "tf_" + name, at schema version 1.
        super(context, "tf_" + name, null, 1);
        mName = "tf_" + name;
        // Loads up to MAX_IN_MEMORY_ITEMS stored rows and deletes any that fail to deserialize.
        mItems = readItems();
    }

    /**
     * Reads item off database
     */
    private synchronized List<T> readItems() throws IOException {
        // The cursor is null when the query threw SQLException, which yields an empty list.
        Cursor cursor = queryItems();
        List<T> items = new ArrayList<T>(MAX_IN_MEMORY_ITEMS);

        if (cursor == null) {
            return items;
        }

        // Keep track of the IDs of any items that did not deserialize properly
        // and were corrupt
        StringBuilder corruptItems = new StringBuilder();

        if (cursor.getCount() > 0) {
            final int idIndex = cursor.getColumnIndex("id");
            final int dataIndex = cursor.getColumnIndex("data");

            // Deserialize all the items in the cursor
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
            	int id = cursor.getInt(idIndex);
                // addItem returns null for any row that fails to deserialize.
                T item = addItem(id, cursor.getBlob(dataIndex));

                if (item != null) {
                	items.add(item);
                } else {
                	// Items can be nulled during deserialization for various reasons (eg: corruption
                	// caused on serialize, corruption later on, header changes). Delete any such 
                	// items so they don't continue to show up.
                	if (corruptItems.length() != 0) {
                		corruptItems.append(',');
                	}
                	corruptItems.append(id);
                }

                cursor.moveToNext();
            }
        }

        cursor.close();

        // Remove any items that were corrupt
        if (corruptItems.length() != 0) {
        	// Ids are joined as, for example, "3,7" for the IN clause and deleted in one
        	// statement.
        	removeObjects(corruptItems.toString());
        }

        return items;
    }

    /**
     * Deserialize the object stored in data and re-populate the corresponding
     * in-memory object
     *
     * @param id
     *            of the persistent item
     * @param data
     *            binary data that we wish to deserialize
     * @return the deserialized item, or null if it could not be deserialized
     */
    @SuppressWarnings("unchecked")
	private T addItem(int id, byte[] data) throws IOException {
        T object = null;

        // Deserialize past activity events
        try {
            // Any failure here, including a null result, a class that is not a SessionEvent or a
            // corrupt stream, is swallowed and yields null.
            final ObjectInputStream pastActivities = 
                            new ObjectInputStream(new ByteArrayInputStream(data));
            object = (T) pastActivities.readObject();
            // Attaches the row id so the item can later be deleted from the table.
            object.setPersistentId(id);
            pastActivities.close();
        } catch (ClassNotFoundException e) {
        } catch (Throwable e) {

        }

        return object;
    }

    /**
     * Queries events from the database
     *
     * @return Cursor with all the events
     */
    private Cursor queryItems() {
        try {
            final SQLiteDatabase db = getReadableDatabase();
            // LIMIT MAX_IN_MEMORY_ITEMS with no ORDER BY clause.
            return db.query(mName, null, null, null, null, null, null, String.valueOf(MAX_IN_MEMORY_ITEMS));
        } catch (SQLException e) {
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            final String exec = String.format("CREATE TABLE IF NOT EXISTS %s " +
                " (id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB NOT NULL);", mName);
            db.execSQL(exec);
        } catch (SQLiteException e) {
            // Rethrown so that opening the database fails instead of continuing without a table.
            throw e;
        }
    }
    
    /** {@inheritDoc} */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising the version passed to super without replacing this method makes opening the
		// database throw.
		throw new UnsupportedOperationException("No upgrade script as there is only 1 version of this db");
	}

	/**
     * Writes an item to the database. This will serialize the object for
     * storage in SQLite then add it to the in-memory list
     *
     * @param object
     *            to store
     * @return 1 if the item was written, 0 otherwise
     */
    public synchronized int writeObject(T object) {
        try {
            // Serialize the object first so you have it as binary
        
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Uses Java serialization. A non-Serializable event throws NotSerializableException,
            // which makes this method return 0.
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(object);
            out.close();

			final byte[] objectBytes = bos.toByteArray();

            // Insert the item into the database
            final SQLiteDatabase db = getWritableDatabase();

            final ContentValues itemValues = new ContentValues(1);

            itemValues.put("data", objectBytes);

            final long insertId = db.insert(mName, null, itemValues);

            // insert returns -1 on failure. The object is then neither given an id nor added to
            // memory.
            if (insertId == -1) {
                return 0;
            }
            
            // The id is set before the object is added, so later removals can find its row.
            object.setPersistentId(insertId);
            mItems.add(object);
            return 1;          
        } catch(IOException ioe){
			return 0;
        }catch (Exception e){
			return 0;
        }
    }
    
    public synchronized int writeObjects(T[] objects) {
    	int count = 0;
    	for (T object : objects) {
    		count += writeObject(object);
    	}
        return count;
    }

    /**
     * Removes a single object from the database and in-memory list
     *
     * @param object
     *            to remove
     * @return number of objects removed
     */
    public synchronized int removeObject(T object) {

        // Removal needs both membership in the in-memory list and a persisted id (not -1).
        if (mItems.remove(object) && object.getPersistentId() != -1) {
            return removeObjects(new String[]{String.valueOf(object.getPersistentId())});
        }
        return 0;
    }

    /**
     * Removes a list of event from the database and the in-memory list.
     *
     * @param events
     *            to be removed
     * @return number of items removed from the database, or -1 if none had a persistent id
     */
    public synchronized int removeObjects(T[] events) {
    	int itemCount;
        // Events with id -1 are skipped. If none have an id, nothing is removed, even from memory,
        // and -1 is returned.
        String deleteIds = getIdsString(events);
        
        if (deleteIds.length() != 0) {
        	// Remove the events from the database
        	itemCount = removeObjects(deleteIds);
        	
        	// Remove from the list in-memory
			mItems.removeAll(Arrays.asList(events));

        	// Re-read items to drop any corrupt entries
        	readItemSafely();

        } else {
        	itemCount = -1;
        }

        return itemCount;
    }

    /**
     * Takes a list of items and concatenate the persistent ids into a
     * comma-delimited string
     * 
     * @param events
     *            to convert into string
     * @return list of persistent ids, separated by commas
     */
    private static <T extends SessionEvent> String getIdsString(T[] events) {
    	StringBuilder deleteIds = new StringBuilder();
        for (T e : events) {
        	final long persistentId = e.getPersistentId();

        	if (persistentId != -1) {
        		if (deleteIds.length() != 0) {
        			deleteIds.append(',');
        		}
        		deleteIds.append(String.valueOf(persistentId));
        	}
        }
        return deleteIds.toString();
    }
    
    /**
     * Helper method to load items from the database without throwing an IOException
     */
    private void readItemSafely() {
        try {
			readItems();
		} catch (IOException e) {
			// Ignore
		}
    }
    
    /**
     * Remove array of object ids  from the database
     *
     * @param ids
     *            of events to remove
     * @return the number of entries removed
     */
    private int removeObjects(String[] ids) {
    	final String where = "id=?";
        int count = 0;

        final SQLiteDatabase db = getWritableDatabase();

        // If any delete throws, the transaction ends without being marked successful, so SQLite
        // rolls back every delete made in this call.
        try {
        	// Start a transaction so it doesn't fail mid way through
        	db.beginTransaction();

        	for (String id : ids) {        		
                count += db.delete(mName, where, new String[]{id});        		
            }

        	// Flag the transaction as successful so it will be committed
        	db.setTransactionSuccessful();
        } catch (Exception e) {
        	// Nothing is removed once the transaction rolls back
        	count = 0;
        } finally {
        	// End the transaction, committing it if it was flagged successful
        	db.endTransaction();
        }

        return count;
    }
    
    /**
     * Remove comma-delimited list of ids from the database
     *
     * @param ids
     *            of events to remove
     * @return the number of entries removed
     */
    private int removeObjects(String ids) {

    	try {
    	    final SQLiteDatabase db = getWritableDatabase();
    		// ids is put into the SQL text as it is, so it must be a non-empty comma-separated
    		// list of numbers such as "4,9".
    		return db.delete(mName, "id IN (" + ids + ")", null);
    	} catch (Exception e) {
    	}

    	// Any failure is reported as 0 rows removed.
    	return 0;
    }

    /**
     * Gets the number of items in the in-memory list. To access individual
     * items call getObject()
     *
     * @return number of items
     */
    public synchronized int getObjectCount() {
        return mItems.size();
    }

    /**
     * Returns the item at the supplied index in the in-memory list
     *
     * @param index
     *            of item
     * @return object at index
     */
    public synchronized T getObject(int index) {
        return mItems.get(index);
    }
    
    /**
     * Clear all items from the database and in-memory list
     */
    public synchronized void clear() {
    	// Memory is cleared before the table. If the delete fails, those rows come back on the
    	// next load.
    	mItems.clear();
    	
        try {
            final SQLiteDatabase db = getWritableDatabase();

            db.delete(mName, null, null);
        } catch (Exception e) {            
        }
    }

    /** 
     * Destroy the table containing items. This is generally only called when you want 
     * to ensure no items are persisted for a given account
     */
    public synchronized void destroy() {
    	try {
    		final SQLiteDatabase db = getWritableDatabase();
    		db.execSQL("DROP TABLE IF EXISTS " + mName);
    	} catch (SQLException e) {
    	}
    	
    	// The in-memory list is cleared even when the DROP fails.
    	mItems.clear();
    }
    
}
