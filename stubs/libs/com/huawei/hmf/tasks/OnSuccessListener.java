// Stand-in for HMS's OnSuccessListener (com.huawei.hmf.tasks): receives a successful task's answer,
// on the main looper.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
