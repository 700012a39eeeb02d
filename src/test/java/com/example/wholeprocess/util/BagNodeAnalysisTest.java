/*
 * Checks BagNodeAnalysis.nodeAnalysis, which turns one bag-log node into a NodeListItem row or
 * returns null for a node it does not handle. rows parses a JSON array with Gson's lenient parser,
 * which accepts the single-quoted, unquoted-key text used here, and keeps the non-null rows in log
 * order.
 */
package com.example.wholeprocess.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.example.wholeprocess.beanHttp.beanNodeView.NodeListItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BagNodeAnalysisTest {

    private static List<NodeListItem> rows(String log) {
        List<NodeListItem> rows = new ArrayList<>();
        JsonArray nodes = JsonParser.parseString(log).getAsJsonArray();
        for (JsonElement node : nodes) {
            NodeListItem row = BagNodeAnalysis.nodeAnalysis((JsonObject) node);
            if (row != null) rows.add(row);
        }
        return rows;
    }

    @Test
    public void turnsEachKnownNodeIntoItsRowInLogOrder() {
        // JD99 is not a handled node and is dropped, so three nodes give two rows.
        List<NodeListItem> rows = rows("[{node:'JD01',t:'2024-05-01 08:10:00',staff:'张三',counter:'A12'},"
                + "{node:'JD99',t:'2024-05-01 08:20:00'},"
                + "{node:'JD06',t:'2024-05-01 10:05:30',staff:'李四',type:'手动',isForce:true}]");
        assertEquals(2, rows.size());
        NodeListItem checkIn = rows.get(0);
        assertEquals("值机", checkIn.getNodeName());
        assertEquals("值机岛：A12", checkIn.getNodeLoc());
        // t is split at the space into a date part and a time part.
        assertEquals("2024-05-01", checkIn.getNodeDate());
        assertEquals("08:10:00", checkIn.getNodeTime());
        // The detail lines are joined with \n, and the location line is repeated in the detail.
        assertEquals("值机岛：A12\n操作人：张三", checkIn.getNodeDetail());
        NodeListItem load = rows.get(1);
        assertEquals("出港装机", load.getNodeStatus());
        // A load node gets the toFindSeat constant as its location instead of a counter.
        assertEquals(NodeListItem.toFindSeat, load.getNodeLoc());
        assertEquals("10:05:30", load.getNodeTime());
        // isForce true shows as 是 in the detail.
        assertEquals("装机类型：手动\n是否错装：是\n操作人：李四", load.getNodeDetail());
    }

    @Test
    public void emptyLogGivesNoRows() {
        assertEquals(0, rows("[]").size());
        // An empty node object yields null instead of a row.
        assertNull(BagNodeAnalysis.nodeAnalysis(new JsonObject()));
    }
}
