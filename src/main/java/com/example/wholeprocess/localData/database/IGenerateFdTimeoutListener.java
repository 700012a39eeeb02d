/*
 * Declares one callback, gDeleteTimeoutDatas, taking no arguments and returning nothing.
 */
package com.example.wholeprocess.localData.database;

public interface IGenerateFdTimeoutListener {
    void gDeleteTimeoutDatas();
}
