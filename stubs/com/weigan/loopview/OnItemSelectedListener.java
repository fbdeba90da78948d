// Stand-in for the weigan LoopView wheel-picker library (not served by any registry): the selection callback.
package com.weigan.loopview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
