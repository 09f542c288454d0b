package com.easefun.polyvsdk.vo.log;

/**
 * 统计信息基类，随日志一起传递
 */
public class PolyvStatisticsBase {
}
