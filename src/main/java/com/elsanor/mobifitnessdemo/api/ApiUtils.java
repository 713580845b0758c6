package com.elsanor.mobifitnessdemo.api;

import android.util.Pair;

import rx.Observable;

public class ApiUtils {

    public interface ApiTask {
        void execute() throws Exception;
    }

    public interface ApiTaskWithResult<T> {
        T execute() throws Exception;
    }

    /**
     * Runs the task; checked exceptions are rethrown wrapped in a RuntimeException, unchecked ones
     * as they are.
     */
    public static void executeWithRuntimeException(ApiTask task) {
        try {
            task.execute();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T executeWithRuntimeExceptionForResult(ApiTaskWithResult<T> task) {
        try {
            return task.execute();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Emits (first, second) once both sources have emitted.
     */
    public static <A, B> Observable<Pair<A, B>> zipInPair(Observable<A> first, Observable<B> second) {
        return Observable.zip(first, second, Pair::new);
    }
}
