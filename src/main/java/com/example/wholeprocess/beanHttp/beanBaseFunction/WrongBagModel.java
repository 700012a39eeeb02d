/*
 * Read-only response holding two independent groups of wrong bags. The aircraft-load group has bag
 * codes, single-load bags and the related load tasks. The reconfirm group has bag codes only.
 * Either group, and any list inside it, is null when not filled, so each level needs a null check
 * before iteration.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

import com.example.wholeprocess.beanHttp.beanAircraftLoad.AircraftLoadTaskDbModel;

import java.util.List;

/**
 * 航班错装/错拉行李（api/CommonBag/GetWrongBagListByManifestCode 等）
 */
public class WrongBagModel {
    private AircraftLoadWrongBagModel aircraftLoadWrongBagData;
    private ReconfirmWrongBagModel reconfirmWrongBagData;

    public AircraftLoadWrongBagModel getAircraftLoadWrongBagData() {
        return aircraftLoadWrongBagData;
    }

    public ReconfirmWrongBagModel getReconfirmWrongBagData() {
        return reconfirmWrongBagData;
    }

    /**
     * 装机错误：错装行李号，以及对应的单件装机行李和装机任务
     */
    public static class AircraftLoadWrongBagModel {
        private List<String> bagCodeList;
        private List<String> singleLoadBagList;
        /**
         * Elements are AircraftLoadTaskDbModel, the one type imported from the aircraft-load
         * package.
         */
        private List<AircraftLoadTaskDbModel> taskList;

        public List<String> getBagCodeList() {
            return bagCodeList;
        }

        public List<String> getSingleLoadBagList() {
            return singleLoadBagList;
        }

        public List<AircraftLoadTaskDbModel> getTaskList() {
            return taskList;
        }
    }

    /**
     * 装车（重新确认）错误的行李号
     */
    public static class ReconfirmWrongBagModel {
        private List<String> bagCodeList;

        public List<String> getBagCodeList() {
            return bagCodeList;
        }
    }
}
