/*
 * Names the vehicle and data kinds whose tasks the data-collection screens query.
 */
package com.example.wholeprocess.dataCollection;

/**
 * 车机数据采集的任务种类：传送带车、平台车、货物拖车、前场拖车、货物交接、外场数据
 */
public enum DataCollectionType {
    BeltCar,
    PlatformCar,
    LogDrawCar,
    BagDrawCar,
    Handover,
    OutSide
}
