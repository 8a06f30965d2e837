// Stand-in for the Huawei update SDK's ApkUpgradeInfo (com.huawei.updatesdk.service.appmgr.bean):
// an available upgrade, sent as the "updatesdk_update_info" extra. The stand-in check finds none,
// so it makes none.
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
}
