/*
 * Exercises app features from a test screen: creating it sends a fixed test mail, pdf writes a
 * one-paragraph PDF with the CJK font from setChineseFont, and dataCallback walks a logger session
 * through the shared dataManager. Each reply in that callback sends the next command only on
 * success: notify leads to Unlock, unlock to SetConfig, set-config to RequestDataInfo, and data
 * info to a raw read command whose result handlers are empty. Leaving the screen disconnects
 * devices and tears down the BleManager singleton.
 */
package com.dralaro.btusblogger.app_pages;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;
import com.obvania.bluetooth.BleManager;
import com.obvania.bt.AlarmSetting;
import com.obvania.bt.IDataCallback;
import com.obvania.bt.LoggingData;
import com.obvania.bt.btusb.Command.CommandCallBack;
import com.obvania.bt.btusb.DataManager;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.Utils.MailUtil.SendMailUtil;

import java.io.FileOutputStream;
import java.util.List;

public class TestActivity extends Activity {

    private final String TAG = "TestActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // Runs each time the activity is created, so every new instance sends another mail.
        SendMailUtil.send("tester@mail.example","测试","测试");
    }

    //生成pdf
    public void pdf(String title,String filePath) {
        Document doc = new Document();
        try {
            // The writer must be attached before open(); an unwritable path throws here, the
            // paragraph is skipped and the error is only logged.
            PdfWriter.getInstance(doc, new FileOutputStream(filePath));
            doc.open();
            Font font = setChineseFont();
            doc.add(new Paragraph("中国",font));
        }catch (Exception ex){
            Log.e("Test", "pdf: "+ex.toString());
        }
        // Closing sits outside the try so it is reached both after success and after a logged
        // failure.
        doc.close();
    }

    //设置字体
    public Font setChineseFont(){
        BaseFont bfChinese = null;
        Font fontChinese = null;
        try {
            // Uses the built-in Asian font with its horizontal UCS-2 encoding, not embedded
            // (false), so no font file is read.
            bfChinese = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
            fontChinese = new Font(bfChinese,12,Font.NORMAL);
        }catch (Exception ex){
            Log.e("Test", "setChineseFont: "+ex.toString() );
        }
        // Null when createFont or the Font constructor fails, so callers get null rather than an
        // exception.
        return fontChinese;
    }

    //实例化蓝牙
    DataManager dataManager = new DataManager();




    /**
     * Only the four handlers that send the next command have bodies; the others ignore their
     * results.
     */
    public IDataCallback dataCallback = new IDataCallback() {
        @Override
        public void onMark(boolean success) {

        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onNotify(boolean success) {

            if(success){
                // 1. 发送解锁指令,密码
                dataManager.Unlock("000000");
            }

        }

        @Override
        public void onGetAlarm(boolean success, List<AlarmSetting> list) {

        }

        @Override
        public void onGetMark(boolean success, List<Integer> list) {

        }

        @Override
        public void onUnlock(boolean unlocked, boolean isDefPassword) {

            Log.i(TAG,"onUnlock: "+unlocked);

            if(unlocked){
                // 2、发送配置指令 startTime, stopTime
                dataManager.SetConfig(0,0);
            }
        }

        @Override
        public void onPassword(boolean success) {

        }

        @Override
        public void onStop(boolean success) {

        }


        @Override
        public void onReceive(boolean success, boolean isHistory) {

        }

        @Override
        public void onGetLogStatus(boolean success, int status) {

        }

        @Override
        public void onFligthMode(boolean success) {

        }

        @Override
        public void onSetConfig(boolean success) {

            Log.i(TAG,"onSetConfig: "+success);
            if(success){
                // 3、发送读取数据和数据大小指令
                dataManager.RequestDataInfo();
            }
        }
        @Override
        public void onStart(boolean success) {

        }



        @Override
        public void onRequestDataInfo(boolean success, String[] info) {

            if(success){
                // 4、发送读取数据
                dataManager.ExecutCMD(new byte[]{0x72,0x00}, null, new CommandCallBack() {
                    @Override
                    public void onSuccess(byte[] bytes) {

                    }

                    @Override
                    public void onFailure(int i) {

                    }
                });
            }

        }

        @Override
        public void onData(List<LoggingData> list) {

        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These calls act on the shared BleManager singleton, so they also drop connections opened
        // from other screens.
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
    }
}
