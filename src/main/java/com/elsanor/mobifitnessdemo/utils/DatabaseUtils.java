package com.elsanor.mobifitnessdemo.utils;

import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class DatabaseUtils {

    /**
     * Runs the callable in one database transaction: everything it writes is rolled back if it
     * throws. Any failure is rethrown unchecked.
     */
    public static <T> T callInTransaction(Callable<T> callable) {
        try {
            return TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), callable);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
