// Stand-in for the Easemob IM SDK 2.x (com.easemob; not served): told of chat events it registered
// for.
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
