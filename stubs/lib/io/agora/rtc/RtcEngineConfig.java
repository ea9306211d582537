// Stand-in for io.agora.rtc.RtcEngineConfig of the Agora RTC SDK 3.x (native cloud client, not
// served by any registry): the fields RtcEngine.create(RtcEngineConfig) reads.
package io.agora.rtc;

import android.content.Context;

public class RtcEngineConfig {

    public Context mContext;
    public String mAppId;
    /** AREA_CODE_GLOB (0xFFFFFFFF) by default. */
    public int mAreaCode = -1;
    public IRtcEngineEventHandler mEventHandler;
    public LogConfig mLogConfig = new LogConfig();

    public static class LogConfig {
        /** Absolute path of the log file; null means <external files dir>/agorasdk.log. */
        public String filePath;
        /** Size of one log file in KB. */
        public int fileSize = 1024;
        public int level = Constants.LogLevel.getValue(Constants.LogLevel.LOG_LEVEL_INFO);
    }
}
