/*
 * Holds the single error display mode, TOAST, that MyThrowableHelper checks.
 */
package com.example.wholeprocess.component;

/**
 * 出错提示方式
 */
public class MyThrowableEnum {
    public enum Mode {
        TOAST
    }
}
