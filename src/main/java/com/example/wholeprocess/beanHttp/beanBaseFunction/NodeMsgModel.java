/*
 * Wraps a list of Gson JsonObject entries, one per data record. The list reference is stored and
 * returned as given, so callers share it.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

import com.google.gson.JsonObject;

import java.util.List;

public class NodeMsgModel
{
    public NodeMsgModel(List<JsonObject> nodeDataList)
    {
        this.nodeDataList = nodeDataList;
    }

    private List<JsonObject> nodeDataList; //逐条数据
    public List<JsonObject> getNodeDataList()
    {
        return nodeDataList;
    }
    public void setNodeDataList(List<JsonObject> nodeDataList)
    {
        this.nodeDataList = nodeDataList;
    }
}
