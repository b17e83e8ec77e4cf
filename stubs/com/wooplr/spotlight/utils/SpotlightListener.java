// Stand-in for the spotlight library, which no registry serves: the callback a spotlight calls
// when the user taps it.
package com.wooplr.spotlight.utils;

public interface SpotlightListener {

    void onUserClicked(String usageId);
}
