// Stand-in for HMS JOS's JosAppsClient (com.huawei.hms.jos): init succeeds (its task's success
// listener runs on the main looper); there is no Huawei service to register with.
package com.huawei.hms.jos;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

public class JosAppsClient {

    JosAppsClient() {
    }

    public Task<Void> init(AppParams params) {
        return Tasks.fromResult(null);
    }
}
