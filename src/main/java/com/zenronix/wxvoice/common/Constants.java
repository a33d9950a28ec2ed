package com.zenronix.wxvoice.common;

/**
 * 语音识别结果的中转：识别界面写入，调用方读取后清空。
 */
public class Constants {
    /** 最近一次识别成功的文本。 */
    public static String SUCCESS_TEXT = "";
    /** 最近一次识别失败的提示。 */
    public static String ERROR_TEXT = "";
}
