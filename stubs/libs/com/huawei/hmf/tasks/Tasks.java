// Stand-in for HMS's Tasks (com.huawei.hmf.tasks): makes the completed tasks the stand-in Huawei
// services answer with.
package com.huawei.hmf.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> fromResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> fromException(Exception exception) {
        return new Task<>(null, exception);
    }
}
