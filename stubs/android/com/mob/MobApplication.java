// Stand-in for the Mob SDK's MobApplication: an Application; no Mob service is set up here.
package com.mob;

import android.app.Application;

/** Base application class of Mob's SDKs. */
public class MobApplication extends Application {
}
