/*
 * Caches a list row's four views, stored as the row's tag so recycled rows skip view lookups.
 */
package com.evdatec.emumy.fighterking;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

//定義一個ViewHolder的Tag 持有者 使每一個listview 每一次item 都能夠指到不同的資料
public final class ViewHolder {
    public ImageView iconView;
    public TextView nameView;
    public TextView descView;
    public Button startButton;
}
