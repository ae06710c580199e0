package com.st.stm32cube.ide.mcu.livewatch;

/** State of the live watch view. **/
public enum ViewState {
    /** Not debugging **/
    NO_DEBUG,
    /** Debugging but no expressions live **/
    DEBUG,
    /** Debugging and expressions live **/
    DEBUG_LIVE,
    /** Debugging and live polling. **/
    LIVE_POLL,
}
