package minerix;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.WorkerThread;

import java.util.List;
import java.util.Map;

/**
 * Handles the storage of events and connections in a local database.
 */
public class MinerixStore {
    /**
     * Lazily opens the database and wraps it. Methods that change the store are synchronized on
     * this instance.
     */
    public final Context context;

    /**
     * Volatile so that the double-checked creation in getDatabaseHelper publishes a fully built
     * instance to other threads.
     */
    public volatile MinerixDatabase database;


    /**
     * Initializes the Minerix event persistent store.
     *
     * @param context Context to use to open the database
     */
    public MinerixStore(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("must provide valid context");
        }
        this.context = context;
    }

    /**
     * Adds a connection.
     *
     * @param connectionString the connection string to store
     */
    @WorkerThread
    public synchronized void addConnection(String connectionString) {
        getDatabaseHelper().addConnection(connectionString);
    }

    /**
     * Adds an event to the store.
     *
     * @param key          event key, cannot be empty
     * @param segmentation key/values
     * @param count        count
     * @param sum          sum
     * @param timeInfo     pre-calculated timestamp information
     * @throws IllegalArgumentException if key is null or key's length is 0
     */
    @WorkerThread
    public synchronized void addEvent(String key, Map<String, String> segmentation,
                                      int count, double sum, TimeInfo timeInfo) {
        // timeInfo must be non-null; it is read without a check.
        if (key == null || key.length() == 0) {
            throw new IllegalArgumentException("valid key required");
        }
        Event event = new Event(key, segmentation, count, sum,
                timeInfo.getTimestampSeconds(), timeInfo.getOffsetString());
        getDatabaseHelper().addEvent(event);
    }

    /**
     * Gets the number of connections currently stored.
     *
     * @return number of connections stored
     */
    public int getConnectionCount() {
        // The row count is a long, narrowed to int here; a count that could not be read comes back
        // as 0.
        return (int) getDatabaseHelper().getConnectionCount();
    }

    /**
     * Gets the number of events currently stored.
     *
     * @return number of events stored
     */
    public int getEventCount() {
        return (int) getDatabaseHelper().getEventCount();
    }


    /**
     * The first call builds the MinerixDatabase on the calling thread, which opens the database
     * and trims it. Only one instance is ever created per store.
     */
    public MinerixDatabase getDatabaseHelper() {
        if (database == null) {
            synchronized (this) {
                if (database == null) {
                    database = new MinerixDatabase(context);
                }
            }
        }
        return database;
    }

    /**
     * Retrieves the first connection.
     *
     * @return String a connection or null
     */
    @WorkerThread
    public String getFirstConnection() {
        return getDatabaseHelper().getFirstConnection();
    }

    public SQLiteDatabase getWritableDatabase() {
        return getDatabaseHelper().getDatabase();
    }

    @WorkerThread
    public boolean isConnectionTableEmpty() {
        // Also true when counting fails, because countRows returns 0 on error.
        return getDatabaseHelper().getConnectionCount() == 0;
    }

    /**
     * Removes the first connection string from the connection queue
     */
    @WorkerThread
    public synchronized boolean removeFirstConnection() {
        return getDatabaseHelper().removeFirstConnection();
    }

    /**
     * Returns all events that are stored and removes them from the store.
     *
     * @return a list of all previously stored events
     */
    @WorkerThread
    public synchronized List<Event> flushEvents() {
        // Reading and deleting run under the same lock as addEvent, so an event added through this
        // store cannot land between the read and the delete. The delete runs only when at least
        // one event was read.
        List<Event> result = getDatabaseHelper().getAllEvents();
        if (!result.isEmpty()) {
            getDatabaseHelper().removeAllEvents();
        }
        return result;
    }
}
