// Stand-in for the base library's Application class, which no registry serves: the app's
// Application extends it and names itself through getAppCode().
package com.base;

import android.app.Application;

public abstract class BaseApplication extends Application {

    public abstract String getAppCode();
}
