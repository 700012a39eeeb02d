/*
 * Turns one JSON bag-node record into a NodeListItem for the detail list. The "node" alias selects
 * a model class from a static table, Gson deserialises the whole record into that class, and six
 * getters are then called by reflection to fill the row. A missing, null or unknown alias yields
 * null.
 */
package com.example.wholeprocess.util;

import com.example.wholeprocess.beanHttp.beanNodeView.AircraftLoadNodeViewModel;
import com.example.wholeprocess.beanHttp.beanNodeView.AircraftUnloadNodeViewModel;
import com.example.wholeprocess.beanHttp.beanNodeView.ArrivalBagToCarouselNodeViewModel;
import com.example.wholeprocess.beanHttp.beanNodeView.ArrivalBagTransportEndNodeModel;
import com.example.wholeprocess.beanHttp.beanNodeView.ArrivalBagTransportStartNodeModel;
import com.example.wholeprocess.beanHttp.beanNodeView.BagTransferNodeViewModel;
import com.example.wholeprocess.beanHttp.beanNodeView.CheckInNodeViewModel;
import com.example.wholeprocess.beanHttp.beanNodeView.NodeListItem;
import com.example.wholeprocess.beanHttp.beanNodeView.OutChuteNodeViewModel;
import com.example.wholeprocess.beanHttp.beanNodeView.ReconfirmNodeViewModel;
import com.example.wholeprocess.beanHttp.beanNodeView.SecurityCheckNodeViewModel;
import com.example.wholeprocess.beanHttp.beanNodeView.SortCompleteNodeViewModel;
import com.example.wholeprocess.beanHttp.beanNodeView.TransportEndNodeViewModel;
import com.example.wholeprocess.beanHttp.beanNodeView.TransportStartNodeViewModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 行李节点记录（node 为节点别名）转为详情页显示的一行；未知节点返回 null
 */
public class BagNodeAnalysis {
    /**
     * Filled once when the class loads and only read afterwards. Keys must match the alias string
     * exactly, case included. Every class listed here must expose the six public String getters
     * used below.
     */
    private static final Map<String, Class<?>> NODE_MODELS = new HashMap<>();

    static {
        NODE_MODELS.put("JD01", CheckInNodeViewModel.class);
        NODE_MODELS.put("JD02", SecurityCheckNodeViewModel.class);
        NODE_MODELS.put("JD03", SortCompleteNodeViewModel.class);
        NODE_MODELS.put("JD04", ReconfirmNodeViewModel.class);
        NODE_MODELS.put("JD05-1", TransportStartNodeViewModel.class);
        NODE_MODELS.put("JD05-2", TransportEndNodeViewModel.class);
        NODE_MODELS.put("JD06", AircraftLoadNodeViewModel.class);
        NODE_MODELS.put("JD07", AircraftUnloadNodeViewModel.class);
        NODE_MODELS.put("JD08-1", ArrivalBagTransportStartNodeModel.class);
        NODE_MODELS.put("JD08-2", ArrivalBagTransportEndNodeModel.class);
        NODE_MODELS.put("JD09", ArrivalBagToCarouselNodeViewModel.class);
        NODE_MODELS.put("JD11", BagTransferNodeViewModel.class);
        NODE_MODELS.put("JD32", OutChuteNodeViewModel.class);
    }

    public static NodeListItem nodeAnalysis(JsonObject node) {
        // A null record, or one without a usable "node" field, returns null.
        if (node == null || !node.has("node") || node.get("node").isJsonNull()) {
            return null;
        }
        Class<?> modelClass = NODE_MODELS.get(node.get("node").getAsString());
        if (modelClass == null) {
            return null;
        }
        // A new Gson is used for each record; JSON fields the model does not declare are skipped.
        Object model = new Gson().fromJson(node, modelClass);
        // Argument order is name, status, time, date, detail, location, and it must match the
        // NodeListItem constructor.
        return new NodeListItem(call(model, "getNodeName"), call(model, "getNodeStatus"), call(model, "getNodeTime"),
                call(model, "getNodeDate"), call(model, "getNodeDetail"), call(model, "getNodeLoc"));
    }

    /**
     * getMethod finds only public no-argument methods, inherited ones included. The result is cast
     * to String, so a getter of another type throws ClassCastException. A missing getter becomes
     * an IllegalStateException whose message is the getter name.
     */
    private static String call(Object model, String getter) {
        try {
            return (String) model.getClass().getMethod(getter).invoke(model);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(getter, e);
        }
    }
}
