package com.ixtarex.bike.modelold;

/**
 * 还车时附带的信标信息（内容由写入方决定）。
 */
public class BeaconInfo {
}
