// Stand-in for io.agora.rtc.models.DataStreamConfig of the Agora RTC SDK 3.x (native cloud client,
// not served by any registry): the app creates it with its defaults and hands it to
// RtcEngine.createDataStream.
package io.agora.rtc.models;

public class DataStreamConfig {
}
