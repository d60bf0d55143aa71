/*
 * Receives a command's returned bytes on success, or an integer error code on failure.
 */
package com.obvania.bt.btusb.Command;

public interface CommandCallBack {
    //回调：成功
    void onSuccess(byte[] data);
    //回调：失败
    void onFailure(int errorCode);
}
