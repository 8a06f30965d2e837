// Stand-in for HMS's OnFailureListener (com.huawei.hmf.tasks): receives a failed task's exception,
// on the main looper.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
