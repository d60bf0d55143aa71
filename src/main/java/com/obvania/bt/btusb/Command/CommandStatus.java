/*
 * States a Command passes through: not sent, in progress, succeeded, failed.
 */
package com.obvania.bt.btusb.Command;

public enum CommandStatus {

    /**
     * 未操作
     */
    NOT,
    /**
     * 操作中
     */
    Executing,
    /**
     * 操作成功
     */
    OK,
    /**
     * 操作失败
     */
    Error

}
