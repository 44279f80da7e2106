// Stand-in for the Umeng update SDK: receives the update dialog's button (5 download, 6 later).
package com.umeng.update;

public interface UmengDialogButtonListener {
    void onClick(int status);
}
