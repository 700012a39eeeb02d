/*
 * Read-only aggregate of one bag's details. It holds scalar values (weight, board, boardNo,
 * bagFrom, operation), a list of properties, a mark record and one nested record per special
 * process, each reached through its getter. Nothing in the class assigns a field, so any getter
 * returns null for a field that was not filled. Callers therefore null-check each nested record
 * before reading its members.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

import com.example.wholeprocess.beanHttp.beanNodeView.BagDamagedViewModel;
import com.example.wholeprocess.beanHttp.beanNodeView.BagExpressViewModel;
import com.example.wholeprocess.beanHttp.beanNodeView.BagPickViewModel;
import com.example.wholeprocess.beanHttp.beanNodeView.LossTagViewModel;
import com.example.wholeprocess.beanHttp.beanNodeView.SpecificPlaceViewModel;
import com.example.wholeprocess.beanHttp.beanNodeView.SpecificReceiveViewModel;
import com.example.wholeprocess.beanHttp.beanNodeView.UrgentBagViewModel;

import java.util.List;

/**
 * 行李详情中的其他信息：重量、板箱、属性及各特殊流程的最新记录
 */
public class OtherMsgModel {
    /**
     * Boxed Double, so it can be null; unboxing it into a double without a check throws
     * NullPointerException.
     */
    private Double weight;
    private String board;
    private String boardNo;
    private String bagFrom;
    private String operation;
    private List<String> bagProps;
    private BagMarkViewModel markMsg;
    private SpecificReceiveViewModel specificReceive;
    /**
     * Unlike the other nested records, this field and its getter keep the ViewModel suffix in
     * their names.
     */
    private SpecificPlaceViewModel specificPlaceViewModel;
    private UrgentBagViewModel urgentMsg;
    private BagPickViewModel bagPickMsg;
    private BagDamagedViewModel damagedMsg;
    private LossTagViewModel lossTagMsg;
    private BagExpressViewModel expressMsg;
    /**
     * Of the three types on these lines, only BagOverSizeViewModel is declared in this class, as
     * the static nested class below.
     */
    private BagImportantPassengerViewModel importantPassengerMsg;
    private BagOverSizeViewModel overSizeMsg;
    private BagVipViewModel vipMsg;

    public Double getWeight() {
        return weight;
    }

    public String getBoard() {
        return board;
    }

    public String getBoardNo() {
        return boardNo;
    }

    public String getBagFrom() {
        return bagFrom;
    }

    public String getOperation() {
        return operation;
    }

    public List<String> getBagProps() {
        return bagProps;
    }

    public BagMarkViewModel getMarkMsg() {
        return markMsg;
    }

    public SpecificReceiveViewModel getSpecificReceive() {
        return specificReceive;
    }

    public SpecificPlaceViewModel getSpecificPlaceViewModel() {
        return specificPlaceViewModel;
    }

    public UrgentBagViewModel getUrgentMsg() {
        return urgentMsg;
    }

    public BagPickViewModel getBagPickMsg() {
        return bagPickMsg;
    }

    public BagDamagedViewModel getDamagedMsg() {
        return damagedMsg;
    }

    public LossTagViewModel getLossTagMsg() {
        return lossTagMsg;
    }

    public BagExpressViewModel getExpressMsg() {
        return expressMsg;
    }

    public BagImportantPassengerViewModel getImportantPassengerMsg() {
        return importantPassengerMsg;
    }

    public BagOverSizeViewModel getOverSizeMsg() {
        return overSizeMsg;
    }

    public BagVipViewModel getVipMsg() {
        return vipMsg;
    }

    /**
     * 超大行李的最新记录
     */
    public static class BagOverSizeViewModel {
        /**
         * A static nested class, so instances need no enclosing OtherMsgModel. Both strings stay
         * null unless filled from outside.
         */
        private String t;
        private String loc;

        public String getT() {
            return t;
        }

        public String getLoc() {
            return loc;
        }
    }
}
