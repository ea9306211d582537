package com.lorderel.profyteacher.entity

//进入课堂界面前 flutter回调的参数
data class EnterCourseFlutterBean(
    var liveFlag: Boolean = false,
    var nickName: String = "",
    var lessonId: String = "",
    var type: Int = 0,
    var userId: String = "",
    var deleteFlag: Boolean = false,
    var startTimeStamp: Long = 0,
    var timeDff: Long = 0,
    var endTimeStamp: Long = 0,
    var remoteUserId: String = "",
    var status: Int = 0,
    var role: Int = 0
)
