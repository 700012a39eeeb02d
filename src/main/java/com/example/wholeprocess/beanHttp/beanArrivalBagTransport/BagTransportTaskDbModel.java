package com.example.wholeprocess.beanHttp.beanArrivalBagTransport;

/**
 * 到港行李运输任务（Transport/GetArrivalBagTransportTask）
 */
public class BagTransportTaskDbModel {
}
