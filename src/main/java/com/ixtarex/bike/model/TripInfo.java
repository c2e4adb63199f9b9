package com.ixtarex.bike.model;

/**
 * 行程列表应答（新接口，内容未使用）。
 */
public class TripInfo {
}
