/*
 * Dialog button listener that forwards a press of the logoff confirmation button to the settings
 * activity's logoff request.
 */
package cn.pelvibex.ximo.activity;

import android.content.DialogInterface;

class LogoffClickListener implements DialogInterface.OnClickListener {

    final SetActivity activity;

    LogoffClickListener(SetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.logoff();
    }

}
