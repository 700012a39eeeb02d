/*
 * Callbacks returning a board insert result code, the per-board overview list and a deleted-row
 * total.
 */
package com.example.wholeprocess.offlineLoad.database;

import com.example.wholeprocess.offlineLoad.model.BoardsOverview;

import java.util.List;

public interface IGenerateOLManifestListener {
    void gInsertBoard(long result);
    void gGetBoardsOverview(List<BoardsOverview> data);
    void gDeleteBoardAndReconfirmData(int data);
}
