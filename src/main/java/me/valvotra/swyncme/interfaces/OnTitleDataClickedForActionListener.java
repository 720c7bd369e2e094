/*
 * Two click callbacks: one passes an Intent, the other passes nothing.
 */
package me.valvotra.swyncme.interfaces;

import android.content.Intent;

public interface OnTitleDataClickedForActionListener {
    void onTitleDataClicked(Intent data);
    void onMoreInfoAddClicked();
}
