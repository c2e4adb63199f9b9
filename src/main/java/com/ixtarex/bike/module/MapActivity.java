/*
 * Declares an activity that adds nothing to BaseActivity.
 */
package com.ixtarex.bike.module;

public class MapActivity extends BaseActivity {
}
