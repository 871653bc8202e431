/*
 * Static settings read by the speech recognition dialog: the theme, the recognition domain, the
 * language and three switches for the prompt sounds. The public fields can be reassigned at
 * runtime, while the language can only be read, through getCurrentLanguage.
 */
package com.mn.dameinong;

/**
 * 百度语音识别对话框的设置
 */
public class Config
{
    /** 对话框主题 */
    public static int DIALOG_THEME = 0;
    
    /** 识别的垂直领域：搜索 */
    public static int CURRENT_PROP = 10005;
    
    /** 识别语言 */
    private static String CURRENT_LANGUAGE = "cmn-Hans-CN";
    
    /** 开始识别提示音 */
    public static boolean PLAY_START_SOUND = true;
    
    /** 结束识别提示音 */
    public static boolean PLAY_END_SOUND = true;
    
    /** 对话框提示音 */
    public static boolean DIALOG_TIPS_SOUND = true;
    
    public static String getCurrentLanguage()
    {
        return CURRENT_LANGUAGE;
    }
}
