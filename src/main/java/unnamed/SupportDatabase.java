package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.CancellationSignal;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

/**
 * Being Closeable, it can be used in try-with-resources; close may throw IOException.
 */
public interface SupportDatabase extends Closeable {

    /**
     Ends a transaction.
     */
    void endTransaction();

    /**
     Executes the query and returns a cursor; the operation can be cancelled through
     {@code signal}.
     */
    Cursor queryWithSignal(SqlQuery query, CancellationSignal signal);

    /**
     Executes the statement with the given bind arguments.
     @param sql the text representing the SQL statement to execute.
     */
    void execSql(String sql, Object[] bindArgs);

    /**
     Begins a transaction.
     */
    void beginTransaction();

    /**
     Updates rows of {@code table}.
     @param table             the table to update.
     @param conflictAlgorithm int value of on conflict algorithms.
     @param values            a map from column names to new column values.
     @param whereClause       the WHERE clause to apply when updating.
     @param whereArgs         the values bound to the ?s in the where clause.
     */
    int updateRows(String table, int conflictAlgorithm, ContentValues values, String whereClause, Object[] whereArgs);

    /**
     Runs the provided SQL and returns a cursor over the result set.
     @param sql The SQL query.
     */
    Cursor queryRaw(String sql);

    /**
     Marks the current transaction as successful.
     */
    void setTransactionSuccessful();

    /**
     * Returns the path as a String.
     */
    String getPath();

    /**
     Begins a transaction in non-exclusive mode.
     */
    void beginTransactionNonExclusive();

    /**
     Runs the provided query and returns a {@link Cursor} over the result set.
     @param query the SQL query to be executed.
     */
    Cursor query(SqlQuery query);

    /**
     Returns whether a transaction is pending.
     */
    boolean inTransaction();

    /**
     Whether the database is currently open.
     */
    boolean isOpen();

    /**
     Returns a list of attached databases.
     */
    List<Pair<String, String>> getAttachedDbs();

    /**
     Executes the statement.
     @param sql the text representing the SQL statement to execute.
     */
    void execSqlNoArgs(String sql);

    /**
     Returns whether Write-Ahead Logging (WAL) is enabled for the database.
     */
    boolean isWriteAheadLoggingEnabled();

    /**
     Compiles the given SQL statement.
     @param sql the text representing the desired SQL statement.
     */
    SqlStatement compileStatement(String sql);
}
