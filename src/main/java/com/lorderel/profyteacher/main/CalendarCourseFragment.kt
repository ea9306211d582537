/*
 * Hosts a Flutter screen inside this fragment and links it to native code through the method
 * channel "inplus/native_get". Lifecycle order matters: onCreate subscribes to the EventBus, then
 * onViewCreated takes the cached engine, shows it in a child FlutterFragment, and installs the
 * channel handler. Calls from Dart are handled in that handler: entering a course goes through a
 * live-info request and a network check before a live activity opens, and other calls return
 * session data, open screens or log the user out. Native code pushes session data to Dart and asks
 * it to refresh the course list when the bus posts course-created or live-finished actions.
 */
package com.lorderel.profyteacher.main

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lorderel.profyteacher.Constants
import com.lorderel.profyteacher.R
import com.lorderel.profyteacher.course.CourseScoreActivity
import com.lorderel.profyteacher.course.CreateClassActivity
import com.lorderel.profyteacher.entity.BaseEntity
import com.lorderel.profyteacher.entity.EnterCourseFlutterBean
import com.lorderel.profyteacher.entity.LiveInfo
import com.lorderel.profyteacher.entity.eventbus.CreateClassCPAction
import com.lorderel.profyteacher.entity.eventbus.LiveFinishAction
import com.lorderel.profyteacher.live.LandLiveActivity
import com.lorderel.profyteacher.live.PortLiveActivity
import com.lorderel.profyteacher.login.SplashActivity
import com.lorderel.profyteacher.network.HttpRequestListener
import com.lorderel.profyteacher.network.request.LiveInfoRequest
import com.lorderel.profyteacher.utils.AppUtils
import com.lorderel.profyteacher.utils.NetworkUtils
import com.lorderel.profyteacher.utils.PermissionManager
import com.lorderel.profyteacher.utils.SPUtils
import com.lorderel.profyteacher.utils.ToastUtils
import com.lorderel.profyteacher.utils.log.LogUtils
import com.lorderel.profyteacher.view.dialog.CommonAlertDialog
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * channel and engine are lateinit and are set only in onViewCreated, so every method that touches
 * them needs the view to have been created first.
 */
