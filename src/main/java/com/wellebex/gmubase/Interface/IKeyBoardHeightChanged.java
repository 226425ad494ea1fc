package com.wellebex.gmubase.Interface;

/** Told the soft keyboard's height in pixels whenever it changes; 0 when it closes. */
public interface IKeyBoardHeightChanged {
    void onChanged(int heightPx);
}
