package com.example.wholeprocess.beanHttp.beanBaseFunction;

/**
 * 出港航班统计中的重新确认明细
 */
public class ReconfirmDataPartDetailModel {
}