class CalendarCourseFragment:Fragment() {
    private lateinit var channel:MethodChannel
    /**
     * Used both to fetch or create the engine and to build the FlutterFragment, so every instance
     * of this fragment shares the one cached engine for this id.
     */
    private var engineId = "calendarCourseFragment"
    private lateinit var engine: FlutterEngine

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The subscribers are the two onAction overloads; the bus picks one by the parameter type
        // of the posted action.
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initEngine must come first because initChannel reads engine.dartExecutor.
        initEngine()
        initChannel()
    }

    /**
     * FlutterEngineManager puts the engine into FlutterEngineCache under engineId, and
     * withCachedEngine looks it up by that same id, so the engine has to exist before the fragment
     * is built.
     */
    private fun initEngine() {
        //创建FlutterEngine
        engine = FlutterEngineManager.flutterEngine(requireActivity() ,engineId, "main")

        //将FlutterEngine添加到FlutterFragment
        val fg = FlutterFragment.withCachedEngine(engineId).build<FlutterFragment>()

        //将FlutterFragment添加到本Fragment的布局中
        childFragmentManager.beginTransaction().replace(R.id.fragment_flutter_container, fg).commit()
    }

    private fun initChannel() {
        //获取messenger
        val messenger = engine.dartExecutor.binaryMessenger
        //创建channel
        channel = MethodChannel(messenger, "inplus/native_get")
        //设置channel接收消息的回调
        channel.setMethodCallHandler { call, result ->

            run {
                // Only "callNativeToken" replies with success and only a refused "enterCourse"
                // replies with error; the other handled methods send no reply, and unknown names
                // get notImplemented.
                when (call.method) {
                    "enterCourse" -> {
                        // The error reply goes back to Dart, and the labelled return leaves the
                        // handler so no argument cast or live request runs.
                        if (!PermissionManager.havePermissions(activity)) {
                            ToastUtils.makeShortToast("请开启摄像头与麦克风权限")
                            result.error("0001","未开启权限","未开启权限")
                            return@setMethodCallHandler
                        }
                        // Each cast below throws if its key is missing or holds another type,
                        // which ends the handler before getLiveInfo runs.
                        val data = call.arguments as MutableMap<*, *>
                        val enterCourse = EnterCourseFlutterBean()
                        enterCourse.liveFlag = data["liveFlag"] as Boolean
                        enterCourse.nickName = data["nickName"] as String
                        enterCourse.lessonId = data["lessonId"] as String
                        enterCourse.type = data["type"] as Int
                        enterCourse.userId = data["userId"] as String
                        enterCourse.remoteUserId = data["remoteUserId"] as String
                        enterCourse.deleteFlag = data["deleteFlag"] as Boolean
                        enterCourse.startTimeStamp = data["startTimeStamp"] as Long
                        enterCourse.endTimeStamp = data["endTimeStamp"] as Long
                        enterCourse.status = data["status"] as Int
                        enterCourse.role = data["role"] as Int
                        getLiveInfo(enterCourse)
                        Log.e("CalendarCourseFragment", "enterCourse：${call.arguments}")
                    }
                    "callNativeToken" -> {
                        // Built fresh on each call from the stored person info; unlike the pushes
                        // in initChannel and initFlutterView, the two URLs get no trailing "/".
                        val data = mapOf("version" to AppUtils.getAppVersionCode(activity),
                                             "userId" to SPUtils.getPersonInfo().id,
                                             "token" to SPUtils.getPersonInfo().accessToken,
                                             "baseUrl" to Constants.getCurrentBaseUrl(),
                                             "newbaseUrl" to Constants.getCurrentNewBaseUrl())
                        // Subtracting the "token" key logs the other four entries without the
                        // access token.
                        Log.e("CalendarCourseFragment", "callNativeToken：${data - "token"}")
                        result.success(data)
                    }
                    "setTabBar" -> {
                        Log.e("CalendarCourseFragment", "setTabBar：${call.arguments}")
                    }
                    "createCourse" -> {
                        CreateClassActivity.start(activity, call.arguments.toString())
                        Log.e("CalendarCourseFragment", "createCourse：${call.arguments}")
                    }
                    "logoutAction" -> {
                        // Overwrites the stored person info before opening SplashActivity, so the
                        // next read of it no longer returns the old id or token.
                        SPUtils.savePersonInfo("")
                        ToastUtils.makeLongToast("你已在其他端登录，请重新登录")
                        SplashActivity.start(activity, true)
                        Log.e("CalendarCourseFragment", "logoutAction：${call.arguments}")
                    }
                    "uploadCourse" -> {
                        // Only lessonId is read from the map; it is passed on to
                        // CourseScoreActivity.
                        val data = call.arguments as MutableMap<*, *>
                        val lessonId = data["lessonId"] as String
                        CourseScoreActivity.start(activity, lessonId)
                        Log.e("CalendarCourseFragment", "uploadCourse：${call.arguments}")
                    }

                    else -> result.notImplemented()
                }
            }
        }
        /**
         * 注册插件
         */
        GeneratedPluginRegistrant.registerWith(engine)
        // Pushes session data to Dart as soon as the handler is set; the result callbacks are
        // empty, so Dart's reply or error is dropped.
        channel.invokeMethod("callNativeToken", mapOf("version" to AppUtils.getAppVersionCode(activity),
                                                              "userId" to SPUtils.getPersonInfo().id,
                                                              "token" to SPUtils.getPersonInfo().accessToken,
                                                              "baseUrl" to Constants.getCurrentBaseUrl() + "/",
                                                              "newbaseUrl" to Constants.getCurrentNewBaseUrl() + "/"
                                   ), object :MethodChannel.Result{
                override fun success(result: Any?) {
                }

                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                }

                override fun notImplemented() {}

            })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The inflated layout must contain fragment_flutter_container, which initEngine replaces
        // with the FlutterFragment.
        return inflater.inflate(R.layout.fragment_flutter, container, false)
    }

    //获取直播信息，点击课程条目进入直播
    private fun getLiveInfo(course: EnterCourseFlutterBean) {
        LogUtils.i("Live", "request", "开始请求" + course.lessonId)
        // The listener is passed together with LiveInfo::class.java, and the success result is
        // then cast to BaseEntity<LiveInfo>.
        LiveInfoRequest(course.lessonId).sendPost(object : HttpRequestListener<Any> {
            override fun onHttpSuccessResponse(result: Any?) {
                val resultInfo = result as BaseEntity<LiveInfo>
                val liveInfo = resultInfo.data
                // An empty data field shows a toast and stops, so inLive never gets a null
                // LiveInfo.
                if (liveInfo == null) {
                    ToastUtils.makeShortToast("请求失败，数据为空")
                    return
                }
                LogUtils.i("Live", "request", resultInfo.toString())
                // There is no else branch: a liveState of -1 only shows a toast, 0 or 1 goes on
                // toward the live screen, and any other value does nothing.
                when (liveInfo.liveState) {
                    -1 -> ToastUtils.makeShortToast("课程已结束")
                    0, 1 ->
                        //判断4G 播放
                        if (SPUtils.isCan4GPlay() || NetworkUtils.getNetWorkType(activity) == "WIFI") {
                            inLive(course, liveInfo)
                        } else {
                            activity?.let {
                                val builder = CommonAlertDialog.Builder(it)
                                builder.setMessage(it.getString(R.string.play_hint))
                                    .setPositiveButton(it.getString(R.string.common_ensure)) {
                                        // Confirming starts the live and stores the cellular
                                        // permission, so later entries skip this dialog.
                                        inLive(course, liveInfo)
                                        SPUtils.setCan4GPlay(true)
                                    }
                                    .setNegativeButton(it.getString(R.string.common_cancel)) {}
                                val alertDialog = builder.build()
                                alertDialog.show()
                            } ?: run {
                                inLive(course, liveInfo)
                                ToastUtils.makeShortToast("当前正在使用流量，请注意流量使用情况")
                                LogUtils.e("Live", "request", "activity 为空")
                            }
                        }
                }
            }

            // Failures are only logged here; the request itself has already shown the toast.
            override fun onHttpErrorResponse(exceptionCode: Int, errorMsg: String) {
                // Only the code and message are logged; nothing is sent back to Dart.
                LogUtils.e("Live", "request", "$errorMsg:$exceptionCode")
            }
        }, LiveInfo::class.java)
    }

    private fun inLive(course: EnterCourseFlutterBean, liveInfo: LiveInfo) {
        // Copies the course fields from Dart into the server's LiveInfo before it is passed to the
        // live activity.
        liveInfo.lessonId = course.lessonId
        liveInfo.role = course.role
        // When isTeacher is true the local userId is the teacher and the remote one the student;
        // otherwise the two are swapped.
        if (liveInfo.isTeacher) {
            liveInfo.teacherId = course.userId
            liveInfo.studentId = course.remoteUserId
        } else {
            liveInfo.teacherId = course.remoteUserId
            liveInfo.studentId = course.userId
        }
        liveInfo.type = course.type
        // Timestamps are in milliseconds and integer division truncates: 5,430,000 ms gives 5,430
        // s and then 90 minutes.
        liveInfo.duration =
            (((course.endTimeStamp - course.startTimeStamp) / 1000 / 60))
        //横/竖屏 根据liveinvo.type进入
        if (liveInfo.type == 3) {
            // A type of 3 opens LandLiveActivity; every other value opens PortLiveActivity.
            LandLiveActivity.start(activity, liveInfo)
        } else {
            PortLiveActivity.start(activity, liveInfo)
        }
        Log.e("CalendarCourseFragment", "liveInfo：${liveInfo}")
    }

    /**
     * Sends Dart the same session data as initChannel, with the trailing "/" on both URLs; callers
     * must wait until onViewCreated has set channel.
     */
    fun initFlutterView(){
        channel.invokeMethod("callNativeToken", mapOf("version" to AppUtils.getAppVersionCode(activity),
                                                              "userId" to SPUtils.getPersonInfo().id,
                                                              "token" to SPUtils.getPersonInfo().accessToken,
                                                              "baseUrl" to Constants.getCurrentBaseUrl() + "/",
                                                              "newbaseUrl" to Constants.getCurrentNewBaseUrl() + "/"
                                   ), object :MethodChannel.Result{
                override fun success(result: Any?) {
                }

                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                }

                override fun notImplemented() {}

            })
        // The map is rebuilt for the log without the token entry.
        Log.e("CalendarCourseFragment", "init callNativeToken：${mapOf("version" to AppUtils.getAppVersionCode(activity),
                                                                          "userId" to SPUtils.getPersonInfo().id,
                                                                          "baseUrl" to Constants.getCurrentBaseUrl() + "/",
                                                                          "newbaseUrl" to Constants.getCurrentNewBaseUrl() + "/"
                                               )}")
    }

    /**
     * 创建课程后刷新
     */
    @Subscribe
    fun onAction(action: CreateClassCPAction) {
        // Runs when the bus posts a CreateClassCPAction and asks Dart to reload its course list;
        // the reply is ignored.
        channel.invokeMethod("refreshCourseList","",object :MethodChannel.Result{
            override fun success(result: Any?) {
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            }

            override fun notImplemented() {}

        })
    }

    /**
     * 直播结束后刷新
     */
    @Subscribe
    fun onAction(action: LiveFinishAction) {
        // Same request as the CreateClassCPAction handler, sent when a LiveFinishAction is posted.
        channel.invokeMethod("refreshCourseList","",object :MethodChannel.Result{
            override fun success(result: Any?) {
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}

            override fun notImplemented() {}

        })

    }

    override fun onDestroy() {
        // Unregisters the subscription made in onCreate, so the bus stops delivering to this
        // fragment, and clears the handler, so the cached engine no longer holds this fragment.
        EventBus.getDefault().unregister(this)
        // The guard covers a fragment destroyed before onViewCreated ran, when channel was never
        // set.
        if (::channel.isInitialized) channel.setMethodCallHandler(null)
        super.onDestroy()
    }
}
